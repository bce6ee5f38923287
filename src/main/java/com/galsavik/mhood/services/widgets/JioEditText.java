package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioEditText extends EditText {


	boolean textFromResource = true;
	int textResId;
	TypefaceStyle fontStyle = TypefaceStyle.DEFAULT;


	public JioEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readTextResource(context, attrs, defStyle);
		applyTypeface();
	}

	/* Called when the window gains or loses focus;
	 * on gaining focus the font is set again
	 * and, the first time only, the text is reloaded from its resource
	 */

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			applyTypeface();
			// Replaces the field's content with the resource string on the first focus gain only,
			// so later typed input is kept.
			if (textFromResource && textResId > 0) {
				setText(textResId);
				textFromResource = false;
			}
		}
	}

	private void readTextResource(Context context, AttributeSet attrs, int defaultStyle) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				new int[] { android.R.attr.text },
				defaultStyle,
				0);

		TypedValue textValue = new TypedValue();
		a.getValue(0, textValue);

		// 0 for a literal or missing android:text, which disables that reload.
		textResId = textValue.resourceId;
		// Recycle only after resourceId is copied out.
		a.recycle();
	}

	private void applyTypeface() {
		// Keeps bold/italic already set, e.g. from android:textStyle; NORMAL when getTypeface() is
		// null.
		int typefaceStyle = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();

		Typeface typeface;
		switch (fontStyle) {
		case DEFAULT:
		// Constants without their own case use defaultTypeface.
		default:
			typeface = LocaleManager$JioTypefaces.defaultTypeface;
			break;
		case SERIF:
			typeface = LocaleManager$JioTypefaces.serifTypeface;
			break;

		case SANS_SERIF:
			typeface = LocaleManager$JioTypefaces.sansSerifTypeface;
			break;

		case MONOSPACE:
			typeface = LocaleManager$JioTypefaces.monospaceTypeface;
			break;
		}

		setTypeface(typeface, typefaceStyle);
	}

}
