/*
 * Drives an on-screen KeyboardView that types into one EditText and switches between a letter
 * keyboard and a symbol keyboard. The view reference is static, so the most recently constructed
 * instance sets its keyboard and listener, and the static hideKeyboard can reach it without an
 * instance. handleKey applies cancel, delete, shift and mode-change keys, and inserts any other
 * code at the selection start.
 */
package com.lorvinia.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.TCLibrary.R;

import java.util.List;

/**
 * 搜索用的自定义键盘(字母 qwerty 与数字符号 symbols_xi_hu 两套)，按键输入到指定的 EditText。
 * 键盘视图为界面上的 keyboard_view01，没有时在 KeyboardView01 容器中创建。
 */
public class KeyboardUtil1 {
	/**
	 * Static: constructing another instance replaces this reference and the listener on the view.
	 */
	private static KeyboardView keyboardView;
	private final Keyboard letters;
	private final Keyboard symbols;
	private final EditText editText;
	private boolean upperCase = false;

	public KeyboardUtil1(Activity activity, EditText editText) {
		this.editText = editText;
		letters = new Keyboard(activity, R.xml.qwerty);
		symbols = new Keyboard(activity, R.xml.symbols_xi_hu);
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view01);
		// If the layout has no keyboard_view01, a view is created. It is added only when the
		// KeyboardView01 container exists; otherwise it is not attached to any layout.
		if (keyboardView == null) {
			keyboardView = new KeyboardView(activity, null);
			keyboardView.setId(R.id.keyboard_view01);
			ViewGroup container = (ViewGroup) activity.findViewById(R.id.KeyboardView01);
			if (container != null) {
				container.addView(keyboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		keyboardView.setKeyboard(letters);
		keyboardView.setEnabled(true);
		// Turns off the key preview popups shown while a key is pressed.
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				handleKey(primaryCode);
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onText(CharSequence text) {
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
	}

	private void handleKey(int primaryCode) {
		Editable editable = editText.getText();
		// getSelectionStart returns -1 when the text has no cursor or selection.
		int start = editText.getSelectionStart();
		if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			hideKeyboard();
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Removes the one character before the cursor. Nothing happens when the cursor is at 0
			// or there is no cursor.
			if (editable != null && editable.length() > 0 && start > 0) {
				editable.delete(start - 1, start);
			}
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			upperCase = !upperCase;
			List<Keyboard.Key> keys = letters.getKeys();
			for (Keyboard.Key key : keys) {
				// Only single-letter labels on the letters keyboard change. The first key code is
				// rewritten so that the typed character matches the label, for example "a" becomes
				// "A" with code 65.
				if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
					key.label = upperCase ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase();
					key.codes[0] = key.label.charAt(0);
				}
			}
			// Setting the same keyboard again makes the view redraw the changed labels.
			keyboardView.setKeyboard(letters);
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			keyboardView.setKeyboard(keyboardView.getKeyboard() == letters ? symbols : letters);
		} else if (editable != null) {
			// Math.max turns a -1 selection into 0, so the character is then inserted at the
			// start.
			editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
		}
	}

	public void showKeyboard() {
		((View) keyboardView.getParent()).setVisibility(View.VISIBLE);
		keyboardView.setVisibility(View.VISIBLE);
	}

	public static void hideKeyboard() {
		// Hides only the view itself; the parent container stays as it is.
		if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}
}
