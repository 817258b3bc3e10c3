/*
 * Builds the home screen: a grid whose first cell is a header holding a top slider and a personal
 * row, followed by category cells, with native ad views placed among them when the user is not
 * premium. The category feed is requested with the user's saved language and region, and each
 * response is cached in DatabaseHandler under the request URL. A cached response is drawn at once,
 * and the network reply then either fills an empty screen or, when it differs from the cache,
 * offers a refresh. The fragment also fills the activity's search box with stored history and with
 * server predictions, and opens a search results fragment for typed, picked or spoken queries.
 */
package com.melvonex.ricerecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	RecyclerView list;
	private GridLayoutManager lLayout;
	GetData obj;
	GetData2 obj2;
	/**
	 * Scratch values for one category entry at a time while asyncprocess walks the "data" array.
	 */
	String photos, qphotos, headings;
	/**
	 * Top-slider fields joined into single strings, with "xstream" closing every entry, and split
	 * again in resultcode.
	 */
	String tphotos, tqphotos, theadings;
	String pphotos, pqphotos, pheadings, pduration;
	/**
	 * Split results passed to ItemObjectHome; entries with the same index describe the same slide
	 * or personal item.
	 */
	String[] tmStrings, tmqphotos, tmheadings;
	String[] pmStrings, pmqphotos, pmheadings, pmduration;
	ProgressBar loadprogress;
	String android_id;
	DatabaseHandler db;
	private FirebaseAnalytics mFirebaseAnalytics;
	private static Typeface itypeFace = null;
	Snackbar refreshsnackbar;
	/**
	 * Stays set after the view is torn down, so onActivityCreated can rebuild the grid from
	 * allItems without a new request.
	 */
	RecyclerViewAdapterHome adapter = null;
	/**
	 * Mixed list shown by the adapter: the header at index 0, category items, and
	 * UnifiedNativeAdView instances at ad slots.
	 */
	List<Object> allItems = new ArrayList<Object>();
	View rootView;
	/**
	 * Slot cursors for the ad code: adj tracks inserted ad views and adi tracks checked slots.
	 * Each starts at 3 and ends at 10 once slot 3 has been handled.
	 */
	int adi = 3, adj = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	//Native ad's code start
	private void addNativeExpressAds() {
		// With 12 items, an ad view goes in at 3, the list grows to 13, and a second goes in at
		// 10. With 5 items, only slot 3 is filled, because after that insert 6 is less than 10.
		// With fewer than 3 items, nothing is inserted and adj stays 3.
		while ((adj == 3 || adj == 10) && adj <= allItems.size()) {
			UnifiedNativeAdView adView = (UnifiedNativeAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_content_install, null);
			// Inserting shifts every later item up by one, so the index-10 ad counts the ad
			// already placed at 3.
			allItems.add(adj, adView);
			if (adj == 3) {
				adj = 10;
				continue;
			}
			break;
		}
	}

	private void setUpAndLoadNativeExpressAds() {
		try {
			// Posting defers the slot check and loading until after resultcode has finished and
			// attached the adapter on the UI thread.
			list.post(myRunnable);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadNativeExpressAd(final int index) {
		try {
			// An out-of-range index or a non-ad item ends in the empty catch below, so that slot
			// simply gets no ad.
			Object item = allItems.get(index);
			if (!(item instanceof UnifiedNativeAdView)) {
				throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
			}

			final UnifiedNativeAdView adView = (UnifiedNativeAdView) item;

			AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getActivity().getString(R.string.native_ad_unit_content));

			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
					// Show the ad.
					populateContentAdView(ad, adView);
					// Slot 3 starts a chain: whether its ad loads or fails, slot 10 is requested
					// next, and slot 10 requests nothing further.
					if (index != 10) {
						loadNativeExpressAd(10);
					}
				}
			});

			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {

					if (index != 10) {
						loadNativeExpressAd(10);
					}
				}
			}).build();

			// A stored value of 2 switches the request to non-personalized ads via the AdMob "npa"
			// extra; any other value, including the default 0, sends a plain request.
			Integer termsaccept = getActivity().getSharedPreferences("pref", 0).getInt("termsaccept", 0);
			if (termsaccept != 2) {
				adLoader.loadAd(new AdRequest.Builder().build());
			} else {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Registers the headline, image and call-to-action views on the ad view, fills them from the
	 * loaded ad, and shows only the first image when several are supplied.
	 */
	private void populateContentAdView(UnifiedNativeAd nativeContentAd, UnifiedNativeAdView adView) {
		adView.findViewById(R.id.contentad_call_to_action).setVisibility(View.VISIBLE);
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
		((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

		List<NativeAd.Image> images = nativeContentAd.getImages();
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}

		// Binding comes after the asset views are registered, so the ad view knows which child
		// views carry the ad's content.
		adView.setNativeAd(nativeContentAd);
	}

	private Runnable myRunnable = new Runnable() {
		public void run() {
			try {
				// Loading starts only when both slot 3 and slot 10 cast to ad views. A short list
				// with one ad at 3 therefore loads no ad at all, because the cast at 10 throws.
				while (adi == 3 || adi == 10) {
					// Fails if the ad slot holds no ad view, which skips loading
					UnifiedNativeAdView item = (UnifiedNativeAdView) allItems.get(adi);
					if (adi == 3) {
						adi = 10;
						continue;
					}
					break;
				}
				// Only slot 3 is requested here; slot 10 is reached through the load callbacks.
				loadNativeExpressAd(3);
			} catch (Exception e) {
			}
		}
	};

	//Native ad's code end

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int screensize;
		// A resource value of 2 gives a single column; any other value gives two columns.
		if (getResources().getInteger(R.integer.screen_size_finder) == 2) {
			screensize = 1;
		} else {
			screensize = 2;
		}
		final int i1 = screensize;
		lLayout = new GridLayoutManager(getActivity(), screensize);
		lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Position 0 is the header and spans the full width: one span in the single-column
				// grid and two in the two-column grid. Every other cell takes one span.
				return position == 0 ? i1 : 1;
			}
		});
		list = (RecyclerView) rootView.findViewById(R.id.list);
		list.setHasFixedSize(true);
		list.setLayoutManager(lLayout);
		itypeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("home", "home");
		mFirebaseAnalytics.logEvent("home_page", params);
		// This device identifier goes into the feed URL as userid, so it is also part of the cache
		// key.
		android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		db = new DatabaseHandler(getActivity());
		loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);

		((MainActivity) getActivity()).search.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).search.clearSearchable();
		// Past searches are offered as history suggestions before anything is typed.
		List<Contact> contacts = db.getallsearches();

		for (Contact cn : contacts) {
			SearchResult option = new SearchResult(cn.getSearches(), getResources().getDrawable(R.drawable.ic_history));
			((MainActivity) getActivity()).search.addSearchable(option);
		}
		((MainActivity) getActivity()).search.setLogoText(getActivity().getString(R.string.search_for_recipes));
		((MainActivity) getActivity()).search.setHint(getActivity().getString(R.string.search_for_recipes));
		((MainActivity) getActivity()).search.setMenuListener(new com.quinny898.library.persistentsearch.SearchBox.MenuListener() {

			@Override
			public void onMenuClick() {
				//Hamburger has been clicked
				((MainActivity) getActivity()).result.openDrawer();
			}

		});
		((MainActivity) getActivity()).result.setSelection(1, false);
		((MainActivity) getActivity()).search.setSearchListener(new com.quinny898.library.persistentsearch.SearchBox.SearchListener() {

			@Override
			public void onSearchOpened() {
				((MainActivity) getActivity()).search.clearSearchable();
				List<Contact> contacts = db.getallsearches();

				for (Contact cn : contacts) {
					SearchResult option = new SearchResult(cn.getSearches(), getResources().getDrawable(R.drawable.ic_history));
					((MainActivity) getActivity()).search.addSearchable(option);
				}
			}

			@Override
			public void onSearchClosed() {
				// Reads the name of the top back-stack entry. The search box is hidden when the
				// user closes it on any screen other than the one pushed as "home".
				String fname = getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
				if (!fname.equals("home")) {
					((MainActivity) getActivity()).search.hideCircularly(getActivity());
				}
			}

			@Override
			public void onSearchTermChanged(String term) {
				//React to the search term changing
				//Called after every keystroke
				if (term.length() == 3) {
					((MainActivity) getActivity()).search.clearSearchable();
					List<Contact> contacts = db.getallsearches();

					for (Contact cn : contacts) {
						SearchResult option = new SearchResult(cn.getSearches(), getResources().getDrawable(R.drawable.ic_history));
						((MainActivity) getActivity()).search.addSearchable(option);
					}
					// Predictions are requested only when the term is exactly three characters
					// long, whether typed forward or deleted back to three, so each keystroke does
					// not trigger a request.
					obj2 = new GetData2();
					// Old predictions are dropped before the task starts, because GetData2 appends
					// to this shared list from its background thread.
					searches.clear();
					String urls = "http://203.0.113.10/~appuser/recipes2/searchprediction.php?query=" + Uri.encode(term);
					obj2.execute(urls);
				}
			}

			@Override
			public void onSearch(String searchTerm) {
				try {
					// A failure to store the term is ignored, so the search still opens.
					db.addsearches(searchTerm);
				} catch (Exception e) {
				}


				Fragment fragment = new GridDeeplinkFragment();
				Bundle bundle = new Bundle();
				bundle.putString("searchquery", searchTerm);
				fragment.setArguments(bundle);
				final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
				// State loss is allowed here and for voice results, while a picked suggestion is
				// committed with plain commit().
				ft.replace(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();

			}

			@Override
			public void onResultClick(SearchResult result) {
				try {
					db.addsearches(result.toString());
					((MainActivity) getActivity()).toolbar.setTitle(result.toString());
				} catch (Exception e) {
				}

				Fragment fragment = new GridDeeplinkFragment();
				Bundle bundle = new Bundle();
				bundle.putString("searchquery", result.toString());
				fragment.setArguments(bundle);
				final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
				ft.replace(R.id.frame_container, fragment, "search").addToBackStack("search").commit();
			}

			@Override
			public void onSearchCleared() {
			}

		});
		// A fresh instance, or one whose last load produced nothing, fetches the feed. Otherwise
		// the retained list is shown again, with no request and no new ad insertion.
		if (adapter == null || allItems.size() == 0) {
			loadingPopup();
		} else {
			loadprogress.setVisibility(View.GONE);
			adapter = new RecyclerViewAdapterHome(getActivity(), allItems);
			list.setAdapter(adapter);
		}
	}

	private void loadingPopup() {
		obj = new GetData();
		final SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
		String lang = prefs.getString("lang", "");
		String region = prefs.getString("region", "");
		String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region;
		// The cache is keyed by the full request URL, so a change of language or region finds no
		// cached response.
		int count = db.getResponseCount(urls);
		if (count > 0) {
			String data = db.getResponse(urls);
			asyncprocess(data);
			resultcode();
		}
		// The network request runs even when a cached response was just drawn; onPostExecute then
		// decides whether the screen or only the cache changes.
		obj.execute(urls);
	}

	public class GetData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			URL url1;
			InputStream is = null;
			BufferedReader reader = null;
			try {
				url1 = new URL(params[0]);
				HttpURLConnection Connection = (HttpURLConnection) url1.openConnection();
				is = new BufferedInputStream(Connection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				// Lines are appended without their line breaks, so the body reaches the JSON
				// parser as one joined string.
				StringBuffer sbuffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					sbuffer.append(line);
				}
				reader.close();
				result = sbuffer.toString();

			} catch (IOException e) {
				e.printStackTrace();
				// A null result is the failure signal that onPostExecute checks; no partial body
				// is returned.
				return null;
			} catch (Exception e) {
				return null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//Above string is the response
			try {
				// Request failed. When a cached response exists it is already on screen, so only
				// the spinner is hidden.
				if (result == null) {
					loadprogress.setVisibility(View.GONE);
					final SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
					String lang = prefs.getString("lang", "");
					String region = prefs.getString("region", "");
					int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
					// With nothing cached the screen is empty, so a dialog that cannot be
					// dismissed by tapping outside offers retry, exit, going back, or the locally
					// stored favorites and shopping list.
					if (count == 0) {
						mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
						Bundle params = new Bundle();
						params.putString("connection", "error");
						mFirebaseAnalytics.logEvent("connection_error_home", params);

						View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
						TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
						TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
						final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
								.setTitle(getActivity().getString(R.string.connection_error))
								.setCancelable(false)
								.setView(textEntryView)
								.setPositiveButton(getActivity().getString(R.string.retry),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface ddialog, int arg1) {
												// A new task is built for each retry, since an
												// AsyncTask instance can be executed only once.
												obj = new GetData();
												final SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
												String lang = prefs.getString("lang", "");
												String region = prefs.getString("region", "");
												String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region;
												loadprogress.setVisibility(View.VISIBLE);
												obj.execute(urls);
											}
										})
								.setNegativeButton(getActivity().getString(R.string.exit),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int arg1) {
												getActivity().finish();
											}
										})
								.setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int arg1) {
										getActivity().onBackPressed();
									}
								})
								.create();
						conDialog.show();

						tfavorites.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Fragment fragment = new FindPeopleFragment();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								// popBackStack only queues a pop and does not change the count
								// during the loop, so one pop is queued for each entry present
								// when the loop starts.
								for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
									fragmentManager.popBackStack();
								}
								final FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.setCustomAnimations(R.anim.enter_from_right, R.anim.enter_from_right, R.anim.exit_to_right, R.anim.exit_to_right);
								ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
								try {
									conDialog.dismiss();
								} catch (Exception e) {
									Log.e(e.getClass().getName(), e.getMessage(), e);
								}
							}
						});

						tshoppinglist.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Fragment fragment = new ShoppinglistFragment();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
									fragmentManager.popBackStack();
								}
								final FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.setCustomAnimations(R.anim.enter_from_right, R.anim.enter_from_right, R.anim.exit_to_right, R.anim.exit_to_right);
								ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
								try {
									conDialog.dismiss();
								} catch (Exception e) {
									Log.e(e.getClass().getName(), e.getMessage(), e);
								}
							}
						});
					}
				} else {
					final SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
					String lang = prefs.getString("lang", "");
					String region = prefs.getString("region", "");
					int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
					// A cached copy is already on screen, so the new response is not drawn here.
					if (count > 0) {
						String data = db.getResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
						// When the server content has changed, an indefinite snackbar offers a
						// reload; identical content shows nothing.
						if (!data.equals(result)) {
							refreshsnackbar = Snackbar.make(rootView, getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
									.setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Replaces this fragment with a new HomeFragment,
											// which finds the response stored just below in the
											// cache and draws it.
											getActivity().getSupportFragmentManager().popBackStack();
											Fragment fragment2 = new HomeFragment();
											final FragmentTransaction ft2 = getActivity().getSupportFragmentManager().beginTransaction();
											ft2.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
											ft2.replace(R.id.frame_container, fragment2, "home").addToBackStack("home").commit();
										}
									});
							refreshsnackbar.show();
						}
						// The old entry is removed and the new response is added below, so the
						// cache always ends with the latest reply.
						db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
					} else if (count == 0) {
						// Nothing was cached, so nothing was drawn yet; the live response is drawn
						// now.
						asyncprocess(result);
						resultcode();
					}
					db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region, result));
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
				Bundle params = new Bundle();
				params.putString("exception", "exception");
				mFirebaseAnalytics.logEvent("exception_page", params);
				final SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
				String lang = prefs.getString("lang", "");
				String region = prefs.getString("region", "");
				int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
				if (count > 0) {
					// After any failure while handling the response, the cached copy is dropped so
					// the next load starts from the network.
					db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
				}
			}
		}
	}

	/**
	 * Prediction strings filled by GetData2 in the background and read in its onPostExecute;
	 * onSearchTermChanged clears it before each request.
	 */
	List<String> searches = new ArrayList<String>();

	public class GetData2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			URL url1;
			InputStream is = null;
			BufferedReader reader = null;
			try {
				url1 = new URL(params[0]);
				HttpURLConnection Connection = (HttpURLConnection) url1.openConnection();
				is = new BufferedInputStream(Connection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuffer sbuffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					sbuffer.append(line);
				}
				reader.close();
				result = sbuffer.toString();
				JSONObject fulldata = new JSONObject(result);
				JSONArray albumdata = (JSONArray) fulldata.get("data");
				JSONObject sobj;
				// The loop stops one short of the array length, so the last element is never read:
				// 5 entries add 4 predictions.
				for (int j = 0; j < albumdata.length() - 1; j++) {
					sobj = (JSONObject) albumdata.get(j);
					String albumArtistName = (String) sobj.get("qsource");
					searches.add(albumArtistName);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				return null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {

					}
				}
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//Above string is the response
			if (result != null) {
				try {
					// Predictions are added after the history entries placed in
					// onSearchTermChanged and use the search icon instead of the history icon.
					for (int x = 0; x < searches.size(); x++) {
						SearchResult option = new SearchResult(searches.get(x), getResources().getDrawable(R.drawable.ic_search));
						((MainActivity) getActivity()).search.addSearchable(option);
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
					mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
					Bundle params = new Bundle();
					params.putString("exception", "exception");
					mFirebaseAnalytics.logEvent("exception_page", params);
					// On a failure the user is offered an email draft holding the exception, the
					// line number of its top stack frame, the class name and the raw response. The
					// mailto: data limits the chooser to email apps.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

					// EXTRA_EMAIL takes an array of addresses, which is why the helper returns
					// String[].
					emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
					emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" +
							"Exception : " + e.toString() +
							"\nLine no : " + e.getStackTrace()[0].getLineNumber() +
							"\nClassname : " + getClass().getName().toString() +
							"\n\nResponse Data : " + result +
							"\n\nPlease leave this data in the email to help us improve the app issues and write below here. " +
							"\n_________________" +
							"\n\n");
					getActivity().startActivity(Intent.createChooser(emailIntent,
							"Drop us a mail to resolve this issue and improve the app!"));
				}
			}
		}
	}

	public void asyncprocess(String result) { //set banners
		try {
			JSONObject fulldata = new JSONObject(result);
			JSONArray albumdata = (JSONArray) fulldata.get("data");
			JSONArray albumtopdata = (JSONArray) fulldata.get("topdata");
			JSONArray albumpersonaldata = (JSONArray) fulldata.get("personaldata");
			JSONObject sobj;


			photos = "";
			qphotos = "";
			headings = "";

			// As with predictions, the last "data" entry is skipped. Each other entry becomes an
			// ItemObjectFav appended after anything already in allItems.
			for (int j = 0; j < albumdata.length() - 1; j++) {
				sobj = (JSONObject) albumdata.get(j);
				photos = (String) sobj.get("source");
				qphotos = (String) sobj.get("qsource");
				headings = (String) sobj.get("lang");
				allItems.add(new ItemObjectFav(headings, qphotos, photos));
			}

			tphotos = "";
			tqphotos = "";
			theadings = "";

			for (int j = 0; j < albumtopdata.length(); j++) {
				sobj = (JSONObject) albumtopdata.get(j);

				String albumArtistName = (String) sobj.get("source");
				// Every value is followed by "xstream", so three entries give
				// "axstreambxstreamcxstream", which splits back into three values.
				tphotos += albumArtistName + "xstream";

				String albumArtistBio = (String) sobj.get("qsource");
				tqphotos += albumArtistBio + "xstream";

				String albumArtistHeading = (String) sobj.get("lang");
				theadings += albumArtistHeading + "xstream";
				// Right after the first server slide, a fixed video slide is added, so it always
				// appears second when topdata is not empty.
				if (j == 0) {
					tphotos += "http://203.0.113.10/~appuser/images/sitemap/slider/v1.jpg" + "xstream";
					tqphotos += "videos" + "xstream";
					theadings += getString(R.string.kitchen_stories) + "xstream";
				}
			}

			pphotos = "";
			pqphotos = "";
			pheadings = "";
			pduration = "";

			for (int j = 0; j < albumpersonaldata.length(); j++) {
				sobj = (JSONObject) albumpersonaldata.get(j);

				String albumArtistName = (String) sobj.get("source");
				pphotos += albumArtistName + "xstream";

				String albumArtistBio = (String) sobj.get("qsource");
				pqphotos += albumArtistBio + "xstream";

				String albumArtistHeading = (String) sobj.get("lang");
				pheadings += albumArtistHeading + "xstream";

				String albumArtistDuration = (String) sobj.get("duration");
				// An empty duration becomes a single space because split drops trailing empty
				// strings. Two empty durations stored as "xstreamxstream" would split to no
				// elements, while " xstream xstream" splits to two, matching the other personal
				// arrays.
				if (!albumArtistDuration.equals("")) {
					pduration += albumArtistDuration + "xstream";
				} else {
					pduration += " " + "xstream";
				}
			}
		} catch (Exception ignored) {
		}

	}

	public void resultcode() {
		try {
			loadprogress.setVisibility(View.GONE);
			// Splitting an empty string yields one empty element. If parsing stopped before these
			// fields were first set, they are still null, split throws, and the catch drops the
			// cached response.
			tmStrings = tphotos.split("xstream");
			tmqphotos = tqphotos.split("xstream");
			tmheadings = theadings.split("xstream");

			pmStrings = pphotos.split("xstream");
			pmqphotos = pqphotos.split("xstream");
			pmheadings = pheadings.split("xstream");

			pmduration = pduration.split("xstream");
			// The header goes in at index 0 before the ads, so ad slots 3 and 10 count it: slot 3
			// follows two category items.
			allItems.add(0, new ItemObjectHome(tmStrings, tmqphotos, tmheadings, pmStrings, pmqphotos, pmheadings, pmduration));
			//Native ad's code start
			Integer premiumuser = getActivity().getSharedPreferences("pref", 0).getInt("premiumuser", 0);
			// Ads are inserted and loaded only when the stored flag is 0, its default.
			if (premiumuser == 0) {
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
			}
			//Native ad's code end
			adapter = new RecyclerViewAdapterHome(getActivity(), allItems);
			list.setAdapter(adapter);

		} catch (Exception ee) {
			ee.printStackTrace();
			final SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
			String lang = prefs.getString("lang", "");
			String region = prefs.getString("region", "");
			int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
			if (count > 0) {
				db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories3.php?userid=" + android_id + "&appname=" + getActivity().getString(R.string.appname) + "&lang=" + lang + "&region=" + region);
			}
		}
	}

	@Override
	public void onStop() {
		// The refresh snackbar has no timeout, so it is dismissed here rather than left on screen
		// after the fragment stops.
		if (refreshsnackbar != null) {
			refreshsnackbar.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancelling the tasks means their onPostExecute is not called after the fragment is gone.
		if (obj != null) {
			obj.cancel(true);
		}
		if (obj2 != null) {
			obj2.cancel(true);
		}
		loadprogress.setVisibility(View.GONE);
		if (adapter != null) {
			list.setAdapter(null);
		}
		super.onDestroy();
	}

	//For voice search
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 100: {
				// Request code 100 carries speech recognition results; anything else, or a
				// cancelled or empty result, is ignored.
				if (resultCode == getActivity().RESULT_OK && null != data) {
					ArrayList<String> result = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					final Fragment fragment = new GridDeeplinkFragment();
					Bundle bundle = new Bundle();
					// Only the first, top-ranked recognition match is used as the query.
					bundle.putString("searchquery", result.get(0));
					fragment.setArguments(bundle);
					final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
					ft.replace(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();
				}
				break;
			}

		}
	}

	//Feedback email
	private static String[] getFeedbackEmailAddress() {
		// Single recipient used for the crash report email in GetData2.
		return new String[]{"feedback@mail.example"};
	}
}
