/*
 * Runs a short onboarding sequence of image-and-text pages and then hands off to the root screen.
 * onCreate shows page 0 and wires the next and previous buttons, which move currentPage and redraw
 * through showPage. Pressing next on the last page (index 1) calls completeOnboarding instead of
 * drawing a page 2. That method records that onboarding is done, opens RootActivity and finishes
 * this activity.
 */
package com.belsavia.tveverywhere.ui.tv.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevel.sdk.R;
import com.belsavia.tveverywhere.ui.tv.root.RootActivity;

import media.tv.client.core.prefs.FavoritesStore;

public class OnboardingActivity extends Activity {

    /**
     * Zero-based page index. The resources it selects are numbered from 1.
     */
    public int currentPage = 0;

    public final void showPage(int page) {
        // Resources are looked up by name at runtime, so page 0 uses the drawable and string both
        // named onboarding_page1. A missing name gives id 0.
        final int imageResourceId = getResources().getIdentifier("onboarding_page" + (page + 1), "drawable", getPackageName());
        final int textResourceId = getResources().getIdentifier("onboarding_page" + (page + 1), "string", getPackageName());

        ((ImageView) findViewById(R.id.image)).setImageResource(imageResourceId);
        ((TextView) findViewById(R.id.text)).setText(textResourceId);

        findViewById(com.globecastwebtv.arabsattve.R.id.onboarding_next).setVisibility(View.VISIBLE);
        // Previous is hidden on the first page, so currentPage cannot be decremented below 0 from
        // the UI.
        findViewById(com.globecastwebtv.arabsattve.R.id.onboarding_previous).setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.globecastwebtv.arabsattve.R.layout.onboarding_page);

        showPage(currentPage);

        findViewById(com.globecastwebtv.arabsattve.R.id.onboarding_next).setOnClickListener(this::onNextClick);
        findViewById(com.globecastwebtv.arabsattve.R.id.onboarding_previous).setOnClickListener(this::onPreviousClick);
    }

    private void onPreviousClick(View view) {
        currentPage -= 1;
        showPage(currentPage);
    }

    private void onNextClick(View view) {
        currentPage += 1;
        // Reaching index 2 means the user pressed next on page 1, which makes two pages in all.
        if (currentPage == 2) {
            completeOnboarding();
        } else {
            showPage(currentPage);
        }
    }

    /**
     * The done flag is written before RootActivity starts, and finish() removes this screen from
     * the back stack.
     */
    public final void completeOnboarding() {
        FavoritesStore.getInstance(this).markOnboardingDone();
        RootActivity.start(this);
        finish();
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, OnboardingActivity.class);
        context.startActivity(intent);
    }

}
