/*
 * Controls a player: pause, resume, stop, language choice and a playing query.
 */
package unnamed;

public interface PlaybackControl {
    void pause();

    void resume();

    void setLanguage(String str);

    void stop();

    boolean isPlaying();
}
