/*
 * Settings for the ride plugin: signs the rider in by OAuth authorization code, shows the profile,
 * edits four saved places and sends them to the watch. onCreate connects a Wearable client kept
 * for the page's whole life, restores cached places and starts the permission check. preCheck then
 * locates the phone and reuses a held or cached token or opens sign-in. The code returns through
 * onNewIntent or onUberActivityResult, and onAuthorized trades it for a token. selectPlace records
 * the slot in editingPlace before opening the picker, so its result lands in destination, which is
 * cached, redrawn and sent whole on sync.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.location.LocationHelper;
import cn.dorrolor.hf.location.LocationListener;
import cn.dorrolor.hf.location.LocationResult;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.UberURLs;
import cn.dorrolor.riders.uber.auth.models.AccessToken;
import cn.dorrolor.riders.uber.dto.UberDestinationDTO;
import cn.dorrolor.riders.uber.endpoints.models.user.UserProfile;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;

import permissions.dispatcher.PermissionRequest;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

/**
 * Uber插件设置界面：授权Uber账号、展示账号信息、设置家、公司和两个自定义地点并同步到手表
 */
public class UberSettingsActivity extends BaseActionBarActivity implements MessageApi.MessageListener {

    /** LocationSelectActivity always answers with this request code */
    private static final int REQUEST_CODE_SELECT_LOCATION = 2100;
    /**
     * Result handled in onUberActivityResult, one of the two ways the sign-in code can come back.
     */
    private static final int REQUEST_CODE_AUTHORIZE = 2101;
    /** this app's registration with Uber (a plain setting: the sign-in service here grants any code) */
    private static final String CLIENT_ID = "dorrolor-hf";
    private static final String CLIENT_SECRET = "dorrolor-hf-secret";
    /**
     * Sent both in the sign-in link and in the token request, and matched by prefix in
     * onNewIntent; all three must agree.
     */
    private static final String REDIRECT_URI = "dorrolor://uber/authorized";
    /** the rider's token, kept for UberService after a restart */
    public static final String CACHE_ACCESS_TOKEN = "uber_access_token.cache";
    /**
     * CacheUtils file key for the four places; read in onCreate and rewritten after every picked
     * place.
     */
    private static final String CACHE_DESTINATIONS = "uber_destinations.cache";

    @InjectView(R.id.uber_settings_app_bar)
    private AppBarLayout appBarLayout;
    /**
     * Tapping the account header starts sign-in, but only while no token is held.
     */
    @InjectView(R.id.uber_settings_basic_info)
    private View vBasicInfo;
    @InjectView(R.id.uber_settings_head_portrait)
    private ImageView ivHeadPortrait;
    @InjectView(R.id.uber_settings_head_image_line)
    private ImageView ivHeadImageLine;
    @InjectView(R.id.uber_settings_display_name)
    private TextView tvDisplayName;
    @InjectView(R.id.uber_settings_email)
    private TextView tvEmail;
    @InjectView(R.id.uber_settings_home_address)
    private TextView tvHomeAddress;
    @InjectView(R.id.uber_settings_home_address_edit)
    private ImageButton ibHomeAddressEdit;
    @InjectView(R.id.uber_settings_company_address)
    private TextView tvCompanyAddress;
    @InjectView(R.id.uber_settings_company_address_edit)
    private ImageButton ibCompanyAddressEdit;
    @InjectView(R.id.uber_settings_extend1_display)
    private TextView tvExtendDisplay1;
    @InjectView(R.id.uber_settings_extend1_address)
    private TextView tvExtendAddress1;
    @InjectView(R.id.uber_settings_extend1_address_edit)
    private ImageButton ibExtendAddress1Edit;
    @InjectView(R.id.uber_settings_extend2_display)
    private TextView tvExtendDisplay2;
    @InjectView(R.id.uber_settings_extend2_address)
    private TextView tvExtendAddress2;
    @InjectView(R.id.uber_settings_extend2_address_edit)
    private ImageButton ibExtendAddress2Edit;
    @InjectView(R.id.uber_settings_syn_destinations)
    private Button btnSynDestinations;

    /**
     * Its listener, set in onCreate, stops locating after the first callback.
     */
    @Inject
    private LocationHelper locationHelper;
    /**
     * Keeps the token and the places as files in private storage.
     */
    @Inject
    private CacheUtils cacheUtils;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Connected in onCreate and disconnected in onDestroy, so it outlives pauses; the message
     * listener depends on it.
     */
    private GoogleApiClient mGoogleApiClient;
    private WearableUtils wearableUtils;

    // 手机上保存的地点，-1表示未设置
    private UberDestinationDTO destination;
    // 正在选择的地点：1家，2公司，3、4自定义地点（与手表上的编号一致）
    private int editingPlace;
    // 当前位置，作为未设置的地点的初始位置
    private LocationResult currLocation;

    public static void start(Context context) {
        Intent intent = new Intent(context, UberSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.uber_plugin_settings);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        wearableUtils = new WearableUtils(this, mGoogleApiClient);

        // readObject gives null when the file is missing or cannot be deserialized, so a new
        // UberDestinationDTO takes its place and destination is never null afterwards.
        destination = (UberDestinationDTO) cacheUtils.readObject(CACHE_DESTINATIONS);
        if (destination == null) {
            destination = new UberDestinationDTO();
        }
        showDestinations();

        locationHelper.setLocationListener(new LocationListener() {
            @Override
            public void onLocationEnd(int errorCode, LocationResult result) {
                // Locating stops after one callback whatever its outcome; only code 2000 keeps the
                // fix. Otherwise currLocation stays as it was, and selectPlace opens at the saved
                // coordinates.
                locationHelper.stopLocating();
                if (errorCode == 2000) {
                    currLocation = result;
                }
            }
        });

        View.OnClickListener onEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home maps to 1, company to 2, the first custom place to 3 and any other button
                // to 4, the slot numbers editingPlace uses.
                selectPlace(v == ibHomeAddressEdit ? 1 : v == ibCompanyAddressEdit ? 2 : v == ibExtendAddress1Edit ? 3 : 4);
            }
        };
        ibHomeAddressEdit.setOnClickListener(onEditClickListener);
        ibCompanyAddressEdit.setOnClickListener(onEditClickListener);
        ibExtendAddress1Edit.setOnClickListener(onEditClickListener);
        ibExtendAddress2Edit.setOnClickListener(onEditClickListener);
        vBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Uber.getInstance().getAccessToken() == null) {
                    authorize();
                }
            }
        });
        btnSynDestinations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole object, unset slots included, without a callback; the toast only
                // says sending, and confirmation arrives through onMessageReceived.
                wearableUtils.sendSerializable(destination, UberDestinationDTO.TAG, null);
                toast(R.string.uber_destinations_sending);
            }
        });

        // Hands the permission check to the generated dispatcher; onRequestPermissionsResult
        // passes the user's answer back to it.
        UberSettingsActivityPermissionsDispatcher.preCheckWithCheck(this);
    }

    /**
     * 定位和电话权限已经获得：定位当前位置，已授权则展示账号，否则去授权
     */
    void preCheck() {
        // Locating starts first so a fix may be ready by the time a place is edited.
        locationHelper.requestLocation();
        // A token already held by the Uber singleton wins; otherwise the one cached by
        // onAuthorized is restored. With neither, the page opens sign-in and the profile waits for
        // onAuthorized.
        if (Uber.getInstance().getAccessToken() == null) {
            AccessToken accessToken = (AccessToken) cacheUtils.readObject(CACHE_ACCESS_TOKEN);
            if (accessToken == null) {
                authorize();
                return;
            }
            // Put back into the singleton so the held-token checks elsewhere on the page see it.
            Uber.getInstance().setAccessToken(accessToken);
        }
        loadProfile();
    }

    /**
     * 告知用户为什么需要定位和电话权限
     */
    void showLocationApplyDes(final PermissionRequest request) {
        UIUtils.showPermissionRationaleDialog(this, R.string.uber_location_apply_title,
                R.string.uber_location_apply_des, request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher finish the check begun at the end of onCreate.
        UberSettingsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 打开Uber的授权页面，授权后回到redirect_uri并带上code
     */
    private void authorize() {
        // Builds the authorize address from OAUTH_HOST with response_type code, the client id, the
        // redirect, and three scopes joined by spaces, which the builder percent-encodes.
        Uri uri = Uri.parse(Uber.OAUTH_HOST + "/oauth/v2/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("scope", UberURLs.SCOPE_PROFILE + " " + UberURLs.SCOPE_HISTORY_LITE + " " + UberURLs.SCOPE_REQUEST)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build();
        // Opened with ACTION_VIEW; the code can return either as a new intent to onNewIntent or as
        // a result for REQUEST_CODE_AUTHORIZE.
        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_CODE_AUTHORIZE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        // The prefix match lets the query follow the redirect, e.g. REDIRECT_URI plus ?code=abc
        // yields code abc; other intents are ignored.
        if (data != null && data.toString().startsWith(REDIRECT_URI)) {
            String code = data.getQueryParameter("code");
            // A missing code parameter gives null, which isEmpty treats as failure just like a
            // blank one.
            if (StringUtils.isEmpty(code)) {
                toast(R.string.uber_authorize_fail);
            } else {
                onAuthorized(code);
            }
        }
    }

    private void onAuthorized(String code) {
        // Trades the code for a token with grant type authorization_code; the redirect must equal
        // the one sent by authorize.
        Uber.getInstance().getUberAuthService().getAuthToken(CLIENT_SECRET, CLIENT_ID, "authorization_code", code, REDIRECT_URI,
                new Callback<AccessToken>() {
                    @Override
                    public void success(AccessToken accessToken, Response response) {
                        Uber.getInstance().setAccessToken(accessToken);
                        // Cached so a later visit finds the rider signed in without a new sign-in.
                        cacheUtils.saveObject(accessToken, CACHE_ACCESS_TOKEN);
                        loadProfile();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // No token is set on failure, so tapping the header tries sign-in again.
                        toast(R.string.uber_authorize_fail);
                    }
                });
    }

    /**
     * Shows first and last name joined by a space, and the email; on failure only a toast appears
     * and the views keep their text.
     */
    private void loadProfile() {
        Uber.getInstance().getUberAPIService().getUserProfile(new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                tvDisplayName.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
                tvEmail.setText(userProfile.getEmail());
            }

            @Override
            public void failure(RetrofitError error) {
                toast(R.string.uber_profile_fail);
            }
        });
    }

    private void selectPlace(int place) {
        // Stored before launching the picker because its result carries no slot;
        // onUberActivityResult reads it to know what to fill.
        editingPlace = place;
        // Reads the slot's saved coordinates; any place above 3 reads the second custom place.
        double latitude = place == 1 ? destination.homeLatitude : place == 2 ? destination.companyLatitude
                : place == 3 ? destination.extend1Latitude : destination.extend2Latitude;
        double longitude = place == 1 ? destination.homeLongitude : place == 2 ? destination.companyLongitude
                : place == 3 ? destination.extend1Longitude : destination.extend2Longitude;
        // Unset slots hold -1, so a negative coordinate with a known fix opens the picker at the
        // current position: home at -1,-1 with a fix at 31.2,121.5 opens at 31.2,121.5. Without a
        // fix, the -1 values are passed on.
        if ((latitude < 0 || longitude < 0) && currLocation != null) {
            latitude = currLocation.getLatitude();
            longitude = currLocation.getLongitude();
        }
        // Home and company use the overload with two flags and a null name; the custom places pass
        // their display names, which only they keep.
        switch (place) {
            case 1:
                LocationSelectActivity.startForResult(this, false, false, null, destination.homeAddress, latitude, longitude);
                break;
            case 2:
                LocationSelectActivity.startForResult(this, false, false, null, destination.companyAddress, latitude, longitude);
                break;
            case 3:
                LocationSelectActivity.startForResult(this, destination.extend1Display, destination.extend1Address, latitude, longitude);
                break;
            default:
                LocationSelectActivity.startForResult(this, destination.extend2Display, destination.extend2Address, latitude, longitude);
                break;
        }
    }

    /**
     * Observes every activity result of this page through RoboGuice events; cancelled results and
     * those without data are dropped before the request code is checked.
     */
    public void onUberActivityResult(@Observes OnActivityResultEvent event) {
        Intent data = event.getData();
        if (event.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        if (event.getRequestCode() == REQUEST_CODE_AUTHORIZE) {
            // The code comes from the query of the result's data Uri, if there is one.
            String code = data.getData() == null ? null : data.getData().getQueryParameter("code");
            if (StringUtils.isEmpty(code)) {
                toast(R.string.uber_authorize_fail);
            } else {
                onAuthorized(code);
            }
        } else if (event.getRequestCode() == REQUEST_CODE_SELECT_LOCATION) {
            String display = data.getStringExtra("key_location_display_name");
            String address = data.getStringExtra("key_location_address");
            // A missing coordinate becomes -1, the same mark as an unset slot.
            double latitude = data.getDoubleExtra("key_location_latitude", -1);
            double longitude = data.getDoubleExtra("key_location_longitude", -1);
            // editingPlace from selectPlace picks the slot; display names are stored only for
            // slots 3 and 4.
            switch (editingPlace) {
                case 1:
                    destination.homeAddress = address;
                    destination.homeLatitude = latitude;
                    destination.homeLongitude = longitude;
                    break;
                case 2:
                    destination.companyAddress = address;
                    destination.companyLatitude = latitude;
                    destination.companyLongitude = longitude;
                    break;
                case 3:
                    destination.extend1Display = display;
                    destination.extend1Address = address;
                    destination.extend1Latitude = latitude;
                    destination.extend1Longitude = longitude;
                    break;
                default:
                    destination.extend2Display = display;
                    destination.extend2Address = address;
                    destination.extend2Latitude = latitude;
                    destination.extend2Longitude = longitude;
                    break;
            }
            // Cached after each change so a restart shows it; the watch gets it only when sync is
            // pressed.
            cacheUtils.saveObject(destination, CACHE_DESTINATIONS);
            showDestinations();
        }
    }

    /**
     * Unset addresses show a placeholder string, and custom slots without a name fall back to
     * default labels.
     */
    private void showDestinations() {
        showAddress(tvHomeAddress, destination.homeAddress);
        showAddress(tvCompanyAddress, destination.companyAddress);
        showAddress(tvExtendAddress1, destination.extend1Address);
        showAddress(tvExtendAddress2, destination.extend2Address);
        tvExtendDisplay1.setText(StringUtils.isEmpty(destination.extend1Display) ? getString(R.string.uber_extend1) : destination.extend1Display);
        tvExtendDisplay2.setText(StringUtils.isEmpty(destination.extend2Display) ? getString(R.string.uber_extend2) : destination.extend2Display);
    }

    private void showAddress(TextView tvAddress, String address) {
        if (StringUtils.isEmpty(address)) {
            tvAddress.setText(R.string.uber_address_not_set);
        } else {
            tvAddress.setText(address);
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Only the watch's init-success reply is handled; other paths are ignored.
        if (ActionUtils.RESPONSE_UBER_DESTINATION_INIT_SUCCESS.equals(messageEvent.getPath())) {
            toast(R.string.uber_destination_init_success);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_uber_settings, menu);
        // The console entry follows the application's IS_ENABLE_DEV_TOOLS flag, which
        // FoxApplication starts as false.
        menu.findItem(R.id.action_uber_console).setVisible(foxApplication.IS_ENABLE_DEV_TOOLS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_uber_help:
                UberHelpActivity.start(this);
                return true;
            case R.id.action_uber_console:
                UberConsoleActivity.start(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the client disconnects, undoing onCreate's setup in
        // reverse.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "优步插件设置界面";
    }
}
