/*
 * Checks Logger's static log buffer and its listener lists. log, info, warn and error append lines
 * that are read back joined by newlines, and clearLog empties them. updateState and
 * updateByteCount reach each registered listener until it is removed. Because this state is
 * static, the first test clears the log before starting. The second test removes its listeners and
 * resets the state to IDLE in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void logLinesComeBackInOrderAndClearLogEmptiesThem() {
        Logger.clearLog();
        Logger.log("first");
        Logger.info("second");
        // warn joins its two arguments with no separator.
        Logger.warn("third: ", "warning");
        Logger.error("fourth");
        // Lines are joined by a newline with none at the end, whatever the level.
        assertEquals("first\nsecond\nthird: warning\nfourth", Logger.getLogText());
        Logger.clearLog();
        assertEquals("", Logger.getLogText());
    }

    @Test
    public void stateAndTrafficReachEveryListenerUntilRemoved() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        List<String> traffic = new ArrayList<>();
        Logger.ConnectionStateListener one = (text, state, messageId, mode) -> first.add(text + "/" + state + "/" + mode + "/" + messageId);
        Logger.ConnectionStateListener two = (text, state, messageId, mode) -> second.add(text + "/" + mode);
        Logger.ByteCountListener counter = (totalIn, totalOut, speedIn, speedOut) -> traffic.add(totalIn + "/" + totalOut);
        Logger.addStateListener(one);
        // addListener registers into the same list as addStateListener, since removeStateListener
        // below stops two from hearing.
        Logger.addListener(two);
        Logger.addTrafficListener(counter);
        try {
            Logger.updateState(ConnectionMode.CONNECTED.name(), "up");
            // The listener gets the text passed, the state name, the mode parsed from it and the
            // message id chosen for that state.
            assertEquals("up/CONNECTED/CONNECTED/" + StringIds.connected, first.get(0));
            assertEquals("up/CONNECTED", second.get(0));
            assertEquals(ConnectionMode.CONNECTED.name(), Logger.getLastState());
            Logger.updateByteCount(1500, 700);

            Logger.removeStateListener(two);
            Logger.removeTrafficListener(counter);
            Logger.updateState(ConnectionMode.IDLE.name(), "down");
            Logger.updateByteCount(3000, 900);
            // After removal, one still hears the IDLE update, two does not, and counter kept only
            // the first byte count.
            assertEquals(2, first.size());
            assertEquals("down/IDLE/IDLE/" + StringIds.disconnected, first.get(1));
            assertEquals(1, second.size());
            assertEquals(List.of("1500/700"), traffic);
        } finally {
            Logger.removeStateListener(one);
            Logger.removeStateListener(two);
            Logger.removeTrafficListener(counter);
            // Resets the last state to IDLE so getLastState in other tests does not return
            // CONNECTED.
            Logger.updateState(ConnectionMode.IDLE.name(), "");
        }
    }
}
