package engine;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for a tunnel engine that is not rebuilt in this project (OpenVpnCore, V2RayCore, SshTunnelCore): it
 * moves no traffic. It takes what it is given, tells its caller once it is up, stays up until stop() or an
 * interrupt of the thread running it, and reports that it ran.
 */
public abstract class EngineStandIn {
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean running;
    private volatile boolean ran;

    /**
     * Brings the engine up, runs onUp, and returns once it is stopped (InterruptedException on an interrupt).
     */
    public void run(Runnable onUp) throws InterruptedException {
        running = true;
        ran = true;
        try {
            onUp.run();
            stopped.await();
        } finally {
            running = false;
        }
    }

    public void stop() {
        stopped.countDown();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean hasRun() {
        return ran;
    }
}
