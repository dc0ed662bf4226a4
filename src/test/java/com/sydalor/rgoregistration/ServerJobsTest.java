/*
 * Robolectric tests of screens whose work depends on HTTP answers, each run after
 * ServerStandIn.start(), whose returned object records requests in asked, registrations in
 * phoneByCard and messages in sentSms. They cover authorization and the version check, the event
 * list, choosing test-drive cars, the mail check, registration with its three result codes and its
 * refusals, and queueing a client for a car. Worker-thread answers are awaited through Jobs.await,
 * which idles the main looper between polls.
 */
package com.sydalor.rgoregistration;

import static com.sydalor.rgoregistration.Jobs.await;
import static com.sydalor.rgoregistration.Jobs.dialogText;
import static com.sydalor.rgoregistration.Jobs.register;
import static com.sydalor.rgoregistration.Jobs.registration;
import static com.sydalor.rgoregistration.Jobs.text;
import static com.sydalor.rgoregistration.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sydalor.rgoregistration.activities.Activity0Event;
import com.sydalor.rgoregistration.activities.Activity1Testdrive;
import com.sydalor.rgoregistration.activities.Activity2CheckCard;
import com.sydalor.rgoregistration.activities.Activity3Registration;
import com.sydalor.rgoregistration.activities.Activity4ChooseAuto;
import com.sydalor.rgoregistration.api.Function;
import com.sydalor.rgoregistration.authorization.ActivityAuthorization0;
import com.sydalor.rgoregistration.authorization.ActivityAuthorization1;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import standin.ServerStandIn;

/** The jobs that talk to the servers, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Reads back what the screens stored, through the same application context.
     */
    private final Function function = new Function();
    private ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // Started before every test, so each test gets its own returned object to inspect.
        server = ServerStandIn.start();
    }

    /**
     * Polls until the activity has started another screen and takes that intent, since the start
     * only follows a worker thread's answer.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it took.
        await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void versionCheckThenAuthorizationCode() throws Exception {
        ActivityAuthorization0 welcome = Robolectric.setupActivity(ActivityAuthorization0.class);
        // Go first runs the version check; on a first start it leads to the activation-code
        // screen.
        welcome.findViewById(R.id.llBtnGo).performClick();
        Intent toCode = nextStarted(welcome);
        assertEquals(ActivityAuthorization1.class.getName(), toCode.getComponent().getClassName());

        ActivityAuthorization1 code = Robolectric.buildActivity(ActivityAuthorization1.class, toCode).setup().get();
        // A wrong code is refused, the field is cleared and the screen stays open.
        type(code, R.id.etActivationCode, "RGO2026B");
        code.findViewById(R.id.llBtnSendActivationCode).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Введен неверный код, повторите ввод еще раз", dialogText(R.id.tvMessage));
        assertEquals("", text(code, R.id.etActivationCode));

        // The accepted code finishes the code screen with RESULT_OK.
        type(code, R.id.etActivationCode, "RGO2026A");
        code.findViewById(R.id.llBtnSendActivationCode).performClick();
        await(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        // Passing that result back stores first start as "true" and opens the event screen, with
        // the progress view hidden again.
        shadowOf(welcome).receiveResult(toCode, Activity.RESULT_OK, null);
        assertEquals("true", function.getStringResource(welcome, Function.ADD_CARD_KEY_FIRST_START));
        assertEquals(Activity0Event.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, welcome.findViewById(R.id.llProgress).getVisibility());

        // first start done: the version check goes straight to the events
        welcome.findViewById(R.id.llBtnGo).performClick();
        // With first start stored, the next check skips the code screen and goes straight to
        // events while the form stays visible.
        assertEquals(Activity0Event.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.llData).getVisibility());
    }

    @Test
    public void wrongCodeLengthAndOtherVersionAreRefused() {
        ActivityAuthorization1 code = Robolectric.setupActivity(ActivityAuthorization1.class);
        // A seven-character code is refused before any request, so no progress view appears.
        type(code, R.id.etActivationCode, "RGO2026");
        code.findViewById(R.id.llBtnSendActivationCode).performClick();
        assertEquals("Указано неверное количество символов", dialogText(R.id.tvMessage));
        assertEquals(View.GONE, code.findViewById(R.id.llProgress).getVisibility());

        ActivityAuthorization0 welcome = Robolectric.setupActivity(ActivityAuthorization0.class);
        // parseRequestData is called directly: version "2" shows the version message, and a
        // non-JSON answer shows the server-error dialog.
        welcome.parseRequestData(0, "", "{\"version\":\"2\"}");
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.llVersionMessage).getVisibility());
        welcome.parseRequestData(0, "", "Ошибка выполнения пост запроса");
        assertEquals("Ошибка работы с сервером", dialogText(R.id.tvTitle));
    }

    @Test
    public void eventListFillsTheEvent() throws Exception {
        Activity0Event activity = Robolectric.setupActivity(Activity0Event.class);
        activity.findViewById(R.id.llBtnGetEvent).performClick();
        // Waits for the event list dialog; picking row 1 of three writes its event into etEvent,
        // and the list must have been fetched from the URL checked at the end.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listViewEvent) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewEvent);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Автофорум Казань", text(activity, R.id.etEvent));
        assertTrue(server.asked.contains("https://app.registration-service.example/EventsRGO.xml"));
    }

    @Test
    public void testdriveCarsAreChosenAndStored() throws Exception {
        // Ticking the test-drive box loads the car list into a dialog of check boxes.
        Activity1Testdrive activity = Robolectric.setupActivity(Activity1Testdrive.class);
        ((CheckBox) activity.findViewById(R.id.chbTestdrive)).setChecked(true);
        await(() -> ShadowDialog.getLatestDialog() != null);
        LinearLayout boxes = ShadowDialog.getLatestDialog().findViewById(R.id.llChb);
        // Labels come from the answer; the first reads "Camry " with a trailing space.
        assertEquals("Camry ", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        assertEquals("Niva Legend", ((CheckBox) boxes.getChildAt(3)).getText().toString());
        // OK with boxes 0 and 2 ticked puts two cars in the list; clicking the first row removes
        // it, leaving one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        ListView cars = activity.findViewById(R.id.lvTestdriveCars);
        assertEquals(2, cars.getAdapter().getCount());
        cars.getAdapter().getView(0, null, cars).performClick();
        assertEquals(1, cars.getAdapter().getCount());

        // Next stores test-drive mode as "true" and the remaining car under KEY_CHOOSE_CARS as
        // pipe-separated fields, then finishes with RESULT_OK.
        activity.findViewById(R.id.llBtnNext).performClick();
        assertEquals("true", function.getStringResource(activity, Function.ADD_CARD_KEY_TESTDRIVE));
        assertEquals("2|Lada|Vesta ", function.getStringResource(activity, Function.KEY_CHOOSE_CARS));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void mailIsJudgedByTheService() throws Exception {
        Activity2CheckCard activity = Robolectric.setupActivity(Activity2CheckCard.class);
        // An empty address is refused locally with the input-error dialog.
        activity.findViewById(R.id.llCheckMail).performClick();
        assertEquals("Ошибка ввода данных", dialogText(R.id.tvTitle));

        type(activity, R.id.etEmail, "ivan.petrov@mail.ru");
        activity.findViewById(R.id.llCheckMail).performClick();
        // The mail service's answer becomes a checked title and a message naming the address.
        await(() -> activity.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        assertEquals("Почта проверена", dialogText(R.id.tvTitle));
        assertEquals("Вы проверили почту: ivan.petrov@mail.ru, она действующая, бесплатная, напрямую связана с конкретным человеком",
                dialogText(R.id.tvMessage));
    }

    @Test
    public void registrationEndsWithItsResult() throws Exception {
        // A form with only the card and e-mail filled is refused before any request.
        Activity3Registration incomplete = registration("11111", "client@mail.ru");
        incomplete.findViewById(R.id.llBtnSendData).performClick();
        assertEquals("Указаны не все данные", dialogText(R.id.tvMessage));

        Activity3Registration plain = register("11112", "9000000001", false);
        assertEquals(111, shadowOf(plain).getResultCode());
        // phoneByCard shows the server received the prefixed card and the phone with +7.
        assertEquals("+79000000001", server.phoneByCard.get("2980000011112"));

        // RESULT_OK is -1 and RESULT_CANCELED is 0, so result + 5 gives 4 and 5: cards 11114 and
        // 11115, phones 9000000014 and 9000000015.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            Activity3Registration booking = register("1111" + (result + 5), "900000001" + (result + 5), true);
            // With test drive and Yes, success opens Activity4ChooseAuto with the +7 number and
            // isShowMessage, and its result becomes 222 or 333.
            Intent toCars = shadowOf(booking).getNextStartedActivity();
            assertEquals(Activity4ChooseAuto.class.getName(), toCars.getComponent().getClassName());
            assertEquals("+7900000001" + (result + 5), toCars.getStringExtra("number"));
            assertEquals("true", toCars.getStringExtra("isShowMessage"));
            shadowOf(booking).receiveResult(toCars, result, null);
            assertEquals(result == Activity.RESULT_OK ? 222 : 333, shadowOf(booking).getResultCode());
        }

        // The last stored client is the final loop pass, so the refilled phone is 9000000015 and
        // the date 15.05.1990 from the picker.
        Activity3Registration again = registration("", "");
        again.findViewById(R.id.llBtnLastUser).performClick();
        assertEquals("Петров", text(again, R.id.etLastname));
        assertEquals("15.05.1990", text(again, R.id.etDate));
        assertEquals("9000000015", text(again, R.id.etNumber));
        assertTrue(((RadioButton) again.findViewById(R.id.rbMan)).isChecked());
    }

    @Test
    public void refusedOrFailedRegistrationKeepsTheForm() throws Exception {
        // The first registration of 22221 goes through; the second with the same card is refused,
        // and the form stays showing the new phone.
        register("22221", "9000000021", false);
        Activity3Registration twice = register("22221", "9000000022", false);
        assertEquals("Ошибка регистрации", dialogText(R.id.tvTitle));
        assertEquals(View.VISIBLE, twice.findViewById(R.id.llData).getVisibility());
        assertEquals("9000000022", text(twice, R.id.etNumber));

        // The old port is kept so finally can restore it and later tests reach the server again.
        String port = System.getProperty("https.proxyPort");
        // The socket is closed on leaving the try, so nothing listens on its port and requests
        // through it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // A failed request also brings the form back, with the server-error dialog and nothing
            // stored for card 22222.
            Activity3Registration down = register("22222", "9000000023", false);
            assertEquals("Ошибка работы с сервером", dialogText(R.id.tvTitle));
            assertEquals(View.VISIBLE, down.findViewById(R.id.llData).getVisibility());
            assertNull(server.phoneByCard.get("2980000022222"));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    /**
     * Stores two cars as semicolon-separated entries and opens the car choice for the given number
     * with isShowMessage set.
     */
    private Activity4ChooseAuto chooseAuto(String number) {
        function.setStringResource(RuntimeEnvironment.getApplication(), Function.KEY_CHOOSE_CARS, "13|Toyota|Camry ;14|Lada|Vesta ");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4ChooseAuto.class);
        intent.putExtra("number", number);
        intent.putExtra("isShowMessage", "true");
        return Robolectric.buildActivity(Activity4ChooseAuto.class, intent).setup().get();
    }

    @Test
    public void clientsQueueForACarBySms() throws Exception {
        // Two clients take the first car in turn; each finishes with RESULT_OK and gets an SMS
        // naming the car and its queue place, 1 then 2.
        for (int place = 1; place <= 2; place++) {
            Activity4ChooseAuto activity = chooseAuto("+7900000130" + place);
            ListView cars = activity.findViewById(R.id.listView);
            cars.getAdapter().getView(0, null, cars).performClick();
            await(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(server.sentSms.contains("+7900000130" + place + ": Camry . В очереди на тест драйв " + place + "."));
        }
        Activity4ChooseAuto noQueue = chooseAuto("+79000001304");
        // A plain-text answer shows the queue-number error dialog.
        noQueue.parseRequestData(0, "", "Очередь закрыта");
        assertEquals("Проблемы при получении номера в очереди для тестдрайва автомобиля", dialogText(R.id.tvMessage));
        Activity4ChooseAuto cancelled = chooseAuto("+79000001303");
        // Cancel finishes with RESULT_CANCELED, which the registration screen turns into 333.
        cancelled.findViewById(R.id.llBtnCansel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
