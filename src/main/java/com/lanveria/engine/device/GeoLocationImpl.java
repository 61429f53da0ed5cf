/*
 * A single static init whose empty body has no effect when called.
 */
package com.lanveria.engine.device;

public class GeoLocationImpl {

	public static void init() {

	}
}
