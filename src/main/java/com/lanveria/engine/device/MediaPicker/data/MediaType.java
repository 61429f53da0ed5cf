/*
 * Integer codes that pick media kinds; the all code 3 equals image 1 plus video 2.
 */
package com.lanveria.engine.device.MediaPicker.data;

public interface MediaType {
    public static final int MEDIA_TYPE_ALL = 3;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
}
