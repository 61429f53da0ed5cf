// Stand-in for the push SDK's internal task factory: the SDK registers one with c.a(factory).
package com.igexin.b.a.d.a;

public interface b {
    Object a(String name, int id, com.igexin.b.a.b.b target);
}
