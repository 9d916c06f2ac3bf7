package com.belsavia.tveverywhere.ui.tv.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.globecastwebtv.arabsattve.R;
import com.squareup.picasso.PicassoProvider;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric from its launcher intent, acts where the device or the user
 * acts, follows each activity the app starts and prints each screen: its activity and the texts
 * it shows. Run (see README):
 * mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false
 *   -Dexec.mainClass=com.belsavia.tveverywhere.ui.tv.splash.AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * PicassoProvider is registered under this authority both here and in the tests.
     */
    public static final String PICASSO_AUTHORITY = "com.globecastwebtv.arabsattve.com.squareup.picasso";
    /** The request code of SplashActivity's Play Services dialog. */
    public static final int PLAY_SERVICES_REQUEST = 1234;

    public static void main(String[] args) {
        // Runs only the start test, prints any failure traces and exits with 0 on success or 1 on
        // failure.
        Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // As if the user resolved the Play Services dialog.
        run(Activity.RESULT_OK, System.out);
    }

    /**
     * Launches the app and follows it until a screen neither starts an activity nor offers an
     * action. The Play Services dialog is answered and its request (1234) gets playServicesResult,
     * as on a device once the user went through it; onboarding's next button is pressed. Returns
     * the activities' controllers, in the order they were started.
     */
    public static List<ActivityController<? extends Activity>> run(int playServicesResult, PrintStream out) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, PICASSO_AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent, as a home screen would send it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        List<ActivityController<? extends Activity>> launched = new ArrayList<>();
        Activity activity = null;
        while (true) {
            if (intent != null) {
                // The started intent is passed in so the new activity sees its extras.
                launched.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                activity = launched.get(launched.size() - 1).get();
            } else if (activity.isFinishing() || !act(activity, playServicesResult)) {
                return launched;
            }
            // Lets posted and delayed main-thread work of up to 1 s run before checking what the
            // screen started.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                // A screen is printed only when it stays, so screens that hand off at once are not
                // shown.
                show(activity, out);
            }
        }
    }

    /**
     * Does what the user (or the device) does on the screen; false when there is nothing to do.
     */
    private static boolean act(Activity activity, int playServicesResult) {
        // The latest dialog of the whole app, hence the checks on the screen type and that it is
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (activity instanceof SplashActivity && dialog instanceof AlertDialog && dialog.isShowing()) {
            // The user answers the Play Services dialog, then the device returns its request's result.
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((SplashActivity) activity).onActivityResult(PLAY_SERVICES_REQUEST, playServicesResult, null);
            return true;
        }
        View next = activity.findViewById(R.id.onboarding_next);
        if (next != null && next.isShown()) {
            // performClick returns false when no click listener is set, and the loop then stops.
            return next.performClick();
        }
        return false;
    }

    private static void show(Activity activity, PrintStream out) {
        out.println(activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.println("  toast: " + toast);
            // Cleared so the same toast is not printed again for a later screen.
            ShadowToast.reset();
        }
    }

    /**
     * The texts of the visible TextViews (buttons too) under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree. Since the walk starts at the root,
        // ancestors are checked too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(Objects.toString(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
