package com.bridato.syncdrive.android.model.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Checks user input.
 */
public final class Validator {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    @Inject
    public Validator() {
    }

    /** name@domain.tld, without spaces. */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }
}
