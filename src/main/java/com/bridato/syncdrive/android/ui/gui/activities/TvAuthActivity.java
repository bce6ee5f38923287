package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.tv.TVSessionState;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * Connects the TV session of the side menu's TV entry: the user types the code that the TV shows,
 * the connect button pairs that TV with the user's cloud at the TV service and closes the screen;
 * the side menu then offers to disconnect. A code that the service refuses leaves the screen open
 * with a message.
 */
public class TvAuthActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    TVSessionState mTvSessionState;

    private TextView text;
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.tv_title);
        text = new TextView(this);
        text.setText(R.string.tv_connect_message);
        code = new EditText(this);
        code.setHint(R.string.tv_code);
        Button connect = new Button(this);
        connect.setText(R.string.tv_connect);
        connect.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        layout.addView(text);
        layout.addView(code);
        layout.addView(connect);
        setContentView(layout);
    }

    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        final String shown = code.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean connected = mTvSessionState.connect(shown);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            finish();
                        } else {
                            text.setText(R.string.tv_code_refused);
                            v.setEnabled(true);
                        }
                    }
                });
            }
        }, "TvAuth").start();
    }
}
