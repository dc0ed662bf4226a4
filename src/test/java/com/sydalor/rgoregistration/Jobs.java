package com.sydalor.rgoregistration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.rgoregistration.activities.Activity3Registration;
import com.sydalor.rgoregistration.api.Function;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do on the screens: type, wait for a request's answer, read a dialog. */
final class Jobs {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Runs the main looper until a worker thread's answer has brought the screen to {@code done}. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("the screen got no answer");
    }

    static Activity3Registration registration(String card, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity3Registration.class);
        intent.putExtra("etCardCheck", card);
        intent.putExtra("etEmailCheck", email);
        return Robolectric.buildActivity(Activity3Registration.class, intent).setup().get();
    }

    /** Fills the registration form as a worker would, the birthday through the date picker. */
    static void fillRegistration(Activity3Registration activity, String phone) {
        type(activity, R.id.etLastname, "Петров");
        type(activity, R.id.etName, "Пётр");
        type(activity, R.id.etPatronymic, "Петрович");
        type(activity, R.id.etNumber, phone);
        activity.findViewById(R.id.rbMan).performClick();
        activity.findViewById(R.id.llDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a client's registration through the registration screen, at an event with or without
     * a test drive, and waits for the screen to finish, open the cars or show the answer.
     */
    static Activity3Registration register(String card, String phone, boolean testdrive) throws InterruptedException {
        new Function().setStringResource(RuntimeEnvironment.getApplication(), Function.ADD_CARD_KEY_TESTDRIVE, String.valueOf(testdrive));
        Activity3Registration activity = registration(card, "client@mail.ru");
        fillRegistration(activity, phone);
        if (testdrive) activity.findViewById(R.id.rbYes).performClick();
        activity.findViewById(R.id.llBtnSendData).performClick();
        await(() -> activity.isFinishing() || activity.findViewById(R.id.llProgress).getVisibility() == View.GONE
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }
}
