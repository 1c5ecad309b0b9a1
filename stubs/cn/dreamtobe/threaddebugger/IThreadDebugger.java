// Stand-in for jacksgong's ThreadDebugger (cn.dreamtobe.threaddebugger.IThreadDebugger), which no
// Maven registry serves: the thread categories a ThreadDebugger watches. Only the members the app
// calls.
package cn.dreamtobe.threaddebugger;

public interface IThreadDebugger {

    /** Counts the threads whose name starts with key, under the category key. */
    IThreadDebugger add(String key);

    /** Counts the threads whose name starts with key, under the category name. */
    IThreadDebugger add(String key, String name);
}
