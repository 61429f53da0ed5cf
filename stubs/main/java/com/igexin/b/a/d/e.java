// Stand-in for the push SDK's internal task service: a queue of submitted tasks, run in order by
// f(); a task submitted with the flag set goes to the front. Called members only.
package com.igexin.b.a.d;

import java.util.ArrayDeque;

public class e {
    protected final ArrayDeque<com.igexin.b.a.b.e> queue = new ArrayDeque<com.igexin.b.a.b.e>();

    public synchronized boolean a(com.igexin.b.a.b.e task, boolean flag) {
        if (flag) {
            queue.addFirst(task);
        } else {
            queue.addLast(task);
        }
        return true;
    }

    public void f() {
        com.igexin.b.a.b.e task;
        while ((task = poll()) != null) {
            task.done = true;
            if (task.callback != null) {
                task.callback.a(task);
            }
        }
    }

    private synchronized com.igexin.b.a.b.e poll() {
        return queue.pollFirst();
    }
}
