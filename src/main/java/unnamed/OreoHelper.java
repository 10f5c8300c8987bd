/*
 * Two entry points that do no work: initialize only calls prepare, and prepare is empty.
 */
package unnamed;

/**
 * Marks the start of the code that runs on Android 8 and later only (notification channels);
 * the channel itself comes from ChannelFactory. There is nothing to set up before it.
 */
public class OreoHelper {

    public static void prepare() {
    }

    public static void initialize() {
        prepare();
    }
}
