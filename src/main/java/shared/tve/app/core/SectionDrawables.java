/*
 * Holds Android drawable resource ids for the section types as int constants, in a class with no
 * public constructor: seven icons and six backgrounds.
 */
package shared.tve.app.core;

import com.globecastwebtv.arabsattve.R;

/**
 * Icons and backgrounds of the section types.
 */
public final class SectionDrawables {
    public static final int icTv = R.drawable.ic_section_tv;
    public static final int icRadio = R.drawable.ic_section_radio;
    public static final int icRss = R.drawable.ic_section_rss;
    public static final int icYoutube = R.drawable.ic_section_youtube;
    public static final int icDailymotion = R.drawable.ic_section_dailymotion;
    public static final int icFindUs = R.drawable.ic_section_findus;
    public static final int icAbout = R.drawable.ic_section_about;

    /**
     * There are six backgrounds against seven icons: a single bgVideo stands where the icons have
     * separate YouTube and Dailymotion entries.
     */
    public static final int bgTv = R.drawable.bg_section_tv;
    public static final int bgRadio = R.drawable.bg_section_radio;
    public static final int bgRss = R.drawable.bg_section_rss;
    public static final int bgVideo = R.drawable.bg_section_video;
    public static final int bgFindUs = R.drawable.bg_section_findus;
    public static final int bgAbout = R.drawable.bg_section_about;

    private SectionDrawables() {
    }
}
