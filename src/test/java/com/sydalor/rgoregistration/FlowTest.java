/*
 * Robolectric tests that drive the first screens by clicks and check which screen each one starts
 * next, using the Jobs helpers for typing, reading dialogs and waiting on worker threads. The
 * card-check test calls ServerStandIn.start() so requests get answers, registers a client through
 * the registration screen, then checks that both its card and its phone are recognised.
 */
package com.sydalor.rgoregistration;

import static com.sydalor.rgoregistration.Jobs.await;
import static com.sydalor.rgoregistration.Jobs.dialogText;
import static com.sydalor.rgoregistration.Jobs.register;
import static com.sydalor.rgoregistration.Jobs.text;
import static com.sydalor.rgoregistration.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.sydalor.rgoregistration.activities.Activity0Event;
import com.sydalor.rgoregistration.activities.Activity1Testdrive;
import com.sydalor.rgoregistration.activities.Activity2CheckCard;
import com.sydalor.rgoregistration.activities.Activity3Registration;
import com.sydalor.rgoregistration.api.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerStandIn;

/** How the screens lead into each other: event to test drive to card check to registration. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    @Test
    public void eventLeadsToTestdriveThenCardCheck() {
        // All three permissions are granted up front so the event screen shows its form instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity0Event activity = Robolectric.setupActivity(Activity0Event.class);
        type(activity, R.id.etLastname, "Иванов");
        type(activity, R.id.etName, "Иван");
        type(activity, R.id.etEvent, "Автофорум Казань");
        // Without a patronymic the click only shows the incomplete-data dialog and starts nothing.
        activity.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Указаны не все данные", dialogText(R.id.tvMessage));
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.etPatronymic, "Иванович");
        activity.findViewById(R.id.llBtnNext).performClick();
        Function function = new Function();
        // The worker name is stored as last name, name and patronymic joined by single spaces.
        assertEquals("Иванов Иван Иванович", function.getStringResource(activity, Function.ADD_CARD_KEY_WORKER_NAME));
        assertEquals("Автофорум Казань", function.getStringResource(activity, Function.ADD_CARD_KEY_EVENT));
        ShadowActivity.IntentForResult testdrive = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity1Testdrive.class.getName(), testdrive.intent.getComponent().getClassName());

        // Feeding RESULT_OK back from the test-drive screen is what moves the event screen on to
        // card check.
        shadowOf(activity).receiveResult(testdrive.intent, Activity.RESULT_OK, null);
        assertEquals(Activity2CheckCard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens card check, selects the card radio for the card field and the phone radio otherwise,
     * fills the value and an e-mail, and waits until the answer hides the progress view or starts
     * another screen.
     */
    private static Activity2CheckCard checkCard(int row, String value) throws Exception {
        Activity2CheckCard activity = Robolectric.setupActivity(Activity2CheckCard.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(row == R.id.etCardCheck ? R.id.rbCardCheck : R.id.rbPhoneCheck).performClick();
        type(activity, row, value);
        type(activity, R.id.etEmail, "client@mail.ru");
        activity.findViewById(R.id.llBtnNext).performClick();
        // peekNextStartedActivity leaves the started intent in place for the caller to take.
        await(() -> activity.findViewById(R.id.llProgress).getVisibility() == View.GONE
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    @Test
    public void cardCheckSendsUnknownCardsToRegistration() throws Exception {
        ServerStandIn.start();
        // Card 54321 is not registered yet, so the screen hands the card and e-mail on to
        // registration.
        Activity2CheckCard unknown = checkCard(R.id.etCardCheck, "54321");
        Intent registration = shadowOf(unknown).getNextStartedActivity();
        assertEquals(Activity3Registration.class.getName(), registration.getComponent().getClassName());
        assertEquals("54321", registration.getStringExtra("etCardCheck"));
        assertEquals("client@mail.ru", registration.getStringExtra("etEmailCheck"));

        // Registering 54329 with a phone and no test drive ends with 111; after that both values
        // must count as known.
        assertEquals(111, shadowOf(register("54329", "9001112233", false)).getResultCode());
        for (String[] known : new String[][]{{"card", "54329"}, {"phone", "9001112233"}}) {
            Activity2CheckCard activity = checkCard(known[0].equals("card") ? R.id.etCardCheck : R.id.etNumberCheck, known[1]);
            assertEquals("Данная карта уже зарегистрирована", dialogText(R.id.tvMessage));
            // After a known value the form is reset: the card radio is cleared and both fields are
            // emptied.
            assertFalse(((RadioButton) activity.findViewById(R.id.rbCardCheck)).isChecked());
            assertEquals("", text(activity, R.id.etCardCheck) + text(activity, R.id.etNumberCheck));
            // Closing the dialog must not lead on to registration.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void scannedCardGoesIntoTheCardField() {
        Activity2CheckCard activity = Robolectric.setupActivity(Activity2CheckCard.class);
        activity.findViewById(R.id.llBtnBarcode).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanner's SCAN_RESULT is cut to its last five digits, so 2980000012345 becomes
        // 12345.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2980000012345"));
        assertEquals("12345", text(activity, R.id.etCardCheck));
    }
}
