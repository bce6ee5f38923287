/*
 * Radio button that sets its font family to a shared typeface from LocaleManager$JioTypefaces and
 * keeps any bold or italic style already on the view. On construction it records the string
 * resource id behind android:text. The font is then applied, and each focus gain applies it again.
 * A positive id also makes every focus gain reset the label from that resource, overwriting labels
 * set in code. A literal android:text leaves the id at 0, and then nothing is reloaded.
 */
package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioRadioButton extends RadioButton {

	boolean textFromResource = true;
	int textResId;
	TypefaceStyle fontStyle = TypefaceStyle.DEFAULT;

	public JioRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioRadioButton(Context context, AttributeSet attrs, int defStyle) {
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
			// setText with an id looks the string up in the view's current resources at call time,
			// not at inflation.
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

		// A literal string or a missing attribute gives 0 here, which turns off the reload on
		// focus.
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
