/*
 * Checked text view that swaps its font family for a shared typeface from
 * LocaleManager$JioTypefaces and keeps whatever bold or italic style it already had. Construction
 * reads the string resource id behind android:text into textResId and then applies the font. The
 * focus handler uses that id to restore the text. The three fields are package-private, so other
 * classes in this package can change the chosen font or the reload behaviour before the next focus
 * gain.
 */
package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioCheckedTextView extends CheckedTextView {

	boolean textFromResource = true;
	int textResId;
	TypefaceStyle fontStyle = TypefaceStyle.DEFAULT;

	public JioCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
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

		textResId = textValue.resourceId;
		// Recycling hands the array back for reuse, so it has to come after getValue has copied
		// entry 0 into textValue.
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

		// The second argument keeps the style read at the top, so only the family changes, not
		// bold or italic.
		setTypeface(typeface, typefaceStyle);
	}

}
