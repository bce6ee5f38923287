/*
 * Refreshes the fragment's floating menu adapter each time the sliding menu opens, so entry states
 * are recomputed; an adapter of any other type is left alone.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.widget.ListAdapter;

import com.slidingmenu.lib.SlidingMenu;

class SlidingMenuFragment$1 implements SlidingMenu.OnOpenListener {
	final SlidingMenuFragment fragment;

	SlidingMenuFragment$1(SlidingMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onOpen() {
		ListAdapter adapter = fragment.getListAdapter();
		if (adapter instanceof FloatingMenuAdapter) {
			((FloatingMenuAdapter) adapter).refresh();
		}
	}
}
