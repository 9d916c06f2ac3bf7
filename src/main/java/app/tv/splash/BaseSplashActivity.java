package app.tv.splash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.ui.tv.onboarding.OnboardingActivity;
import com.belsavia.tveverywhere.ui.tv.root.RootActivity;
import com.globecastwebtv.arabsattve.R;

import media.tv.client.core.prefs.FavoritesStore;

/**
 * Launch screen: checks the requirements, loads the app config, then opens onboarding the first
 * time and the root screen after.
 */
public abstract class BaseSplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the checks so the splash shows while the config loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        checkRequirements();
    }

    /**
     * Calls proceed() once the device can run the app; none are checked here.
     */
    public void checkRequirements() {
        proceed();
    }

    public void proceed() {
        // A RuntimeException from loading the config ends the splash through onError; no other
        // screen opens.
        try {
            AppConfig.with(this);
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        // Onboarding opens until the favorites store reports it done; after that the root screen
        // opens.
        if (FavoritesStore.getInstance(this).isOnboardingDone()) {
            RootActivity.start(this);
        } else {
            OnboardingActivity.start(this);
        }
        // Finishing removes the splash, so going back does not return to it.
        finish();
    }

    /**
     * Shows the error's message and closes the splash.
     */
    public void onError(Throwable error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }
}
