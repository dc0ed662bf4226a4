/*
 * Runs showLauncher under JUnit: ServerStandIn is started before ActivityAuthorization0 is set up,
 * the launcher's visible text is printed, llBtnGo is clicked, and the main looper is polled until
 * an activity is started or the wait ends. show and print walk the window's view tree depth first.
 */
package com.sydalor.rgoregistration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydalor.rgoregistration.authorization.ActivityAuthorization0;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;

/**
 * The start: runs the launcher screen under Robolectric, this app's host here, with the server
 * stand-in answering, and prints what the screens show. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only if every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showLauncher() throws Exception {
        ServerStandIn.start();
        ActivityAuthorization0 launcher = Robolectric.setupActivity(ActivityAuthorization0.class);
        show(launcher);
        System.out.println("-- pressing \"Начать работу\": version check with the server stand-in");
        launcher.findViewById(R.id.llBtnGo).performClick();
        Intent next = null;
        // At most 200 rounds of 50 ms, about 10 s in all; each round sleeps, runs the main
        // looper's pending tasks, then checks for a started activity.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        // If nothing started in time, the launcher is printed again and the test ends without
        // failing.
        if (next == null) {
            show(launcher);
            return;
        }
        System.out.println("-- the server's version matches the app's, next screen: " + next.getComponent().getShortClassName());
        // The named activity is built with the same intent, so it sees the extras the launcher put
        // in it.
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips the whole subtree of a hidden view.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, if one is set.
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
