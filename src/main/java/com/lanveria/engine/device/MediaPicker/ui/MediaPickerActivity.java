package com.lanveria.engine.device.MediaPicker.ui;

import android.app.Activity;

public class MediaPickerActivity extends Activity {
}
