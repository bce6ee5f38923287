/*
 * Pages through tutorial views, one per given title, built by populateViews. The pager adds and
 * removes those same view objects, so the count stays 0 until populateViews runs.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.nab.customViews.TutorView;
import com.bridato.syncdrive.android.ui.nab.model.TutorItem;

import java.util.ArrayList;

public class MctTutorAdapter extends PagerAdapter {

	private Context context;

	private CharSequence[] pageTitles;

	private ArrayList<TutorView> tutorViews = new ArrayList<TutorView>();

	public MctTutorAdapter(Context context, CharSequence[] pageTitles) {
		this.context = context;
		this.pageTitles = pageTitles;
	}

	public final void populateViews() {
		populateViews(true);
	}

	/**
	 * Page n, counted from 1, uses the drawable named mct_wizard_n, and getIdentifier returns 0
	 * when no such drawable exists. Each call appends views, so calling it twice doubles the
	 * pages.
	 */
	public final void populateViews(boolean multiImages) {
		int index = 1;
		for (final CharSequence pageTitle : pageTitles) {
			int resId = context
					.getResources()
					.getIdentifier(String.format("mct_wizard_%d", index),
							"drawable", context.getPackageName());
			tutorViews.add(new TutorView(context, new TutorItem(pageTitle
					.toString(), resId, multiImages)));
			index++;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(tutorViews.get(position));
	}

	@Override
	public int getCount() {
		return tutorViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TutorView tutorView = tutorViews.get(position);
		// A view still attached from an earlier instantiation is not added again.
		if (tutorView.getParent() == null) {
			container.addView(tutorView);
		}
		return tutorView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view, so identity is the test.
		return view == object;
	}
}
