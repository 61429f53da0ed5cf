// Stand-in for the push SDK's internal task callback: told when the task service runs a task.
package com.igexin.b.a.d.a;

public interface d {
    void a(com.igexin.b.a.b.e task);
}
