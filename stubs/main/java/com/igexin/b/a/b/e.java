// Stand-in for the push SDK's internal task: the settings that c fills in, called members only.
package com.igexin.b.a.b;

import com.igexin.b.a.d.a.d;
import com.igexin.b.a.d.a.g;

import java.util.concurrent.TimeUnit;

public class e {
    public Object c;
    public int x;
    public Object C;
    public long timeoutMillis;
    public byte mode;
    public d callback;
    public int listenerId;
    public g listener;
    public boolean done;

    /** True once the task has run; such a task is not set up again. */
    public boolean r() {
        return done;
    }

    public void a(int listenerId, g listener) {
        this.listenerId = listenerId;
        this.listener = listener;
    }

    public void a(long timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
    }

    public void a(byte mode) {
        this.mode = mode;
    }

    public void a(d callback) {
        this.callback = callback;
    }
}
