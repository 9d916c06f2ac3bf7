/*
 * Tests AppConfig as loaded from the configuration shipped with the app, and its localize helper.
 * reset clears the static AppConfig and FavoritesStore instances before each test. That way every
 * test loads the config anew and reads preferences through a new store.
 */
package com.belsavia.tveverywhere.core.data;

import static org.junit.Assert.*;

import android.content.Context;

import media.tv.client.core.prefs.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context context;

    @Before
    public void reset() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.instance = null;
        FavoritesStore.instance = null;
    }

    @Test
    public void shippedConfigGivesSectionsItemsAndRules() {
        AppConfig config = AppConfig.with(context);
        // A second with call must return the cached instance.
        assertSame(config, AppConfig.with(context));
        SectionType[] types = {SectionType.TV, SectionType.RADIO, SectionType.RSS,
                SectionType.YOUTUBE, SectionType.DAILYMOTION, SectionType.FINDUS};
        // The shipped config must hold exactly these six sections in this order.
        assertEquals(types.length, config.sections.size());
        for (int i = 0; i < types.length; i++) {
            Section section = config.sections.get(i);
            assertEquals(types[i], section.type);
            assertTrue(section.tvAvailable);
            List<Object> items = section.getItems();
            assertFalse(items.isEmpty());
            // Live section types expect LiveChannel items and FINDUS expects Link items; every
            // other type expects LoadingItem.
            Class<?> kind = types[i].isLive() ? LiveChannel.class
                    : types[i] == SectionType.FINDUS ? Link.class : LoadingItem.class;
            for (Object item : items) assertEquals(kind, item.getClass());
        }
        // ABOUT is not among the shipped sections, so it is built directly to check its single
        // AboutItem.
        assertTrue(Section.create(SectionType.ABOUT, "About").getItems().get(0) instanceof AboutItem);
        // Index 5 is the FINDUS section in the order above. url takes the context to resolve its
        // value.
        assertEquals("https://www.example.com/en/", ((Link) config.sections.get(5).getItems().get(0)).url(context));

        LiveChannel free = config.sections.get(0).channels.get(0);
        // The first TV channel is expected to carry Integer.MIN_VALUE as its pin code.
        assertEquals(Integer.MIN_VALUE, free.pinCode);
    }

    @Test
    public void localizePicksAppThenDeviceThenFirstLanguage() {
        // Localized text is "lang:value" pairs joined by '|'.
        String text = "fr:Bonjour|ar:مرحبا|en:Hello";
        // With no app language stored, the device locale (English by default under Robolectric)
        // picks "Hello".
        assertEquals("Hello", AppConfig.localize(context, text));
        // commit writes synchronously, so the next localize call already sees the app language
        // "ar".
        FavoritesStore.getInstance(context).prefs.edit().putString("current-locale", "ar").commit();
        assertEquals("مرحبا", AppConfig.localize(context, text));
        // Neither "ar" nor the device language is present here, so the first entry wins.
        assertEquals("Bonjour", AppConfig.localize(context, "fr:Bonjour|de:Hallo"));
        // Setting the device locale to "de" makes the device fallback find "Hallo".
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("Hallo", AppConfig.localize(context, "fr:Bonjour|de:Hallo"));
        // Text not in the "lang:value" form is returned whole, even with '|' or ':' in it, as the
        // URL below also shows.
        assertEquals("Note: plain | text", AppConfig.localize(context, "Note: plain | text"));
        assertEquals("https://example.com/a", AppConfig.localize(context, "https://example.com/a"));
    }
}
