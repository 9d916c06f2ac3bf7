package shared.tve.app.utils.share;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Shares the store link of the app with the given package name through the share chooser.
     */
    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + packageName);
        // A null title lets the chooser show its default title; the text is STORE_URL followed by
        // packageName.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
