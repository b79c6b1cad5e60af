/*
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
package com.garnetor.jinwangx.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {
	public static void openKeybord(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than shows, so calling it while the keyboard is already up hides it. The
		// view argument is not used.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void closeKeybord(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a view in the window that owns the keyboard.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
