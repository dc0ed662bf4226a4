/*
 * Runs the authorization step. It checks that the typed code has eight characters and that the
 * device is online, then posts the code to the server on a worker thread. It parses the JSON reply
 * back on the UI thread. While a request is pending, llProgress is shown and llData is hidden, and
 * that visibility is also what onBackPressed checks to refuse leaving. A "true" result finishes
 * through onOk. A "false" result, or any parse failure, restores the form, clears the field and
 * explains the problem in a dialog. The requestType passed to sendRequest must match a case in
 * parseRequestData; both handle only 0.
 */
package com.sydalor.rgoregistration.authorization;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen for entering an authorization code. It finishes with RESULT_OK after the
 * server accepts the code, or RESULT_CANCELED on back.
 */
public class ActivityAuthorization1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Exactly one of these two containers is visible at a time, and sendRequest and
     * parseRequestData switch them together.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;

    @BindView(R.id.etActivationCode) EditText etActivationCode;

    @BindView(R.id.llBtnBack) LinearLayout llBtnBack;
    @BindView(R.id.llBtnSendActivationCode) LinearLayout llBtnSendActivationCode;

    // класс с дополнительными функциями
    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1);

        // Must follow setContentView so the bound views exist, and must precede the listener setup
        // below, which would otherwise dereference null fields.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("1. Авторизация");
        ((TextView) toolbar.findViewById(R.id.tvMessage)).setText("Введите код авторизации, после подтверждения которого вы сможете приступить к работе с приложением");


        llBtnBack.setOnClickListener(this);
        llBtnSendActivationCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the clicked view's id decides the action.
        switch (view.getId()) {

            case R.id.llBtnBack:
                onBackPressed();
                break;

            case R.id.llBtnSendActivationCode:
                // Only the character count is checked. For example, "1234567" has 7 characters, so
                // the field is cleared and no request is sent, while any 8 characters, spaces
                // included, pass.
                if (etActivationCode.getText().toString().length() == 8) {
                    // Type 0 selects the authorization branch both when building the request and
                    // when parsing the reply.
                    sendRequest(0);
                } else {
                    etActivationCode.setText("");
                    showMaessage("Ошибка кода авторизации", "Указано неверное количество символов");
                }
                break;

        }
    }

    // функция, которая создает потоки и вызывает метод для отправки запроса на сервер
    public void sendRequest(final int requestType) {

        // проверка интернета
        if (CheckInternet()) {

            // показать прогресс
            llProgress.setVisibility(View.VISIBLE);

            // скрыть основные данные
            llData.setVisibility(View.GONE);


            // НАЧАЛО ПОТОКА ////////////////////////////////////////////////////////////////////////////////////////
            Thread thread = new Thread(new Runnable() {
                // Runs off the UI thread so the blocking postRequest call does not freeze the
                // screen.
                public void run() {

                    String requestName = "";
                    String url = "";
                    ArrayList<Param> params = new ArrayList<Param>();

                    // A requestType other than 0 leaves url and params empty, and they are still
                    // passed to postRequest.
                    switch (requestType) {

                        case 0:
                            requestName = "Отправление кода авторизации";
                            url = "https://api.example/api.php";
                            params.add(new Param("version1", etActivationCode.getText().toString()));
                            break;

                    }

                    // отправляем запрос на сервер
                    final String answerRequest = function.postRequest(url, params);

                    // requestName is reassigned above, so the anonymous Runnable cannot capture
                    // it; this final copy can be captured.
                    final String finalRequestLog = requestName;
                    // The reply must be handled on the UI thread because parseRequestData changes
                    // view visibility and opens dialogs.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // обработать ответ с сервера
                            parseRequestData(requestType, finalRequestLog, answerRequest);
                        }
                    });
                }
            });

            thread.start();
            // КОНЕЦ ПОТОКА ////////////////////////////////////////////////////////////////////////////////////////
        }
    }

    // функция, которая обрабатывает ответ с сервера и возвращает результат
    @SuppressLint("LongLogTag")
    public void parseRequestData(int requestType, String requestLog, String answer) {
        // The tag exceeds the platform's tag length limit, which is why LongLogTag is suppressed.
        // The raw server answer is logged.
        Log.w("ActivityAuthorization1 - parseRequestData(), " + requestLog, answer);

        switch (requestType) {

            case 0:
                try {
                    // A null or non-JSON answer, or a missing "result" key, throws here and is
                    // handled by the catch block below.
                    JSONObject json = new JSONObject(answer);

                    String result = json.getString("result");

                    // The comparison ignores case, so "TRUE" and "False" are accepted as well.
                    if (result.equalsIgnoreCase("true")) onOk();
                    else if (result.equalsIgnoreCase("false")) {

                        // скрыть прогресс
                        llProgress.setVisibility(View.GONE);

                        // показать основные данные
                        llData.setVisibility(View.VISIBLE);

                        // The rejected code is cleared so the next attempt starts from an empty
                        // field.
                        etActivationCode.setText("");
                        showMaessage("Ошибка кода авторизации", "Введен неверный код, повторите ввод еще раз");
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();

                    // скрыть прогресс
                    llProgress.setVisibility(View.GONE);

                    // показать основные данные
                    llData.setVisibility(View.VISIBLE);

                    // Any exception, from JSON parsing or from the UI calls above, ends with the
                    // form restored, as in the "false" branch.
                    etActivationCode.setText("");
                    showMaessage("Ошибка работы с сервером", "Проблемы при проверке кода авторизации");
                }

                break;

        }
    }

    // функция, которая показывает кастомное диалоговое окно с 1 кнопкой
    public void showMaessage(String title, String message) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ActivityAuthorization1.this);

        View view = getLayoutInflater().inflate( R.layout.alert_dialog_btn, null);




        // Back presses and outside taps cannot close the dialog, so btnOk is the only way out.
        dialog.setCancelable(false);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);


        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        dialog.setView(view);

        // The dialog must be created before the listener is attached, and it is held in a final
        // local so the listener can cancel it.
        final android.app.AlertDialog finalAlert = dialog.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    // проверка подключения к интернету, при его отсутствии показывается сообщение
    private boolean CheckInternet() {
        // When offline, the dialog is shown and false is returned, so sendRequest leaves the form
        // visible and sends nothing.
        if (function.isOnline(this)) return true;
        else {
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // While a request is pending, back is ignored, so the activity stays open until the reply
        // arrives and parseRequestData runs.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Reached only when the server's result is "true".
     */
    public void onOk() {
        setResult(RESULT_OK);
        finish();
    }

}
