/*
 * Turns a search request into a results screen. The launching intent's app_data bundle names a
 * search type and a mode, and prepareSearchResultsIntent2 maps that type to a list, grid or songs
 * activity and packs the query into a new ACTION_SEARCH intent. onCreate finishes the activity at
 * once. It then either forwards that intent's extras and action to the activity class named in
 * app_data under return_search_query_to_activity, or shows the soft keyboard and starts the
 * prepared intent for a result. Queries shorter than three characters stop at a warning screen
 * instead.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

public class SearchActivity extends AbstractActivity implements Constants {
	
	/**
	 * Builds the results intent from the launching intent, or returns null when app_data has no
	 * search_query_type or the query is too short. It dereferences app_data without a check, so
	 * callers must make sure that bundle exists, as onCreate does. Per-type settings are written
	 * into the bundle read from app_data, which then travels on as the new intent's app_data.
	 */
	private Intent prepareSearchResultsIntent2() {
		mLog.d("gui.activities.SearchActivity", "prepareSearchResultsIntent()");
		
		Intent intentOfParent = getIntent();
		String searchType = intentOfParent.getBundleExtra("app_data").getString("search_query_type");

		if (searchType != null) {

			// MODE gates the target class: most branches set a class only for mode 1 or 2, so with
			// any other mode (0 when the key is absent) the intent carries no component. RECENT,
			// ALL and the two timeline types set their class whatever the mode.
			int mode = intentOfParent.getBundleExtra("app_data").getInt("MODE");

			Intent intent = new Intent();
			Bundle bundle = intentOfParent.getBundleExtra("app_data");
			String queryString = intentOfParent.getStringExtra("query");

			// A query of up to two characters, for example "ab", opens WarningActivity with the
			// minimum length 3 formatted into its text. It then falls through to the final return
			// null, so no results screen is started.
			if (queryString.length() < 3) {
				Bundle bnd = new Bundle();
				bnd.putInt("TITLE", R.string.pK);
				bnd.putString("HEAD_FULL",getString(R.string.pJ, 3));
				Intent i = new Intent(this, WarningActivity.class);
				i.putExtras(bnd);
				startActivity(i);
			} else {
				
				// The lowercased copy is what goes out as the search query and as collection_name
				// for ALBUMS, ARTISTS and GENRES. The SONG-family branches keep the original
				// casing in collection_name.
				String searchQueryStr = queryString.toLowerCase();

				if(searchType.equals("SONG")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG");
					bundle.putString("collection_name", queryString);
				}
				else if (searchType.equals("SONG_WITH_SPECIFIC_ALBUM")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG");
					bundle.putString("collection_name", queryString);
				}
				else if (searchType.equals("SONG_WITH_SPECIFIC_ARTIST")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG");
					bundle.putString("collection_name", queryString);
				}
				else if (searchType.equals("SONG_WITH_SPECIFIC_GENRE")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG");
					bundle.putString("collection_name", queryString);
				}
				else if(searchType.equals("SONG_WITH_SPECIFIC_PLAYLIST")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG");
					bundle.putString("collection_name", queryString);
				}
				else if(searchType.equals("PICTURE")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("adapter_type", "PICTURE");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("GALLERY")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("adapter_type", "GALLERY");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("MOVIE")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("adapter_type", "MOVIE");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("DOCUMENT")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, ListActivity.class);
						break;
					}
					bundle.putString("adapter_type", "DOCUMENT");
				}
				else if(searchType.equals("RECENT")) {
					intent.setClass(this, ListActivity.class);
					bundle.putString("adapter_type", "RECENT");
				}
				else if(searchType.equals("ALL")) {
					intent.setClass(this, ListActivity.class);
					bundle.putString("adapter_type", "ALL");
				}
				else if (searchType.equals("ALBUMS")) {
					// Collection searches open the songs screen filtered by that collection type.
					// For example, GENRES with mode 1 and query "Rock" gives SongsActivity,
					// adapter_type SONG_WITH_SPECIFIC_GENRE, collection_name and genre_name
					// "rock", and name "Rock".
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG_WITH_SPECIFIC_ALBUM");
					bundle.putString("collection_name", searchQueryStr);
				}
				else if (searchType.equals("ARTISTS")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG_WITH_SPECIFIC_ARTIST");
					bundle.putString("collection_name", searchQueryStr);
				}
				else if (searchType.equals("GENRES")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG_WITH_SPECIFIC_GENRE");
					bundle.putString("collection_name", searchQueryStr);
					bundle.putString("genre_name", searchQueryStr);
				}
				else if (searchType.equals("PICTURE_ALBUMS")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("adapter_type", "PICTURE");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("PICTURES_WITH_SPECIFIC_ALBUM")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					// Album-specific picture searches get a fixed resource string as their name,
					// which is why the step after the chain skips overwriting name for these two
					// types.
					bundle.putString("name", getString(R.string.pk));
					bundle.putString("adapter_type", "PICTURE");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("GALLERY_ALBUMS")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("adapter_type", "GALLERY");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("GALLERY_WITH_SPECIFIC_ALBUM")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("name", getString(R.string.pk));
					bundle.putString("adapter_type", "GALLERY");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("COLLECTIONS") || searchType.equals("MOVIES_WITH_SPECIFIC_COLLECTION")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, GridActivity.class);
						break;
					}
					bundle.putString("adapter_type", "MOVIE");
					intent.putExtra("is_action_bar_without_spinner", true);
				}
				else if(searchType.equals("PLAYLISTS")) {
					switch (mode) {
						case 1:
						case 2:
							intent.setClass(this, SongsActivity.class);
						break;
					}
					bundle.putString("adapter_type", "SONG");
					// Playlist searches clear collection_name explicitly rather than leaving the
					// query there.
					bundle.putString("collection_name", null);
				}
				else if(searchType.equals("PICTURES_WITH_SPECIFIC_TIMELINE")) {
					intent.setClass(this, GridActivity.class);
					bundle.putString("adapter_type", "PICTURE");
				}
				else if(searchType.equals("GALLERY_WITH_SPECIFIC_TIMELINE")) {
					intent.setClass(this, GridActivity.class);
					bundle.putString("adapter_type", "GALLERY");
				}
				
				
				// Every other type, including unknown ones, gets the raw, unlowercased query as
				// its display name.
				if (!searchType.equals("PICTURES_WITH_SPECIFIC_ALBUM") && !searchType.equals("GALLERY_WITH_SPECIFIC_ALBUM"))
					bundle.putString("name", intentOfParent.getStringExtra("query"));
				/* add search string */
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra("app_data", bundle);
				intent.putExtra(SearchManager.QUERY, searchQueryStr);	
				// getBoolean yields false when first_search is missing, so only an explicit true
				// leaves the flags unset. Otherwise FLAG_ACTIVITY_SINGLE_TOP is set.
				if (!intentOfParent.getBundleExtra("app_data").getBoolean("first_search"))
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				intent.putExtra("refresh", true);
				return (intent);
			}
		}
		// Reached when the type is missing and also after the short-query warning.
		return (null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// finish() only marks the activity to close once onCreate returns, so the rest of this
		// method still runs and starts the next screen.
		finish();

		// Without app_data nothing happens and the activity simply closes, which also keeps
		// prepareSearchResultsIntent2 from reading a missing bundle.
		if (getIntent().getBundleExtra("app_data") != null) {
			if (getIntent().getBundleExtra("app_data").getString("return_search_query_to_activity") != null) {
				/* the results go to the activity whose class name is given in app_data */
				Intent searchResultIntent = prepareSearchResultsIntent2();
				if (searchResultIntent != null) {
					try {
						// The target is the class named in app_data, so the class chosen by
						// prepareSearchResultsIntent2 is discarded. Only its extras and action are
						// copied, which means the SINGLE_TOP flag does not carry over. Any
						// failure, such as an unknown class name, is printed and nothing is
						// started.
						Intent intent = new Intent(this,Class.forName(getIntent().getBundleExtra("app_data").getString("return_search_query_to_activity")));
						intent.putExtras(searchResultIntent);
						intent.setAction(searchResultIntent.getAction());
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				// Toggles the soft keyboard with SHOW_IMPLICIT before the results screen is
				// launched.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);			       
				imm.toggleSoftInput((InputMethodManager.SHOW_IMPLICIT), 0);
				
				Intent searchResultIntent = prepareSearchResultsIntent2();
				// Request code 2 identifies this launch, and nothing is started when the search
				// was rejected.
				if (searchResultIntent != null)
					startActivityForResult(searchResultIntent, 2);
			}
		}
	}
	
}
