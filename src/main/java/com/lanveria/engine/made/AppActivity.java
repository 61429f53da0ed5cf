package com.lanveria.engine.made;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanveria.engine.device.Device;
import com.lanveria.utils.MediaPick;

/**
 * The engine's activity, the one Android launches. It owns the Lua thread: the engine calls the
 * device layer from it, and runOnLuaThread hands work back to it.
 */
public class AppActivity extends MediaPick {
    /**
     * Four consecutive codes from here go to camera, crop, gallery and gallery crop (see
     * Device.init); they stay clear of MediaPick's 256 and the QR scan's code.
     */
    private static final int ACTIVITY_RESULT_REQUEST_CODE = 100;
    /**
     * Passed to Device.init with the result code base; permission results carrying it are offered
     * to Device first.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * This is null until the first onCreate, and a later onCreate replaces it.
     */
    private static AppActivity instance;
    private HandlerThread luaThread;
    private Handler luaHandler;

    public static AppActivity getInstance() {
        return instance;
    }

    /**
     * Calling this before onCreate throws NullPointerException, because luaHandler is unset. Posts
     * run one at a time, in order, on the single Lua thread.
     */
    public void runOnLuaThread(Runnable runnable) {
        luaHandler.post(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and the Lua handler both exist before Device.init runs, so work posted
        // during init has a thread to run on.
        instance = this;
        luaThread = new HandlerThread("LuaThread");
        luaThread.start();
        luaHandler = new Handler(luaThread.getLooper());
        Device.getInstance().init(this, ACTIVITY_RESULT_REQUEST_CODE, PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Device.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Device.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Messages already due still run, but posts made after this are dropped.
        luaThread.quitSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Device handles the codes it claims; only unclaimed results reach MediaPick.
        if (!Device.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same routing as activity results.
        if (!Device.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
