/*
 * Runs a registration step where the user decides whether a test drive takes place and which cars
 * join it. Checking the box calls sendRequest, which fetches an XML car list on a worker thread
 * and passes the reply to parseRequestData on the UI thread. Parsed cars fill itemsCar and appear
 * in a checkbox dialog. The ticked entries become chooseItemsCar and back the list adapter. A
 * failure, no connectivity, or removing the last listed car unchecks the box and hides the list.
 * Next saves the flag and the chosen cars through Function string resources, then finishes with
 * RESULT_OK.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.adapter.AdapterItemCar;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;
import com.sydalor.rgoregistration.items.ItemCar;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Also acts as the adapter's callback, so removals from the chosen-car list come back to
 * onItemClick.
 */
public class Activity1Testdrive extends AppCompatActivity implements View.OnClickListener, AdapterItemCar.OnCallbackListener {

    //<editor-folder desc="Widgets">
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    /**
     * Toggled together with llProgress: one is shown while a request runs, the other once it ends.
     * A visible llProgress also blocks the back button.
     */
    @BindView(R.id.llData)
    LinearLayout llData;

    @BindView(R.id.lvTestdriveCars)
    ListView lvTestdriveCars;
    @BindView(R.id.chbTestdrive)
    CheckBox chbTestdrive;

    @BindView(R.id.llBtnBack)
    LinearLayout llBtnBack;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    //</editor-folder>

    private Function function = new Function();
    /**
     * Every car from the last parsed reply; its positions match the checkboxes built in the choice
     * dialog.
     */
    private ArrayList<ItemCar> itemsCar = new ArrayList<ItemCar>();
    /**
     * Cars the user ticked; shown through adapterItemCar, shrunk by onItemClick and serialized on
     * Next.
     */
    private ArrayList<ItemCar> chooseItemsCar = new ArrayList<ItemCar>();
    /**
     * Created only when the dialog yields at least one car, so it is null until then.
     */
    private AdapterItemCar adapterItemCar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_1_testdrive);
        ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("2.2 Тестдрайв");
        TextView tvDescription = toolbar.findViewById(R.id.tvMessage);
        tvDescription.setText("Если на мероприятии будет проводиться тестдрайв, поставьте галочку ниже и выберите нужные автомобили");


        // Kept hidden until a non-empty selection exists.
        lvTestdriveCars.setVisibility(View.GONE);

        chbTestdrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each check fetches a fresh list. Unchecking, including the setChecked(false)
                // calls elsewhere in this class, only hides the list.
                if (isChecked) {
                    sendRequest(0);
                } else {
                    lvTestdriveCars.setVisibility(View.GONE);
                }
            }
        });

        llBtnBack.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llBtnNext:

                // The flag is stored as the text "true" or "false".
                function.setStringResource(this, "add_card_key_testdrive", chbTestdrive.isChecked() + "");

                // SAVE TO RESOURCES DATA TABLE TESTDRIVE CARS ---------------------------------------------------------------------------------------------------------------------------------
                if (chbTestdrive.isChecked() && chooseItemsCar.size() > 0) {
                    // Builds id|mark|model entries joined by ';', so two cars give "0|M|A;1|N|B".
                    // The value is written only on the last pass, so an unchecked box or an empty
                    // selection leaves the previously stored list as it was.
                    StringBuilder sbTestdrive = new StringBuilder();
                    for (int i = 0; i < chooseItemsCar.size(); i++) {
                        sbTestdrive.append(chooseItemsCar.get(i).id + "|");
                        sbTestdrive.append(chooseItemsCar.get(i).mark + "|");
                        sbTestdrive.append(chooseItemsCar.get(i).model);

                        // Adds a separator after every entry but the last.
                        if (i != chooseItemsCar.size() - 1) {
                            sbTestdrive.append(";");
                        } else {
                            function.setStringResource(this, "add_card_key_choose_cars", sbTestdrive.toString());
                        }
                    }
                }
                // SAVE TO RESOURCES DATA TABLE TESTDRIVE CARS ---------------------------------------------------------------------------------------------------------------------------------

                Log.w("000", function.getStringResource(this, "add_card_key_testdrive"));
                Log.w("111", function.getStringResource(this, "add_card_key_choose_cars"));

                // Finishes only after both values have been stored and logged.
                onOk();
                break;

            case R.id.llBtnBack:

                onBackPressed();

                break;
        }
    }

    /**
     * Without connectivity, CheckInternet shows a dialog and the box is reset. Otherwise the
     * request runs on a new thread and its reply returns through runOnUiThread, because
     * parseRequestData changes views. Only requestType 0 sets a label and URL.
     */
    public void sendRequest(final int requestType) {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                public void run() {
                    String method = "", request = "";

                    final ArrayList<Param> smParams = new ArrayList<>();

                    if (requestType == 0) {
                        method = "Запрос списка автомобилей";
                        request = "http://events.example/TestDriveModels.xml";
                        smParams.add(new Param("eventslist", ""));
                    }

                    // Blocking POST carrying a single eventslist parameter; its reply string is
                    // handed over unchanged.
                    final String answerRequest = function.postRequest(request, smParams);

                    // Copied to a final local so the inner Runnable can capture it.
                    final String finalMethod = method;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(requestType, finalMethod, answerRequest);
                        }
                    });
                }
            }).start();
        } else {
            lvTestdriveCars.setVisibility(View.GONE);
            chbTestdrive.setChecked(false);
        }
    }

    @SuppressLint("LongLogTag")
    public void parseRequestData(int requestType, String method, String answerRequest) {
        Log.w("Activity1Testdrive - parseRequestData(), " + method, answerRequest);

        // A reply equal to this exact text counts as a failed request. The progress view is
        // hidden, the box is reset and an error dialog is shown.
        if (answerRequest.equals("Ошибка выполнения пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            lvTestdriveCars.setVisibility(View.GONE);
            chbTestdrive.setChecked(false);
            showMaessage("Ошибка работы с сервером", "Проблемы при получении списка автомобилей");
            return;
        }

        // Запрос списка автомобилей
        if (requestType == 0) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                ByteArrayInputStream stream = new ByteArrayInputStream(answerRequest.getBytes());
                Document doc = db.parse(stream);
                // Each Model element needs Make and Name attributes. A missing one gives
                // getNamedItem a null result, and the exception that follows is handled by the
                // catch below.
                NodeList nList = doc.getElementsByTagName("Model");
                // Replaces the previous list, so old positions no longer apply.
                itemsCar = new ArrayList<ItemCar>();

                for (int i = 0; i < nList.getLength(); i++) {
                    String make = nList.item(i).getAttributes().getNamedItem("Make").getNodeValue();
                    String model = nList.item(i).getAttributes().getNamedItem("Name").getNodeValue();
                    // model name is the part before '(', or the whole name without one
                    StringBuilder sbTemp = new StringBuilder();
                    // Copies characters up to the first '(', so a Name of "Abc (x)" becomes "Abc "
                    // with the trailing space kept.
                    int j = 0;
                    while (j < model.length() && model.charAt(j) != '(') {
                        sbTemp.append(model.charAt(j));
                        j++;
                    }
                    model = sbTemp.toString();
                    // The id is the element's position as text: "0", "1" and so on.
                    itemsCar.add(new ItemCar("" + i, make, model));
                }

                // The choice dialog opens before the progress view is swapped back.
                showMaessageChb(itemsCar);

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Any parsing failure gets the same reset and error dialog as a failed request.
                e.printStackTrace();

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                lvTestdriveCars.setVisibility(View.GONE);
                chbTestdrive.setChecked(false);
                showMaessage("Ошибка работы с сервером", "Проблемы при получении списка автомобилей");
            }
        }
    }

    @Override
    public void onItemClick(final int position) {
        // position indexes chooseItemsCar, the same list the adapter was built on, so removing it
        // there and notifying keeps the two in step.
        chooseItemsCar.remove(position);
        adapterItemCar.notifyDataSetChanged();

        // An empty selection unchecks the box, and the box's listener also hides the list.
        if (chooseItemsCar.size() <= 0) {
            lvTestdriveCars.setVisibility(View.GONE);
            chbTestdrive.setChecked(false);
        }
    }

    /**
     * Non-cancelable dialog that closes only through its own OK button.
     */
    public void showMaessage(String title, String message) {
        AlertDialog.Builder alertBase = new AlertDialog.Builder(this);
        View viewAlert = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        alertBase.setCancelable(false);

        TextView alertTitle = viewAlert.findViewById(R.id.tvTitle);
        alertTitle.setText(title);

        TextView alertMessage = viewAlert.findViewById(R.id.tvMessage);
        alertMessage.setText(message);

        LinearLayout alertBtn = viewAlert.findViewById(R.id.btnOk);

        alertBase.setView(viewAlert);

        final AlertDialog alert = alertBase.create();

        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        alert.show();
    }

    /**
     * Adds one checkbox per car in list order, so child i of llChb pairs with itemsCar entry i
     * when OK is pressed.
     */
    public void showMaessageChb(ArrayList<ItemCar> itemsCar) {
        // CHOOSE CAR TESTDRIVE ------------------------------------------------------------------------------------------------------------------------------------------------------------
        AlertDialog.Builder alertBase = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View viewAlert = factory.inflate(R.layout.alert_dialog_chb, null);

        alertBase.setCancelable(false);

        final LinearLayout llChb = viewAlert.findViewById(R.id.llChb);
        for (int i = 0; i < itemsCar.size(); i++) {
            // SET MARGIN
            LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpMain.setMargins(0, 0, 0, 0);

            CheckBox chb = (CheckBox) factory.inflate(R.layout.one_check_box, null);
            chb.setText(itemsCar.get(i).model);

            llChb.addView(chb, lpMain);
        }

        LinearLayout alertBtn = viewAlert.findViewById(R.id.btnOk);

        alertBase.setView(viewAlert);

        final AlertDialog alert = alertBase.create();

        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from scratch on each confirmation, dropping any earlier choice.
                chooseItemsCar = new ArrayList<ItemCar>();

                for (int i = 0; i < llChb.getChildCount(); i++) {
                    CheckBox chb = (CheckBox) llChb.getChildAt(i);

                    if (chb.isChecked()) {
                        // Reads the field itemsCar, which parseRequestData set to the list passed
                        // in here.
                        chooseItemsCar.add(Activity1Testdrive.this.itemsCar.get(i));
                    }
                }

                if (chooseItemsCar.size() > 0) {
                    // A new adapter is made on each confirmation and registers this activity for
                    // removals.
                    adapterItemCar = new AdapterItemCar(Activity1Testdrive.this, chooseItemsCar);
                    adapterItemCar.setCallbackListener(Activity1Testdrive.this);
                    lvTestdriveCars.setAdapter(adapterItemCar);

                    lvTestdriveCars.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

                    lvTestdriveCars.setVisibility(View.VISIBLE);
                } else {
                    lvTestdriveCars.setVisibility(View.GONE);
                    // Confirming with nothing ticked unchecks the main box.
                    chbTestdrive.setChecked(false);
                }

                alert.cancel();
            }
        });

        alert.show();
        // CHOOSE CAR TESTDRIVE ------------------------------------------------------------------------------------------------------------------------------------------------------------
    }

    /**
     * When offline it also shows an error dialog before returning false.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }


    // EVENTS BTNS ---------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in progress.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void onOk() {
        setResult(RESULT_OK);
        finish();
    }
    // EVENTS BTNS ---------------------------------------------------------------------------------------------------------------
}
