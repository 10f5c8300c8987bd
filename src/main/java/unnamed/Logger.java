/*
 * A shared static hub for log lines, connection state and traffic counts. Each area updates its
 * data under a lock, then runs its listeners after the lock is released, on the thread that
 * reported the change. The listener lists are CopyOnWriteArrayLists, so adding or removing during
 * a notification is allowed, and the loop sees the list as it was when the loop began.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log and connection-state hub: the log lines the logs screen shows and copies, the connection
 * state and the byte counts the services report, and the listeners told of each change.
 */
public class Logger {

    public interface ConnectionStateListener {
        void onStateChanged(String text, String state, int messageId, ConnectionMode mode);
    }

    public interface ByteCountListener {
        void onTrafficUpdate(long totalIn, long totalOut, long speedIn, long speedOut);
    }

    /**
     * Guarded by synchronizing on the list itself; every read and write below goes through that
     * lock.
     */
    private static final List<String> lines = new ArrayList<>();
    private static final List<Runnable> logObservers = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ConnectionStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> trafficListeners = new CopyOnWriteArrayList<>();

    /**
     * The state string and its level are written together under the Logger.class lock, which the
     * static synchronized readers also hold, so a reader never sees one updated without the other.
     */
    private static String lastState = ConnectionMode.IDLE.name();
    private static ConnectionMode lastMode = ConnectionMode.IDLE;

    private static long lastIn = 0;
    private static long lastOut = 0;
    /**
     * Zero means no sample yet, so the first byte count reports speeds of zero.
     */
    private static long lastSampleTime = 0;

    // region log lines

    public static void log(String message) {
        synchronized (lines) {
            // String.valueOf turns a null message into the text "null" instead of adding null.
            lines.add(String.valueOf(message));
        }
        // Observers run after the lock is released, so other threads can keep logging while an
        // observer runs.
        for (Runnable observer : logObservers) {
            observer.run();
        }
    }

    public static void info(String message) {
        log(message);
    }

    public static void warn(String prefix, String message) {
        // The prefix is joined with no separator: warn("Net: ", "down") logs "Net: down".
        log(prefix + message);
    }

    public static void error(String message) {
        log(message);
    }

    public static String getLogText() {
        synchronized (lines) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                // Lines are joined with newlines and no trailing one; an empty log gives "".
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
            return sb.toString();
        }
    }

    public static void clearLog() {
        synchronized (lines) {
            lines.clear();
        }
        for (Runnable observer : logObservers) {
            observer.run();
        }
    }

    static List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    static void addLogObserver(Runnable observer) {
        logObservers.add(observer);
    }

    static void removeLogObserver(Runnable observer) {
        logObservers.remove(observer);
    }

    // endregion

    // region connection state

    /**
     * Records the state a service reports and tells every state listener: the message (the text shown),
     * the state, its message id and its level.
     */
    public static void updateState(String state, String message) {
        ConnectionMode mode = modeOf(state);
        synchronized (Logger.class) {
            // lastState keeps the raw string even when it is not a level name: "WAIT" is stored as
            // is, while its level becomes IDLE.
            lastState = state;
            lastMode = mode;
        }
        int messageId = getStateMessageId(state);
        for (ConnectionStateListener listener : stateListeners) {
            // Listeners get the message first and the state second, the reverse of updateState's
            // parameter order.
            listener.onStateChanged(message, state, messageId, mode);
        }
    }

    // a state named after a ConnectionMode takes that level; any other state is idle
    private static ConnectionMode modeOf(String state) {
        for (ConnectionMode mode : ConnectionMode.values()) {
            // Matching is exact and case-sensitive: "CONNECTED" gives CONNECTED, but "connected"
            // gives IDLE.
            if (mode.name().equals(state)) return mode;
        }
        return ConnectionMode.IDLE;
    }

    public static synchronized String getLastState() {
        return lastState;
    }

    public static int getStateMessageId(String state) {
        switch (modeOf(state)) {
            case CONNECTED:
                return StringIds.connected;
            case CONNECTING:
                return StringIds.connecting;
            case ERROR:
                return StringIds.statusError;
            default:
                return StringIds.disconnected;
        }
    }

    // the tunnel is being made or is up: the services start their tunnel once they have reported connecting
    public static synchronized boolean isConnected() {
        return lastMode == ConnectionMode.CONNECTED || lastMode == ConnectionMode.CONNECTING;
    }

    public static boolean isActive() {
        return isConnected();
    }

    public static boolean isRunning() {
        return isActive();
    }

    public static synchronized boolean isAuthenticated() {
        // Only the CONNECTED level counts here, unlike isConnected, which also accepts CONNECTING.
        return lastMode == ConnectionMode.CONNECTED;
    }

    public static boolean isBusy() {
        return isActive();
    }

    // the settings stay locked while a connection is being made or is up
    public static boolean isLocked() {
        return isActive();
    }

    public static boolean isConfigLocked() {
        return isActive();
    }

    // a tunnel failure is reported to the service while a connection is being made or is up
    public static boolean shouldNotify() {
        return isActive();
    }

    public static void addStateListener(ConnectionStateListener listener) {
        // addIfAbsent compares with equals, so registering the same listener twice still notifies
        // it once.
        stateListeners.addIfAbsent(listener);
    }

    public static void addListener(ConnectionStateListener listener) {
        addStateListener(listener);
    }

    public static void removeStateListener(ConnectionStateListener listener) {
        stateListeners.remove(listener);
    }

    // endregion

    // region byte counts

    /**
     * Takes the totals a service counted, works out the speeds (bytes per second since the previous totals)
     * and tells every traffic listener.
     */
    public static void updateByteCount(long in, long out) {
        long speedIn = 0;
        long speedOut = 0;
        synchronized (Logger.class) {
            long now = System.currentTimeMillis();
            // Example: totals rising from 1,000,000 to 1,500,000 bytes over 2,000 ms give 500,000
            // * 1000 / 2000 = 250,000 bytes per second.
            if (lastSampleTime != 0) {
                // Two calls in the same millisecond would give a zero interval; a floor of 1 ms
                // keeps the division defined.
                long interval = Math.max(now - lastSampleTime, 1);
                // A total lower than the previous one is taken as a counter that restarted from
                // zero, so the new total itself is the growth: going from 5,000 to 300 counts as
                // 300 bytes.
                long diffIn = in >= lastIn ? in - lastIn : in;
                long diffOut = out >= lastOut ? out - lastOut : out;
                speedIn = diffIn * 1000 / interval;
                speedOut = diffOut * 1000 / interval;
            }
            // The new totals and time are stored on every call, including the first, so each call
            // starts the next interval.
            lastIn = in;
            lastOut = out;
            lastSampleTime = now;
        }
        for (ByteCountListener listener : trafficListeners) {
            listener.onTrafficUpdate(in, out, speedIn, speedOut);
        }
    }

    public static void addTrafficListener(ByteCountListener listener) {
        // Uses the same equals-based check as addStateListener; addByteCountListener and addAction
        // only forward here.
        trafficListeners.addIfAbsent(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        addTrafficListener(listener);
    }

    public static void addAction(ByteCountListener listener) {
        addTrafficListener(listener);
    }

    public static void removeTrafficListener(ByteCountListener listener) {
        trafficListeners.remove(listener);
    }

    // endregion
}
