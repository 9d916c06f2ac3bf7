package com.belsavia.tveverywhere.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the browse screen: its type, title (may be a localized text), where its items come
 * from and an optional background picture.
 */
public class Section {
    public SectionType type;
    public String title;
    /** The feed of an RSS section. */
    public String url;
    /** The playlist id of a YouTube or Dailymotion section. */
    public String playlist;
    public boolean tvAvailable;
    /** A picture URL shown behind the row instead of the type's background. */
    public String background;
    public List<LiveChannel> channels;
    public List<Link> links;

    public static Section create(SectionType type, String title) {
        Section section = new Section();
        section.type = type;
        section.title = title;
        // A new section is available on TV until a caller clears this flag.
        section.tvAvailable = true;
        return section;
    }

    /**
     * Channels for TV and radio, links for "find us", a loading card for the remote sections
     * (replaced when their load ends) and the about card for About.
     */
    public List<Object> getItems() {
        // Built fresh on every call, so callers may change it without touching channels or links.
        List<Object> items = new ArrayList<>();
        switch (type) {
            case TV:
            case RADIO:
                // Null channels give an empty list, not an error.
                if (channels != null) items.addAll(channels);
                break;
            case FINDUS:
                if (links != null) items.addAll(links);
                break;
            case RSS:
            case YOUTUBE:
            case DAILYMOTION:
                // This is only a placeholder card; the loaded items of these sections are never
                // part of this list.
                items.add(new LoadingItem());
                break;
            case ABOUT:
                items.add(new AboutItem());
                break;
            // Any other type gives an empty list.
            default:
                break;
        }
        return items;
    }
}
