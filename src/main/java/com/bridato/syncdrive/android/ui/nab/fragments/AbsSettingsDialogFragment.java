/*
 * Base for settings screens that run either embedded as a plain fragment with their own OK and
 * Cancel buttons or as a popup dialog. Subclasses supply onCreateView and onOk. In dialog mode,
 * onCreateDialog places that view in a NabCustomAlertDialogBuilder with a title, OK, an optional
 * Cancel, a back-key hook and a shown hook. The no-argument constructor turns dialog mode off, and
 * show(activity) attaches by hand and displays the built dialog. dismiss closes the built dialog
 * in dialog mode and otherwise falls back to the fragment's own dismiss.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;

public abstract class AbsSettingsDialogFragment<A extends BaseActivity> extends SherlockDialogFragment implements
View.OnClickListener{

	/**
	 * Argument key: when true the title is shown as given; otherwise its last character is
	 * dropped.
	 */
	public static final String DISPLAY_TITLE_EXACTLY = "display_title_exactly";

	public static final String OK_BUTTON_ONLY = "ok_button_only";

	/**
	 * Set in onAttach and cleared in onDetach, so it is null after detach.
	 */
	protected A mActivity;

	/**
	 * Assigned only in onCreateDialog, so dismiss in dialog mode needs onCreateDialog to have run
	 * first.
	 */
	protected NabCustomAlertDialogBuilder dialog;

	public AbsSettingsDialogFragment() {
		// Dialog mode off: the fragment is embedded as a normal view, and dismiss goes to the
		// superclass.
		setShowsDialog(false);
	}


	/**
	 * @param title
	 *            the displayed title
	 */
	public AbsSettingsDialogFragment(final String title) {
		// This constructor does not call setShowsDialog, so dialog mode keeps the DialogFragment
		// default. The two boolean option keys are absent and therefore read as false.
		Bundle args = new Bundle(1);
		args.putString("title", title);
		setArguments(args);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onAttach(final Activity activity) {
		// Because of erasure, only the BaseActivity bound is checked here. A host of the wrong
		// subtype fails later, where a subclass uses it.
		mActivity = (A) activity;
		// Injection runs after attach so that subclass @Inject fields are filled before
		// onCreateView uses them. The application must be an InjectedApplication.
		super.onAttach(activity);
		((InjectedApplication) activity.getApplication()).inject(this);
	}

	@Override
	public void onDetach() {
		mActivity = null;
		super.onDetach();
	}


	/**
	 * Shows the dialog box
	 * 
	 * @param activity
	 *            the relevant activity
	 */
	public void show(final A activity) {
		// Attaching by hand, without a FragmentManager, sets mActivity and the injected fields. An
		// arguments bundle is still required because onCreateDialog reads it.
		onAttach(activity);
		Dialog dlg = onCreateDialog(null);
		dlg.show();
	}

	@Override
	public void dismiss() {
		// In dialog mode the built dialog is closed rather than the fragment.
		if(getShowsDialog())
			dialog.dismiss();
		else
			super.dismiss();
	}
	/**
	 * needed when showDialog is enabled
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() must not be null; the no-argument constructor sets no bundle.
		String dialogTitle = getArguments().getString("title");
		dialog = new NabCustomAlertDialogBuilder(mActivity);
		if (!TextUtils.isEmpty(dialogTitle)) {
			// For example, a title of "Email:" is shown as "Email" unless DISPLAY_TITLE_EXACTLY is
			// set.
			if (getArguments().getBoolean(DISPLAY_TITLE_EXACTLY))
				dialog.setTitle(dialogTitle);
			else
				// remove last character
				dialog.setTitle(dialogTitle.substring(0,
						dialogTitle.length() - 1));
		}
		// The subclass view is built with a null container and a null state, so subclasses must
		// accept both.
		View contentView = onCreateView(mActivity.getLayoutInflater(), null, null);
		dialog.setView(contentView);
		dialog.setPositiveButton(mActivity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					final int whichButton) {
				// The dialog is closed before onOk runs. A subclass onOk that calls dismiss again
				// reaches the same dialog.
				dialog.dismiss();
				onOk();
			}
		});
		// Cancel only closes the dialog; no callback runs.
		if (!getArguments().getBoolean(OK_BUTTON_ONLY)) {
			dialog.setNegativeButton(mActivity.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int whichButton) {
					dialog.dismiss();
				}
			});
		}

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Only ACTION_DOWN is forwarded, so one press calls the hook once instead of
					// twice. Returning false lets the dialog handle back as usual.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						return onBackKeyPressed();
					}
					break;
				}
				return false;
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				onShown();
			}
		});
		return dialog;
	}
	/**
	 * Called when back key is pressed
	 * 
	 * @return true if event should be consumed
	 */
	protected boolean onBackKeyPressed() {
		// By default the back key is not consumed.
		return false;
	}

	/**
	 * Called after dialog is displayed
	 */
	protected void onShown() {

	}

	/**
	 * Called when user clicks OK on parent dialog
	 */
	public abstract void onOk();

	/**
	 * Wraps supplied view with OK / cancel buttons
	 * 
	 * @param inflater
	 *            LayoutInflater
	 * @param container
	 *            parent container
	 * @param content
	 *            the content of the dialog box
	 * @return the wrapping view
	 */
	protected ViewGroup wrap(final LayoutInflater inflater,
			final ViewGroup container, final View content) {
		ViewGroup wrap = (ViewGroup) inflater.inflate(
				R.layout.cK, container, false);
		// Inserting the content at index 0 places it above the button bar taken from the wrapper
		// layout.
		wrap.addView(content, 0);
		// make buttons visible
		wrap.findViewById(R.id.bR).setVisibility(View.VISIBLE);
		wrap.findViewById(android.R.id.button1).setOnClickListener(this);
		wrap.findViewById(android.R.id.button2).setOnClickListener(this);

		return wrap;
	}

	@Override
	public void onClick(View v) {
		// button1 acts as OK and any other id as Cancel. The keyboard is hidden first because
		// focus may sit in a text field. getActivity() must not be null.
		switch(v.getId()) {
		case android.R.id.button1: 
			if (getActivity().getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			// Unlike the Cancel path, OK does not dismiss here; each subclass onOk decides whether
			// to close.
			onOk();
			break;
		default:
			if (getActivity().getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			dismiss();
			break;
		}
	}
	/**
	 * needed when show Dialog is enabled
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// The base has no content of its own, so every subclass must override this method.
		throw new RuntimeException("You must override onCreateView.");
	}
}
