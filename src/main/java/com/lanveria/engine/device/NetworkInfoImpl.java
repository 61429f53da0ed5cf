/*
 * init must run first, because it fetches the ConnectivityManager from the activity. Until then,
 * getNetworkType finds no manager and reports NETWORK_NONE. Afterwards, the active network's type
 * maps to one of the three codes.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoImpl {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	private static ConnectivityManager connectivity;

	public static void init() {
		connectivity = (ConnectivityManager) Device.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The type of the active network: Wi-Fi, any other connected network as mobile, or none.
	 */
	public static int getNetworkType() {
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}
}
