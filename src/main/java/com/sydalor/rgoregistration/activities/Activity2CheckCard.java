/*
 * Lets an operator check whether a customer's card or phone number is already registered, and
 * verify an email address with an outside service, before opening the registration screen. A radio
 * choice shows one of two input rows. The Next button posts the card or phone number on a
 * background thread, and parseRequestData, back on the UI thread, either starts
 * Activity3Registration for a result or resets the form. While a request runs or the registration
 * screen is open, the progress panel replaces the data panel, and onActivityResult or the error
 * paths swap them back. A scanned barcode fills the card field with its last five characters.
 */
package com.sydalor.rgoregistration.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity2CheckCard extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.radioGroupCheck) RadioGroup radioGroupCheck;
    @BindView(R.id.rbCardCheck) RadioButton rbCardCheck;
    @BindView(R.id.etCardCheck) EditText etCardCheck;
    @BindView(R.id.llBtnBarcode) LinearLayout llBtnBarcode;

    @BindView(R.id.rl1) RelativeLayout rl1;
    @BindView(R.id.rbPhoneCheck) RadioButton rbPhoneCheck;
    @BindView(R.id.rl2) RelativeLayout rl2;
    @BindView(R.id.etNumberCheck) EditText etNumberCheck;

    @BindView(R.id.etEmail) EditText etEmail;
    @BindView(R.id.llCheckMail) LinearLayout llCheckMail;

    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;


    /**
     * Request code for the registration screen; onActivityResult matches it to pick the branch
     * that shows the registration outcome.
     */
    private final int START_NEXT_ACTIVITY = 4896;
    /**
     * Compared in onActivityResult for results that carry a "cardNumber" extra; no call in this
     * class starts an activity with it.
     */
    private final int START_BARCODE_ACTIVITY = 5940;

    /**
     * Used for the online check, the email GET and the card POST; each call here gets the response
     * body back as a String.
     */
    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2_check_card);
        ButterKnife.bind(this);

        // Get Toolbar and Title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("3.1 Проверка");
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setText("Проверьте статус почты пользователя");

        // Hide both input rows until a check type is chosen
        rl1.setVisibility(View.GONE);
        rl2.setVisibility(View.GONE);

        // Set Action on RadioButton
        radioGroupCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The other row's field is cleared, so switching back shows it empty, and
                // sendRequest reads only the field of the visible row.
                switch (i) {
                    case R.id.rbCardCheck:
                        rl1.setVisibility(View.VISIBLE);
                        rl2.setVisibility(View.GONE);
                        etNumberCheck.setText("");
                        break;
                    case R.id.rbPhoneCheck:
                        rl1.setVisibility(View.GONE);
                        rl2.setVisibility(View.VISIBLE);
                        etCardCheck.setText("");
                        break;
                }
            }
        });

        // Set Actions on Buttons
        llBtnBarcode.setOnClickListener(this);
        llCheckMail.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);
    }

    /**
     * Reads the mail check service's answer into the dialog's title and message; the
     * registration screen checks its email through it too.
     */
    static String[] readMailAnswer(String result) throws Exception {
        // getString throws if any of these keys is missing, including "error". Any such JSON
        // problem ends in the caller's generic failure dialog.
        JSONObject jsonObject = new JSONObject(result);
        String jEmail = jsonObject.getString("email");
        String jResult = jsonObject.getString("result");
        String jResultCode = jsonObject.getString("resultcode");
        String jSubResult = jsonObject.getString("subresult");
        String jFree = jsonObject.getString("free");
        String jRole = jsonObject.getString("role");
        String jDidyoumean = jsonObject.getString("didyoumean");
        String jCredits = jsonObject.getString("credits");
        String jBulkcredits = jsonObject.getString("bulk_credits");
        String jRenewingcredits = jsonObject.getString("renewing_credits");
        String jSystem = jsonObject.getString("system");
        String jExecutiontime = jsonObject.getString("executiontime");

        String jError = jsonObject.getString("error");

        StringBuilder writeMessage = new StringBuilder();
        writeMessage.append("Вы проверили почту: " + jEmail + ", ");

        writeMessage.append("она ");
        // A result value outside these six adds nothing, so the text goes straight from "она "
        // into the free or paid part.
        if (jResult.equals("ok")) {
            writeMessage.append("действующая, ");
        } else if (jResult.equals("catch_all")) {
            writeMessage.append("сборщик, ");
        } else if (jResult.equals("unknown")) {
            writeMessage.append("неизвестна, ");
        } else if (jResult.equals("error")) {
            writeMessage.append("ошибочная, ");
        } else if (jResult.equals("disposable")) {
            writeMessage.append("одноразовая, ");
        } else if (jResult.equals("invalid")) {
            writeMessage.append("недействительная, ");
        }

        // Both flags are compared as the text "true"; any other value, including "false", takes
        // the else branch.
        if (jFree.equals("true")) {
            writeMessage.append("бесплатная, ");
        } else {
            writeMessage.append("платная, ");
        }

        if (jRole.equals("true")) {
            writeMessage.append("напрямую не связана с конкретным человеком");
        } else {
            writeMessage.append("напрямую связана с конкретным человеком");
        }

        // For example, result "ok", free "true", role "false" and an empty error give "…она
        // действующая, бесплатная, напрямую связана с конкретным человеком". Any non-empty error
        // discards the built text and returns the service's error instead.
        if (jError.equals("")) {
            return new String[]{"Почта проверена", writeMessage.toString()};
        } else {
            return new String[]{"Ошибка проверки почты", "Сообщение ошибки от сервиса: " + jError};
        }
    }

    public void checkMail() {
        if (CheckInternet()) {
            // The progress panel hides the inputs while the request runs; both the success and the
            // failure path below swap the panels back.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            final String email = etEmail.getText().toString();

            final String request = "https://api.hubuco.com/api/v3/?api=YOUR_API_KEY&email=" + email + "&timeout=10";
            // The blocking GET runs off the UI thread, and its answer is handled through
            // runOnUiThread because the dialogs and views may only be touched there.
            new Thread(new Runnable() {
                public void run() {
                    final String result = function.getRequest(request);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                String[] mailMessage = readMailAnswer(result);
                                showMaessage(mailMessage[0], mailMessage[1]);

                                llProgress.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();

                                llProgress.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                                showMaessage("Ошибка проверки", "Возникли проблемы при проверки почты");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Only requestType 0 is built here, and the onClick handler is the only caller, passing 0. For
     * any other value the log label and URL stay empty and no parameters are added.
     */
    public void sendRequest(final int requestType) {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                public void run() {
                    String requestLog = "";
                    String requestUrl = "";
                    ArrayList<Param> extraData = new ArrayList<>();

                    if (requestType == 0) {
                        requestLog = "Проверка регистрации пользователя";
                        requestUrl = "https://app.registration-host.example/api.php";

                        // CardStatus is sent with an empty value alongside CardNumber, and the
                        // answer is expected to fill it in.
                        extraData.add(new Param("CardStatus", ""));

                        String cardNumber = "";
                        // The check type is read from which row is visible, matching the radio
                        // listener. For example, card digits 12345 give "2980000012345" and phone
                        // digits 9001234567 give "+79001234567". If neither row is visible, an
                        // empty CardNumber is sent.
                        if (rl1.getVisibility() == View.VISIBLE && rl2.getVisibility() == View.GONE) {
                            cardNumber = "29800000" + etCardCheck.getText().toString();
                        } else if (rl1.getVisibility() == View.GONE && rl2.getVisibility() == View.VISIBLE) {
                            cardNumber = "+7" + etNumberCheck.getText().toString();
                        }
                        extraData.add(new Param("CardNumber", cardNumber));
                    }

                    // postRequest blocks this worker thread; its answer and the log label are
                    // handed to parseRequestData on the UI thread.
                    final String answerRequest = function.postRequest(requestUrl, extraData);
                    final String finalRequestLog = requestLog;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseRequestData(requestType, finalRequestLog, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The log tag joins the method name and the request label, which is longer than the lint
     * tag-length limit, hence the suppression.
     */
    @SuppressLint("LongLogTag")
    public void parseRequestData(int requestType, String requestLog, String answer) {
        Log.w("Activity2CheckCard - parseRequestData(), " + requestLog, answer);

        if (requestType == 0) {
            try {
                JSONObject jsonObject = new JSONObject(answer);
                String jCardStatus = jsonObject.getString("CardStatus");
                String jPhoneNumber = jsonObject.getString("PhoneNumber");

                // The match is case-insensitive. The progress panel stays visible while the
                // registration screen is open, and onActivityResult restores it. The card extra is
                // the raw field text without the prefix, so it is empty when the phone row was
                // used.
                if (jCardStatus.equalsIgnoreCase("NoCard") || jCardStatus.equalsIgnoreCase("NonActiveCard")) {
                    Intent intent=new Intent(this,Activity3Registration.class);
                    intent.putExtra("etCardCheck", etCardCheck.getText().toString());
                    intent.putExtra("etEmailCheck", etEmail.getText().toString());
                    startActivityForResult(intent, START_NEXT_ACTIVITY);
                } else {
                    showMaessage("Результат проверки", "Данная карта уже зарегистрирована");

                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    // Unchecking both buttons, hiding both rows and clearing both fields returns
                    // the form to its onCreate state so a new customer can be checked.
                    rbCardCheck.setChecked(false);
                    rbPhoneCheck.setChecked(false);
                    rl1.setVisibility(View.GONE);
                    rl2.setVisibility(View.GONE);
                    etCardCheck.setText("");
                    etNumberCheck.setText("");
                }

            } catch (Exception e) {
                // A null answer, invalid JSON or a missing CardStatus or PhoneNumber key all land
                // here.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                e.printStackTrace();
                showMaessage("Ошибка работы с сервером", "Проблемы при проверке регистрации клиента");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnBarcode:
                // The scanner is limited to one-dimensional formats; its result comes back through
                // onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                scanIntegrator.setPrompt("Что бы сканировать штрих-код, горизонтально поместите его в прмоугольник под красную линию");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.initiateScan();
                break;
            case R.id.llCheckMail:
                if (etEmail.getText().toString().length() > 0) {
                    checkMail();
                } else {
                    showMaessage("Ошибка ввода данных", "Указаны не все данные");
                }
                break;
            case R.id.llBtnNext:
                // Only the email is required here, and the card or phone field may be empty when
                // the request is sent.
                if (etEmail.getText().toString().length() > 0) {
                    sendRequest(0);
                } else {
                    showMaessage("Ошибка ввода почты телефона", "Должна быть указана корректная почта");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Each of the three result codes shows its own message and resets the form. The last one
        // is chained to RESULT_CANCELED, which only restores the panels and keeps the entered card
        // or phone.
        if (requestCode == START_NEXT_ACTIVITY) {
            if (resultCode == 111) {
                showMaessage("Результат", "Регистрация выполнена успешно");

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                rbCardCheck.setChecked(false);
                rbPhoneCheck.setChecked(false);
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                etCardCheck.setText("");
                etNumberCheck.setText("");
            }
            if (resultCode == 222) {
                showMaessage("Результат", "Запись на тест драйв выполнена");

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                rbCardCheck.setChecked(false);
                rbPhoneCheck.setChecked(false);
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                etCardCheck.setText("");
                etNumberCheck.setText("");
            }
            if (resultCode == 333) {
                showMaessage("Результат", "Завершение без записи на тестдрайв");

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                rbCardCheck.setChecked(false);
                rbPhoneCheck.setChecked(false);
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                etCardCheck.setText("");
                etNumberCheck.setText("");
            } else if (resultCode == RESULT_CANCELED) {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }

        } if (requestCode == START_BARCODE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                String result = bundle.getString("cardNumber");
                etCardCheck.setText(result);
                if (etCardCheck.getText().toString().length() > 0) {
                    // The cursor is moved to the end of the filled text, and an empty result skips
                    // this step.
                    etCardCheck.setSelection(etCardCheck.getText().toString().length());
                }
            }
        }


        // parseActivityResult returns null for request codes other than the scanner's, so this
        // block handles only scan results.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // getContents() is null when the scan was cancelled. In that case the card field is
            // left unchanged.
            // A code shorter than five characters is no card number and is left out too.
            if(scanningResult.getContents() != null && scanningResult.getContents().length() >= 5){
                String scanCardNumber = scanningResult.getContents();

                // Keep only the last five characters of the scanned code
                String editCardNumber = "";
                // For example, a scan of 2980000012345 puts 12345 into the field.
                editCardNumber += scanCardNumber.charAt(scanCardNumber.length() - 5);
                editCardNumber += scanCardNumber.charAt(scanCardNumber.length() - 4);
                editCardNumber += scanCardNumber.charAt(scanCardNumber.length() - 3);
                editCardNumber += scanCardNumber.charAt(scanCardNumber.length() - 2);
                editCardNumber += scanCardNumber.charAt(scanCardNumber.length() - 1);
                etCardCheck.setText(editCardNumber);

                if (etCardCheck.getText().toString().length() > 0) {
                    etCardCheck.setSelection(etCardCheck.getText().toString().length());
                }
            }
        }
    }

    /**
     * The dialog uses a custom layout and cannot be cancelled by back or an outside tap, so only
     * its OK button closes it.
     */
    public void showMaessage(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity2CheckCard.this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * When offline, the dialog is shown here and false makes the callers skip the request and
     * leave the panels unchanged.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request or the registration screen holds the progress panel.
        // Otherwise the task is sent to the background instead of finishing this activity.
        if (llProgress.getVisibility() != View.VISIBLE) {
            moveTaskToBack(true);
        }
    }
}
