/*
 * Button that draws its text in one of the shared typefaces from LocaleManager$JioTypefaces while
 * keeping the bold or italic style it was inflated with. Each constructor first records which
 * string resource android:text pointed to, then applies the font. The focus handler relies on that
 * stored id: while it is positive, each focus gain puts the resource string back, so text set in
 * code after inflation does not survive.
 */
package com.galsavik.mhood.services.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.galsavik.mhood.services.api.i18n.LocaleManager$JioTypefaces;

public class JioButton extends Button {

	private boolean textFromResource = true;
	private int textResId;
	private TypefaceStyle fontStyle = TypefaceStyle.DEFAULT;

	public JioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextResource(context, attrs, android.R.attr.textViewStyle);
		applyTypeface();
	}

	public JioButton(Context context, AttributeSet attrs, int defStyle) {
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

		// resourceId stays 0 when android:text is a literal string or is absent, and the focus
		// handler's textResId > 0 check then leaves the text alone.
		textResId = textValue.resourceId;
		a.recycle();
	}

	private void applyTypeface() {
		// Reading the current style first lets a view inflated with android:textStyle="bold"
		// report Typeface.BOLD here, so the new family is also drawn bold; with no typeface yet,
		// NORMAL is used.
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
