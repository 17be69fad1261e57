/*
 * Drives a wearable ride-booking screen from a single step number stored in shared preferences
 * under "key_uber_step". initProcessStep reads that number and shows the matching fragment in the
 * main area, or an error panel whose buttons lead to the next action. Work is requested by sending
 * broadcasts whose action is a path-like event name, with extras. A STEP_NEXT broadcast makes the
 * activity re-read the stored step. Views, fragments and the receiver only exist after the
 * WatchViewStub layout callback has run, so most methods assume that callback has already
 * happened. Voice results, whether from an incoming intent or from startRecognition, become a
 * free-text destination for queryProducts.
 */
package cn.dorrolor.hf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActivity;
import cn.dorrolor.hf.fragment.uber.DestinationFragment;
import cn.dorrolor.hf.fragment.uber.PlaceConfirmFragment;
import cn.dorrolor.hf.fragment.uber.ProductsListFragment;
import cn.dorrolor.hf.fragment.uber.RideDetailFragment;
import cn.dorrolor.hf.fragment.uber.RideRequestFragment;
import cn.dorrolor.hf.fragment.uber.SurgeFragment;
import cn.dorrolor.hf.fragment.uber.VoiceHelpFragment;
import cn.dorrolor.hf.net.helper.WearSDK;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.watchface.TransportUtils;
import cn.dorrolor.riders.uber.dto.UberDestinationDTO;

import com.alibaba.fastjson.JSON;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.mobvoi.android.semantic.EntityTagValue;
import com.mobvoi.android.semantic.SemanticIntentApi;
import com.mobvoi.android.speech.SpeechRecognitionApi;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class UberActivity extends BaseActivity implements View.OnClickListener {

    private MyHandler<UberActivity> mHandler = new MyHandler<>(this);

    private Picasso picasso;

    private FrameLayout vMainArea;
    private View vErrorView;
    private CircleProgressBar cpbProccessing;
    private ImageView ivEmotion;
    private TextView tvErrorMsg;
    private ImageButton ibConfirm;
    private View vErrorBtns;
    private ImageButton ibCancel, ibCorrect;
    /**
     * Fragment currently placed in uber_main_area, compared by identity; null means nothing is
     * shown, so the next to*View call will replace instead of refreshing.
     */
    private Fragment currFragment;
    private DestinationFragment destinationFragment;
    private ProductsListFragment productsListFragment;
    private SurgeFragment surgeFragment;
    private RideRequestFragment rideRequestFragment;
    private RideDetailFragment rideDetailFragment;
    private PlaceConfirmFragment placeConfirmFragment;
    private VoiceHelpFragment voiceHelpFragment;

    /**
     * Pixel size of R.dimen.uber_location_margin, used only to adjust the bottom margin of the
     * error buttons on one device model.
     */
    private int locationMargin;

    public SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Vibrates for 35 ms, then starts this activity. FLAG_ACTIVITY_NEW_TASK is required because
     * the caller's context need not be an Activity.
     */
    public static void startFromWatchface(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(35L);
        Intent intent = new Intent(context, UberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub picks its round or rectangular layout later, so child views cannot be looked up
        // here; every lookup waits for onLayoutInflated.
        WatchViewStub stub = (WatchViewStub)LayoutInflater.from(this).inflate(R.layout.activity_uber, null);
        setContentView(stub);

        picasso = Picasso.with(UberActivity.this);
        sharedPreferenceUtils = new SharedPreferenceUtils(UberActivity.this);

        // Everything that touches views runs inside this callback, including restoring the step
        // and registering the receiver. Methods called before it fires would find null view
        // fields.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                vMainArea = (FrameLayout) stub.findViewById(R.id.uber_main_area);
                cpbProccessing = (CircleProgressBar) stub.findViewById(R.id.uber_loading);
                UIUtils.initLoadingProgressBar(cpbProccessing);
                vErrorView = stub.findViewById(R.id.uber_error);
                ivEmotion = (ImageView) stub.findViewById(R.id.uber_msg_emotion);
                tvErrorMsg = (TextView) stub.findViewById(R.id.uber_error_msg);
                ibConfirm = (ImageButton) stub.findViewById(R.id.uber_error_btn_confirm);
                // This listener and the two below are the activity's own onClick until
                // showErrorView rebinds them to per-error handlers.
                ibConfirm.setOnClickListener(UberActivity.this);
                vErrorBtns = stub.findViewById(R.id.uber_error_btns);
                ibCancel = (ImageButton) stub.findViewById(R.id.uber_error_cancel);
                ibCorrect = (ImageButton) stub.findViewById(R.id.uber_error_correct);
                ibCancel.setOnClickListener(UberActivity.this);
                ibCorrect.setOnClickListener(UberActivity.this);

                // Each fragment is created once and reused. The to*View methods rely on these
                // exact instances when they compare against currFragment.
                destinationFragment = new DestinationFragment();
                productsListFragment = new ProductsListFragment();
                surgeFragment = new SurgeFragment();
                rideRequestFragment = new RideRequestFragment();
                rideDetailFragment = new RideDetailFragment();
                placeConfirmFragment = new PlaceConfirmFragment();
                voiceHelpFragment = new VoiceHelpFragment();

                locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);
                // Only for the model named here: a window width of 320 doubles the error-button
                // bottom margin, 360 uses it once, and any other width keeps the layout value.
                if (Build.MODEL.equals("Moto 360")) {
                    switch (PhoneUtils.getWindowWidth(UberActivity.this)) {
                        case 320:
                            ((LinearLayout.LayoutParams)vErrorBtns.getLayoutParams()).bottomMargin = locationMargin * 2;
                            break;
                        case 360:
                            ((LinearLayout.LayoutParams)vErrorBtns.getLayoutParams()).bottomMargin = locationMargin;
                            break;
                    }
                }

                // Restores whatever screen the stored step points to; with nothing stored the
                // default 1 opens the destination screen.
                initProcessStep();

                // Both actions share one receiver. onDestroy unregisters it inside a try block,
                // since unregistering a receiver that was never registered throws.
                IntentFilter intentFilter = new IntentFilter("cn.dorrolor.hf.BROADCAST_UBER_STEP_NEXT");
                intentFilter.addAction("cn.dorrolor.hf.BROADCAST_UBER_DESTINATION_UPDATED");
                registerReceiver(eventReceiver, intentFilter);

                //判断是否从语音识别界面跳转过来
                EntityTagValue to = SemanticIntentApi.extractAsEntity(
                        UberActivity.this.getIntent(), "to");
                // When the launching intent carries a "to" entity, the spinner is shown first and
                // the normalised text is then handled like a spoken destination.
                if (to != null) {
                    showProcessingView();
                    onRecognitionSuccess(to.normData);
                }
            }
        });
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STEP_NEXT carries no data of its own; the new step is read from shared preferences
            // by initProcessStep.
            if ("cn.dorrolor.hf.BROADCAST_UBER_STEP_NEXT".equals(intent.getAction())) {
                initProcessStep();
            } else if ("cn.dorrolor.hf.BROADCAST_UBER_DESTINATION_UPDATED".equals(intent.getAction())) {
                // Only refreshes the destination fragment while it is the one on screen; otherwise
                // the update is picked up when that fragment is next shown.
                if (currFragment == destinationFragment) {
                    destinationFragment.flushView();
                }
            }
        }
    };

    /**
     * Negative steps and step 8 open the error panel. When two listeners are passed, the first
     * goes to the correct button and the second to cancel; a single listener goes to the confirm
     * button. Positive steps open a flow screen. Any value without a case falls to the
     * unknown-error panel.
     */
    private void initProcessStep() {
        int step = sharedPreferenceUtils.getInt("key_uber_step", 1);
        switch (step) {
            case -1:
                showErrorView(R.string.uber_err_destination_not_found, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case -2:
                showErrorView(R.string.uber_err_location_not_found, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case -3:
                showErrorView(R.string.uber_err_products_not_found, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProcessingView();
                        queryProductsAgain();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case -4:
                showErrorView(R.string.uber_err_extend_address1_not_available, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case -5:
                showErrorView(R.string.uber_err_extend_address2_not_available, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case -6:
                // Clearing currFragment makes the later toRideRequestView actually replace the
                // fragment, because it skips the replace when the request fragment is already
                // current.
                currFragment = null;
                showErrorView(R.string.uber_err_request_invalid, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying stores a fresh start time first, so the elapsed time shown by
                        // onPause counts from the retry.
                        sharedPreferenceUtils.put("key_ride_request_start_time", System.currentTimeMillis());
                        toRideRequestView();
                        startRideRequestAgain();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case 1:
                toDestinationView();
                break;
            case 2:
                toProductListView();
                break;
            case 3:
                toSurgeView();
                break;
            case 4:
                toRideRequestView();
                break;
            // Step 5 shows only a toast; the current view stays as it is until another step
            // arrives.
            case 5:
                showDriverAcceptView();
                break;
            case 6:
                toRideDetailView();
                break;
            case 7:
                toNoDriverAcceptView();
                break;
            case 11:
                toPlaceConfirmView();
                break;
            case 9:
                showRideCompleteView();
                break;
            case 10:
                cancelRide();
                break;
            case -7:
                showErrorView(R.string.uber_err_cancel_failed, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
            case 8:
                showErrorView(R.string.uber_err_driver_canceled, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRideRequestAgain();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRide();
                    }
                });
                break;
            case -9:
                showErrorView(R.string.uber_err_order_conflict, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCancelRequest();
                    }
                });
                break;
            case -8:
                // Clearing currFragment means a later toRideDetailView replaces the fragment
                // instead of only refreshing it.
                currFragment = null;
                showErrorView(R.string.uber_err_ride_detail_not_found, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProcessingView();
                        queryRideDetail(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toDestinationView resets the stored step to 1 before the forced detail
                        // query is broadcast.
                        toDestinationView();
                        queryRideDetail(true);
                    }
                });
                break;
            default:
                showErrorView(R.string.uber_err_unknown, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDestinationView();
                    }
                });
                break;
        }
    }

    /**
     * Default handler for the error buttons. Confirm and correct hide the panel and show the
     * spinner; cancel reaches the default case and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uber_error_correct:
            case R.id.uber_error_btn_confirm:
                vErrorView.setVisibility(View.GONE);
                cpbProccessing.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /* VIEW STATE */

    public void showProcessingView() {
        vErrorView.setVisibility(View.GONE);
        if (currFragment != null) {
            // The fragment is removed here and currFragment is cleared, so the to*View methods
            // that compare against currFragment will replace it again instead of skipping it.
            getSupportFragmentManager().beginTransaction().remove(currFragment).commitAllowingStateLoss();
            currFragment = null;
        }
        // Main area and error panel are both hidden, so only the spinner is visible until a later
        // view change.
        vMainArea.setVisibility(View.GONE);
        cpbProccessing.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error panel and spinner; it does not change which fragment is in the main area.
     */
    private void showMainArea() {
        vErrorView.setVisibility(View.GONE);
        cpbProccessing.setVisibility(View.GONE);
        vMainArea.setVisibility(View.VISIBLE);
    }

    public void showErrorView(int errMsgRes, View.OnClickListener onClickListener) {
        showErrorView(getString(errMsgRes), onClickListener);
    }

    /**
     * With an empty message the previous text stays in the panel. Only the confirm button is shown
     * and bound; the other two are unbound so handlers from an earlier error cannot fire.
     */
    public void showErrorView(String errMsg, View.OnClickListener onClickListener) {
        vErrorView.setVisibility(View.VISIBLE);
        vErrorBtns.setVisibility(View.GONE);
        ibConfirm.setVisibility(View.VISIBLE);
        cpbProccessing.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(errMsg)) {
            tvErrorMsg.setText(errMsg);
        }

        ibConfirm.setOnClickListener(onClickListener);
        ibCorrect.setOnClickListener(null);
        ibCancel.setOnClickListener(null);
    }

    public void showErrorView(int errMsgRes,
                              View.OnClickListener onCorrectClickListener, View.OnClickListener onCancelClickListener) {
        showErrorView(getString(errMsgRes), onCorrectClickListener, onCancelClickListener);
    }

    /**
     * Two-button form: confirm is hidden and unbound, correct and cancel get the given listeners,
     * which may differ for each error.
     */
    public void showErrorView(String errMsg,
                              View.OnClickListener onCorrectClickListener, View.OnClickListener onCancelClickListener) {
        vErrorView.setVisibility(View.VISIBLE);
        vErrorBtns.setVisibility(View.VISIBLE);
        ibConfirm.setVisibility(View.GONE);
        cpbProccessing.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(errMsg)) {
            tvErrorMsg.setText(errMsg);
        }

        ibConfirm.setOnClickListener(null);
        ibCorrect.setOnClickListener(onCorrectClickListener);
        ibCancel.setOnClickListener(onCancelClickListener);
    }

    /* VIEW STATE */

    public void toDestinationView() {
        // Always resets the stored state and replaces the fragment, even when the destination
        // fragment is already current.
        resetAllSteps();
        showMainArea();
        getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, destinationFragment).commitAllowingStateLoss();
        currFragment = destinationFragment;
    }

    /**
     * When the list is already current, the fragment is re-initialised in place instead of being
     * replaced.
     */
    public void toProductListView() {
        if (currFragment != productsListFragment) {
            showMainArea();
            getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, productsListFragment).commitAllowingStateLoss();
            currFragment = productsListFragment;
        } else {
            productsListFragment.initView();
        }
    }

    public void toSurgeView() {
        showMainArea();
        getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, surgeFragment).commitAllowingStateLoss();
        currFragment = surgeFragment;
    }

    public void toRideRequestView() {
        // Step 4 is written before the view changes, so a restart of the activity returns to this
        // screen through initProcessStep.
        sharedPreferenceUtils.put("key_uber_step", 4);
        if (currFragment != rideRequestFragment) {
            showMainArea();
            getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, rideRequestFragment).commitAllowingStateLoss();
            currFragment = rideRequestFragment;
        }
    }

    public void toRideDetailView() {
        // When the detail fragment is already current, it only refreshes its view.
        if (currFragment != rideDetailFragment) {
            showMainArea();
            getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, rideDetailFragment).commitAllowingStateLoss();
            currFragment = rideDetailFragment;
        } else {
            rideDetailFragment.refreshView();
        }
    }

    public void toVoiceHelpView() {
        showMainArea();
        getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, voiceHelpFragment).commitAllowingStateLoss();
        currFragment = voiceHelpFragment;
    }

    private void toNoDriverAcceptView() {
        showErrorView(R.string.uber_err_no_driver_accept, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRideRequestAgain();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRide();
            }
        });
    }

    /**
     * Unlike the request and detail screens, this one is replaced every time, with no check
     * against currFragment.
     */
    private void toPlaceConfirmView() {
        showMainArea();
        getSupportFragmentManager().beginTransaction().replace(R.id.uber_main_area, placeConfirmFragment).commitAllowingStateLoss();
        currFragment = placeConfirmFragment;
    }

    public void showDriverAcceptView() {
        toast(R.string.uber_driver_accepted_querying_detail);
    }

    /**
     * Reuses the error panel with a happy image and no buttons. Resetting the steps makes the next
     * launch start at the destination screen.
     */
    public void showRideCompleteView() {
        picasso.load(R.drawable.uber_happy).into(ivEmotion);
        vErrorView.setVisibility(View.VISIBLE);
        vMainArea.setVisibility(View.GONE);
        ibConfirm.setVisibility(View.GONE);
        vErrorBtns.setVisibility(View.GONE);
        tvErrorMsg.setText(R.string.uber_ride_complete);

        resetAllSteps();
    }

    /* UBER REQUEST */

    public void sendCancelRequest() {
        // The spinner stays up until a later step broadcast changes the view.
        showProcessingView();
        sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_CANCEL_RIDE", null);
    }

    /**
     * toDestinationView calls resetAllSteps again. The two TransportUtils calls pass three empty
     * strings and then hide, in that order.
     */
    public void cancelRide() {
        resetAllSteps();
        toDestinationView();
        toast(R.string.uber_ride_cancel_success);
        TransportUtils.showUberDetailView("", "", "");
        TransportUtils.hideUberView();
    }

    /**
     * Clears the cached products, surge JSON and order detail and sets the step back to 1. The
     * saved destination JSON and the request start time are left as they are.
     */
    private void resetAllSteps() {
        sharedPreferenceUtils.put("key_uber_products", "");
        sharedPreferenceUtils.put("key_surge_json", "");
        sharedPreferenceUtils.put("key_uber_order_detail", "");
        sharedPreferenceUtils.put("key_uber_step", 1);
    }

    public void queryProducts(int destinationType) {
        queryProducts(destinationType, "");
    }

    /**
     * destinationType 0 sends the free-text address. Types 1 to 4 read coordinates from the stored
     * destination JSON: home, company, extend1 and extend2. Other types send nothing and show no
     * spinner.
     */
    public void queryProducts(int destinationType, String destinationAddress) {
        UberDestinationDTO uberDestinationDTO = null;
        // Only saved-place types need the stored JSON. A missing or unparseable value shows a
        // toast and sends no request.
        if (destinationType != 0) {
            String destinationJson = sharedPreferenceUtils.getString("key_uber_destination_json", "");
            if (StringUtils.isEmpty(destinationJson)) {
                toast(R.string.uber_err_destination_not_init);
                return;
            } else {
                uberDestinationDTO = JSON.parseObject(destinationJson, UberDestinationDTO.class);
                if (uberDestinationDTO == null) {
                    toast(R.string.uber_err_destination_not_init);
                    return;
                }
            }
        }

        Bundle extras = new Bundle();
        extras.putInt("key_ride_destination_type", destinationType);
        switch (destinationType) {
            case 0:
                // An empty address, for example from a spoken "去" with nothing after it, stops
                // here with a toast and no spinner.
                if (StringUtils.isEmpty(destinationAddress)) {
                    toast(R.string.uber_err_destination_not_init);
                    return;
                }

                showProcessingView();
                extras.putString("key_ride_destination", destinationAddress);
                sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS", extras);
                break;
            case 1:
                // A negative coordinate counts as not set. For example homeLongitude -1 gives a
                // toast and no broadcast.
                if (uberDestinationDTO.homeLongitude < 0 || uberDestinationDTO.homeLatitude < 0) {
                    toast(R.string.uber_err_destination_not_init);
                    return;
                }

                // The spinner is shown only after validation passes, so rejected input leaves the
                // current screen visible.
                showProcessingView();
                extras.putDouble("key_uber_destination_longitude", uberDestinationDTO.homeLongitude);
                extras.putDouble("key_uber_destination_latitude", uberDestinationDTO.homeLatitude);
                sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS", extras);
                break;
            case 2:
                if (uberDestinationDTO.companyLongitude < 0 || uberDestinationDTO.companyLatitude < 0) {
                    toast(R.string.uber_err_destination_not_init);
                    return;
                }

                showProcessingView();
                extras.putDouble("key_uber_destination_longitude", uberDestinationDTO.companyLongitude);
                extras.putDouble("key_uber_destination_latitude", uberDestinationDTO.companyLatitude);
                sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS", extras);
                break;
            case 3:
                if (uberDestinationDTO.extend1Longitude < 0 || uberDestinationDTO.extend1Latitude < 0) {
                    toast(R.string.uber_err_destination_not_init);
                    return;
                }

                showProcessingView();
                extras.putDouble("key_uber_destination_longitude", uberDestinationDTO.extend1Longitude);
                extras.putDouble("key_uber_destination_latitude", uberDestinationDTO.extend1Latitude);
                sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS", extras);
                break;
            case 4:
                if (uberDestinationDTO.extend2Longitude < 0 || uberDestinationDTO.extend2Latitude < 0) {
                    toast(R.string.uber_err_destination_not_init);
                    return;
                }

                showProcessingView();
                extras.putDouble("key_uber_destination_longitude", uberDestinationDTO.extend2Longitude);
                extras.putDouble("key_uber_destination_latitude", uberDestinationDTO.extend2Latitude);
                sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS", extras);
                break;
        }
    }

    /**
     * Also type 0, but it sends coordinates and a name under the longitude, latitude and name keys
     * instead of "key_ride_destination".
     */
    public void queryProducts(double latitude, double longitude, String address) {
        showProcessingView();

        Bundle extras = new Bundle();
        extras.putInt("key_ride_destination_type", 0);
        extras.putDouble("key_uber_destination_longitude", longitude);
        extras.putDouble("key_uber_destination_latitude", latitude);
        extras.putString("key_uber_destination_name", address);
        sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS", extras);
    }

    /**
     * Shows no spinner of its own; the -3 retry handler calls showProcessingView before this.
     */
    public void queryProductsAgain() {
        sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS_AGAIN", null);
    }

    public void startRideRequest(String productId, String productName) {
        startRideRequest(productId, productName, "");
    }

    /**
     * The surge id is "" when no surge confirmation applies. The start time is stored before the
     * request screen is shown, and onPause reads it to report elapsed seconds.
     */
    public void startRideRequest(String productId, String productName, String surgeConfirmationId) {
        sharedPreferenceUtils.put("key_ride_request_start_time", System.currentTimeMillis());
        toRideRequestView();
        Bundle extras = new Bundle();
        extras.putString("key_uber_product_id", productId);
        extras.putString("key_uber_product_name", productName);
        extras.putString("key_surge_confirmation_id", surgeConfirmationId);
        sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_START_REQUEST", extras);
    }

    public void queryRideDetail() {
        queryRideDetail(false);
    }

    /**
     * A forced query sends a separate event name; the retry paths for steps -8 and onNewIntent
     * pass true.
     */
    public void queryRideDetail(boolean isForced) {
        if (isForced) {
            sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_FORCE_UPDATE_RIDE_DETAIL", null);
        } else {
            sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_UPDATE_RIDE_DETAIL", null);
        }
    }

    public void startRideRequestAgain() {
        sharedPreferenceUtils.put("key_ride_request_start_time", System.currentTimeMillis());
        toRideRequestView();
        sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_UBER_START_REQUEST_AGAIN", null);
    }

    /**
     * The event name becomes the intent action. No component or package is set, so any registered
     * receiver for that action gets it. Null extras send a bare intent.
     */
    private void sendRideRequest(String eventName, Bundle extras) {
        Intent intent = new Intent(eventName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }

    public void sendPhoneCallRequest(String phoneNumber) {
        Bundle extras = new Bundle();
        extras.putString("key_phone_number", phoneNumber);
        sendRideRequest("/dida/cn.dorrolor.wear.REQUEST_MAKE_TELEPHONE_CALL", extras);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent refreshes the ride detail and forces a query only while the detail screen
        // is shown.
        if (currFragment == rideDetailFragment) {
            rideDetailFragment.refreshView();
            queryRideDetail(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during product selection or place confirmation discards that partial state, so
        // the next launch starts at step 1.
        if (currFragment == productsListFragment || currFragment == placeConfirmFragment) {
            resetAllSteps();
        }

        try {
            this.unregisterReceiver(eventReceiver);
        } catch (Exception e) {}
    }

    /* for speech recognition */

    public void startRecognition() {
        // Request code 57 must match the check in onActivityResult. The SDK branch uses its own
        // recognition API; the other branch uses the platform speech recognizer with the free-form
        // model.
        if (WearApplication.wearSDK == WearSDK.TICWEAR) {
            SpeechRecognitionApi.startRecognition(this, 57);
        } else {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            startActivityForResult(intent, 57);
        }
    }

    /**
     * A leading 去 is tried first, then 到, and the text after it is the destination; for example
     * "去机场" gives "机场". Text with neither prefix is sent whole. Every path queries with type 0.
     */
    private void onRecognitionSuccess(String text) {
        String destination = "";
        Pattern p = Pattern.compile("^去(.*)$");
        Matcher m = p.matcher(text);
        if (m.find()) {
            destination = m.group(1);
            queryProducts(0, destination);
        } else {
            p = Pattern.compile("^到(.*)$");
            m = p.matcher(text);
            if (m.find()) {
                destination = m.group(1);
                queryProducts(0, destination);
            } else {
                queryProducts(0, text);
            }
        }
    }

    /**
     * Correct starts listening again; cancel returns to the destination screen.
     */
    private void onRecognitionFailed() {
        showErrorView(R.string.uber_err_voice_invalid, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecognition();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDestinationView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 57) {
            // A null result, as when recognition is dismissed, counts as a failure. The SDK branch
            // reads "speech_content" and the platform branch takes the first entry of
            // EXTRA_RESULTS.
            if (data != null) {
                if (WearApplication.wearSDK == WearSDK.TICWEAR) {
                    onRecognitionSuccess(data.getExtras().getString("speech_content"));
                } else {
                    List<String> results = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    onRecognitionSuccess(results.get(0));
                }
            } else {
                onRecognitionFailed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only while the request screen is current, the elapsed request time is passed to
        // TransportUtils on the Cocos2dx GL thread.
        if (currFragment == rideRequestFragment) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // The time is read when the runnable runs, not at pause. A missing start time
                    // defaults to now and gives 0. For example, a start of 1,000,000 ms and now
                    // 1,045,500 gives 45500 / 1000 = 45 seconds.
                    long millis = sharedPreferenceUtils.getLong(
                            "key_ride_request_start_time", now);
                    TransportUtils.showUberRequestingView((int)(now - millis) / 1000);
                }
            });
        }
    }
}
