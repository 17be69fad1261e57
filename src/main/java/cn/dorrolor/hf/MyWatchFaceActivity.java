/*
 * Shows the user's watch faces in two swipeable tabs: designer faces first and DIY faces second.
 * It syncs downloaded-face records from the server into a local database and keeps a wearable
 * message listener for face-change results from the watch. The sync menu item is shown only on the
 * first tab. Tapping it, or a login-success broadcast while that tab is open, posts the sync
 * request, spins an icon, and refreshes both tab fragments when the server reports success.
 * Messages from the watch either increment a face's server use count or clean up a failed install
 * and toast the error.
 */
package cn.dorrolor.hf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.adapter.TabPagerAdapter;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.fragment.FragmentDiyWatchFace;
import cn.dorrolor.hf.fragment.FragmentMyWatchFace;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchFaceRecordResult;
import cn.dorrolor.hf.secure.LoginManager;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.utils.WatchfaceSendManager;

import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class MyWatchFaceActivity extends BaseActionBarActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

	/**
	 * Kept as a fixed log tag.
	 */
	private static final String TAG = "FoxClock-MyWatchFaceActivity";
	@InjectView(R.id.pager)
	private ViewPager pager;
	@InjectView(R.id.tabs)
    private TabLayout tabs;
	/**
	 * Built in initTabs over the fragments list, which must keep the designer fragment at index 0
	 * and the DIY fragment at index 1, because other code casts by those indexes.
	 */
	private TabPagerAdapter adtTabs;
	/**
	 * Held so onPageSelected can look up the sync item if synMenu was not yet set.
	 */
	private Menu mMenu;
	private MenuItem synMenu;
	@InjectResource(R.anim.circle)
	private Animation animCircle;
	@Inject
	private Request request;
	@Inject
	private LoginManager loginManager;
	@Inject
	private WatchfaceSendManager watchfaceSendManager;
	private List<Fragment> fragments;
	/**
	 * Local store that synWatchFaces upserts download records into.
	 */
	private FoxDB dbWatchface;
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	private WearableUtils wearableUtils;
	/**
	 * Connected in onResume and disconnected in onPause; the message listener is attached only
	 * once a connection succeeds.
	 */
	private GoogleApiClient mGoogleApiClient;
	private WatchfaceManager watchfaceManager;

	public static void start(Context context) {
		start(context, false);
	}
	
	/**
	 * The flag travels as the "needOpenMyDIY" extra; onCreate turns true into starting page 1
	 * (DIY) and false into page 0.
	 */
	public static void start(Context context, boolean needOpenMyDIY) {
		Intent intent = new Intent(context, MyWatchFaceActivity.class);
		intent.putExtra("needOpenMyDIY", needOpenMyDIY);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_watch_face);
		
		// Opened before any sync can run, since synWatchFaces writes through this handle.
		dbWatchface = FoxDB.create(this, "db_watch_face.db", 3);
		
		boolean needOpenMyDIY = bundle.getBoolean("needOpenMyDIY", false);
		// Set before initTabs so that pager.setCurrentItem picks the requested starting tab.
		currPage = needOpenMyDIY ? 1 : 0;
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		watchfaceManager = WatchfaceManager.getInstanse(this);
        wearableUtils = new WearableUtils(this, mGoogleApiClient);
        // Gives the injected send manager the same watchfaceManager and wearableUtils, the latter
        // built on this activity's GoogleApiClient.
        watchfaceSendManager.setWatchfaceManager(watchfaceManager);
        watchfaceSendManager.setWearableUtils(wearableUtils);

		setSupportActionBar(toolbar);
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.my_watch_face);
		
		initTabs();
		
		// Listens for the four login-result actions; receiver decides what to do from currPage,
		// and onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS");
        intentFilter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_CANCEL");
        intentFilter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL");
        intentFilter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT");
		this.registerReceiver(receiver, intentFilter);
	}

	private void initTabs() {
		// Tab titles come from a string array whose order must match the fragment order built
		// below.
		List<String> tagTitles = Arrays.asList(getResources().getStringArray(
				R.array.tabs_my_watchface));

		fragments = new ArrayList<Fragment>();
		FragmentMyWatchFace f1 = new FragmentMyWatchFace();
		f1.setOwnership(WatchFaceDownloadRecord.OWNERSHIP_DESIGN);
		fragments.add(f1);

		FragmentDiyWatchFace f2 = new FragmentDiyWatchFace();
		f2.setOwnership(WatchFaceDownloadRecord.OWNERSHIP_DIY);
		fragments.add(f2);

		adtTabs = new TabPagerAdapter(getSupportFragmentManager(), tagTitles,
				fragments);
		pager.setAdapter(adtTabs);
		tabs.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		tabs.setupWithViewPager(pager);
        tabs.setTabsFromPagerAdapter(adtTabs);

        // View.setElevation exists only from API 21, so older devices skip it.
        if(isSupportLollipop()) {
            tabs.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }
        
        pager.setCurrentItem(currPage);

        // Registered after setCurrentItem, so choosing the starting page does not run this
        // callback.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currPage = position;
                // The menu may be created after the pager, so the sync item is looked up lazily
                // here.
                if(synMenu == null) {
                    synMenu = mMenu.findItem(R.id.action_syn_watch_face);
                }

                // Only the designer tab (position 0) offers syncing; switching to the DIY tab
                // hides the item.
                if(position == 0) {
                    synMenu.setVisible(true);
                }else {
                    synMenu.setVisible(false);
                }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The field initializer runs at construction, before onCreate overwrites it from the intent.
	 */
	private int currPage = 0;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_watch_face, menu);
		mMenu = menu;
		// Cached so showSynAnimation and hideSynAnimation can swap the item's action view.
		synMenu = menu.findItem(R.id.action_syn_watch_face);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_syn_watch_face:
            showSynAnimation();
			synWatchFaces();
			break;
		}
		// Still returns the superclass result, so the base class also sees the sync tap.
		return super.onOptionsItemSelected(item);
	}
	
	private void showSynAnimation() {
        // Clears any spinner already in place first, so repeated taps replace the action view
        // instead of stacking animations.
        hideSynAnimation();

        ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.widget_image_menu, null);
        synMenu.setActionView(iv);
        iv.startAnimation(animCircle);
	}
	
	private void hideSynAnimation() {
        if(synMenu != null) {
            View view = synMenu.getActionView();
            if(view != null) {
                view.clearAnimation();
                synMenu.setActionView(null);
            }
        }
	}
	
	private void synWatchFaces() {
		// Posts with no parameters; success, handled failure and network error all end by calling
		// hideSynAnimation.
		request.post(ServiceMap.SYN_DOWNLOADED_WATCH_FACE, null,
				new Response.Listener<WatchFaceRecordResult>() {

					@Override
					public void onResponse(WatchFaceRecordResult result) {
						switch(result.code) {
						// Code -1 only shows the server message when it is non-empty and leaves
						// local data untouched.
						case -1:
							if(!StringUtils.isEmpty(result.msg)) {
                                toast(result.msg);
							}
							break;
						case 0:
							// Each returned record is matched by id. An unknown id is saved and a
							// known one is updated, so running the sync twice leaves no duplicate
							// rows.
							if(!CollectionUtils.isEmpty(result.data)) {
								for(WatchFaceDownloadRecord record : result.data) {
									WatchFaceDownloadRecord origin = dbWatchface
											.getCurrentSession().findObject("id = ?", new Object[]{record.id}, WatchFaceDownloadRecord.class);
									
									if(origin == null) {
										dbWatchface.getCurrentSession().save(record);
									}else {
										dbWatchface.getCurrentSession().update(record);
									}
								}
							}
							
							((FragmentMyWatchFace) fragments.get(0)).flushWatchFaceDownloadRecords();
							((FragmentDiyWatchFace) fragments.get(1)).flushWatchFaceDownloadRecords();
							
							// Codes other than -1 and 0 skip both branches and only stop the
							// spinner.
							toast(result.msg);
							
							break;
						}
						
						hideSynAnimation();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(BaseResult error) {
						hideSynAnimation();
					}

				});
	}

	@Override
	public String getPageName() {
		// A fixed page name supplied to the base class.
		return "我的表盘界面";
	}

	@Override
	public void onConnected(Bundle bundle) {
		 // Attached only after the connection is up, and removed again in onPause.
		 Wearable.MessageApi.addListener(mGoogleApiClient, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}
	
	/**
	 * Shared by both message branches and overwritten by each matching message.
	 */
	private String watchFaceId;
	
    /**
     * The handler adds nothing to its superclass; it is used only to post the error toast.
     */
    private MyHandler<MyWatchFaceActivity> mHandler = new MyHandler<MyWatchFaceActivity>(this) {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
        }  
    };

	@Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Three success paths all carry the watch face id as UTF-8 bytes in the message data.
        if ("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS".equals(messageEvent.getPath()) || "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH".equals(messageEvent.getPath())
        		|| "/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS".equals(messageEvent.getPath())) {
        	
        	try {
				watchFaceId = new String(messageEvent.getData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	
        	if(!StringUtils.isEmpty(watchFaceId)) {
        		// Builds, for an id "42", the path "/watch_face/42/use_count/increase.koala". Both
        		// the response and any error are ignored.
        		String url = request.buildFullUrl("/watch_face/" + watchFaceId + "/use_count/increase.koala", null);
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
        	
        }else if(messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL") 
        		|| messageEvent.getPath().equals("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM")) {
        	// The two failure paths (unzip failure, no more storage) carry an id and message
        	// payload, and an empty payload is ignored.
        	byte[] datas = messageEvent.getData();
        	if(!CollectionUtils.isEmpty(datas)) {
        		try {
					// payload is "<watchFaceId>:<error message>"
					String msg = new String(datas, "UTF-8");
					if(!StringUtils.isEmpty(msg)){
						// The payload is split on every colon; index 0 is taken as the watch face
						// id and index 1 as the message shown, so a payload with no colon shows an
						// empty message and text after a second colon is dropped.
						String[] msgs = msg.split(":");
						watchFaceId = msgs[0];
						// Deletes the face's file, removes the id from the downloaded list and
						// clears the sending id, so a later send starts without that id recorded.
						watchfaceManager.deleteWatchfaceFile(watchFaceId);
						final String errorMsg = msgs.length > 1 ? msgs[1] : "";
						watchfaceManager.removeDownloadedWatchFaceId(watchFaceId);
						watchfaceManager.setSendingWatchFaceId(null);
						
						// The toast is posted through mHandler rather than shown directly from
						// this callback.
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
    protected void onResume() {
        super.onResume();

        // Reconnects on every resume unless a connection is already live; onConnected then re-adds
        // the listener.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Removed before disconnecting so the listener is not attached while paused.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS".equals(intent.getAction())) {
            	// On the designer tab a login success starts the same sync a menu tap would. On
            	// the DIY tab the event is handed to that fragment instead.
            	if(currPage == 0) {
            		showSynAnimation();
            		synWatchFaces();
            	}else {
            		BaseFragment f = ((BaseFragment)fragments.get(currPage));
            		if(f != null) f.onLoginSuccess();
            	}
            }else if("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL".equals(intent.getAction())
            		|| "cn.dorrolor.hf.BROADCAST_LOGIN_CANCEL".equals(intent.getAction()) 
            		|| "cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT".equals(intent.getAction())) {
            	
            	// On the designer tab, fail, cancel and timeout all just stop the spinner. The DIY
            	// fragment also receives the exact action string to tell them apart.
            	if(currPage == 0) {
            		hideSynAnimation();
            	}else {
            		BaseFragment f = ((BaseFragment)fragments.get(currPage));
            		if(f != null) f.onLoginFail(intent.getAction());
            	}
            }
        }
    };
    
    @Override
    protected void onDestroy() {
    	// Any exception from unregistering is swallowed so super.onDestroy always runs.
    	try {
	    	this.unregisterReceiver(receiver);
    	}catch(Exception e) {
    		
    	}
    	super.onDestroy();
    }

}
