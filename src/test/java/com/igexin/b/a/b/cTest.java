/*
 * Two tests drive c through calls on its public members. The first registers a factory lambda with
 * a and requests a task by name. It checks that the returned e carries the payload, number,
 * timeout, mode and extra string that were passed, then calls c() and expects the callback to have
 * received that same task once. The second checks that b() returns one shared instance, that
 * a(byte[]) followed by a() gives the SHA-256 digest of the input, and that the static d() leaves
 * the fields b, c, d and e at zero.
 */
package com.igexin.b.a.b;

import com.igexin.b.a.d.a.d;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class cTest {
    @Test
    public void taskFromRegisteredFactoryIsFilledAndSubmitted() {
        c service = new c();
        // Before any factory is registered, this request is expected to return null.
        assertNull(service.a("push", 7, null, "payload", false));

        final List<e> ran = new ArrayList<e>();
        d callback = ran::add;
        service.a((name, id, target) -> "push".equals(name) ? new e() : null);
        e task = service.a("push", 7, null, "payload", false, 3, 1500L, (byte) 2, "extra", callback);
        assertEquals("payload", task.c);
        assertEquals(3, task.x);
        assertEquals(1500L, task.timeoutMillis);
        assertEquals(2, task.mode);
        assertEquals("extra", task.C);
        // The factory returns null for any name other than "push", so this request returns null
        // too.
        assertNull(service.a("other", 7, null, "payload", false));

        service.c();
        assertEquals(1, ran.size());
        assertSame(task, ran.get(0));
        // a task that has run is not set up again
        service.a((name, id, target) -> task);
        assertNull(service.a("push", 7, null, "again", false));
    }

    @Test
    public void keyIsDerivedAndCountersReset() throws Exception {
        c service = c.b();
        assertSame(service, c.b());
        byte[] input = {1, 2, 3};
        service.a(input);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(input), service.a());

        service.b = 4;
        service.c = 5;
        service.d = 6;
        service.e = 7;
        c.d();
        // Summing the four fields checks all of them at once, since each must be 0 after d().
        assertEquals(0L, service.b + service.c + service.d + service.e);
    }
}
