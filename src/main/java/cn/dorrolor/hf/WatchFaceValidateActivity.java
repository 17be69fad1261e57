/*
 * Shows a watch-face list fragment filtered by the category, status and design result passed in
 * the launch intent. When dev tools are enabled, a slide-in search panel adds id, name and
 * category filters, with categories taken from a cached list. A Wearable GoogleApiClient is
 * connected on each resume and disconnected on pause, and its listeners are added only after it
 * connects. Messages from the watch about a changed or failed watch face update the
 * WatchfaceManager and stored id, and show a toast through mHandler.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.fragment.FragmentWatchFaceValidateList;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.response.CategoryResult;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.WatchfaceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import roboguice.inject.InjectView;

/**
 * 表盘筛选设置界面
 * 
 */
public class WatchFaceValidateActivity extends BaseActionBarActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, NodeApi.NodeListener, MessageApi.MessageListener {

	@Inject
	private InputMethodManager imm;
	@Inject
	private Request request;
	@InjectView(R.id.watch_face_search_panel)
	private View vSearchPannel;
	@InjectView(R.id.search_watch_id)
	private MaterialEditText metSearchWatchId;
	@InjectView(R.id.search_watch_name)
	private MaterialEditText metSearchWatchName;
	@InjectView(R.id.search_watch_category)
	private Spinner spinnerSearchWatchCategory;
	@InjectView(R.id.search_button)
	private ImageButton ibSearch;
	@InjectView(R.id.search_button_box)
	private View vSearchBtnBox;

	@Inject
	private CacheUtils cacheUtils;
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	private ArrayAdapter<String> categoryAdapter;
	private CategoryResult categoryResult;
	private CategoryResult.CategoryData currCategory;

	private FragmentWatchFaceValidateList fragmentWatchFaceList;
	private String title;

	private String categoryId;
	private WatchFaceStatus status;
	private WatchFaceStatus visualDesignResult;
	private String watchFaceId;

	private GoogleApiClient mGoogleApiClient;
	private WatchfaceManager watchfaceManager;
	private WearableUtils wearableUtils;

	/**
	 * Only non-empty values are put as extras, and the enums are passed as strings that onCreate
	 * parses back with Enum.valueOf. A missing extra falls back to a default there, for example
	 * status becomes VALIDATED.
	 */
	public static void start(Context context, String title, String categoryId, WatchFaceStatus status, WatchFaceStatus visualDesignResult) {
		Intent intent = new Intent(context, WatchFaceValidateActivity.class);
		if (!StringUtils.isEmpty(title))
			intent.putExtra("title", title);
		if (!StringUtils.isEmpty(categoryId))
			intent.putExtra("categoryId", categoryId);
		if (status != null)
			intent.putExtra("status", status.toString());
		if (visualDesignResult != null)
			intent.putExtra("visualDesignResult", visualDesignResult.toString());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_watch_face_filter);
		// A missing title falls back to the watch_face_list string, and a missing categoryId
		// leaves it null, meaning no category filter.
		title = bundle.getString("title", getString(R.string.watch_face_list));
		categoryId = bundle.getString("categoryId", null);
		String statusStr = bundle.getString("status", null);
		if (!StringUtils.isEmpty(statusStr)) {
			// Enum.valueOf needs an exact constant name and throws IllegalArgumentException for
			// any other string.
			status = Enum.valueOf(WatchFaceStatus.class, statusStr);
		} else {
			status = WatchFaceStatus.VALIDATED;
		}
		String visualDesignResultStr = bundle.getString("visualDesignResult");
		if (!StringUtils.isEmpty(visualDesignResultStr)) {
			visualDesignResult = Enum.valueOf(WatchFaceStatus.class, visualDesignResultStr);
		} else {
			visualDesignResult = null;
		}

		// The spinner is filled only when a cached category list exists and is non-empty.
		// Otherwise it has no adapter and currCategory stays null.
		categoryResult = (CategoryResult) cacheUtils.readObject("watch_face_category_list.cache");
		if (categoryResult != null) {
			if (!CollectionUtils.isEmpty(categoryResult.datas)) {
				categoryAdapter = new ArrayAdapter<String>(this, R.layout.view_spinner_item);
				categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Position 0 holds the "unlimited" entry, so category i of datas sits at spinner
				// position i + 1.
				categoryAdapter.add(getString(R.string.unlimited));
				for (CategoryResult.CategoryData c : categoryResult.datas) {
					categoryAdapter.add(c.name);
				}
				spinnerSearchWatchCategory.setAdapter(categoryAdapter);
				spinnerSearchWatchCategory.setSelection(0);
				spinnerSearchWatchCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Example: with 3 categories, positions 1 to 3 map to datas[0] to
						// datas[2]. Position 0 sets currCategory to null, which later clears the
						// category filter.
						if (pos >= 1 && pos < categoryResult.datas.size() + 1) {
							currCategory = categoryResult.datas.get(pos - 1);
						} else {
							currCategory = null;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

			}
		}
		foxApplication.alertNotSupportDialog(this);

		// The client is only built here. It is connected in onResume and disconnected in onPause.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		watchfaceManager = WatchfaceManager.getInstanse(this);
		// wearableUtils wraps the same client that initFragment hands to the fragment, so both
		// must exist before initFragment runs below.
		wearableUtils = new WearableUtils(this, mGoogleApiClient);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
		// The fragment is created and added only on a first launch. After recreation, the
		// restored instance is looked up and configured again through initFragment.
		if (savedInstanceState == null) {
			fragmentWatchFaceList = new FragmentWatchFaceValidateList();
			// The fragment is configured before the add transaction is committed.
			initFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main_area, fragmentWatchFaceList).commit();
		} else {
			fragmentWatchFaceList = (FragmentWatchFaceValidateList) getSupportFragmentManager().findFragmentById(R.id.main_area);
			initFragment();
		}

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				boolean handled = false;
				switch (menuItem.getItemId()) {
				// This item exists only when dev tools are enabled, since onCreateOptionsMenu
				// inflates the menu only then.
				case R.id.action_watch_face_filter:
					if (vSearchPannel.getVisibility() != View.VISIBLE) {
						showSearchPanel();
					}
					handled = true;
					break;
				// The click counts as handled only when an open panel was actually closed.
				case android.R.id.closeButton:
					if (vSearchPannel.getVisibility() == View.VISIBLE) {
						hideSearchPanel();
						handled = true;
					}
					break;
				}
				return handled;
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ibSearch.setOnClickListener(new FOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// 搜索
				hideSearchPanel();
				// The decor view's token is used, since no view may hold focus.
				imm.hideSoftInputFromWindow(WatchFaceValidateActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				// Field texts are passed as they are, so an empty field gives an empty string.
				// flushData then reloads the list with the new filters.
				fragmentWatchFaceList.setSearchWatchFaceId(metSearchWatchId.getText().toString());
				fragmentWatchFaceList.setSearchWatchFaceName(metSearchWatchName.getText().toString());
				// When no category is picked, the fragment's category filter is cleared.
				if (currCategory != null) {
					fragmentWatchFaceList.setSearchWatchFaceCategoryId(currCategory.id);
				} else {
					fragmentWatchFaceList.setSearchWatchFaceCategoryId(null);
				}
				fragmentWatchFaceList.flushData();
			}
		});
	}

	/**
	 * Does nothing when there is no fragment, for example when findFragmentById finds none after
	 * recreation. Caching is turned off, and the check option follows the dev-tools flag.
	 */
	private void initFragment() {
		if (fragmentWatchFaceList != null) {
			fragmentWatchFaceList.init(mGoogleApiClient, wearableUtils);// 初始化数据

			// 对接参数
			fragmentWatchFaceList.setCategoryId(categoryId);
			fragmentWatchFaceList.setStatus(status);
			fragmentWatchFaceList.setVisualDesignResult(visualDesignResult);
			fragmentWatchFaceList.setUseCache(false);
			fragmentWatchFaceList.setShowWatchFaceCheck(foxApplication.IS_ENABLE_DEV_TOOLS);
			// LinkedHashMap keeps insertion order, so sorting by status ascending comes before
			// updateDate descending.
			LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
			orderBy.put("status", "asc");
			orderBy.put("updateDate", "desc");
			fragmentWatchFaceList.setOrderBy(orderBy);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (foxApplication.IS_ENABLE_DEV_TOOLS) {
			getMenuInflater().inflate(R.menu.watch_face_filter, menu);
		}
		// Returning true even without dev tools still lets the options menu be shown, though it is
		// empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search panel first and leaves the activity only when the panel is
		// not visible.
		if (vSearchPannel.getVisibility() == View.VISIBLE) {
			hideSearchPanel();
		} else {
			super.onBackPressed();
		}
	}

	private void showSearchPanel() {
		// Without a cached category list the panel is not opened, and a toast is shown instead.
		if (categoryResult == null) {
			toast(R.string.fail_to_find_categories);
			return;
		}
		// Slides the panel in from one of its own widths to the right over 450 ms, decelerating
		// strongly toward the end.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(450L);
		anim.setInterpolator(new DecelerateInterpolator(4.0f));
		// The search button box starts the window height plus 320 pixels below its place and rises
		// with a slight overshoot in 300 ms. The listener starts it only after the panel's
		// animation ends.
		final Animation animBtn = new TranslateAnimation(0.0f, 0.0f, PhoneUtils.getWindowHeight(this) + 320, 0.0f);
		animBtn.setDuration(300L);
		animBtn.setInterpolator(new OvershootInterpolator(1.0f));
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vSearchBtnBox.setVisibility(View.VISIBLE);
				vSearchBtnBox.startAnimation(animBtn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		vSearchPannel.setVisibility(View.VISIBLE);
		vSearchPannel.startAnimation(anim);
	}

	private void hideSearchPanel() {
		// The reverse slide moves the panel one width to the right, pulling back slightly before
		// it leaves. The views are hidden only when the animation ends, so the panel stays visible
		// while it moves.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(450L);
		anim.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vSearchBtnBox.setVisibility(View.INVISIBLE);
				vSearchPannel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		vSearchPannel.startAnimation(anim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause always disconnects, so each resume connects again.
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
		if (fragmentWatchFaceList == null) {
			fragmentWatchFaceList = new FragmentWatchFaceValidateList();
		}
		// The fragment is handed the client again on every resume.
		if (fragmentWatchFaceList != null) {
			fragmentWatchFaceList.init(mGoogleApiClient, wearableUtils);
		}
	}

	public void onConnected(Bundle bundle) {
		// Listeners are registered only once the client is connected, and onPause removes them.
		Wearable.NodeApi.addListener(mGoogleApiClient, this);
		Wearable.MessageApi.addListener(mGoogleApiClient, this);
		Wearable.DataApi.addListener(mGoogleApiClient, this);
	}

	public void onConnectionSuspended(int i) {
	}

	public void onConnectionFailed(ConnectionResult connectionresult) {
	}

	public void onDataChanged(DataEventBuffer dataeventbuffer) {
	}

	public void onPeerConnected(Node node) {
	}

	public void onPeerDisconnected(Node node) {
	}

	/**
	 * Two message paths are handled and all others are ignored. Toasts are posted through mHandler
	 * instead of being shown directly.
	 */
	public void onMessageReceived(final MessageEvent messageEvent) {
		if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")) {
			try {
				watchFaceId = new String(messageEvent.getData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An empty id leaves the stored and current ids unchanged and shows no toast.
			if (!StringUtils.isEmpty(watchFaceId)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						toast(R.string.theme_update_success);
					}
				});

				// On success the id is saved to preferences and set as current, and the sending id
				// is cleared.
				sharedPreferenceUtils.put("key_watchface_id", watchFaceId);
				watchfaceManager.setCurrentWatchFaceId(watchFaceId);
				watchfaceManager.setSendingWatchFaceId(null);
			}
		} else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
			// The failure path is skipped when the payload is empty or decodes to an empty string.
			byte[] datas = messageEvent.getData();
			if (!CollectionUtils.isEmpty(datas)) {
				String msg = null;
				try {
					msg = new String(datas, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (!StringUtils.isEmpty(msg)) {
					// The payload is expected as "id:message". Without a colon the message is
					// empty. Only the text before the second colon is kept as the message.
					String[] msgs = msg.split(":");
					watchFaceId = msgs[0];
					final String errorMsg = msgs.length > 1 ? msgs[1] : "";
					// 移除不成功的表盘
					watchfaceManager.removeDownloadedWatchFaceId(watchFaceId);
					watchfaceManager.setSendingWatchFaceId(null);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							toast(errorMsg);
						}
					});
				}
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// Listeners are removed before the disconnect, mirroring onConnected.
		Wearable.DataApi.removeListener(mGoogleApiClient, this);
		Wearable.MessageApi.removeListener(mGoogleApiClient, this);
		Wearable.NodeApi.removeListener(mGoogleApiClient, this);
		mGoogleApiClient.disconnect();
	}

	@Override
	public String getPageName() {
		return "表盘筛选界面";
	}

	/**
	 * In this class the handler is used only to post toast runnables, and its handleMessage just
	 * delegates to the superclass.
	 */
	private MyHandler<WatchFaceValidateActivity> mHandler = new MyHandler<WatchFaceValidateActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
