/*
 * add receives each parsed channel, and accepts says by channel id whether that channel is
 * written.
 */
package unnamed;

/**
 * Which of the guide's channels are written. The parser hands it every channel element; finish
 * ends the parse, ok false when it failed or was cancelled.
 */
public interface GuideFilter {
    void add(ChannelEntry channel);

    boolean accepts(String channelId);

    void finish(boolean ok);
}
