/*
 * getCounter and getStats both hand out the one shared Counter, so writers and readers work on the
 * same totals. Every Counter method synchronizes on the counter, which keeps each total and its
 * read mark consistent across service threads and readers.
 */
package unnamed;

/**
 * The bytes the tunnels move, counted as the services report them (Counter.add) and read as totals or as
 * the bytes since the previous reading.
 */
public class TrafficMonitor {

    private static final TrafficMonitor instance = new TrafficMonitor();

    private final Counter counter = new Counter();

    public static TrafficMonitor getInstance() {
        return instance;
    }

    public Counter getCounter() {
        return counter;
    }

    public Counter getStats() {
        return counter;
    }

    public static class Counter {
        private long totalReceived;
        private long totalSent;
        private long readReceived;
        private long readSent;

        // adds the bytes a service received and sent since its previous report
        public synchronized void add(long received, long sent) {
            totalReceived += received;
            totalSent += sent;
        }

        /**
         * The read marks are cleared too, so the next delta counts from zero instead of going
         * negative.
         */
        public synchronized void reset() {
            totalReceived = 0;
            totalSent = 0;
            readReceived = 0;
            readSent = 0;
        }

        public synchronized long getTotalReceived() {
            return totalReceived;
        }

        public synchronized long getTotalSent() {
            return totalSent;
        }

        // bytes received since the previous call
        public synchronized long getReceivedDelta() {
            // Each call moves the read mark up to the total, so all callers share one stream of
            // deltas. For example, totals of 1000 and then 1500 give deltas of 1000 and 500, and a
            // further call with no new traffic gives 0.
            long delta = totalReceived - readReceived;
            readReceived = totalReceived;
            return delta;
        }

        // bytes sent since the previous call
        public synchronized long getSentDelta() {
            long delta = totalSent - readSent;
            readSent = totalSent;
            return delta;
        }
    }
}
