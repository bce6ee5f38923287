package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * A full-screen warning with a title, a headline, a body and one button that closes it. Each text
 * comes from an extra: TITLE, HEAD, BODY and BUTTON hold string resource ids, TITLE_FULL,
 * HEAD_FULL and BODY_FULL hold the text itself and win over the ids. A missing text hides its view.
 * With DO_LOGOUT (an account that can no longer be used) the user is logged out.
 */
public class WarningActivity extends Activity {

    @Inject
    AuthenticationManager mAuthenticationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_activity);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        if (extras.getBoolean("DO_LOGOUT", false)) {
            ((InjectedApplication) getApplication()).inject(this);
            try {
                mAuthenticationManager.logout();
            } catch (ModelException e) {
                // the warning is shown all the same
            }
        }
        bind(R.id.warning_title, extras, "TITLE");
        bind(R.id.warning_head, extras, "HEAD");
        bind(R.id.warning_body, extras, "BODY");
        Button button = (Button) findViewById(R.id.warning_button);
        int buttonText = extras.getInt("BUTTON", 0);
        button.setText(buttonText != 0 ? buttonText : R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bind(int viewId, Bundle extras, String key) {
        TextView view = (TextView) findViewById(viewId);
        CharSequence text = extras.getString(key + "_FULL");
        if (text == null && extras.getInt(key, 0) != 0) {
            text = getText(extras.getInt(key));
        }
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
