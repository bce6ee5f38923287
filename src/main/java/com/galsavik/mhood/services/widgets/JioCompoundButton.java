/*
 * Compound button that renders its text in a shared typeface from LocaleManager$JioTypefaces,
 * selected by fontStyle, and preserves its current bold or italic style. Both constructors capture
 * the string resource id behind android:text before applying the font. Each later focus gain
 * applies the font again and, if that id is positive, resets the text from it. Fields are
 * package-private, so same-package code may alter them between focus changes.
 */
package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioCompoundButton extends CompoundButton {

	boolean textFromResource = true;
	int textResId;
	TypefaceStyle fontStyle = TypefaceStyle.DEFAULT;

	public JioCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Here defStyle is the theme attribute whose style supplies defaults, so android:text may
		// come from that style when the layout omits it.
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

		textResId = textValue.resourceId;
		a.recycle();
	}

	private void applyTypeface() {
		int typefaceStyle = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();

		Typeface typeface;
		// Any value other than the three named ones, DEFAULT included, gets the shared default
		// typeface.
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
