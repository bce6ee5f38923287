package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

/**
 * Opens the full-screen WarningActivity for a warning. A warning is named by a key: the string
 * resource of that name is its text (the key's "_title" string, where there is one, its title).
 * A message that names no string resource is shown as it is.
 */
public class WarningFactory {

    @Inject
    public WarningFactory() {
    }

    public Intent createWarningIntent(Context context, String warningKey) {
        Intent intent = new Intent(context, WarningActivity.class);
        int body = stringId(context, warningKey);
        int title = stringId(context, warningKey + "_title");
        if (body != 0) {
            intent.putExtra("BODY", body);
        } else {
            intent.putExtra("BODY_FULL", warningKey);
        }
        if (title != 0) {
            intent.putExtra("TITLE", title);
        }
        return intent;
    }

    /** Starts the warning as a new task, so that it may be shown from any context. */
    public void showWarning(Context context, String warningKey) {
        Intent intent = createWarningIntent(context, warningKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static int stringId(Context context, String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
