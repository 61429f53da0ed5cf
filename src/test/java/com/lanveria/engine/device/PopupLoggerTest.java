/*
 * Finds the popup logger's views by position under the activity's content root. The log window and
 * the reopen button are its last two children, and the window holds the text inside its first
 * child and the button bar as its second. The test checks coloured log lines by level, clearing,
 * and the bar buttons. Button 0 swaps the window for the reopen button, button 2 switches its own
 * label between plain and spanned text, and buttons 3 and 4 shrink and then restore the right
 * padding.
 */
package com.lanveria.engine.device;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveria.engine.made.AppTest;

import org.junit.Test;

import static org.junit.Assert.*;

public class PopupLoggerTest extends AppTest {
    static void assertShown(View shown, View hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }

    /** The only test to show it: the overlay stays bound to its first activity. */
    @Test
    public void logsInColourAndBarButtonsWork() throws Exception {
        lua(() -> PopupLogger.show(true));
        ViewGroup content = activity.findViewById(android.R.id.content);
        int n = content.getChildCount();
        // The overlay views are the last ones added, so they are found counting from the end of
        // the content's children.
        ViewGroup window = (ViewGroup) content.getChildAt(n - 2);
        ViewGroup reopen = (ViewGroup) content.getChildAt(n - 1);
        ViewGroup bar = (ViewGroup) window.getChildAt(1);
        TextView text = (TextView) ((ViewGroup) window.getChildAt(0)).getChildAt(0);
        assertShown(window, reopen);

        lua(() -> { for (int i = 0; i < 4; i++) PopupLogger.log(i, "t", "m" + i); });
        // Each log line is the tag, a space, the message and a newline.
        assertEquals("t m0\nt m1\nt m2\nt m3\n", text.getText().toString());
        Spanned log = (Spanned) text.getText();
        String colours = "";
        for (ForegroundColorSpan c : log.getSpans(0, 20, ForegroundColorSpan.class))
            colours += log.getSpanStart(c) + ":" + Integer.toHexString(c.getForegroundColor()) + " ";
        // Each line is 5 characters long, so the spans start at 0, 5, 10 and 15, with one colour
        // for each level from 0 to 3.
        assertEquals("0:ff48bb31 5:ffbbbb23 10:ff0070bb 15:ffff0006 ", colours);
        lua(PopupLogger::clear);
        assertEquals(0, text.length());

        TextView pin = (TextView) bar.getChildAt(2);
        pin.performClick();
        assertFalse(pin.getText() instanceof Spanned);
        pin.performClick();
        assertTrue(pin.getText() instanceof Spanned);
        int right = window.getPaddingRight();
        bar.getChildAt(3).performClick();
        assertTrue(window.getPaddingRight() < right);
        bar.getChildAt(4).performClick();
        // Compared with a tolerance of 1, so the restored padding may be off by one pixel.
        assertEquals(right, window.getPaddingRight(), 1);

        bar.getChildAt(0).performClick();
        assertShown(reopen, window);
        reopen.getChildAt(0).performClick();
        assertShown(window, reopen);
        // show(false) hides the window and leaves only the reopen button, and show(true) brings
        // the window back.
        lua(() -> PopupLogger.show(false));
        assertShown(reopen, window);
        lua(() -> PopupLogger.show(true));
        assertShown(window, reopen);
    }
}
