/*
 * Tests the About screen with Robolectric. It builds AboutActivity and checks the texts found in
 * its view tree with AppStart.texts. It then takes the details fragment's first row and the action
 * listener from its presenter. Clicking the first action must start a send intent carrying a store
 * link. Clicking the second must start an intent that, when given to LinkWebViewActivity, loads
 * the privacy page in its WebView.
 */
package com.belsavia.tveverywhere.ui.tv.about;

import static com.belsavia.tveverywhere.ui.tv.splash.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnActionClickedListener;

import com.belsavia.tveverywhere.ui.tv.webview.LinkWebViewActivity;
import com.globecastwebtv.arabsattve.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void shareSendsStoreLinkAndPrivacyOpensWebView() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs the posted work so the details row is bound before its texts are read.
        ShadowLooper.idleMainLooper();
        List<String> texts = texts(activity.getWindow().getDecorView());
        // The message lists every text found, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("Arab Sat TV Everywhere 3.41 (10041)")
                && texts.contains("By Globecast Web TV") && texts.contains("Share") && texts.contains("Privacy policy"));

        AboutFragment fragment = (AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.about_fragment);
        ObjectAdapter adapter = fragment.getAdapter();
        DetailsOverviewRow row = (DetailsOverviewRow) adapter.get(0);
        // Clicks go through the presenter's own listener, the same path a real click takes.
        OnActionClickedListener listener = ((FullWidthDetailsOverviewRowPresenter) adapter.getPresenter(row)).getOnActionClickedListener();

        listener.onActionClicked((Action) row.getActionsAdapter().get(0));
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.streamhub.satapp", share.getStringExtra(Intent.EXTRA_TEXT));

        listener.onActionClicked((Action) row.getActionsAdapter().get(1));
        Intent link = shadowOf(activity).getNextStartedActivity();
        // The intent the privacy action started is replayed into a real LinkWebViewActivity, so
        // the loaded URL is checked from click to WebView.
        LinkWebViewActivity web = Robolectric.buildActivity(LinkWebViewActivity.class, link).setup().get();
        WebView webView = web.findViewById(R.id.link_webview);
        assertEquals("http://www.streamhub.example/legal-pdpp.html", shadowOf(webView).getLastLoadedUrl());
    }
}
