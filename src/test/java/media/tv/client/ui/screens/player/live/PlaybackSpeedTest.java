package media.tv.client.ui.screens.player.live;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaybackSpeedTest {

    @Test
    public void speedsRiseAndStopAtSixteen() {
        assertEquals(PlaybackSpeed.FOUR, PlaybackSpeed.TWO.nextSpeed());
        assertEquals(PlaybackSpeed.SIXTEEN, PlaybackSpeed.EIGHT.nextSpeed());
        assertEquals(PlaybackSpeed.SIXTEEN, PlaybackSpeed.SIXTEEN.nextSpeed());
    }
}
