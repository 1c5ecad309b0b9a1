// Stand-in for jacksgong's ThreadDebugger (cn.dreamtobe.threaddebugger.ThreadDebuggers), which no
// Maven registry serves: makes the category list and counts live threads by it. Only the members
// the app calls.
package cn.dreamtobe.threaddebugger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ThreadDebuggers implements IThreadDebugger {
    private static final String OTHER = "other";

    /** Thread-name prefix to category name, in the order added; the first match counts. */
    private final Map<String, String> categories = new LinkedHashMap<>();
    /** Threads per category at the last sample, categories in the order added, then OTHER. */
    private Map<String, Integer> counts = new LinkedHashMap<>();

    private ThreadDebuggers() {
    }

    public static IThreadDebugger create() {
        return new ThreadDebuggers();
    }

    @Override
    public IThreadDebugger add(String key) {
        return add(key, key);
    }

    @Override
    public synchronized IThreadDebugger add(String key, String name) {
        categories.put(key, name);
        return this;
    }

    /** Counts the live threads by category; true when any count differs from the last sample. */
    synchronized boolean sample() {
        Map<String, Integer> now = new LinkedHashMap<>();
        for (String name : categories.values())
            now.put(name, 0);
        now.put(OTHER, 0);
        for (Thread thread : liveThreads()) {
            String category = OTHER;
            for (Map.Entry<String, String> entry : categories.entrySet()) {
                if (thread.getName().startsWith(entry.getKey())) {
                    category = entry.getValue();
                    break;
                }
            }
            now.put(category, now.get(category) + 1);
        }
        boolean changed = !now.equals(counts);
        counts = now;
        return changed;
    }

    private static Thread[] liveThreads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null)
            root = root.getParent();
        Thread[] threads = new Thread[root.activeCount() + 16];
        int n;
        while ((n = root.enumerate(threads, true)) == threads.length)
            threads = new Thread[threads.length * 2];
        Thread[] live = new Thread[n];
        System.arraycopy(threads, 0, live, 0, n);
        return live;
    }

    /** The counts of the last sample, e.g. "OkHttp=0 Network=2 other=14 (16 threads)". */
    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder();
        int total = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append(' ');
            total += entry.getValue();
        }
        return text.append('(').append(total).append(" threads)").toString();
    }
}
