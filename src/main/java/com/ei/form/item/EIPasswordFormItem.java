/*
 * A text input item that makes its EditText a password field unless the field's input type is
 * already a password variant.
 */
package com.ei.form.item;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EIPasswordFormItem extends EITextInputFormItem {

	public EIPasswordFormItem(EditText editText, TextView title, View inputText) {
		super(editText, title, inputText);
		if(!isPasswordInputType(editText.getInputType())) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	public static boolean isPasswordInputType(int type) {
		// Masking keeps only the class and variation bits and drops flags. TYPE_CLASS_TEXT |
		// TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS still matches, while
		// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD does not, so it gets replaced.
		type = type & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
		switch (type) {
			case InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER :
			case InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT :
			case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD | InputType.TYPE_CLASS_TEXT :
				return true;
		}
		return false;
	}
}
