/*
 * A single static init whose body is empty, so calling it does nothing.
 */
package com.lanveria.engine.device;

public class MemoryInfoImpl {

	public static void init() {

	}
}
