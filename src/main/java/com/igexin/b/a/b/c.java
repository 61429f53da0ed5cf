/*
 * Holds a lazily created shared instance that builds and configures task objects. Each a(name, id,
 * target, ...) overload fills in defaults and reaches the twelve-argument form. That form asks the
 * object set through a(f) for a task, drops it when r() is true, configures it, and hands it to
 * the inherited a(task, flag).
 */
package com.igexin.b.a.b;

import com.igexin.b.a.d.a.g;
import com.igexin.b.b.a;

import java.util.concurrent.TimeUnit;

public class c extends com.igexin.b.a.d.e
{
  public volatile long d;
  public volatile long c;
  public volatile long b;
  public volatile long e;
  /**
   * w holds a.a applied to v; a(byte[]) sets both together, and a() returns w.
   */
  private byte[] w;
  private byte[] v;
  com.igexin.b.a.d.a.b f;
  static c instance;

  /**
   * Creates the instance on the first call and returns that same one on every later call.
   */
  public static c b()
  {
    if (instance == null)
      instance = new c();
    return instance;
  }

  /**
   * Requires b() to have run once; instance is otherwise null.
   */
  public static void d()
  {
    // Zeroes all four volatile long fields of the shared instance.
    instance.b = 0L;
    instance.d = 0L;
    instance.c = 0L;
    instance.e = 0L;
  }

  public e a(String name, int id, b target, Object payload, boolean flag)
  {
    // Defaults: code -1, timeout -1 ms, mode 0, no attachment, no callback and no listener.
    return a(name, id, target, payload, flag, -1, -1L, (byte)0, null, null);
  }

  public e a(String name, int id, b target, Object payload, boolean flag, int code, long timeoutMillis, byte mode, Object attachment, com.igexin.b.a.d.a.d callback)
  {
    return a(name, id, target, payload, flag, code, timeoutMillis, mode, attachment, callback, 0, null);
  }

  public e a(String name, int id, b target, Object payload, boolean flag, int code, long timeoutMillis, byte mode, Object attachment, com.igexin.b.a.d.a.d callback, int listenerId, g listener)
  {
    // Until an object is set through a(f), no task can be made, so every overload returns null.
    if (this.f == null)
      return null;
    e task = (e)this.f.a(name, id, target);
    // A null task, or one whose r() is true, is neither configured nor submitted, and the caller
    // gets null.
    if (task != null && !task.r())
    {
      if (listener != null)
        task.a(listenerId, listener);
      a(task, payload, flag, code, timeoutMillis, mode, attachment, callback);
      return task;
    }
    return null;
  }

  public e a(String name, int id, b target, Object payload, boolean flag, int listenerId, g listener)
  {
    return a(name, id, target, payload, flag, -1, -1L, (byte)0, null, null, listenerId, listener);
  }

  public void a(com.igexin.b.a.d.a.b f)
  {
    this.f = f;
  }

  public void a(byte[] v)
  {
    this.v = v;
    this.w = a.a(v);
  }

  boolean a(e task, Object payload, boolean flag, int code, long timeoutMillis, byte mode, Object attachment, com.igexin.b.a.d.a.d callback)
  {
    task.c = payload;
    task.a(timeoutMillis, TimeUnit.MILLISECONDS);
    task.x = code;
    task.a(mode);
    task.C = attachment;
    task.a(callback);
    // The timeout is always read as milliseconds; once all fields are set, the result of the
    // inherited a(task, flag) is returned, though the caller ignores it.
    return a(task, flag);
  }

  public byte[] a()
  {
    return this.w;
  }

  public final void c()
  {
    f();
  }
}
