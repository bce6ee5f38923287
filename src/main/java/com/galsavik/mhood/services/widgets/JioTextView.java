/*
 * Text view whose font family becomes one of the shared typefaces in LocaleManager$JioTypefaces,
 * selected by fontStyle, with its current bold or italic style kept. Each constructor stores the
 * string resource id that android:text referenced, then applies the font. Every focus gain after
 * that applies the font again. While that id is positive, each gain also resets the text from the
 * resource and discards text set in code.
 */
package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioTextView extends TextView {

	boolean textFromResource = true;
	int textResId;
	TypefaceStyle fontStyle  = TypefaceStyle.DEFAULT;

	public JioTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioTextView(Context context, AttributeSet attrs, int defStyle) {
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
			// Both flags must hold: textFromResource is initialised true, and an id of 0 means
			// android:text held no resource reference.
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
		// For example, an italic view yields Typeface.ITALIC here, and setTypeface then gives the
		// new family that italic style.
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
