package com.lanveria.engine.device;

public class PermissionsImpl {
	private static int requestCode;

	public static void init(int permissionRequestCode) {
		requestCode = permissionRequestCode;
	}

	/**
	 * Claims only the code given to init, so the activity can pass any other result on.
	 */
	public static boolean onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		// The grant results are not read; only the request code is matched.
		return code == requestCode;
	}
}
