/*
 * Checkbox whose label is drawn in one of the shared typefaces from LocaleManager$JioTypefaces,
 * chosen by fontStyle, while its existing bold or italic style is kept. The constructors store the
 * id of the string resource behind android:text and then set the font. Later focus gains reuse
 * that stored id to restore the label. Any label set in code is replaced each time, unless
 * android:text was a plain literal.
 */
package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioCheckBox extends CheckBox {

	private boolean textFromResource = true;
	private int textResId;
	private TypefaceStyle fontStyle = TypefaceStyle.DEFAULT;

	public JioCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing textViewStyle as the default style attribute lets android:text also come from
		// the style that the theme assigns to text views when the layout does not set it.
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readTextResource(context, attrs, defStyle);
		applyTypeface();
	}

	/* Called when the window gains or loses focus;
	 * on gaining focus the font is set again
	 * and the text is reloaded from its resource
	 */

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			applyTypeface();
			if (textFromResource && textResId > 0)
				setText(textResId);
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

		// A value of 0 here marks "no resource" and keeps onWindowFocusChanged from calling
		// setText.
		textResId = textValue.resourceId;
		a.recycle();
	}

	private void applyTypeface() {
		int typefaceStyle = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();

		Typeface typeface;
		switch (fontStyle) {
		case DEFAULT:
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
