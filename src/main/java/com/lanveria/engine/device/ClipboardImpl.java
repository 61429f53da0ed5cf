/*
 * Reads and writes plain text on the system clipboard through a ClipboardManager captured by init.
 * Before init runs, setString does nothing and getString returns "".
 */
package com.lanveria.engine.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardImpl {
	private static ClipboardManager clipboard;
	
	public static void init() {
		clipboard = (ClipboardManager)Device.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public static void setString(String text) {
		if(clipboard != null) {
			// The clip label is left empty; only the text matters.
			ClipData clipData = ClipData.newPlainText("", text);
			clipboard.setPrimaryClip(clipData);
		}
	}
	
	public static String getString() {
		String text = "";
		if(clipboard != null) {
		    ClipData clipData = clipboard.getPrimaryClip();
		    // Only the first clip item is read; a missing clip, an empty clip or non-text content
		    // yields "".
		    if(clipData != null && clipData.getItemCount() > 0) {
			    ClipData.Item item = clipData.getItemAt(0);
			    // Any error while reading the text is swallowed, so the method returns "" instead
			    // of throwing.
			    try {
			    	CharSequence t = item.getText();
				    if(t != null) {
				    	text = t.toString();
				    }
			    } catch(Throwable ex) {}
		    }
		}
		return text;
	}		

}
