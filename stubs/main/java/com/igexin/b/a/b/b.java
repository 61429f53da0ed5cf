// Stand-in for the push SDK's internal task target type: c passes it through to the factory.
package com.igexin.b.a.b;

public interface b {
}
