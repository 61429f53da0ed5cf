package com.lanveria.engine.device.MediaPicker;

public class MediaPicker {
    public static void showImage() {
    }

    public static void showCamera(boolean show) {
    }

    public static void setSelectionLimit(int limit) {
    }

    public static void setSelectedMediaCount(int count) {
    }
}
