package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import com.bridato.syncdrive.android.ui.R;

import org.acra.ACRA;
import org.acra.util.Installation;

/** Points ACRA's crash reports at the address in the app's settings (R.string.acra_form_uri). */
public final class ACRAUtils {

    private ACRAUtils() {
    }

    public static void configure(Context context) {
        ACRA.getConfig().setFormUri(context.getString(R.string.acra_form_uri));
    }

    /** The id that ACRA keeps for this installation. */
    public static String getInstallationId(Context context) {
        return Installation.id(context);
    }
}
