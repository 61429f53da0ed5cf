/*
 * Activity that keeps its most recently created instance in a static, so openAlbum can launch the
 * media picker from it. The picker is set to images only, no camera, a limit of six and a selected
 * count of zero.
 */
package com.lanveria.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.engine.device.MediaPicker.MediaPicker;
import com.lanveria.engine.device.MediaPicker.ui.MediaPickerActivity;

public class MediaPick extends Activity {

	private static MediaPick _this;
	private final static int REQUEST_CODE = 256;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openAlbum uses this instance; before any onCreate it is null.
        _this = this;
        
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    public static void openAlbum()
    {
    	MediaPicker.showImage();
		MediaPicker.showCamera(false);
		MediaPicker.setSelectionLimit(6);
		MediaPicker.setSelectedMediaCount(0);
		Intent intent = new Intent(_this, MediaPickerActivity.class);
		// The picker's result returns to this activity under request code 256.
		_this.startActivityForResult(intent,REQUEST_CODE);
    }

}
