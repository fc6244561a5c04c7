/*
 * Replaces an EditText's text and puts the cursor after the last character; empty text skips the
 * selection call.
 */
package by.briretor.balda.util;

import android.text.Selection;
import android.widget.EditText;

public class ViewUtils {
	public static void setText(EditText view, String text) {
		view.setText(text);
		int length = view.length();
		if (length > 0) {
			Selection.setSelection(view.getText(), length);
		}
	}
}
