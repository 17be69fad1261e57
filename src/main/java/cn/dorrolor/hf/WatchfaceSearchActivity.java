/*
 * Runs the watch-face search screen. A SearchView sends typed text to a server suggestion request,
 * sends submitted queries to FragmentWatchfaceSearchList, and shows past searches stored through
 * FoxDB when the field is empty. One LinearLayout, llSearchSupport, holds both suggestions and
 * history and is expanded and collapsed with animations; several guards treat a null
 * getAnimation() as a sign that it is idle. The isSubmit and currentSearchType fields carry state
 * from a tapped suggestion or history row into the next search. While resumed, it also listens for
 * wearable messages about watch-face changes: success is reported to the server, and failure
 * clears local files.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.entity.SearchHistory;
import cn.dorrolor.hf.fragment.FragmentWatchfaceSearchList;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchfaceSuggestionResult;
import cn.dorrolor.hf.utils.AppShareUtils;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.utils.WatchfaceSendManager;

import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class WatchfaceSearchActivity extends BaseActionBarActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		MessageApi.MessageListener {

	private static final String TAG = "FoxClock-WatchfaceSearchActivity";

	/**
	 * Convenience launcher; the screen reads no intent extras, so the Intent needs nothing besides
	 * the target class.
	 */
	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, WatchfaceSearchActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * Built in onCreate, connected in onResume and disconnected in onDestroy; it is also handed to
	 * WearableUtils and through that to watchfaceSendManager.
	 */
	private GoogleApiClient mGoogleApiClient;

	@InjectView(R.id.search_view)
	private SearchView searchView;
	@InjectView(R.id.search_header)
	private View vSearchHeader;
	@InjectView(R.id.search_history_hr)
	private View vSearchHistoryHr;
	@InjectView(R.id.search_result)
	private FrameLayout flSearchResult;
	@InjectView(R.id.search_support)
	private LinearLayout llSearchSupport;

	@InjectView(R.id.empty_tip)
	private View vEmptyTip;
	@InjectView(R.id.join_dida_qq_group)
	private Button btnJoinQQ;

	@Inject
	private Request request;
	@Inject
	private WatchfaceSendManager watchfaceSendManager;
	@Inject
	private AppShareUtils appShareUtils;

	private Picasso picasso;

	private FoxDB dbWatchface;

	private FragmentWatchfaceSearchList fragment;

	private WatchfaceManager watchfaceManager;
	private WearableUtils wearableUtils;

	/**
	 * Duration arguments passed to UIUtils for the shared suggestion/history panel: expanding uses
	 * 300 and collapsing uses 200.
	 */
	private final int SEARCH_SUPPORT_EXPAND_DURATION = 300;
	private final int SEARCH_SUPPORT_COLLPASE_DURATION = 200;

	/**
	 * Set to true by a tapped suggestion or history row just before setQuery(..., true), so the
	 * text change that call fires starts no suggestion request; startSearch resets it to false.
	 */
	private boolean isSubmit = false;
	/**
	 * Search mode passed to fragment.search: 0, or the type of a tapped suggestion; every fragment
	 * callback puts it back to 0, so a chosen type applies to one search only.
	 */
	private int currentSearchType = 0;

	/**
	 * Used only for post and postDelayed; its handleMessage adds nothing to the base class.
	 */
	private BaseActionBarActivity.MyHandler<WatchfaceSearchActivity> mHandler = new BaseActionBarActivity.MyHandler<WatchfaceSearchActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_watchface_search);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		// The send manager is injected, so it gets these wearable helpers here before anything
		// sends through it.
		watchfaceManager = WatchfaceManager.getInstanse(this);
		wearableUtils = new WearableUtils(this, mGoogleApiClient);
		watchfaceSendManager.setWearableUtils(wearableUtils);
		watchfaceSendManager.setWatchfaceManager(watchfaceManager);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		// Starts expanded so the query field can be edited at once.
		searchView.setIconified(false);

        searchView.setQueryHint(getString(R.string.search_watch_keyword_hint));
        // Returning true consumes the close event, so the SearchView keeps its text and stays
        // expanded.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return true;
            }
        });
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries shorter than two characters after trimming are rejected with a toast,
                // the same two-character minimum used for suggestions; for example " a " trims to
                // "a" and only shows the toast.
                if (!StringUtils.isEmpty(query)) {
                    String s = query.trim();
                    if (s.length() < 2) {
                    	toast(R.string.watchface_search_err_keywords_too_short);
                    } else {
                        startSearch(s);
						hideKeyboard();
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // An empty query switches the panel back to history. If the panel is showing, it
                // collapses first and history appears when the collapse ends. History is shown
                // only when at least one stored entry exists.
                final String query = newText.trim();
                if (StringUtils.isEmpty(query)) {
					if (llSearchSupport.getVisibility() == View.VISIBLE) {
						hideSuggestionsView(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								List<SearchHistory> searchHistories = loadSearchHistories();
								if (!CollectionUtils.isEmpty(searchHistories)) {
									flSearchResult.setVisibility(View.GONE);
									hideSearchNoResultView();
									showSearchHistoryView(searchHistories);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					} else {
						List<SearchHistory> searchHistories = loadSearchHistories();
						if (!CollectionUtils.isEmpty(searchHistories)) {
							flSearchResult.setVisibility(View.GONE);
							hideSearchNoResultView();
							showSearchHistoryView(searchHistories);
						}
					}

                } else {
                    if (!isSubmit) { // 确保是更改Query，而非onQueryTextSubmit造成的
                        // Suggestions are fetched only for two or more characters, so typing "ab"
                        // sends a request and "a" does not.
                        if (query.length() >= 2) {

                            // If the panel is open and idle, it collapses before the request goes
                            // out; while it is hidden or still animating, the request goes out
                            // directly.
                            if (llSearchSupport.getVisibility() == View.VISIBLE && llSearchSupport.getAnimation() == null) {
                                hideSearchHistoryView(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        searchSuggestionsFromServer(query);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            } else {
								searchSuggestionsFromServer(query);
							}
                        }
                    }
                }

                return true;
            }
        });
		// Focusing the box hides the results and the no-result tip. Suggestion replies are drawn
		// only while flSearchResult is hidden, so this lets suggestions appear again.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					flSearchResult.setVisibility(View.GONE);
					hideSearchNoResultView();
				}
			}
		});

		picasso = Picasso.with(this);

		// Opens db_watch_face.db at version 3; every history read and write below goes through its
		// current session.
		dbWatchface = FoxDB.create(this, "db_watch_face.db", 3);

		fragment = new FragmentWatchfaceSearchList();
		// A failed or empty search replaces the result frame with the no-result tip.
		fragment.setOnSearchListener(new FragmentWatchfaceSearchList.OnSearchListener() {

			@Override
			public void onError() {
				flSearchResult.setVisibility(View.GONE);
				showSearchNoResultView();
				currentSearchType = 0; // 还原为搜索名称
			}

			@Override
			public void onNoResults() {
				flSearchResult.setVisibility(View.GONE);
				showSearchNoResultView();
				currentSearchType = 0; // 还原为搜索名称
			}

			@Override
			public void onSuccess() {
				currentSearchType = 0; // 还原为搜索名称
			}

		});
		// Committed while allowing state loss, so the transaction is not refused if state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.search_result, fragment).commitAllowingStateLoss();

		// The result frame starts hidden. Stored history is loaded now, captured by the Runnable
		// and shown after a 500 ms delay, only if any exists.
		flSearchResult.setVisibility(View.GONE);
		final List<SearchHistory> searchHistories = loadSearchHistories();
		if (!CollectionUtils.isEmpty(searchHistories)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showSearchHistoryView(searchHistories);
				}
			}, 500);
		}

		btnJoinQQ.setOnClickListener(new FOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				appShareUtils.joinQQGroup(2);
			}
		});

		// Elevation is applied only on Lollipop and later, where View.setElevation exists.
		if (isSupportLollipop()) {
			vSearchHeader.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
		}
	}

	/**
	 * Reads SearchHistory rows sorted by lastDate descending, passing 0 and 3 as the session's
	 * range arguments; callers treat a null or empty result as no history.
	 */
	private List<SearchHistory> loadSearchHistories() {
		LinkedHashMap<String, String> orderBy = new LinkedHashMap<>();
		orderBy.put("lastDate", "desc");
		return dbWatchface.getCurrentSession().list(0, 3, null, null, orderBy, SearchHistory.class);
	}

	/**
	 * Order matters: the query is recorded first, then stale results are cleared and the frame is
	 * shown. The search itself waits for the history panel to collapse if that panel is open and
	 * idle.
	 */
	private void startSearch(final String query) {

		addSearchHistory(query);
		hideSearchNoResultView();
		fragment.clear(); // 先清空
		flSearchResult.setVisibility(View.VISIBLE);
		searchView.clearFocus(); // 确保隐藏键盘

		if (llSearchSupport.getVisibility() == View.VISIBLE && llSearchSupport.getAnimation() == null) {
			hideSearchHistoryView(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Repeats hideSearchHistoryView's default cleanup, because a caller's listener
					// replaces it; clearing the animation marks the panel idle for the
					// getAnimation() checks.
					vSearchHistoryHr.setVisibility(View.GONE);
					llSearchSupport.clearAnimation();
					llSearchSupport.setAnimation(null);
					fragment.search(query, currentSearchType);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			fragment.search(query, currentSearchType);
		}
		// Reset right away, not when the animation ends, so the next typed change fetches
		// suggestions again.
		isSubmit = false;
	}

	/**
	 * Rebuilds the panel with one row for each suggestion that has content; a null or empty list
	 * leaves the panel untouched. The panel is expanded only when it is hidden and idle; otherwise
	 * only its rows are replaced.
	 */
	private void showSuggestionsView(List<WatchfaceSuggestionResult.WatchfaceSuggestionData> suggestions) {
		if (!CollectionUtils.isEmpty(suggestions)) {
			vSearchHistoryHr.setVisibility(View.VISIBLE);
			llSearchSupport.removeAllViews();
			for (final WatchfaceSuggestionResult.WatchfaceSuggestionData suggestion : suggestions) {
				if (!StringUtils.isEmpty(suggestion.content)) {
					View item = getLayoutInflater().inflate(R.layout.item_search_suggestion, null);
					ImageView iv = (ImageView)item.findViewById(R.id.search_suggestion_icon);
					TextView tv = (TextView)item.findViewById(R.id.search_suggestion_content);
					if (suggestion.type == 1) { // 名称
						picasso.load(R.drawable.ic_search_watch).into(iv);
					} else if (suggestion.type == 2) { // 作者
						picasso.load(R.drawable.ic_search_perm_identity).into(iv);
					}
					// The display text is rendered as HTML, while content is the text that gets
					// searched.
					tv.setText(Html.fromHtml(suggestion.display));
					// Tapping a row searches with the row's own type: isSubmit stops the resulting
					// text change from fetching suggestions, and setQuery with true submits
					// through onQueryTextSubmit.
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentSearchType = suggestion.type;
							isSubmit = true;
							searchView.setQuery(suggestion.content, true);
							hideKeyboard();
						}
					});
					llSearchSupport.addView(item);
				}
			}
			if (llSearchSupport.getVisibility() != View.VISIBLE && llSearchSupport.getAnimation() == null) {
				// Measures the filled panel to get the target height for the expand animation.
				llSearchSupport.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int currHeight = llSearchSupport.getMeasuredHeight();
				UIUtils.expandVertical(llSearchSupport, currHeight, SEARCH_SUPPORT_EXPAND_DURATION);
			}
		}
	}

	private void hideSuggestionsView() {
		hideSuggestionsView(null);
	}

	private void hideSuggestionsView(final Animation.AnimationListener listener) {
		UIUtils.collapseVertical(llSearchSupport, SEARCH_SUPPORT_COLLPASE_DURATION, listener);
	}

	/**
	 * Replaces the panel's rows with one per non-null history entry that has content; used for the
	 * first display and to redraw after a delete.
	 */
	private void updateSearchHistoryView(List<SearchHistory> searchHistories) {
		vSearchHistoryHr.setVisibility(View.VISIBLE);
		llSearchSupport.removeAllViews();
		for (int i = 0; i < searchHistories.size(); i++) {
			final SearchHistory history = searchHistories.get(i);
			if (history != null && !StringUtils.isEmpty(history.content)) {
				View item = getLayoutInflater().inflate(R.layout.item_search_history, null);
				TextView tv = (TextView)item.findViewById(R.id.search_history_content);
				ImageButton ib = (ImageButton)item.findViewById(R.id.search_history_clear);
				// The row's position in searchHistories is stored as the tag, and the delete
				// button passes it to removeViewAt.
				ib.setTag(i);
				tv.setText(history.content);
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting removes the stored row and its view, then reloads and redraws
						// the remaining history if any is left.
						if (v.getTag() != null) {
							dbWatchface.getCurrentSession().delete(history);
							int index = (int)v.getTag();
							llSearchSupport.removeViewAt(index);
							List<SearchHistory> histories = loadSearchHistories();
							if (!CollectionUtils.isEmpty(histories)) {
								updateSearchHistoryView(histories);
							}
						}
					}
				});
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentSearchType = 0; // 重置为名称类型
						// Same submit path as a suggestion tap, but always searching by name.
						isSubmit = true;
						searchView.setQuery(history.content, true);
						hideKeyboard();
					}
				});
				llSearchSupport.addView(item);
			}
		}
	}

	/**
	 * Fills the panel, then measures it so the panel animates open to its full wrap-content
	 * height.
	 */
	private void showSearchHistoryView(List<SearchHistory> searchHistories) {
		updateSearchHistoryView(searchHistories);
		llSearchSupport.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = llSearchSupport.getMeasuredHeight();
		UIUtils.expandVertical(llSearchSupport, height, SEARCH_SUPPORT_EXPAND_DURATION);
	}

	private void hideSearchHistoryView() {
		hideSearchHistoryView(null);
	}

	/**
	 * A null listener gets a default that hides the divider and clears the panel's animation at
	 * the end; a caller's listener replaces that cleanup entirely.
	 */
	private void hideSearchHistoryView(Animation.AnimationListener listener) {
		final Animation.AnimationListener finalListener = listener == null ?
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						vSearchHistoryHr.setVisibility(View.GONE);
						llSearchSupport.clearAnimation();
						llSearchSupport.setAnimation(null);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				} : listener;
		UIUtils.collapseVertical(llSearchSupport, SEARCH_SUPPORT_COLLPASE_DURATION, finalListener);
	}

	/**
	 * Updates or inserts by content. A known keyword gets lastDate set to now and hitCount raised
	 * by one; a new one is saved with hitCount 1 and equal first and last dates. Searching "moon"
	 * twice leaves one row with hitCount 2, and the new lastDate moves it to the front of
	 * loadSearchHistories.
	 */
	private void addSearchHistory(String keyWords) {
		int count = dbWatchface.getCurrentSession().findCount("content = ?", new Object[]{keyWords}, SearchHistory.class);
		FLog.d(TAG, "count = " + count);
		if (count > 0) {
			SearchHistory searchHistory = dbWatchface.getCurrentSession().findObject("content = ?", new Object[]{keyWords}, SearchHistory.class);
			if (searchHistory != null) {
				searchHistory.lastDate = new Date();
				searchHistory.hitCount += 1;
				dbWatchface.getCurrentSession().update(searchHistory);
			}
		} else {
			SearchHistory searchHistory = new SearchHistory();
			searchHistory.hitCount = 1;
			searchHistory.firstDate = new Date();
			searchHistory.lastDate = searchHistory.firstDate;
			searchHistory.content = keyWords;
			dbWatchface.getCurrentSession().save(searchHistory);
		}
	}

	private void searchSuggestionsFromServer(String query) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", query);
		// Errors are ignored. A reply is drawn only while the result frame is hidden, so a late
		// reply cannot cover the results of a search already started.
		request.get(ServiceMap.SEARCH_WATCHFACE_SUGGESTION, params, new Response.Listener<WatchfaceSuggestionResult>() {
			@Override
			public void onResponse(WatchfaceSuggestionResult response) {
				if (flSearchResult.getVisibility() != View.VISIBLE) {
					showSuggestionsView(response.suggestions);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(BaseResult error) {

			}
		});
	}

	/**
	 * Shows the empty tip and btnJoinQQ; hideSearchNoResultView makes the tip INVISIBLE, so it
	 * keeps its space, but sets the button to GONE.
	 */
	private void showSearchNoResultView() {
		vEmptyTip.setVisibility(View.VISIBLE);
		btnJoinQQ.setVisibility(View.VISIBLE);
	}

	private void hideSearchNoResultView() {
		vEmptyTip.setVisibility(View.INVISIBLE);
		btnJoinQQ.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the client is already connected, onConnected will not fire again, so the message
		// listener is added here; otherwise onConnected adds it once connect succeeds.
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		} else {
			Wearable.MessageApi.addListener(mGoogleApiClient, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removed on every pause, so wearable messages are handled only while the screen is
		// resumed.
		Wearable.MessageApi.removeListener(mGoogleApiClient, this);
	}

	@Override
	protected void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Wearable.MessageApi.addListener(mGoogleApiClient, this);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Sorts replies from the watch by path. Three success paths report a use of the watch face to
	 * the server; two failure paths clear local state and toast the watch's error text.
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS") ||
				messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS") ||
				messageEvent.getPath().equals("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH")) {
			String watchFaceId = "";
			try {
				// The payload is the watch-face id in UTF-8; an empty id skips the report.
				watchFaceId = new String(messageEvent.getData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (!StringUtils.isEmpty(watchFaceId)) {
				// The counter request is fire-and-forget: both listeners ignore the outcome.
				String url = request.buildFullUrl("/watch_face/" + watchFaceId + "/use_count/increase.koala");
				request.get(url, BaseResult.class, new Response.Listener<Object>() {
					@Override
					public void onResponse(Object response) {

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(BaseResult error) {

					}
				});
			}
		} else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL") ||
				messageEvent.getPath().equals("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM")) {
			final byte[] datas = messageEvent.getData();
			if (!CollectionUtils.isEmpty(datas)) {
				try {
					String msg = new String(datas, "UTF-8");
					if (!StringUtils.isEmpty(msg)) {
						// The failure payload is read as "id:message". A payload with no colon gives
						// an empty message.
						String[] msgs = msg.split(":");
						String watchFaceId = msgs[0];
						// Example: "42:disk full" deletes the local file for "42" and toasts "disk
						// full"; with "42:a:b" only "a" is shown, because only the second part of
						// the split is kept.
						watchfaceManager.deleteWatchfaceFile(watchFaceId);
						final String errorMsg = msgs.length > 1 ? msgs[1] : "";
						if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
							// Only the unzip failure also removes the id from the downloaded set;
							// the out-of-space failure keeps it.
							watchfaceManager.removeDownloadedWatchFaceId(watchFaceId);
						}
						// Clears the in-progress send id for both failures.
						watchfaceManager.setSendingWatchFaceId(null);
						// The toast is posted through mHandler rather than shown directly from the
						// listener.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								toast(errorMsg);
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getPageName() {
		return "表盘搜索界面";
	}
}
