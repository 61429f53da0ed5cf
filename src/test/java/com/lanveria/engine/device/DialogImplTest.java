/*
 * Shows dialogs through DialogImpl from the Lua thread and checks the button index sent to the
 * engine: 0 for the first button, 1 for the second, and a back press counted as the last button.
 * When the second label is empty, that button is hidden. Closing a dialog or pausing the activity
 * dismisses it without sending any event. While the activity is paused, show builds no new dialog,
 * even when the pause comes after show was called but before the dialog was built.
 */
package com.lanveria.engine.device;

import android.app.AlertDialog;
import android.view.View;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DialogImplTest extends AppTest {
    static AlertDialog show(int id, String btn2) throws Exception {
        // show is called on the Lua thread through lua(), and the newest AlertDialog is taken to
        // be the one it built.
        lua(() -> DialogImpl.show(id, "T", "M", "Yes", btn2));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Object[] press(AlertDialog d, int button) throws Exception {
        d.getButton(button).performClick();
        // Pending work is drained before the dialog state and the first recorded nativeEvent are
        // read.
        drain();
        assertFalse(d.isShowing());
        return Engine.calls("DialogImpl", "nativeEvent").get(0).args;
    }

    @Test
    public void pressedButtonReachesEngine() throws Exception {
        AlertDialog d = show(1, "No");
        assertEquals("M", shadowOf(d).getMessage());
        assertArrayEquals(new Object[]{1, 1}, press(d, BUTTON_NEGATIVE));
        Engine.reset();
        d = show(2, "");
        // With an empty second label the negative button is gone, and the remaining button reports
        // 0.
        assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).getVisibility());
        assertArrayEquals(new Object[]{2, 0}, press(d, BUTTON_POSITIVE));
        Engine.reset();
        d = show(7, "No");
        d.onBackPressed(); // as its last button
        drain();
        assertFalse(d.isShowing());
        assertArrayEquals(new Object[]{7, 1}, Engine.calls("DialogImpl", "nativeEvent").get(0).args);
    }

    @Test
    public void closeAndPauseDropDialogsSilently() throws Exception {
        AlertDialog d = show(3, "No");
        lua(() -> DialogImpl.close(3));
        assertFalse(d.isShowing());
        d = show(4, "No");
        controller.pause();
        assertFalse(d.isShowing());
        // A show while paused builds nothing, so the latest dialog is still the one the pause
        // dismissed.
        assertSame(d, show(5, "No"));
        controller.resume();
        d = show(6, "No");
        assertTrue(d.isShowing());
        // No event was sent for the dialogs that were closed or dropped by the pause.
        assertEquals("[]", Engine.calls().toString());
        // A pause between show(id, ...) and the UI thread building the dialog.
        FutureTask<Void> shown = new FutureTask<Void>(() -> DialogImpl.show(9, "T", "M", "Yes", "No"), null);
        Device.getInstance().run_in_main_thread(shown);
        // get waits only for show(9, ...) itself to return, and the drain after the pause runs
        // whatever it left pending.
        shown.get(5, TimeUnit.SECONDS);
        controller.pause();
        drain();
        // No dialog 9 was built, so the latest dialog is still dialog 6.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }
}
