package com.lanveria.engine.device.MediaPicker.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MediaHandler extends Handler {
    // Held weakly so a pending message does not keep the context alive
    private final WeakReference<Context> mContext;

    public MediaHandler(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        Context context = this.mContext.get();
        // Messages that arrive after the context has been collected are dropped silently, so
        // subclasses never see them.
        if (context != null) {
            onHandleMessage(msg);
        }
    }

    /**
     * Does nothing by default. Subclasses override this, and it runs only while the context is
     * still reachable.
     */
    public void onHandleMessage(Message msg) {
    }
}
