/*
 * A configured link: its title, a Type that picks the link's icon, and a URL that is localized
 * when read.
 */
package com.belsavia.tveverywhere.core.data;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;

/**
 * A "find us" link; title and url may be localized texts (see AppConfig.localize).
 */
public class Link {
    public String title;
    public Type type;
    /**
     * Holds the raw text, which may be localized, so always read it through url(context).
     */
    private String url;

    public String url(Context context) {
        // Returns the part for the current language. A null url gives null.
        return AppConfig.localize(context, url);
    }

    public enum Type {
        WEBSITE(R.drawable.ic_link_website),
        FACEBOOK(R.drawable.ic_link_facebook),
        TWITTER(R.drawable.ic_link_twitter),
        INSTAGRAM(R.drawable.ic_link_instagram),
        YOUTUBE(R.drawable.ic_link_youtube);

        private final int drawableResId;

        Type(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        public int getDrawableResId() {
            return drawableResId;
        }
    }
}
