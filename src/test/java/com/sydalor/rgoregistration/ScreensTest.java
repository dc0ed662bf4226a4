/*
 * Robolectric tests for behaviour that needs no server answer: the welcome screen's store link,
 * the event screen's permission gate, the offline check, and the barcode scanner's acceptance,
 * result and camera refusal. Each test builds its screen fresh and reads results through shadows
 * and the latest dialog.
 */
package com.sydalor.rgoregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sydalor.rgoregistration.Jobs.dialogText;
import static com.sydalor.rgoregistration.Jobs.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.vision.barcode.Barcode;
import com.sydalor.rgoregistration.activities.Activity0Event;
import com.sydalor.rgoregistration.activities.ActivityBarcodeScan;
import com.sydalor.rgoregistration.authorization.ActivityAuthorization0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What needs no server: the store page, permissions, the scanner, being offline. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void updateButtonOpensTheStorePage() {
        ActivityAuthorization0 activity = Robolectric.setupActivity(ActivityAuthorization0.class);
        // The update button opens the app's store page as an ACTION_VIEW intent.
        activity.findViewById(R.id.llBtnGooglePlay).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sydalor.rgoregistration", intent.getDataString());
    }

    @Test
    public void dataIsShownOnlyWithAllThreePermissions() {
        Activity0Event activity = Robolectric.setupActivity(Activity0Event.class);
        View llData = activity.findViewById(R.id.llData);
        // Until permissions are granted the form stays hidden and a permissions dialog is shown.
        assertEquals(View.GONE, llData.getVisibility());
        assertEquals("Разрешения", dialogText(R.id.tvTitle));

        // The dialog's OK button is what triggers the request for the three permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // One denial among three keeps the form hidden; only the all-granted answer shows it.
        activity.onRequestPermissionsResult(activity.REQUEST_CODE_PERMISSIONS, asked, new int[]{granted, denied, granted});
        assertEquals(View.GONE, llData.getVisibility());
        activity.onRequestPermissionsResult(activity.REQUEST_CODE_PERMISSIONS, asked, new int[]{granted, granted, granted});
        assertEquals(View.VISIBLE, llData.getVisibility());
    }

    @Test
    public void offlineScreenSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the app offline, so the event-list button only shows the
        // offline dialog and never shows the progress view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity0Event activity = Robolectric.setupActivity(Activity0Event.class);
        activity.findViewById(R.id.llBtnGetEvent).performClick();
        assertEquals("Отсутствует подключение к интернету", dialogText(R.id.tvTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
    }

    /**
     * Grants the camera and opens the scanner with an empty current barcode.
     */
    private ActivityBarcodeScan scanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBarcodeScan.class);
        intent.putExtra("currentBarcode", "");
        return Robolectric.buildActivity(ActivityBarcodeScan.class, intent).setup().get();
    }

    @Test
    public void scannedCardReturnsItsLastFiveDigits() {
        ActivityBarcodeScan activity = scanner();
        Barcode barcode = new Barcode();
        barcode.displayValue = "2980000012345";
        // onScanned is called directly with a 13-digit value; only its last five digits reach the
        // field.
        activity.onScanned(barcode);
        assertEquals("12345", ((EditText) activity.findViewById(R.id.etBarcode)).getText().toString());

        // Next finishes with RESULT_OK and the five digits under cardNumber, the extra the
        // registration screen reads.
        activity.findViewById(R.id.llBtnNext).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("12345", shadowOf(activity).getResultIntent().getStringExtra("cardNumber"));
    }

    @Test
    public void scannerRefusesFourDigitsAndCancelsWithoutCamera() {
        ActivityBarcodeScan activity = scanner();
        Barcode shortCode = new Barcode();
        shortCode.displayValue = "1234";
        // A four-digit scan is ignored, and four digits typed by hand are refused by Next with the
        // input-error dialog while the screen stays open.
        activity.onScanned(shortCode);
        assertEquals("", text(activity, R.id.etBarcode));
        ((EditText) activity.findViewById(R.id.etBarcode)).setText("1234");
        activity.findViewById(R.id.llBtnNext).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Ошибка ввода данных", dialogText(R.id.tvTitle));

        // With the camera denied, closing the dialog shown at start finishes the scanner with
        // RESULT_CANCELED; idling the main looper lets that finish run.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBarcodeScan.class);
        intent.putExtra("currentBarcode", "1");
        ActivityController<ActivityBarcodeScan> denied = Robolectric.buildActivity(ActivityBarcodeScan.class, intent).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied.get()).getResultCode());
    }
}
