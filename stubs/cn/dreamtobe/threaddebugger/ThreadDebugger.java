// Stand-in for jacksgong's ThreadDebugger (cn.dreamtobe.threaddebugger.ThreadDebugger), which no
// Maven registry serves: samples the live threads on a daemon thread and reports count changes.
// Only the members the app calls.
package cn.dreamtobe.threaddebugger;

public class ThreadDebugger {

    public interface ThreadChangedCallback {
        /** Called on the sampling thread when a category's thread count changed. */
        void onChanged(IThreadDebugger debugger);
    }

    private ThreadDebugger() {
    }

    /**
     * Every intervalMillis counts the live threads by debugger's categories, calling back when the
     * counts change (the first sample counts as a change). debugger must come from
     * ThreadDebuggers.create().
     */
    public static IThreadDebugger install(IThreadDebugger debugger, final long intervalMillis,
                                          final ThreadChangedCallback callback) {
        final ThreadDebuggers categories = (ThreadDebuggers) debugger;
        Thread sampler = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (categories.sample())
                            callback.onChanged(categories);
                        Thread.sleep(intervalMillis);
                    }
                } catch (InterruptedException e) {
                    // the process is going down
                }
            }
        }, "ThreadDebugger");
        sampler.setDaemon(true);
        sampler.start();
        return debugger;
    }
}
