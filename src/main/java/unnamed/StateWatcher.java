/*
 * Polls Logger.isConnected every 500 ms on a daemon thread and turns the readings into at most two
 * transitions, posted through mainHandler. The static running flag is set in start() and cleared
 * in run's finally. It therefore reads true from start() until run ends, whether by break, by
 * interrupt or by an exception.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches the connection Logger records and tells its listener, on the main thread, when the connection
 * comes up (1) and when it goes down again (2); it ends after that. One watcher runs at a time.
 */
public class StateWatcher extends Thread {

    public interface StateListener {
        void onUiStateChanged(int state);
    }

    private static final int STATE_CONNECTED = 1;
    private static final int STATE_DISCONNECTED = 2;

    public static volatile boolean running = false;

    public final StateListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StateWatcher(StateListener listener) {
        this.listener = listener;
        // As a daemon, a watcher that is still polling does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public synchronized void start() {
        // Setting the flag before super.start() makes running true as soon as start returns, even
        // before run begins.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        boolean connected = false;
        try {
            while (true) {
                // Going down is reported only after coming up. A watcher started while the
                // connection is already down keeps waiting for it to come up.
                if (!connected && Logger.isConnected()) {
                    connected = true;
                    report(STATE_CONNECTED);
                } else if (connected && !Logger.isConnected()) {
                    report(STATE_DISCONNECTED);
                    break;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException ignored) {
        } finally {
            running = false;
        }
    }

    private void report(int state) {
        mainHandler.post(() -> listener.onUiStateChanged(state));
    }
}
