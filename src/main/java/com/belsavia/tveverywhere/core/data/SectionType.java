/*
 * Lists the section kinds the app can show, each with an icon drawable, a main-section flag and a
 * TV background drawable. Callers read these through the getters, and isLive is derived from the
 * constant's identity rather than from a stored field.
 */
package com.belsavia.tveverywhere.core.data;

import shared.tve.app.core.SectionDrawables;

public enum SectionType {
  TV(SectionDrawables.icTv, true, SectionDrawables.bgTv),
  RADIO(SectionDrawables.icRadio, true, SectionDrawables.bgRadio),
  RSS(SectionDrawables.icRss, true, SectionDrawables.bgRss),
  YOUTUBE(SectionDrawables.icYoutube, true, SectionDrawables.bgVideo),
  DAILYMOTION(SectionDrawables.icDailymotion, true, SectionDrawables.bgVideo),
  FINDUS(SectionDrawables.icFindUs, false, SectionDrawables.bgFindUs),
  /**
   * HEADER and DIVIDER use -1 for both drawables to mean none, so code reading their icon or
   * background gets -1, not a resource.
   */
  HEADER(-1, false, -1),
  DIVIDER(-1, false, -1),
  ABOUT(SectionDrawables.icAbout, false, SectionDrawables.bgAbout);

  private final int drawableResId;
  /**
   * True for TV, RADIO, RSS, YOUTUBE and DAILYMOTION, and false for the rest.
   */
  private final boolean mainSection;
  private final int tvBackgroundResId;

  SectionType(int drawableResId, boolean mainSection, int tvBackgroundResId) {
    this.drawableResId = drawableResId;
    this.mainSection = mainSection;
    this.tvBackgroundResId = tvBackgroundResId;
  }

  public int getDrawableResId() {
    return drawableResId;
  }

  public int getTvBackgroundResId() {
    return tvBackgroundResId;
  }

  /**
   * Only TV and RADIO are live. YOUTUBE, for example, is a main section but not live.
   */
  public boolean isLive() {
    return this == TV || this == RADIO;
  }

  public boolean isMainSection() {
    return mainSection;
  }
}
