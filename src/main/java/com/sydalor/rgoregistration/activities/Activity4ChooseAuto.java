/*
 * Lets the user pick a car for a test drive, then uses two chained POST requests to get the
 * client's queue number and to send a message with it to the client's phone number. onCreate reads
 * that number and a message flag from the intent extras and fills the list from a
 * semicolon-separated string resource. A tap stores the chosen car and calls sendRequest(0), which
 * runs the POST on a new thread and hands the answer to parseRequestData on the UI thread. A
 * numeric answer is kept in numberInList and starts sendRequest(1), and that request's answer,
 * unless it is the error text, finishes the activity with RESULT_OK. The cancel panel finishes
 * with RESULT_CANCELED, and failures bring the list back and show a dialog.
 */
package com.sydalor.rgoregistration.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.adapter.AdapterItemCarClick;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;
import com.sydalor.rgoregistration.items.ItemCar;

import java.util.ArrayList;

public class Activity4ChooseAuto extends AppCompatActivity implements
    AdapterItemCarClick.OnCallbackListener, View.OnClickListener {

  private AdapterItemCarClick adapter;
  private Function function = new Function();
  private ArrayList<ItemCar> items = new ArrayList<>();

  /**
   * Chosen car; it is set in onItemClick before request 0 and read again by request 1, so it must
   * be non-null whenever sendRequest runs.
   */
  private ItemCar currentItemCar = null;
  /**
   * Client phone number from the "number" extra, posted as smsnum in request 1.
   */
  private String number = "";
  private String isShowMessage = "";
  /**
   * Holds the number that request 0 answered. Request 1 adds one to it, so an answer of "4"
   * gives "5" in the SMS.
   */
  private String numberInList = "";
  @BindView(R.id.llProgress) LinearLayout llProgress;
  @BindView(R.id.llData) LinearLayout llData;
  @BindView(R.id.listView) ListView listView;
  @BindView(R.id.llBtnCansel) LinearLayout llBtnCansel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_4_choose_auto);
    ButterKnife.bind(this);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("3.3 Тестдрайв");
    ((TextView) toolbar.findViewById(R.id.tvMessage)).setText(
        "Выберите автомобиль после чего клиенту придет СМС с его номером в очереди");

    if (getIntent() != null) {
      Bundle bundle = getIntent().getExtras();
      number = bundle.getString("number");
      isShowMessage = bundle.getString("isShowMessage");

      // Boolean.valueOf gives true only for "true" in any letter case, so null or any other text
      // skips the dialog.
      if (Boolean.valueOf(isShowMessage)) {
        showMaessage("Результат", "Карта премий успешно заргистрирована, выполните запись клиента на тестдрайв");
      }
    }

    // Each semicolon-separated piece becomes one ItemCar in resource order, so "a;b;c" gives three
    // rows. Adapter positions index straight into items.
    String[] chooseCars = function.getStringResource(this, "add_card_key_choose_cars").split(";");
    for (int i = 0; i < chooseCars.length; i++) {
      items.add(new ItemCar(chooseCars[i]));
    }
    adapter = new AdapterItemCarClick(this, items);
    adapter.setCallbackListener(this);
    listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
    listView.setAdapter(adapter);

    llBtnCansel.setOnClickListener(this);
  }

  public void sendRequest(final int requestType) {
    // When offline, CheckInternet has already shown a dialog and nothing is sent. Otherwise the
    // list stays hidden behind the progress panel until parseRequestData brings it back or the
    // activity finishes.
    if (CheckInternet()) {
      llProgress.setVisibility(View.VISIBLE);
      llData.setVisibility(View.GONE);
      new Thread(new Runnable() {
        @Override
        public void run() {
          String requestLog = "";
          String url = "";
          ArrayList<Param> list = new ArrayList<>();

          // Any type other than 0 or 1 leaves url empty and the parameter list empty.
          switch (requestType) {
            case 0:
              requestLog = "Запрос номера очереди для тестдрайва автомобиля";
              url = "https://api.service.example/api.php";

              list.add(new Param("testdrive_uid", ""));
              list.add(new Param("uid", currentItemCar.id));
              break;
            case 1:
              requestLog =
                  "Отправление СМС клиенту с номером очереди на тестдрайве автомобиля";
              url = "https://api.service.example/api.php";

              list.add(new Param("send", ""));
              list.add(new Param("smsnum", number));
              // numberInList holds a parsed integer here, because request 1 is started only after
              // that parse succeeds.
              list.add(new Param("Memo", currentItemCar.model + ". В очереди на тест драйв " +
                  (Integer.valueOf(numberInList) + 1) + "."));
              break;
          }

          // postRequest blocks, so it runs on this worker thread. The answer goes through
          // runOnUiThread because parseRequestData changes views.
          final String answerRequest = function.postRequest(url, list);
          // requestLog is reassigned in the switch, so the inner Runnable needs a final copy to
          // capture it.
          final String finalRequestLog = requestLog;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              parseRequestData(requestType, finalRequestLog, answerRequest);
            }
          });

        }
      }).start();
    }
  }

  @SuppressLint("LongLogTag")
  public void parseRequestData(int requestType, String requestLog, String answer) {
    Log.w("Activity4ChooseAuto - parseRequestData(), " + requestLog, answer);

    // An answer equal to this exact text counts as a failed POST for both request types; any other
    // answer goes on to the handling for its type.
    if (answer.equals("Ошибка выполнения пост запроса")) {
      llProgress.setVisibility(View.GONE);
      llData.setVisibility(View.VISIBLE);
      showMaessage("Ошибка работы с сервером",
          "Проблемы при выполнении записи на тестдрайв");
    } else {
      switch (requestType) {
        case 0:
          try {
            // Parsed here, so that an answer that is not a number reaches the catch below.
            numberInList = String.valueOf(Integer.valueOf(answer));
            // Chains straight to request 1, and the progress panel stays shown between the two
            // requests.
            sendRequest(1);
          } catch (Exception e) {
            e.printStackTrace();

            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMaessage("Ошибка работы с сервером",
                "Проблемы при получении номера в очереди для тестдрайва автомобиля");
          }
          break;
        case 1:
          try {
            // The content of request 1's answer is not inspected, so anything other than the error
            // text ends the activity with RESULT_OK.
            onOk();
          } catch (Exception e) {
            e.printStackTrace();

            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMaessage("Ошибка работы с сервером",
                "Проблемы при отправлении СМС клиенту с номером в очереди для тестдрайва автомобиля");
          }
          break;
      }
    }
  }

  /**
   * *
   * Показываем диалоговое окно с сообщением
   */
  public void showMaessage(String title, String message) {

    AlertDialog.Builder builder = new AlertDialog.Builder(Activity4ChooseAuto.this);
    View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
    // Not cancelable, so the dialog closes only through its OK button.
    builder.setCancelable(false);

    ((TextView) customLayout.findViewById(R.id.tvTitle)).setText(title);
    ((TextView) customLayout.findViewById(R.id.tvMessage)).setText(message);

    LinearLayout btnOk = customLayout.findViewById(R.id.btnOk);

    builder.setView(customLayout);
    final AlertDialog finalAlert = builder.create();

    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finalAlert.cancel();
      }
    });

    finalAlert.show();

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.llBtnCansel:
        onCancel();
        break;
    }
  }

  @Override
  public void onItemClick(int position) {
    // The adapter's position picks the car, and the stored car then feeds both requests.
    currentItemCar = items.get(position);
    sendRequest(0);
  }

  /**
   * *
   * Проверяем интерент
   */
  private boolean CheckInternet() {
    if (function.isOnline(this)) {
      return true;
    } else {
      showMaessage("Отсутствует подключение к интернету",
          "Восстановите соединение и повторите действие еще раз");
    }
    return false;
  }

  /**
   * *
   * При нажатии на системную кнопку Назад
   */
  @Override
  public void onBackPressed() {
    // Back is ignored while the progress panel shows a request in flight. Otherwise the whole task
    // moves to the background, and the activity stays alive without setting a result.
    if (llProgress.getVisibility() == View.VISIBLE) {
      return;
    }
    moveTaskToBack(true);
  }

  public void onCancel() {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void onOk() {
    setResult(RESULT_OK);
    finish();
  }

}
