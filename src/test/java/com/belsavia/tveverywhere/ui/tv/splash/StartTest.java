/*
 * Runs the app from its launcher intent through AppStart.run with a chosen Play Services result.
 * It checks which activities were launched, in order, and what AppStart printed into an in-memory
 * stream. setUp clears the FavoritesStore singleton and installs a config with one TV section and
 * no channels. tearDown closes every launched controller and clears both statics. Whether
 * onboarding appears depends on the onboarding flag kept in FavoritesStore.
 */
package com.belsavia.tveverywhere.ui.tv.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.ui.tv.onboarding.OnboardingActivity;
import com.belsavia.tveverywhere.ui.tv.root.RootActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.tv.client.core.prefs.FavoritesStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the screens AppStart prints; the PrintStream wrapping it flushes automatically.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        // Clearing the singleton keeps onboarding state from earlier tests out of this one.
        FavoritesStore.instance = null;
        // A config without remote sections, so that the browse screen loads nothing.
        AppConfig.instance = AppConfig.fromJson("{\"sections\":[{\"type\":\"TV\",\"title\":\"Live TV\",\"tvAvailable\":true,\"channels\":[]}]}");
    }

    @After
    public void tearDown() {
        // Static state outlives a Robolectric test (the browse screen's receiver stays registered
        // with LocalBroadcastManager until destroyed): leave none of it to the next tests.
        launched.forEach(ActivityController::close);
        FavoritesStore.instance = null;
        AppConfig.instance = null;
    }

    /**
     * Runs the app with the given Play Services result, keeps the controllers for tearDown and
     * returns the classes of the activities launched, in order.
     */
    private List<Object> start(int playServicesResult) throws Exception {
        launched.addAll(AppStart.run(playServicesResult, new PrintStream(out, true)));
        List<Object> classes = new ArrayList<>();
        launched.forEach(controller -> classes.add(controller.get().getClass()));
        return classes;
    }

    @Test
    public void firstLaunchGoesThroughOnboardingToBrowse() throws Exception {
        assertEquals(Arrays.asList(SplashActivity.class, OnboardingActivity.class, RootActivity.class), start(Activity.RESULT_OK));
        String shown = out.toString();
        // Each onboarding page is printed with its visible texts; the second page adds a Previous
        // button.
        assertTrue(shown, shown.contains("OnboardingActivity: [Watch live TV channels and radio stations on your TV., Next]"));
        assertTrue(shown, shown.contains("OnboardingActivity: [Add your favourite channels and find news and videos in one place., Previous, Next]"));
        // Matched as a prefix, because more texts follow the About row's name.
        assertTrue(shown, shown.contains("RootActivity: [Live TV, About"));
        assertTrue(FavoritesStore.getInstance(context).isOnboardingDone());
    }

    @Test
    public void secondLaunchOpensBrowse() throws Exception {
        // With onboarding already marked done, the splash screen goes straight to browse.
        FavoritesStore.getInstance(context).markOnboardingDone();
        assertEquals(Arrays.asList(SplashActivity.class, RootActivity.class), start(Activity.RESULT_OK));
    }

    @Test
    public void playServicesNotResolvedReportsError() throws Exception {
        // When the Play Services request comes back cancelled, no screen follows the splash
        // screen, and a toast reports the error.
        assertEquals(Arrays.asList(SplashActivity.class), start(Activity.RESULT_CANCELED));
        assertTrue(out.toString(), out.toString().contains("toast: Google Play Services must be installed."));
    }
}
