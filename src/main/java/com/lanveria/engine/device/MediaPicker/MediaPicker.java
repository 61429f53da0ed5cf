package com.lanveria.engine.device.MediaPicker;

import com.lanveria.engine.device.MediaPicker.data.MediaType;

/**
 * The picker's settings, set before MediaPickerActivity starts and read by it.
 */
public class MediaPicker {
    /** The extra holding the chosen images' paths (a String ArrayList) in the picker's result. */
    public static final String EXTRA_SELECT_RESULT = "select_result";

    /**
     * These settings are static, so they hold until they are changed and are shared by every
     * picker opening.
     */
    private static int mediaType = MediaType.MEDIA_TYPE_IMAGE;
    private static boolean showCamera;
    /**
     * Left at 0, the limit lets no image be picked at all.
     */
    private static int selectionLimit;
    /**
     * The count already chosen elsewhere, which is taken off the limit.
     */
    private static int selectedMediaCount;

    public static void showImage() {
        mediaType = MediaType.MEDIA_TYPE_IMAGE;
    }

    public static void showCamera(boolean show) {
        showCamera = show;
    }

    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    public static void setSelectedMediaCount(int count) {
        selectedMediaCount = count;
    }

    public static int getSelectionLimit() {
        return selectionLimit;
    }

    public static int getSelectedMediaCount() {
        return selectedMediaCount;
    }
}
