/*
 * Transport commands that a playback surface implements, each taking no arguments and returning
 * nothing.
 */
package app.tv.playback.media;

public interface PlaybackControls {

    void play();

    void pause();

    void stop();

    void rewind();

    void next();

    void previous();
}
