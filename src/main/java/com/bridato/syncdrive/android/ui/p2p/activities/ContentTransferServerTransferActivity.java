/*
 * Shows the server-side progress of a content transfer. onCreate wires the views, starts a busy
 * animation and registers an observer with the service wrapper; onDestroy removes that same
 * observer. The observer turns status updates into a file counter, a byte-based progress bar and
 * an ETA, and most of its view changes are posted through runOnUiThread. The end of a transfer
 * either opens the end screen or shows a warning activity; onActivityResult then picks the next
 * screen from request codes 101 (cancelled) and 102 (connection lost).
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.ServerProgressObserver;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransferServiceWrapper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.ui.controls.AnimatedView;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status.Statuses;

import javax.inject.Inject;

public class ContentTransferServerTransferActivity extends MctBaseActivity {
	TextView statusText, etaText;
	ProgressBar progressBar;
	View progressContainer, transferringView, completedView;
	String etaUnit;

	@Inject
	MobileContentTransferServiceWrapper mobileContentTransferServiceWrapper;

	@Inject
	MobileContentTransferUtils mobileContentTransferUtils;

	@Inject
	AutoConnectionHandler mAutoConnectionHandler;

	@Inject
	RoutersList mRoutersList;

	/**
	 * Held in a field so that onDestroy can remove the same instance that onCreate added.
	 */
	private ServerProgressObserver progressObserver = new MyServerProgressObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cI);

		setActionBarTitleRes(R.string.mj);

		progressContainer = findViewById(R.id.ft);
		transferringView = findViewById(R.id.jc);
		completedView = findViewById(R.id.cC);
		completedView.setVisibility(View.INVISIBLE);
		etaText = (TextView) findViewById(R.id.eA);
		etaText.setText("");
		etaUnit = getString(R.string.lL);

		statusText = (TextView) findViewById(R.id.id);
		progressBar = (ProgressBar) findViewById(R.id.ib);

		// The layout may supply either a custom AnimatedView or a plain ImageView, and each is
		// animated in its own way.
		View aview = findViewById(R.id.F);
		if (aview instanceof AnimatedView) {
			((AnimatedView) aview).start(53);
		} else {
			((ImageView) aview).startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.c));
		}
		mobileContentTransferServiceWrapper.addServerObserver(progressObserver);
	}

	protected void onDestroy() {
		super.onDestroy();
		mobileContentTransferServiceWrapper
				.removeServerObserver(progressObserver);
	}

	/**
	 * The back press is swallowed, so this screen stays until an observer callback opens another
	 * one.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	class MyServerProgressObserver implements ServerProgressObserver {
		@Override
		public final void onStatusUpdate(final Status s) {
			if (progressContainer.getVisibility() != View.VISIBLE) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressContainer.setVisibility(View.VISIBLE);
					}
				});
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only progress statuses are handled. The file counts come from the category
					// whose name matches the current class, while the bytes are summed over all
					// categories. If no category matches, the label shows file 1 of 0.
					if (s.getStatus() == Statuses.progress) {
						ItemCategory[] itemCategories = s.getCategories();
						int totalFiles = 0;
						int currentFile = 0;
						long totalBytes = 0;
						long currentBytes = 0;
						String currentCategory = s.getCurrentClass();
						for (ItemCategory cat : itemCategories) {
							if (cat.getName().equals(currentCategory)) {
								totalFiles = cat.getTotalFiles();
								currentFile = cat.getCompletedFiles();
							}
							totalBytes += cat.getTotalBytes();
							currentBytes += cat.getCompletedBytes();
						}
						// Completed files are counted from zero, so with 2 of 10 done the label
						// reads "3 of 10".
						currentFile++; // 1 based
						String label = ContentTransferServerTransferActivity.this
								.getString(R.string.lW,
										getSyncTypeLabel(currentCategory, false),
										currentFile, totalFiles);
						statusText.setText(label);
						// Totals above Integer.MAX_VALUE are scaled to KiB so they fit in an int:
						// 5,000,000,000 bytes gives a max of 4,882,812. A total of 0 leaves the
						// bar unchanged.
						if (totalBytes > 0) {
							int max;
							int progress;
							final long MAX = Integer.MAX_VALUE;
							if (totalBytes > MAX) {
								max = (int) (totalBytes / 1024);
								progress = (int) (currentBytes / 1024);
							} else {
								max = (int) totalBytes;
								progress = (int) currentBytes;
							}
							if (max > 0) {
								progressBar.setMax(max);
							}
							progressBar.setProgress(progress);
						}

						// The ETA text is replaced only for a positive ETA; otherwise the last
						// value stays shown.
						if (s.getEta() > 0) {
							etaText.setText(
									mobileContentTransferUtils.formatDuration(s
											.getEta()) + " " + etaUnit);
						}
					}
				}
			});
		}

		@Override
		public final void onTransferStarted() {
			if (progressContainer.getVisibility() != View.VISIBLE) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressContainer.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		@Override
		public final void onTransferDone() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusText.setText(R.string.kP);
					// A max of 1 with progress set to max fills the bar, whatever scale earlier
					// updates used.
					progressBar.setMax(1);
					progressBar.setProgress(progressBar.getMax());
					transferringView.setVisibility(View.INVISIBLE);
					completedView.setVisibility(View.VISIBLE);
					etaText.setText("");
				}
			});
			// When this flag is false, the end screen opens as soon as the transfer is done. When
			// it is true, the completed view stays until another callback, such as
			// onTransferFinished, opens the end screen.
			if (!getResources().getBoolean(
					R.bool.aj)) {
				openEndScreen(false);
			}
		}

		@Override
		public final void onTransferFinished() {
			openEndScreen(false);
		}

		@Override
		public final void onTransferCancelled() {
			// Whitelisted networks are forgotten first. Flag Y then chooses between a warning
			// activity (request 101) and the end screen marked as cancelled.
			forgetWhitelistedNetworks2(mRoutersList);
			if (getResources().getBoolean(
					R.bool.Y)) {
				mLog.d("MCT_TransferProgressSource".toString(),
						"showTransferCancelledDialog");
				String titleText = getString(R.string.kQ);
				String bodyText = getString(R.string.kR);

				Intent warningMessage = new Intent(getApplicationContext(),
						WarningResultActivity.class);
				warningMessage.putExtra("TITLE_FULL", titleText);
				warningMessage.putExtra("BODY_FULL", bodyText);
				startActivityForResult(warningMessage, 101);
			} else{
				openEndScreen(true);
			}
		}

		@Override
		public final void onConnectionLost() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLog.d("MCT_TransferProgressSource".toString(),
							"showConnectionLostDialog");
					String titleText = getString(R.string.lV);
					String bodyText = ContentTransferServerTransferActivity.this
							.getString(R.string.lU);

					Intent warningMessage = new Intent(getApplicationContext(),
							WarningResultActivity.class);
					warningMessage.putExtra("TITLE_FULL", titleText);
					warningMessage.putExtra("BODY_FULL", bodyText);
					// Always goes to a warning; onActivityResult decides what follows for request
					// 102.
					startActivityForResult(warningMessage, 102);
				}
			});
		}
	}

	private void openEndScreen(boolean transferCancelled) {
		Intent intent = new Intent(getApplicationContext(),
				ContentTransferServerEnd.class);
		// With CLEAR_TOP and SINGLE_TOP, if an end screen is already in the task, the activities
		// above it are cleared and it gets this intent instead of a new instance being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The "transfer_cancelled" extra is added only for cancelled transfers; otherwise it is
		// absent rather than false.
		if(transferCancelled){
			intent.putExtra("transfer_cancelled", true);
		}
		startActivity(intent);
	}

	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			// Only RESULT_OK reconnects and broadcasts the exit; any other result leaves this
			// screen in place.
			if (resultCode == RESULT_OK) {
				connectAndCheckRoaming(mAutoConnectionHandler, true, false);
				SyncDrive.sendExitBroadcast(getApplicationContext());
			}
			break;
		case 102:
			// Request 102 ignores resultCode: flag V alone picks the QR code screen or the
			// cancelled end screen.
			if (getResources().getBoolean(
					R.bool.V)) {
				Intent intent = new Intent(getApplicationContext(),
						QRCodeGenerator.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else{
				openEndScreen(true);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	protected final Object getLogTag() {
		return "MCT_TransferProgressSource";
	}
}
