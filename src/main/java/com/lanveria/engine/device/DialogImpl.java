package com.lanveria.engine.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DialogImpl {
    private static final int BUTTON_IDX_0 = 0;
    private static final int BUTTON_IDX_1 = 1;
    private static boolean pause = false;
    // Shown and closed from the Lua thread, clicked and paused on the UI thread.
    private static ConcurrentHashMap<Integer, DialogImpl> dialogs = new ConcurrentHashMap<Integer, DialogImpl>();
    public AlertDialog dialog = null;
    public int id;
    public String title;
    public String message;
    public String btn1Text;
    public String btn2Text;

    private void onCloseEvent(final int buttonIndex) {
        Device.getInstance().run_in_main_thread(new Runnable() {
            @Override
            public void run() {
                nativeEvent(id, buttonIndex);
            }
        });
    }

    public void show() {
        // Rechecked on the UI thread, because the activity may have paused between the call to
        // show(id, ...) and this runnable running.
        if (pause)return;
        AlertDialog.Builder builder = new AlertDialog.Builder(Device.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Two buttons only when both labels are non-empty. Otherwise the single positive button is
        // used, and a null label throws here.
        // The back key or a tap outside closes it as its last button would.
        final int cancelIndex;
        if (btn1Text.length() > 0 && btn2Text.length() > 0) {
            cancelIndex = BUTTON_IDX_1;
            builder.setPositiveButton(btn1Text, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Drops this dialog's entry (not a newer one that reuses the id) before the
                    // close event, so onPause will not dismiss this dialog again and close(id)
                    // ignores it.
                    dialogs.remove(id, DialogImpl.this);
                    onCloseEvent(BUTTON_IDX_0);
                }
            });

            builder.setNegativeButton(btn2Text, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogs.remove(id, DialogImpl.this);
                    onCloseEvent(BUTTON_IDX_1);
                }
            });
        } else {
            cancelIndex = BUTTON_IDX_0;
            builder.setPositiveButton(btn1Text, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogs.remove(id, DialogImpl.this);
                    onCloseEvent(BUTTON_IDX_0);
                }
            });
        }
        // close(id) cancels too, but has dropped the entry first, so it sends nothing.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (dialogs.remove(id, DialogImpl.this)) {
                    onCloseEvent(cancelIndex);
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public static void init() {
    }

    public static void onPause() {
        // Dialogs are dropped on pause, not restored on resume, and no close event is sent for
        // them. Show requests made while paused are discarded, as is one whose dialog was not yet
        // built: show() sees the pause flag.
        pause = true;
        Iterator<DialogImpl> it = dialogs.values().iterator();
        while (it.hasNext()) {
            DialogImpl alert = it.next();
            if (alert.dialog != null) {
                alert.dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public static void onResume() {
        pause = false;
    }

    public static void show(int id, String title, String message, String btn1Text, String btn2Text) {
        if (pause) return;
        final DialogImpl alert = new DialogImpl();
        alert.id = id;
        alert.title = title;
        alert.message = message;
        alert.btn1Text = btn1Text;
        alert.btn2Text = btn2Text;
        // Reusing an id replaces the tracked entry, so the earlier dialog can no longer be closed
        // by id; its buttons leave the newer entry in place.
        dialogs.put(id, alert);
        Device.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    public static void close(int id) {
        final DialogImpl alert = dialogs.get(id);
        if (alert != null) {
            // Removed right away on the calling thread, so a second close with the same id does
            // nothing. cancel() itself runs on the UI thread.
            dialogs.remove(alert.id);
            Device.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.dialog.cancel();
                }
            });
        }
    }

    static native void nativeEvent(int id, int buttonIndex);
}
