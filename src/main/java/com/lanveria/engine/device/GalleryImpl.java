package com.lanveria.engine.device;

import android.content.Intent;

public class GalleryImpl {
	public static int REQ_ID_GALLERY;
	public static int REQ_ID_CROP;

	public boolean 	edit;
	public int 		format;
	public int 		quality;
	public String 	path;
	public String 	title;
	public int 		width;
	public int 		height;

	native static void nativeEvent(int state, String path);

	public void open() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
