package com.lanveria.engine.device;

import android.content.Intent;

public class QRcodeImpl {
	public String backText;
	public String titileText;
	public String imgText;
	public String labelText;
	public String headColor;
	public String labelColor;
	public float headSize;
	public float labelSize;

	native static void nativeEvent(int state, String text);

	public void startScanQRcode() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
