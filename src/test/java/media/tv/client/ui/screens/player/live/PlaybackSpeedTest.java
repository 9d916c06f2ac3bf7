/*
 * Checks that SIXTEEN is the last playback speed, since its nextSpeed() returns SIXTEEN itself.
 */
package media.tv.client.ui.screens.player.live;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaybackSpeedTest {

    @Test
    public void speedsStopAtSixteen() {
        assertEquals(PlaybackSpeed.SIXTEEN, PlaybackSpeed.SIXTEEN.nextSpeed());
    }
}
