/*
 * Start screen that checks the app version with the server before letting the user in. Tapping the
 * go button calls sendRequest, which posts a signed form through Function on a background thread
 * and hands the reply to parseRequestData on the UI thread. A matching version opens the events
 * screen directly once a stored first-start flag is "true"; otherwise it launches
 * ActivityAuthorization1 for a result, and onActivityResult sets that flag on success. The layouts
 * llProgress, llData and llVersionMessage are toggled through visibility as screen states, and
 * back is ignored while the progress layout shows.
 */
package com.sydalor.rgoregistration.authorization;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.activities.Activity0Event;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization0 extends AppCompatActivity implements View.OnClickListener {
    private Function function = new Function();

    /**
     * Request code that ties onActivityResult back to the ActivityAuthorization1 launch; results
     * under any other code are ignored.
     */
    private final int START_NEXT_ACTIVITY = 4896;

    /**
     * Filled by ButterKnife.bind through ActivityAuthorization0_ViewBinding, which assigns these
     * fields directly, so they cannot be private.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llVersionMessage) LinearLayout llVersionMessage;
    @BindView(R.id.llBtnGo) LinearLayout llBtnGo;
    @BindView(R.id.llBtnGooglePlay) LinearLayout llBtnGooglePlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_0);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Добро пожаловать в приложение РГО Регистрация");

        // The activity handles both buttons itself, dispatching on view id in onClick.
        llBtnGo.setOnClickListener(this);
        llBtnGooglePlay.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnGo:
                // Проверка версии приложения
                sendRequest(0);
                break;
            case R.id.llBtnGooglePlay:
                // Скачать обновление
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.rgoregistration"));
                startActivity(browserIntent);
                break;
        }
    }

    public void sendRequest(final int requestType) {
        // Offline, a dialog is shown and nothing else changes, so the user can tap again after
        // reconnecting.
        if (CheckInternet()) {
            // Показать прогрес
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            llVersionMessage.setVisibility(View.GONE);
            // Запрос
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String queryString = "";
                    String requestName = "";
                    ArrayList<Param> param = new ArrayList<>();
                    if (requestType == 0) {
                        requestName = "Запрос текущей версии приложения";
                        queryString = "https://app.registration-service.example/api.php";
                        // A single empty value, so the form carries version11 plus a token
                        // computed from that one value.
                        param.add(new Param("version11", ""));
                    }
                    final String finalRequestLog = requestName;
                    // On failure this holds Function's error text, which is not JSON and so ends
                    // in the catch of parseRequestData.
                    final String answerRequest = function.postRequest(queryString, param);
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
    public void parseRequestData(int requestType, String requestName, String answer) {
        Log.w("ActivityAuthorization0 - parseRequestData(), " + requestName, answer);

        if (requestType == 0) {
            try {
                JSONObject jsonAnswer = new JSONObject(answer);

                // getString throws when the key is absent, which also leads to the error dialog.
                String version = jsonAnswer.getString("version");

                // A reply of "3" matches CONST_CURRENT_VERSION; any other value, for example "4",
                // shows the update message instead.
                if (Function.CONST_CURRENT_VERSION.equalsIgnoreCase(version)) {
                    // Версия совпадает
                    if (function.getStringResource(this, Function.ADD_CARD_KEY_FIRST_START).equals("true")) {
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        // Переход на экран мероприятий
                        Intent intent = new Intent(this, Activity0Event.class);
                        startActivity(intent);
                    } else {
                        // Переход на следующий экран
                        Intent intent = new Intent(this, ActivityAuthorization1.class);
                        // Progress stays visible while that screen is open; onActivityResult
                        // restores the layouts when it returns.
                        startActivityForResult(intent, START_NEXT_ACTIVITY);
                    }
                } else {
                    // Требуется обновление
                    llProgress.setVisibility(View.GONE);
                    llVersionMessage.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Показать сообщение об ошибке
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMaessage("Ошибка работы с сервером", "Проблемы при проверке текущей версии приложения");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_NEXT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // Успешно прошел авторизацию
                function.setStringResource(this, Function.ADD_CARD_KEY_FIRST_START, "true");
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                // Переход на экран мероприятий
                Intent intent = new Intent(this, Activity0Event.class);
                startActivity(intent);
            } else if (resultCode == RESULT_CANCELED) {
                // Не прошел авторизацию
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showMaessage(String title, String message) {
        // Отображение сообщения
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent because the dialog supplies its own container for the view.
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so the dialog closes only through btnOk.
        builder.setCancelable(false);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        final LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        alert.show();
    }

    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            // Есть интернет
            return true;
        } else {
            // Нет интернета
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // While a request is running back does nothing; otherwise the task moves to the background
        // instead of finishing this activity.
        if (llProgress.getVisibility() != View.VISIBLE) {
            moveTaskToBack(true);
        }
    }
}
