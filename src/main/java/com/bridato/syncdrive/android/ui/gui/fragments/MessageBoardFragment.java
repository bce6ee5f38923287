package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager$OnAppNetworkChangedListener;
import com.bridato.syncdrive.android.ui.R;

/**
 * The message bar under the action bar: says that the app works offline while it has no
 * network, and hides itself when the network is back.
 */
public class MessageBoardFragment extends SherlockFragment implements OfflineModeManager$OnAppNetworkChangedListener {

    private TextView messageView;
    /** The screens add the board only while the app is offline. */
    private boolean offline = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageView = new TextView(getActivity());
        messageView.setText(R.string.message_board_offline);
        updateVisibility();
        return messageView;
    }

    @Override
    public void OnAppNetworkChanged(boolean isAppInOfflineMode) {
        offline = isAppInOfflineMode;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                }
            });
        }
    }

    private void updateVisibility() {
        if (messageView != null) {
            messageView.setVisibility(offline ? View.VISIBLE : View.GONE);
        }
    }
}
