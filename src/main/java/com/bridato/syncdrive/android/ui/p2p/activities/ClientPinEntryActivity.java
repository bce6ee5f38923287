/*
 * Sends the PIN the user typed for verification; when a broadcast confirms it, a background thread
 * connects to the server, starts the content transfer and opens the transfer screen. Pressing
 * Enter triggers setPin and verifyPin, and the answer arrives through a receiver registered in
 * onResume and removed in onPause. The volatile destroyed flag, set in onDestroy, stops the retry
 * loop and keeps the worker from touching a destroyed activity's UI.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.R;

public class ClientPinEntryActivity extends MctBaseActivity {
	int attempts = 0;
	private BroadcastReceiver receiver;
	/**
	 * Volatile because onDestroy writes it on the UI thread while the worker thread reads it.
	 */
	private volatile boolean destroyed;
	private Thread connectThread;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.aB);
		setActionBarTitleRes(R.string.dS);
		final EditText text = (EditText)findViewById(R.id.iz);
		text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Only the key-down of Enter is handled, so the matching key-up does not send a
				// second verification, and other keys return false and reach the field.
				if (event.getAction()==KeyEvent.ACTION_DOWN) {
					if (keyCode==KeyEvent.KEYCODE_ENTER) {
						String pin = text.getText().toString();
						mobileContentTransfer.setPin(pin);
						mobileContentTransfer.verifyPin(10000, pin, "com.minonia.p2p.PIN_AUTH_INTENT");
						consumed = true;
					}
				}
				return consumed;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent.getBooleanExtra("result", false)) {
                        showProgressDialogRes(R.string.kC);
                        // Kept in a field so onDestroy can interrupt it during the retry sleep.
                        connectThread = new Thread(new Runnable() {
                            public void run() {
                                if (waitForServerConnection() && !destroyed) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            setProgressMessageRes(R.string.kT);
                                        }
                                    });
                                    mobileContentTransfer.transferContent(524288, 1.4d, 5);
                                    runOnUiThread(new Runnable() {
	                                    	public void run() {
	                                    		// The transfer call returns on the worker thread,
	                                    		// and the activity may have been destroyed in the
	                                    		// meantime.
	                                    		if (destroyed) return;
	    	                                    dismissProgressDialog();
	    	                                    startActivity(new Intent(getApplicationContext(), ClientContentTransferActivity.class));
                                    		}
	                                });
                                    return;
                                }
                                // No warning is shown after destruction, which also covers a wait
                                // that ended because destroyed was set.
                                if (destroyed) return;
                                mLog.error(getLogTag().toString(), "Content cannot be downloaded");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dismissProgressDialog();
                                        showWarningMessage(getString(R.string.ll));
                                    }
                                });
                            }
                        });
                        connectThread.start();
                        return;
                    }
                    showWarningMessage(getString(R.string.kB));
                }
            };
		}
        this.registerReceiver(this.receiver, new IntentFilter("com.minonia.p2p.PIN_AUTH_INTENT"));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		// Set before the interrupt, so a worker woken from its sleep sees it in the loop condition
		// and stops retrying.
		destroyed = true;
		if (connectThread != null) {
			connectThread.interrupt();
		}
		super.onDestroy();
	}
	
	/**
	 * Tries up to 100 times, posting the attempt count and then sleeping 6 s after each failure.
	 * For example, success on the third try posts messages for 1 and 2 and sleeps about 12 s.
	 * Returns false after 100 failures or once destroyed is set.
	 */
	final boolean waitForServerConnection() {
        this.attempts = 0;
        boolean allowed = false;
        int acordedPriority = 0;
        while (!allowed && this.attempts < 100 && !destroyed) {
            allowed = this.mobileContentTransfer.connect(40000, acordedPriority, false);
            this.attempts++;
            if (!allowed) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ClientPinEntryActivity.this.setProgressMessage(ClientPinEntryActivity.this.getString(R.string.kA, new Object[]{Integer.valueOf(ClientPinEntryActivity.this.attempts)}));
                    }
                });
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return allowed;
    }

	@Override
	protected final Object getLogTag() {
		return "MCT_PinEntryTarget";
	}
}
