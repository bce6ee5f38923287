package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.tv.TVSessionState;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * Connects the TV session of the side menu's TV entry: the connect button marks the session
 * connected and closes the screen; the side menu then offers to disconnect.
 */
public class TvAuthActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    TVSessionState mTvSessionState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.tv_title);
        TextView text = new TextView(this);
        text.setText(R.string.tv_connect_message);
        Button connect = new Button(this);
        connect.setText(R.string.tv_connect);
        connect.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        layout.addView(text);
        layout.addView(connect);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        mTvSessionState.setConnected(true);
        finish();
    }
}
