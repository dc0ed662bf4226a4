/*
 * Collects a client's personal data and five-digit bonus card on a form, sends it by POST on a
 * worker thread and finishes with a result code for the screen that started it. The card and
 * e-mail arrive as extras, the barcode screen can replace the card through onActivityResult, and
 * the form can be refilled from the last client stored through Function. Send checks the fields,
 * stores the form as the last client, then sendRequest builds the parameters and hands the answer
 * to parseRequestData on the UI thread. After success at a test-drive event with Yes chosen, the
 * booking screen opens and its result becomes 222 or 333; otherwise the code is 111. While a
 * request runs llProgress replaces llData and back is ignored.
 */
package com.sydalor.rgoregistration.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Registration of a client's card. Finishes with 111 (registered), 222 (registered and booked on
 * a test drive), 333 (registered, test drive not booked) or RESULT_CANCELED (back).
 */
public class Activity3Registration extends AppCompatActivity implements View.OnClickListener {

    /**
     * llProgress and llData are swapped while a request runs; onBackPressed reads llProgress's
     * visibility to block leaving mid-request.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;

    @BindView(R.id.etLastname) EditText etLastname;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.etPatronymic) EditText etPatronymic;
    @BindView(R.id.etNumber) EditText etNumber;
    @BindView(R.id.etEmail) EditText etEmail;
    /**
     * etDate holds only the displayed date; the form the server gets is kept in birthdaySend.
     */
    @BindView(R.id.etDate) EditText etDate;

    @BindView(R.id.radioGroup) RadioGroup radioGroup;
    @BindView(R.id.rbMan) RadioButton rbMan;
    @BindView(R.id.rbWomen) RadioButton rbWomen;
    /**
     * radioGroup1 with rbYes and rbNo is the test-drive question, hidden when the event has no
     * test drive; only rbYes is ever read.
     */
    @BindView(R.id.radioGroup1) RadioGroup radioGroup1;
    @BindView(R.id.rbYes) RadioButton rbYes;
    @BindView(R.id.rbNo) RadioButton rbNo;

    @BindView(R.id.llBarcodeScaner) LinearLayout llBarcodeScaner;
    @BindView(R.id.llDatePicker) LinearLayout llDatePicker;
    @BindView(R.id.llCheckMail) LinearLayout llCheckMail;
    @BindView(R.id.llBtnBack) LinearLayout llBtnBack;
    @BindView(R.id.llBtnSendData) LinearLayout llBtnSendData;
    @BindView(R.id.llBtnLastUser) LinearLayout llBtnLastUser;

    /**
     * Request codes that let onActivityResult tell the booking screen's answer from the barcode
     * screen's.
     */
    private final int START_NEXT_ACTIVITY = 4896;
    private final int START_BARCODE_ACTIVITY = 5940;

    /**
     * Function serves this screen's stored strings, connectivity check and HTTP calls.
     */
    private Function function = new Function();
    private TextView tvCard;
    // последние 5 цифр карты премий
    private String card = "";
    // дата рождения в том виде, в котором она уходит на сервер
    private String birthdaySend = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3_registration);
        // ButterKnife.bind must follow setContentView so the @BindView fields exist before the
        // listeners below are attached.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("3.2 Регистрация");
        ((TextView) toolbar.findViewById(R.id.tvMessage)).setText("Заполните данные клиента и отсканируйте его карту премий");
        // tvCard must be found before setCard runs below, because setCard writes into it.
        tvCard = findViewById(R.id.tvCard);

        // The card check screen passes the card and e-mail under etCardCheck and etEmailCheck; a
        // missing key gives an empty string, shown as no card.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            setCard(bundle.getString("etCardCheck", ""));
            etEmail.setText(bundle.getString("etEmailCheck", ""));
        } else {
            // Without extras the card label still gets its not-specified text.
            setCard("");
        }

        // Вопрос о тестдрайве задается только если на мероприятии он проводится
        if (!isTestdriveEvent()) {
            radioGroup1.setVisibility(View.GONE);
        }

        // All six clickable areas share onClick, which dispatches on the view id.
        llBarcodeScaner.setOnClickListener(this);
        llDatePicker.setOnClickListener(this);
        llCheckMail.setOnClickListener(this);
        llBtnBack.setOnClickListener(this);
        llBtnSendData.setOnClickListener(this);
        llBtnLastUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBarcodeScaner: {
                Intent intent = new Intent(this, ActivityBarcodeScan.class);
                // The current card goes to the scanner so it can start from it.
                intent.putExtra("currentBarcode", card);
                startActivityForResult(intent, START_BARCODE_ACTIVITY);
                break;
            }
            case R.id.llDatePicker:
                showDatePicker();
                break;
            case R.id.llCheckMail:
                // Only emptiness is checked here; whether the address is real is judged by the
                // mail service's answer.
                if (etEmail.getText().toString().length() > 0) {
                    checkMail();
                } else {
                    showMaessage("Ошибка ввода данных", "Указаны не все данные");
                }
                break;
            case R.id.llBtnLastUser:
                fillLastUser();
                break;
            case R.id.llBtnSendData:
                // Sending needs every text field non-empty, a gender chosen and exactly five card
                // digits; the test-drive question is not required. Example: card "1234" fails and
                // only the incomplete-data dialog appears.
                if (etLastname.getText().toString().length() > 0 && etName.getText().toString().length() > 0
                        && etPatronymic.getText().toString().length() > 0 && etNumber.getText().toString().length() > 0
                        && etEmail.getText().toString().length() > 0 && etDate.getText().toString().length() > 0
                        && (rbMan.isChecked() || rbWomen.isChecked()) && card.length() == 5) {
                    // The form is stored as the last client before the request, so it is kept even
                    // when the server refuses.
                    saveLastUser();
                    // Type 0 is the only request type that sendRequest and parseRequestData
                    // handle.
                    sendRequest(0);
                } else {
                    showMaessage("Ошибка ввода данных", "Указаны не все данные");
                }
                break;
            case R.id.llBtnBack:
                // Goes through onBackPressed so the running-request check applies here too.
                onBackPressed();
                break;
        }
    }

    public void showDatePicker() {
        // The picker opens on today's day and month thirty years back.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Example: picking 15 May 1990 gives month 4 from the picker, so etDate shows
                // "15.05.1990" and birthdaySend becomes "1990-05-15".
                etDate.setText(String.format(Locale.US, "%02d.%02d.%04d", day, month + 1, year));
                birthdaySend = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
            }
        }, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Последний клиент хранится в настройках под ключами KEY_*
    public void saveLastUser() {
        // Each field goes under its own KEY_ constant; gender is stored as the letter getGender
        // returns, and both birthday forms are kept so fillLastUser needs no date parsing.
        function.setStringResource(this, Function.KEY_LASTNAME, etLastname.getText().toString());
        function.setStringResource(this, Function.KEY_NAME, etName.getText().toString());
        function.setStringResource(this, Function.KEY_PATRONYMIC, etPatronymic.getText().toString());
        function.setStringResource(this, Function.KEY_GENDER, getGender());
        function.setStringResource(this, Function.KEY_BIRTHDAY, etDate.getText().toString());
        function.setStringResource(this, Function.KEY_BIRTHDAY_SEND, birthdaySend);
        function.setStringResource(this, Function.KEY_PHONE, etNumber.getText().toString());
        function.setStringResource(this, Function.KEY_EMAIL, etEmail.getText().toString());
        function.setStringResource(this, Function.KEY_CARD, card);
    }

    public void fillLastUser() {
        // getStringResource answers "false" for a key that was never saved
        if (function.getStringResource(this, Function.KEY_LASTNAME).equals("false")) {
            showMaessage("Прошлый клиент", "Данные прошлого клиента не найдены");
            return;
        }
        etLastname.setText(function.getStringResource(this, Function.KEY_LASTNAME));
        etName.setText(function.getStringResource(this, Function.KEY_NAME));
        etPatronymic.setText(function.getStringResource(this, Function.KEY_PATRONYMIC));
        // Both radio buttons are set from the stored letter, so any other value leaves neither
        // checked.
        rbMan.setChecked(function.getStringResource(this, Function.KEY_GENDER).equals("М"));
        rbWomen.setChecked(function.getStringResource(this, Function.KEY_GENDER).equals("Ж"));
        etDate.setText(function.getStringResource(this, Function.KEY_BIRTHDAY));
        birthdaySend = function.getStringResource(this, Function.KEY_BIRTHDAY_SEND);
        etNumber.setText(function.getStringResource(this, Function.KEY_PHONE));
        etEmail.setText(function.getStringResource(this, Function.KEY_EMAIL));
        setCard(function.getStringResource(this, Function.KEY_CARD));
    }

    private String getGender() {
        // Any state other than rbMan checked yields the second letter; onClick makes sure one
        // button is checked before sending.
        return rbMan.isChecked() ? "М" : "Ж";
    }

    private boolean isTestdriveEvent() {
        // Test-drive mode is exactly the stored string "true"; any other value, including an
        // unsaved key, means no test drive.
        return function.getStringResource(this, Function.ADD_CARD_KEY_TESTDRIVE).equals("true");
    }

    private void setCard(String cardNumber) {
        card = cardNumber;
        // An empty card shows the not-specified text instead of a blank.
        tvCard.setText("Карта премий: " + (card.length() > 0 ? card : "не указана"));
    }

    public void checkMail() {
        // CheckInternet shows the offline dialog itself, so nothing else happens when it fails.
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // The address is read here on the UI thread; the worker only sees the finished URL.
            final String request = "https://api.hubuco.com/api/v3/?api=YOUR_API_KEY&email=" + etEmail.getText().toString() + "&timeout=10";
            new Thread(new Runnable() {
                public void run() {
                    // The blocking request runs off the UI thread; views are touched again only
                    // inside runOnUiThread.
                    final String result = function.getRequest(request);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            llProgress.setVisibility(View.GONE);
                            llData.setVisibility(View.VISIBLE);
                            try {
                                // readMailAnswer turns the answer into a title and message; any
                                // exception from it falls back to the generic check-error dialog.
                                String[] mailMessage = Activity2CheckCard.readMailAnswer(result);
                                showMaessage(mailMessage[0], mailMessage[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showMaessage("Ошибка проверки", "Возникли проблемы при проверки почты");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public void sendRequest(final int requestType) {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // The form fields are read inside the worker thread while the form sits hidden behind
            // the progress view.
            new Thread(new Runnable() {
                public void run() {
                    String requestLog = "";
                    String url = "";
                    ArrayList<Param> params = new ArrayList<>();
                    if (requestType == 0) {
                        requestLog = "Регистрация клиента";
                        url = "https://app.registration-host.example/api.php";
                        params.add(new Param("CardRegistration", ""));
                        // Example: card "12345" is sent as "2980000012345", the five digits after
                        // a fixed eight-digit prefix; phone "9001112233" goes as "+79001112233".
                        params.add(new Param("CardNumber", "29800000" + card));
                        params.add(new Param("LastName", etLastname.getText().toString()));
                        params.add(new Param("Name", etName.getText().toString()));
                        params.add(new Param("Patronymic", etPatronymic.getText().toString()));
                        params.add(new Param("Gender", getGender()));
                        params.add(new Param("Birthday", birthdaySend));
                        params.add(new Param("PhoneNumber", "+7" + etNumber.getText().toString()));
                        params.add(new Param("Email", etEmail.getText().toString()));
                        // Worker name and event come from what the event screen stored earlier.
                        params.add(new Param("WorkerName", function.getStringResource(Activity3Registration.this, Function.ADD_CARD_KEY_WORKER_NAME)));
                        params.add(new Param("Event", function.getStringResource(Activity3Registration.this, Function.ADD_CARD_KEY_EVENT)));
                    }
                    final String answerRequest = function.postRequest(url, params);
                    // Copied into a final local so the inner Runnable can read it.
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

    @SuppressLint("LongLogTag")
    public void parseRequestData(int requestType, String requestLog, String answer) {
        // Every answer is logged with the request label in the tag; the annotation silences lint's
        // warning for tags over 23 characters.
        Log.w("Activity3Registration - parseRequestData(), " + requestLog, answer);

        if (requestType == 0) {
            try {
                // Success is only a JSON object whose "result" string equals "true", ignoring
                // case; a non-JSON answer throws and shows the server-error dialog.
                String result = new JSONObject(answer).getString("result");
                if (result.equalsIgnoreCase("true")) {
                    // On success the progress view stays up, because the screen either finishes or
                    // waits for the booking screen.
                    if (isTestdriveEvent() && rbYes.isChecked()) {
                        // Запись клиента на тестдрайв
                        Intent intent = new Intent(this, Activity4ChooseAuto.class);
                        // The phone gets the same +7 prefix as in the registration request.
                        intent.putExtra("number", "+7" + etNumber.getText().toString());
                        intent.putExtra("isShowMessage", "true");
                        startActivityForResult(intent, START_NEXT_ACTIVITY);
                    } else {
                        setResult(111);
                        finish();
                    }
                } else {
                    // On refusal the form comes back with its data intact, so the worker can
                    // correct it and send again.
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMaessage("Ошибка регистрации", "Сервер отказал в регистрации карты клиента");
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMaessage("Ошибка работы с сервером", "Проблемы при регистрации клиента");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled scan leaves the card unchanged.
        if (requestCode == START_BARCODE_ACTIVITY && resultCode == RESULT_OK) {
            setCard(intent.getExtras().getString("cardNumber"));
        }
        // The booking screen's RESULT_OK becomes 222 and RESULT_CANCELED 333; any other code
        // leaves this screen open behind its progress view.
        if (requestCode == START_NEXT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                setResult(222);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(333);
                finish();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog from alert_dialog_btn whose only way out is btnOk; the tests
     * read its tvTitle and tvMessage.
     */
    public void showMaessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        // alert is final so the OK listener, attached after creation, can close it.
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Shows the offline dialog when Function.isOnline returns false, so callers only need to
     * return.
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
        // While llProgress is visible back does nothing, so the screen cannot finish with
        // RESULT_CANCELED under a running request.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
