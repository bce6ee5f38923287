package com.bridato.syncdrive.android.model.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import javax.inject.Inject;

/**
 * Styles the parts of a text that stand between two tokens ("Read the ##terms##"): the tokens go and
 * the part between them gets the given spans (a SpanClickHandler becomes a click span).
 */
public class SpanTokensHelper {

    /** Told of a click on the part between the tokens. */
    public interface SpanClickHandler {
        void onClick();

        void onAdapterClick();
    }

    @Inject
    public SpanTokensHelper() {
    }

    /** Gives each part between a pair of tokens the spans and removes the tokens. */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, Object... spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = indexOf(builder, token, 0);
        while (start >= 0) {
            int end = indexOf(builder, token, start + token.length());
            if (end < 0) {
                break;
            }
            builder.delete(end, end + token.length());
            builder.delete(start, start + token.length());
            int partEnd = end - token.length();
            for (Object span : spans) {
                Object applied = span instanceof SpanClickHandler ? clickSpan((SpanClickHandler) span) : span;
                if (applied instanceof CharacterStyle && builder.getSpanStart(applied) >= 0) {
                    applied = CharacterStyle.wrap((CharacterStyle) applied);
                }
                builder.setSpan(applied, start, partEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = indexOf(builder, token, partEnd);
        }
        return builder;
    }

    public static CharSequence applySpans(CharSequence text, String token, Object... spans) {
        return setSpanBetweenTokens(text, token, spans);
    }

    /** The text without its tokens. */
    public CharSequence stripTokens(CharSequence text, String token) {
        return text.toString().replace(token, "");
    }

    /** The part between the first pair of tokens, or null. */
    public CharSequence getTokenText(CharSequence text, String token) {
        String value = text.toString();
        int start = value.indexOf(token);
        int end = start < 0 ? -1 : value.indexOf(token, start + token.length());
        return end < 0 ? null : value.substring(start + token.length(), end);
    }

    /** Lets the click spans of the view's text react. */
    public static void enableLinks(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static int indexOf(CharSequence text, String token, int from) {
        return text.toString().indexOf(token, from);
    }

    private static ClickableSpan clickSpan(final SpanClickHandler handler) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handler.onClick();
            }
        };
    }
}
