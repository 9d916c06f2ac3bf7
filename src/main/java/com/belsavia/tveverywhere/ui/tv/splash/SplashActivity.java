/*
 * Gates the TV splash on Google Play Services before calling proceed. When services are missing
 * but the user can fix it, a dialog is shown, and its outcome comes back through onActivityResult
 * under the same request code. Unresolvable errors and declined dialogs both go to onError with
 * the same message. proceed only forwards to the base class.
 */
package com.belsavia.tveverywhere.ui.tv.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import app.tv.splash.BaseSplashActivity;
import com.google.android.gms.common.GoogleApiAvailability;

@SuppressLint("CheckResult")
public class SplashActivity extends BaseSplashActivity {

    @Override
    public void checkRequirements() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // 0 means Google Play Services are available
        if (result != 0) {
            // Only resolvable errors show a dialog; otherwise the error is reported.
            if (googleAPI.isUserResolvableError(result)) {
                // The 1234 request code ties this dialog's result to the check in
                // onActivityResult.
                googleAPI.getErrorDialog(this, result, 1234).show();
            } else {
                onError(new RuntimeException("Google Play Services must be installed."));
            }
        } else {
            proceed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                proceed();
            } else {
                onError(new RuntimeException("Google Play Services must be installed."));
            }
        } else {
            // Other request codes are left to the base splash handling.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void proceed() {
        super.proceed();
    }
}
