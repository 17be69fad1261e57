/*
 * Lets the user pick a place on a Baidu map and returns it to the calling activity. The caller's
 * coordinates are converted to bd09ll and marked on the map. The user can then choose a place in
 * three ways: long-pressing the map (reverse geocoded into an address), searching keywords in the
 * address field (a suggestion list replaces the map), or locating themselves. Keyword search needs
 * the current position first, so `currentLocType` tells the location callback whether to run the
 * pending search or just centre on the user. Confirming converts `selectLatLng` with the
 * "bd09ll2gcj" coord type and returns it with the name and address.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.location.LocationHelper;
import cn.dorrolor.hf.location.LocationListener;
import cn.dorrolor.hf.location.LocationResult;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.ui.widget.PullRefreshRecyclerView;
import cn.dorrolor.ui.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.inject.Inject;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own long-press and touch listener for the map, so `onMapLongClick` and `onTouch` are
 * called by `BaiduMap` rather than from this class.
 */
public class LocationSelectActivity extends BaseActionBarActivity implements BaiduMap.OnMapLongClickListener, BaiduMap.OnMapTouchListener {
    private static final String TAG = "FoxClock-LocationSelectActivity";
    /**
     * Tells the location callback what to do once a fix arrives: run the pending keyword search,
     * or move the map to the user's position.
     */
    private final int LOC_TYPE_GET_SUGGESTIONS = 1;
    private final int LOC_TYPE_LOCATING = 2;
    @InjectView(R.id.map_view)
    private MapView mapView;
    @InjectView(R.id.location_display_name)
    private MaterialEditText metDisplayName;
    @InjectView(R.id.location_address)
    private MaterialEditText metAddress;
    @InjectView(R.id.location_locating_now)
    private ImageButton ibLocatingNow;
    @InjectView(R.id.location_confirm)
    private Button btnConfirm;
    @InjectView(R.id.location_suggestions)
    private PullRefreshRecyclerView rvSuggestions;

    /**
     * Created lazily by `refreshSuggestionView` the first time suggestions arrive, and reused
     * afterwards.
     */
    private SuggestionAdapter adtSuggestions;
    private LocationHelper locationHelper;
    /**
     * Holds whichever progress dialog is currently open; each callback that ends a request
     * dismisses it and sets it back to null.
     */
    private AlertDialog dialogLocating;
    private GeoCoder geoCoder;
    private SuggestionSearch suggestionSearch;

    private boolean isDisplayTextShow = true;// 是否展示名称选项
    private boolean isDisplayTextEnable = true;// 是否可以编辑名称

    // 推荐地址列表
    private List<SuggestionResult.SuggestionInfo> suggestionInfos = new ArrayList<SuggestionResult.SuggestionInfo>();

    private BaiduMap map;
    /**
     * Filled only by a successful location fix; `searchSuggestion` reads its city and coordinates,
     * so keyword search waits until this is set.
     */
    private LocationResult currLocation;// 当前位置百度定位信息
    private LatLng selectLatLng;// 选中的坐标
    @Inject
    private Vibrator vibrator;// 震动器
    private Marker myLocMarker;// 我的位置Marker
    private Marker selectMarker;// 选中的位置Marker
    private int currentLocType = LOC_TYPE_GET_SUGGESTIONS;// 当前的地址获取方式，默认为根据关键字获取推荐地址

    /**
     * 通过startActivityForResult方式显示
     *
     * @param activity
     * @param latitude
     * @param longitude
     */
    public static void startForResult(Activity activity, String display, String address, double latitude, double longitude) {
        // Shows the name field and lets it be edited.
        startForResult(activity, true, true, display, address, latitude, longitude);
    }

    /**
     * 通过startActivityForResult方式显示，并指定是否可以编辑名称
     *
     * @param activity
     * @param display
     * @param address
     * @param latitude
     * @param longitude
     */
    public static void startForResult(Activity activity, boolean isDisplayTextEnable, String display, String address, double latitude, double longitude) {
        // Always shows the name field; only its editability is chosen by the caller.
        startForResult(activity, true, isDisplayTextEnable, display, address, latitude, longitude);
    }

    /**
     * 通过startActivityForResult方式显示，并指定是否可以编辑名称
     *
     * @param activity
     * @param isDisplayTextShow   是否展示名称选项
     * @param isDisplayTextEnable 是否可以编辑名称
     * @param display
     * @param address
     * @param latitude
     * @param longitude
     */
    public static void startForResult(Activity activity, boolean isDisplayTextShow, boolean isDisplayTextEnable, String display, String address, double latitude, double longitude) {
        Intent intent = new Intent(activity, LocationSelectActivity.class);
        intent.putExtra("isDisplayTextShow", isDisplayTextShow);
        intent.putExtra("isDisplayTextEnable", isDisplayTextEnable);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("display", display);
        intent.putExtra("address", address);
        // Request code 2100 is what the caller's `onActivityResult` receives; the extras keys
        // above must match those read in `onCreate`.
        activity.startActivityForResult(intent, 2100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks "no coordinates passed". Because the test below requires both values to be at
        // least 0, any negative latitude or longitude is also treated as absent and nothing is
        // preselected.
        double latitude = bundle.getDouble("latitude", -1);
        double longitude = bundle.getDouble("longitude", -1);
        if (latitude >= 0 && longitude >= 0) {
            BDLocation bdLoc = new BDLocation();
            bdLoc.setLatitude(latitude);
            bdLoc.setLongitude(longitude);
            // The map and `selectLatLng` work in bd09ll coordinates, so incoming values are
            // converted once here, and `generateResult` converts back before returning them.
            bdLoc = LocationClient.getBDLocationInCoorType(bdLoc, "bd09ll");
            selectLatLng = new LatLng(bdLoc.getLatitude(), bdLoc.getLongitude());
        }

        setContentView(R.layout.activity_location_select);
        //初始化默认的ActionBar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.location_select_title);

        if (isSupportLollipop()) {
            toolbar.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }

        // The `LocationHelper` must exist before the listener is attached below; `requestLocation`
        // is only called later, from a click or the search action.
        locationHelper = new LocationHelper(this, true);

        map = mapView.getMap();
        // Registering `this` here is what routes long presses and touches to `onMapLongClick` and
        // `onTouch`.
        map.setMyLocationEnabled(true);
        map.setOnMapLongClickListener(this);
        map.setOnMapTouchListener(this);

        geoCoder = GeoCoder.newInstance();
        suggestionSearch = SuggestionSearch.newInstance();

        locationHelper.setLocationListener(new LocationListener() {
            @Override
            public void onLocationEnd(int errorCode, LocationResult locationResult) {
                // Each request is a one-shot fix; stopping here means the next button press or
                // search starts a fresh request.
                locationHelper.stopLocating();
                switch (errorCode) {
                    // Only result code 2000 is handled. Any other code leaves currLocation as it
                    // was and only closes the progress dialog.
                    case 2000:
                        currLocation = locationResult;
                        if (dialogLocating != null && dialogLocating.isShowing()) {
                            dialogLocating.dismiss();
                            dialogLocating = null;
                        }
                        // `LOC_TYPE_GET_SUGGESTIONS` means this fix was requested only to give the
                        // search a city and centre. The field is re-read and rechecked because its
                        // text may have changed while locating.
                        if (currentLocType == LOC_TYPE_GET_SUGGESTIONS) {
                            String address = metAddress.getText().toString();
                            if (!StringUtils.isEmpty(address) && address.length() >= 2) {
                                searchSuggestion(address);
                            }
                        } else {
                            // Only one "my location" marker is kept: the old one is removed before
                            // the new one is added.
                            if (myLocMarker != null) {
                                myLocMarker.remove();
                            }
                            LatLng latLng = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
                            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_current_point)).zIndex(9);
                            myLocMarker = (Marker) map.addOverlay(overlayOptions);
                            // Zoom 19 is used by every path that centres the map on a point in
                            // this class.
                            MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom((float) 19.0).build();
                            map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                        }
                        break;
                    default:
                        if (dialogLocating != null && dialogLocating.isShowing()) {
                            dialogLocating.dismiss();
                            dialogLocating = null;
                        }
                        break;
                }
            }
        });

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Dismissed first so the dialog from `onMapLongClick` closes even when the lookup
                // fails.
                if (dialogLocating != null && dialogLocating.isShowing()) {
                    dialogLocating.dismiss();
                    dialogLocating = null;
                }
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR
                        && reverseGeoCodeResult.getAddress() != null && reverseGeoCodeResult.getLocation() != null) {
                    String address = reverseGeoCodeResult.getAddress();
                    // Strips the current city from the address wherever it occurs. For example,
                    // with city "Springfield", the address "Springfield Main St 5" becomes " Main
                    // St 5".
                    if (currLocation != null && !StringUtils.isEmpty(currLocation.getCity())) {
                        address = address.replace(currLocation.getCity(), "");
                    }
                    metAddress.setText(address);
                    metAddress.setSelection(address.length());
                    LatLng latLng = new LatLng(reverseGeoCodeResult.getLocation().latitude, reverseGeoCodeResult.getLocation().longitude);
                    OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_point)).zIndex(9);
                    // No old marker is removed here: `onMapLongClick` already removed it before
                    // starting the lookup.
                    selectMarker = (Marker) map.addOverlay(overlayOptions);
                    MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom((float) 19.0).build();
                    map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                }
            }
        });

        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // The shared list is cleared on every result, so stale entries never mix with new
                // ones.
                suggestionInfos.clear();
                if (suggestionResult != null && !CollectionUtils.isEmpty(suggestionResult.getAllSuggestions())) {
                    for (SuggestionResult.SuggestionInfo suggestionInfo : suggestionResult.getAllSuggestions()) {
                        // Entries without coordinates are dropped because a tap on a row uses `pt`
                        // as the new `selectLatLng`. If every entry lacks `pt`, the list is still
                        // shown, but it is empty.
                        if (suggestionInfo.pt != null) {
                            suggestionInfos.add(suggestionInfo);
                        }
                    }
                    // The map is swapped for the list only when there is at least one suggestion.
                    // An empty result hides the list and shows the map.
                    mapView.setVisibility(View.GONE);
                    ibLocatingNow.setVisibility(View.GONE);
                    rvSuggestions.setVisibility(View.VISIBLE);
                    refreshSuggestionView();
                } else {
                    rvSuggestions.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    ibLocatingNow.setVisibility(View.VISIBLE);
                }
            }
        });

        ibLocatingNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the coming fix as `LOC_TYPE_LOCATING`, so `onLocationEnd` centres the map
                // on the user instead of searching.
                hideKeyboard();
                dialogLocating = UIUtils.showTaskProcessingDialog(LocationSelectActivity.this, getString(R.string.location_locating));
                currentLocType = LOC_TYPE_LOCATING;
                locationHelper.requestLocation();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateResult();
            }
        });

        metAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action is handled. The valid case breaks to return
                // false, while a keyword shorter than two characters consumes the event and shows
                // a toast.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String address = metAddress.getText().toString();
                        if (!StringUtils.isEmpty(address) && address.length() >= 2) {
                            // `searchSuggestion` dereferences `currLocation`. Without a fix, a
                            // location request is made first, and `onLocationEnd` runs the search
                            // with the field's text at that time.
                            if (currLocation != null) {
                                searchSuggestion(address);
                            } else {
                                dialogLocating = UIUtils.showTaskProcessingDialog(LocationSelectActivity.this, getString(R.string.location_locating));
                                currentLocType = LOC_TYPE_GET_SUGGESTIONS;
                                locationHelper.requestLocation();
                            }
                            hideKeyboard();
                            break;
                        } else {
                            toast(R.string.location_err_keywords_too_short);
                            return true;
                        }
                }
                return false;
            }
        });

        // Must run after `map` is assigned above, since `selectLocation` adds an overlay to it.
        if (selectLatLng != null) {
            selectLocation();
        }

        isDisplayTextShow = bundle.getBoolean("isDisplayTextShow", true);
        if (isDisplayTextShow) {
            metDisplayName.setVisibility(View.VISIBLE);
            // When no name is passed, a default string resource is used. The caller decides
            // whether it can be edited, but only when the field is shown.
            String display = bundle.getString("display", getString(R.string.uber_rider_usual_address));
            metDisplayName.setText(display);
            metDisplayName.setSelection(display.length());
            isDisplayTextEnable = bundle.getBoolean("isDisplayTextEnable", true);
            metDisplayName.setEnabled(isDisplayTextEnable);
        } else {
            metDisplayName.setVisibility(View.GONE);
        }

        // An empty address leaves the field blank. Preselected coordinates then have no address
        // until the user long-presses or picks a suggestion.
        String address = bundle.getString("address", "");
        if (!StringUtils.isEmpty(address)) {
            metAddress.setText(address);
            metAddress.setSelection(address.length());
        }
    }

    /**
     * 提交并生成返回结果
     */
    private void generateResult() {
        // Checks run in order (point, then name if shown, then address), and the first failure
        // shows its toast and stops. `finish` is reached only when all three pass.
        if (selectLatLng == null) {
            toast(R.string.location_err_location_invalid);
        } else {
            Intent intent = new Intent();
            // A hidden name field is skipped entirely, so its text is not required and no name
            // extra is returned.
            if (metDisplayName.getVisibility() == View.VISIBLE) {
                String displayName = metDisplayName.getText().toString();
                if (StringUtils.isEmpty(displayName)) {
                    toast(R.string.location_err_display_not_found);
                    return;
                } else {
                    intent.putExtra("key_location_display_name", displayName);
                }
            }
            String address = metAddress.getText().toString();
            if (StringUtils.isEmpty(address)) {
                toast(R.string.location_err_address_not_found);
            } else {
                intent.putExtra("key_location_address", address);
                BDLocation bdLoc = new BDLocation();
                bdLoc.setLatitude(selectLatLng.latitude);
                bdLoc.setLongitude(selectLatLng.longitude);
                // Converts from the map's bd09ll coordinates using the "bd09ll2gcj" type before
                // returning, so callers get the converted values rather than map coordinates.
                bdLoc = LocationClient.getBDLocationInCoorType(bdLoc, "bd09ll2gcj");
                intent.putExtra("key_location_latitude", bdLoc.getLatitude());
                intent.putExtra("key_location_longitude", bdLoc.getLongitude());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 显示选中的位置
     */
    private void selectLocation() {
        // Requires `selectLatLng` to be non-null. Callers remove any previous `selectMarker` first
        // where one may exist.
        OverlayOptions overlayOptions = new MarkerOptions().position(selectLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_center_point)).zIndex(9);
        selectMarker = (Marker) map.addOverlay(overlayOptions);
        MapStatus mapStatus = new MapStatus.Builder().target(selectLatLng).zoom((float) 19.0).build();
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * 搜索推荐位置
     *
     * @param keywords
     */
    private void searchSuggestion(String keywords) {
        // Requires `currLocation` to be set. The search is restricted to its city and biased
        // toward its coordinates, and results arrive asynchronously in `onGetSuggestionResult`.
        SuggestionSearchOption suggestionSearchOption = new SuggestionSearchOption();
        suggestionSearchOption.city(currLocation.getCity()).keyword(keywords).location(new LatLng(currLocation.getLatitude(), currLocation.getLongitude()));
        suggestionSearch.requestSuggestion(suggestionSearchOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `MapView` must follow the activity lifecycle, so resume, pause and destroy are
        // forwarded.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the search objects created in `onCreate`; their listeners will not be called
        // after this.
        geoCoder.destroy();
        suggestionSearch.destroy();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // The old marker is removed and `selectLatLng` is updated immediately, before the address
        // is known. If the reverse lookup fails, the point stays selected with no marker and the
        // old address text.
        dialogLocating = UIUtils.showTaskProcessingDialog(LocationSelectActivity.this, getString(R.string.location_locating));
        vibrator.vibrate(100);
        if (selectMarker != null) {
            selectMarker.remove();
        }
        selectLatLng = latLng;
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(selectLatLng);
        geoCoder.reverseGeoCode(option);
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Disables the swipe-back gesture while a finger is on the map so panning is not taken as
        // a swipe. It is re-enabled on lift or cancel.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            swipeBackLayout.setEnable(true);
        } else {
            swipeBackLayout.setEnable(false);
        }
    }

    @Override
    public void onBackPressed() {
        // While suggestions are shown, back returns to the map instead of closing the activity,
        // and clears the list so it is not bound again.
        if (rvSuggestions.getVisibility() == View.VISIBLE) {
            rvSuggestions.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            ibLocatingNow.setVisibility(View.VISIBLE);
            suggestionInfos.clear();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The first call builds the adapter, wrapped for header and footer support, with pull and
     * load-more turned off. Later calls only notify it, because it reads `suggestionInfos`
     * directly.
     */
    private void refreshSuggestionView() {
        if (adtSuggestions == null) {
            adtSuggestions = new SuggestionAdapter();
            rvSuggestions.setPullRefreshEnable(false);
            rvSuggestions.setPushLoadMoreEnable(false);
            rvSuggestions.setLinearLayout();
            rvSuggestions.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adtSuggestions));
        } else {
            adtSuggestions.notifyDataSetChanged();
        }
        rvSuggestions.scrollToTop();
    }

    /**
     * Has no data of its own: it binds from the activity's `suggestionInfos`, so changes to that
     * list take effect on the next notify.
     */
    class SuggestionAdapter extends RecyclerView.Adapter<SuggestionHolder> {

        @Override
        public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_location_suggestion, parent, false);
            SuggestionHolder holder = new SuggestionHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(SuggestionHolder holder, int position) {
            // `info` is captured as final so the click handler uses this row's entry even after
            // the shared list is cleared.
            final SuggestionResult.SuggestionInfo info = suggestionInfos.get(position);
            holder.tvTitle.setText(info.key);
            // The subtitle joins city and district with no separator.
            holder.tvDes.setText(info.city + info.district);
            holder.vItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvSuggestions.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    ibLocatingNow.setVisibility(View.VISIBLE);
                    suggestionInfos.clear();
                    if (selectMarker != null) {
                        selectMarker.remove();
                    }
                    selectLatLng = info.pt;
                    // The address field gets district plus key. Unlike the reverse-geocode path,
                    // no city is stripped here.
                    String address = info.district + info.key;
                    metAddress.setText(address);
                    metAddress.setSelection(address.length());
                    selectLocation();
                }
            });
        }

        @Override
        public int getItemCount() {
            return suggestionInfos.size();
        }
    }

    static class SuggestionHolder extends SuperRecyclerViewHolder {
        @InjectView(R.id.item_location_suggestion)
        public View vItem;
        @InjectView(R.id.item_location_suggestion_title)
        public TextView tvTitle;
        @InjectView(R.id.item_location_suggestion_des)
        private TextView tvDes;

        public SuggestionHolder(View item) {
            super(item);
        }
    }

    /**
     * Returns this page's name as a fixed Chinese string, presumably read by the base activity.
     */
    @Override
    public String getPageName() {
        return "地址获取界面";
    }
}
