// Stand-in for the push SDK's internal task listener type: c hands it to the task with its id.
package com.igexin.b.a.d.a;

public interface g {
}
