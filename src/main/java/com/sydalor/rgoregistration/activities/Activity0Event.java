/*
 * Collects a worker's full name and an event, letting the user pick the event from a list fetched
 * over the network. onCreate binds the views and runs checkPermission, which hides the data panel
 * and shows a dialog leading to the system permission request if any of the three permissions is
 * missing. onRequestPermissionsResult then shows or hides the panel. The event button calls
 * sendRequest, which posts on a background thread and passes the reply to parseRequestData on the
 * UI thread; that fills itemsEvent and opens a list dialog whose item taps write into etEvent.
 * Next stores the name and the event through Function and starts the next screen for a result.
 */
package com.sydalor.rgoregistration.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.adapter.AdapterItemListViewEvents;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Screen for the worker's full name and the event. The data panel is shown only while camera,
 * read-storage and write-storage permissions are all granted. "Next" saves the name and the event,
 * then opens Activity1Testdrive, and Activity2CheckCard once that returns RESULT_OK.
 */
public class Activity0Event extends AppCompatActivity implements View.OnClickListener, AdapterItemListViewEvents.OnCallbackListener {
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.etLastname) EditText etLastname;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.etPatronymic) EditText etPatronymic;
    @BindView(R.id.etEvent) EditText etEvent;
    @BindView(R.id.llBtnGetEvent) LinearLayout llBtnGetEvent;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;
    /**
     * Ties the permission request started in showMaessagePermission to onRequestPermissionsResult;
     * results with other codes are ignored there.
     */
    public final int REQUEST_CODE_PERMISSIONS = 5634;
    /**
     * Request code for Activity1Testdrive, matched in onActivityResult to decide whether to go on
     * to the card check.
     */
    private final int START_NEXT_ACTIVITY = 4896;
    private Function function = new Function();
    /**
     * Last event picked in the list dialog; set in onItemClickEvent and mirrored into etEvent.
     */
    private String chooseItemEvent;
    /**
     * Event names from the latest reply. onItemClickEvent indexes this field by the adapter
     * position, so positions line up only while this is the list passed to showMaessageList.
     */
    private ArrayList<String> itemsEvent = new ArrayList<>();
    /**
     * The event list dialog on screen, kept so onItemClickEvent can close it.
     */
    AlertDialog alertList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_0_event);
        ButterKnife.bind(this);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("2.1 Мероприятие");
        ((TextView) toolbar.findViewById(R.id.tvMessage)).setText("Выберите мероприятие на котором будет вестись регистрация");
        llBtnGetEvent.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);

        // Runs after ButterKnife.bind, so llData is already bound when its visibility is set.
        checkPermission();
    }

    //Проверка разрешений
    public void checkPermission() {
        //Проверяем разрешение
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, CAMERA);
        int iCheckReadExternalStorage = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        int iCheckWriteExternalStorage = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        // All three must be granted; if even one is missing, the panel stays hidden until the user
        // goes through the request dialog.
        if (cameraPermissionCheck == PermissionChecker.PERMISSION_GRANTED && iCheckReadExternalStorage == PermissionChecker.PERMISSION_GRANTED && iCheckWriteExternalStorage == PermissionChecker.PERMISSION_GRANTED) {
            llData.setVisibility(View.VISIBLE);
        } else {
            llData.setVisibility(View.GONE);
            showMaessagePermission("Разрешения", "Для корректной работы приложения ему требуются некоторые разрешения, после нажатия кнопки \"Ок\" появятся соответсвующие запросы на разрешения, если будет запрещено хотя бы одно, то работа с приложением будет недоступна");
        }
    }

    //Результат запроса разрешений на камеру, чтение и запись внутренней памяти
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // grantResults follows the order of the array passed in showMaessagePermission:
            // camera, read storage, write storage. Any denial keeps the data panel hidden.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                llData.setVisibility(View.VISIBLE);
            } else {
                llData.setVisibility(View.GONE);
            }
        }
    }

    //Сообщение с разрешениями
    public void showMaessagePermission(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so OK is the only way out, and it always leads to the system permission
        // request.
        alert.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout llBtnOk = view.findViewById(R.id.btnOk);
        alert.setView(view);
        final AlertDialog alertDialog = alert.create();
        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Принудительно вызываем диалог разрешения доступа
                ActivityCompat.requestPermissions(Activity0Event.this, new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
                // The answer to the request arrives later, in onRequestPermissionsResult.
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    //Клики на кнопки
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnGetEvent:
                // This button requests only the XML list (type 1).
                sendRequest(1);
                break;
            case R.id.llBtnNext: {
                // All four fields must be non-empty; text made only of spaces counts as filled.
                if (etEvent.getText().toString().length() > 0 && etLastname.getText().toString().length() > 0 && etName.getText().toString().length() > 0 && etPatronymic.getText().toString().length() > 0) {
                    // The full name is the last name, first name and patronymic joined by single
                    // spaces; for example, fields "A", "B" and "C" are stored as "A B C".
                    function.setStringResource(this, "add_card_key_worker_name", etLastname.getText().toString() + " " + etName.getText().toString() + " " + etPatronymic.getText().toString());
                    function.setStringResource(this, "add_card_key_event", etEvent.getText().toString());
                    Intent intent = new Intent(this, Activity1Testdrive.class);
                    // Started for a result so that onActivityResult can decide whether to continue
                    // to the card check.
                    startActivityForResult(intent, START_NEXT_ACTIVITY);
                } else {
                    showMaessage("Ошибка ввода данных", "Указаны не все данные");
                }
                break;
            }
        }
    }

    //Запрос данных
    public void sendRequest(final int requestType) {
        // With no connection, CheckInternet shows a message and nothing is sent, so the progress
        // panel never appears.
        if (CheckInternet()) {
            // Progress replaces the data panel; parseRequestData restores the panel on both its
            // success and error paths for types 0 and 1.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // The network call runs off the UI thread; views are touched only inside
            // runOnUiThread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String requestLog = "";
                    String url = "";
                    ArrayList<Param> parametrsPost = new ArrayList<>();
                    switch (requestType) {
                        //Запрос списка мероприятий
                        case 0:
                            requestLog = "Запрос списка мероприятий";
                            url = "https://app.registration-service.example/api.php";
                            parametrsPost.add(new Param("eventslist", ""));
                            break;
                        //Запрос списка мероприятий XML
                        case 1:
                            requestLog = "Запрос списка автомобилей";
                            url = "https://app.registration-service.example/EventsRGO.xml";
                            parametrsPost.add(new Param("eventslist", ""));
                            break;
                    }
                    // A blocking call. Its result string, error text included, goes to
                    // parseRequestData unchanged.
                    final String answerRequest = function.postRequest(url, parametrsPost);
                    // Copied into a final local so the inner Runnable can capture it.
                    final String finalRequestLog = requestLog;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(requestType, finalRequestLog, answerRequest);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    //Парсинг ответа сервера
    @SuppressLint("LongLogTag")
    public void parseRequestData(int requestType, String requestLog, String message) {
        Log.w("Activity0Event - parseRequestData(), " + requestLog, message);
        //Проблема выполнения пост запроса
        if (message.equals("Ошибка выполнения пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMaessage("Ошибка работы с сервером", "Проблемы при получении списка мероприятий");
        } else {
            switch (requestType) {
                //Получение списка мероприятий
                case 0: {
                    try {
                        if (itemsEvent.size() > 0) {
                            itemsEvent.clear();
                        }
                        StringBuilder data = new StringBuilder(); //Строка с сообщением
                        // Drops the first and last characters of the reply and splits the rest on
                        // commas, so "[a,b]" gives "a" and "b". Spaces after commas are kept in
                        // the names. A reply shorter than two characters yields one empty entry.
                        for (int i = 1; i < message.length() - 1; i++) {
                            data.append(message.charAt(i));
                        }
                        String[] arrayDateEvents = data.toString().split(",");
                        for (int i = 0; i < arrayDateEvents.length; i++) {
                            itemsEvent.add(arrayDateEvents[i]);
                        }
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMaessageList(itemsEvent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMaessage("Ошибка работы с сервером", "Проблемы при получении списка мероприятий");
                    }
                    break;
                }
                //Получение списка мероприятий XML
                case 1: {
                    DocumentBuilder documentBuilder;
                    Document document;
                    try {
                        InputStream inputStream = new ByteArrayInputStream(message.getBytes());
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        //Запрет DOCTYPE (внешних сущностей), если парсер это поддерживает
                        try {
                            // With this feature on, a reply that contains a DOCTYPE declaration
                            // fails to parse and ends in the outer catch.
                            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        document = documentBuilder.parse(inputStream);
                        //событие
                        NodeList nameEventList = document.getElementsByTagName("event");
                        // Replaces the field with a new list, whereas the comma format clears and
                        // refills the existing one.
                        itemsEvent = new ArrayList<>();
                        String nameEvent;
                        for (int i = 0; i < nameEventList.getLength(); i++) {
                            // Each event element needs a Name attribute; a missing one throws, and
                            // the catch shows the server error instead of a partial list.
                            nameEvent = nameEventList.item(i).getAttributes().getNamedItem("Name").getNodeValue();
                            itemsEvent.add(nameEvent);
                        }
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        // A reply with no event elements still opens the dialog, with an empty
                        // list.
                        showMaessageList(itemsEvent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMaessage("Ошибка работы с сервером", "Проблемы при получении списка мероприятий");
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Возврат из следующего активити
        if (requestCode == START_NEXT_ACTIVITY) {
            //При успешном результате открываем проверку карты
            if (resultCode == RESULT_OK) {
                // RESULT_OK from the next screen moves on to the card check; this screen stays in
                // the back stack beneath it.
                Intent intent = new Intent(this, Activity2CheckCard.class);
                startActivity(intent);
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, the data panel is shown again; any other result code changes nothing
                // here.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
        }
    }

    //Сообщение
    public void showMaessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable; it closes only through its OK button.
        alert.setCancelable(false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout llBtnOk = view.findViewById(R.id.btnOk);
        alert.setView(view);
        final AlertDialog alertDialog = alert.create();
        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    //Сообщение со списком
    public void showMaessageList(ArrayList<String> events) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_list, null);
        // Not cancelable, so this dialog closes only when an event is tapped.
        alert.setCancelable(false);
        ListView listView = view.findViewById(R.id.listViewEvent);
        // The adapter reports taps back through onItemClickEvent with the position of the tapped
        // row.
        AdapterItemListViewEvents itemListViewEvents = new AdapterItemListViewEvents(this, events);
        itemListViewEvents.setCallbackListener(this);
        listView.setAdapter(itemListViewEvents);
        listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView.setVisibility(View.VISIBLE);
        alert.setView(view);
        // Each call overwrites the previous reference, so onItemClickEvent closes only the latest
        // dialog.
        alertList = alert.create();
        alertList.show();
    }

    //Нажатие на элемент списка мероприятий
    @Override
    public void onItemClickEvent(int position) {
        // The position indexes the current itemsEvent list.
        chooseItemEvent = itemsEvent.get(position);
        etEvent.setText(chooseItemEvent);
        alertList.cancel();
    }

    //Проверка подключения к сети Интернет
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
        // Back is ignored while a request is running; otherwise the task moves to the background
        // and this screen is not finished.
        if (llProgress.getVisibility() != View.VISIBLE) {
            moveTaskToBack(true);
        }
    }
}
