/*
 * Lets the user type or scan the last five characters of a card and hands them back to the calling
 * screen. The field is prefilled from the "currentBarcode" extra, and each single scan from the
 * BarcodeReader fragment overwrites it on the UI thread. The Next button returns the text under
 * "cardNumber" with RESULT_OK only when it is exactly five characters long. Back, the Back button
 * and closing a scanner error dialog all go through onBackPressed, which returns RESULT_CANCELED.
 * Messages use showMaessage, whose OK button cancels the dialog so that an attached cancel
 * listener can act.
 */
package com.sydalor.rgoregistration.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.vision.barcode.Barcode;
import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.api.Function;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

public class ActivityBarcodeScan extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener,View.OnClickListener {

    /**
     * Taken from the layout in onCreate and used only to play the beep when a scan arrives.
     */
    private BarcodeReader barcodeFragment;

    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.etBarcode)
    EditText etBarcode;
    @BindView(R.id.llBtnBack)
    LinearLayout llBtnBack;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    private Function function = new Function();

    // Leaves the screen with RESULT_CANCELED once the message is closed, unless the progress view
    // is visible.
    private final DialogInterface.OnCancelListener closeOnOk = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);

        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Сканер");
        // установим сообщение
        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setText("Отсканируйте штрих-код карты премий на ее обратной стороне в правом нижнем углу");
        if(getIntent()!=null){
            // The value passed by the caller is shown again, so reopening the scanner keeps the
            // earlier entry.
            String currentBarcode = getIntent().getExtras().getString("currentBarcode");
            etBarcode.setText(currentBarcode);
            // Moves the cursor to the end of the prefilled text so that typing continues after it.
            // An empty field needs no selection.
            if(etBarcode.getText().toString().length()>0)
                etBarcode.setSelection(etBarcode.getText().toString().length());
        }

        barcodeFragment = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcodeFragment);

        llBtnBack.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);
    }

    /**
     * Listener Callbacks
     */

    @Override
    public void onScanned(final Barcode barcode) {
        // playing barcode reader beep sound
        barcodeFragment.playBeep();

        // keep only the last 5 characters of the scanned value
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, "4600123456789" gives "56789". A value shorter than five characters
                // is no card number and leaves the field as it is.
                String currentBarcode = barcode.displayValue;
                if (currentBarcode.length() < 5) return;
                String printStr = "";
                printStr = printStr + currentBarcode.charAt(currentBarcode.length()-5);
                printStr = printStr + currentBarcode.charAt(currentBarcode.length()-4);
                printStr = printStr + currentBarcode.charAt(currentBarcode.length()-3);
                printStr = printStr + currentBarcode.charAt(currentBarcode.length()-2);
                printStr = printStr + currentBarcode.charAt(currentBarcode.length()-1);
                // The whole field is replaced, not appended to, so a second scan discards the
                // first.
                etBarcode.setText(printStr);
                if(etBarcode.getText().toString().length()>0)
                    etBarcode.setSelection(etBarcode.getText().toString().length());
            }
        });
    }

    /**
     * Only onScanned fills the field, so results for several barcodes at once change nothing.
     */
    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
    }

    @Override
    public void onScanError(String errorMessage) {
        // The dialog is already shown when the listener is attached. It still fires, because the
        // OK button calls cancel.
        showMaessage("Ошибка работы сканера",errorMessage).setOnCancelListener(closeOnOk);
    }

    @Override
    public void onCameraPermissionDenied() {
        showMaessage("Ошибка доступа","Нет доступа (разрешения) на использование камеры").setOnCancelListener(closeOnOk);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Нажата кнока назад
            case R.id.llBtnBack:
                onBackPressed();
                break;
            // Нажата кнока вперед
            case R.id.llBtnNext:
                // Length is checked, not content, so any five characters pass. For example,
                // "56789" is returned as cardNumber, while "5678" shows the error and the screen
                // stays open.
                if(etBarcode.getText().toString().length()>0 &&
                        etBarcode.getText().toString().length() == 5 ){
                    Intent i = new Intent();
                    i.putExtra("cardNumber",etBarcode.getText().toString());
                    setResult(RESULT_OK,i);
                    finish();
                }else{
                    showMaessage("Ошибка ввода данных","Должны быть указаны последние 5 цифр карты премии");
                }
                break;
        }
    }

    /**
     * Builds and shows a dialog from alert_dialog_btn and returns it so that callers can attach an
     * OnCancelListener. The dialog is not cancelable, so back and outside touches do not close it.
     * Only its OK button does.
     */
    public AlertDialog showMaessage(String caption,String message){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn,null);
        alert.setCancelable(false);

        // Установим заголовок
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(caption);
        // установим сообщение
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        alert.setView(view);

        final AlertDialog alertDialog = alert.create();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // cancel rather than dismiss is used so that any OnCancelListener set by the
                // caller, such as closeOnOk, runs.
                alertDialog.cancel();
            }

        });
        alertDialog.show();
        return alertDialog;
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the progress view is shown
        if (llProgress.getVisibility()!=View.VISIBLE){
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
