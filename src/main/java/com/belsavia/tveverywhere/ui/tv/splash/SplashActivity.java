package com.belsavia.tveverywhere.ui.tv.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import app.tv.splash.BaseSplashActivity;
import i.e.b.c.f.e_2;

@SuppressLint("CheckResult")
public class SplashActivity extends BaseSplashActivity {

    @Override
    public void checkRequirements() {
        // Asks Google Play Services whether it can be used on this device.
        e_2 googleAPI = e_2.o();
        int result = googleAPI.g(this);
        // 0 means Google Play Services are available
        if (result != 0) {
            // Only resolvable errors show a dialog; otherwise the splash stays without proceeding.
            if (googleAPI.j(result)) {
                googleAPI.l(this, result, 1234).show();
            }
        } else {
            proceed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1234 is the request code passed to the dialog above.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                proceed();
            } else {
                // Any result other than OK is reported as an error.
                onError(new RuntimeException("Google Play Services must be installed."));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void proceed() {
        super.proceed();
    }
}
