package com.belsavia.tveverywhere.core.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.beldevel.player.SourceType;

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
        assertSame(config, AppConfig.with(context));
        SectionType[] types = {SectionType.TV, SectionType.RADIO, SectionType.RSS,
                SectionType.YOUTUBE, SectionType.DAILYMOTION, SectionType.FINDUS};
        assertEquals(types.length, config.sections.size());
        for (int i = 0; i < types.length; i++) {
            Section section = config.sections.get(i);
            assertEquals(types[i], section.type);
            assertTrue(section.tvAvailable);
            List<Object> items = section.getItems();
            assertFalse(items.isEmpty());
            Class<?> kind = types[i].isLive() ? LiveChannel.class
                    : types[i] == SectionType.FINDUS ? Link.class : LoadingItem.class;
            for (Object item : items) assertEquals(kind, item.getClass());
        }
        assertTrue(Section.create(SectionType.ABOUT, "About").getItems().get(0) instanceof AboutItem);
        assertEquals("https://www.example.com/en/", ((Link) config.sections.get(5).getItems().get(0)).url(context));

        LiveChannel free = config.sections.get(0).channels.get(0);
        LiveChannel pay = config.sections.get(0).channels.get(1);
        assertFalse(free.isPayChannel());
        assertEquals(Integer.MIN_VALUE, free.pinCode);
        assertEquals(SourceType.HLS, free.getSourceType());
        assertTrue(pay.isPayChannel());
        assertEquals(SourceType.DASH, pay.getSourceType());
        assertTrue(pay.checkPinCode("1234"));
        assertFalse(pay.checkPinCode("4321"));
        assertFalse(pay.checkPinCode(""));

        assertFalse(config.restrictions.isTimeLimited());
        assertFalse(config.restrictions.shouldShowOverlay());
        Restrictions limited = AppConfig.fromJson("{\"restrictions\":{\"allowedMinutes\":30,\"overlay\":true}}").restrictions;
        assertTrue(limited.isTimeLimited());
        assertTrue(limited.shouldShowOverlay());
    }

    @Test
    public void errorMessageFollowsCode() {
        AppConfig config = AppConfig.fromJson("{}");
        assertEquals(context.getString(com.globecastwebtv.arabsattve.R.string.error_player_forbidden), config.getErrorMessage(context, 403));
        assertEquals(context.getString(com.globecastwebtv.arabsattve.R.string.error_player_not_found), config.getErrorMessage(context, 404));
        assertTrue(config.getErrorMessage(context, 500).contains("500"));
    }

    @Test
    public void localizePicksAppThenDeviceThenFirstLanguage() {
        String text = "fr:Bonjour|ar:مرحبا|en:Hello";
        assertEquals("Hello", AppConfig.localize(context, text));
        FavoritesStore.getInstance(context).prefs.edit().putString("current-locale", "ar").commit();
        assertEquals("مرحبا", AppConfig.localize(context, text));
        assertEquals("Bonjour", AppConfig.localize(context, "fr:Bonjour|de:Hallo"));
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("Hallo", AppConfig.localize(context, "fr:Bonjour|de:Hallo"));
        assertEquals("Note: plain | text", AppConfig.localize(context, "Note: plain | text"));
        assertEquals("https://example.com/a", AppConfig.localize(context, "https://example.com/a"));
    }

    @Test
    public void channelAndVideoSurviveParcel() {
        LiveChannel channel = AppConfig.with(context).sections.get(0).channels.get(1);
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LiveChannel copy = LiveChannel.CREATOR.createFromParcel(parcel);
        assertEquals(channel.key, copy.key);
        assertEquals(channel.url, copy.url);
        assertEquals(channel.sku, copy.sku);
        assertEquals(1234, copy.pinCode);
        assertEquals(SourceType.DASH, copy.getSourceType());

        DailymotionPlaylistItem video = new DailymotionPlaylistItem();
        video.id = "x1";
        video.title = "Title";
        video.picture = "https://img.example.com/x1.jpg";
        parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(video, DailymotionPlaylistItem.CREATOR.createFromParcel(parcel));
    }
}
