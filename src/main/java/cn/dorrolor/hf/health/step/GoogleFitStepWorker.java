/*
 * Polls today's step total from the Play services Fitness history API and pushes it to the
 * Cocos2d-x GL thread through TransportUtils.setSteps. with must be called first to build the
 * client; registerContentObserver connects it. onConnected subscribes to step recording, makes a
 * first read and starts a Handler loop that rereads every second, or every minute in ambient mode.
 * A flag keeps at most one read in flight, and unregisterContentObserver stops the loop and
 * disconnects.
 */
package cn.dorrolor.hf.health.step;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.hf.watchface.TransportUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GoogleFitStepWorker implements StepWorker, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    private final String TAG = "GoogleFitStepWorker-Steps";
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this worker, which must have one.
     */
    private final Handler mHandler;
    private long delayMs = TimeUnit.SECONDS.toMillis(1);
    private long delayAmbientMs = TimeUnit.MINUTES.toMillis(1);
    private final int MSG_UPDATE_STEPS = 1;
    /**
     * True while a readDailyTotal call is pending; getTotalSteps skips new reads until the
     * callback clears it, so one-second ticks never stack requests.
     */
    private boolean mStepsRequested = false;
    private boolean isInAmbientMode = false;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Only currentSteps is written in this class; totalSteps and currentDistance keep their
     * default 0 when sent.
     */
    private int currentSteps;
    private int totalSteps;
    private int currentDistance;

    private Context context;

    private ResultCallback<DailyTotalResult> stepResultCallback = new ResultCallback<DailyTotalResult>(){
        @Override
        public void onResult(DailyTotalResult dailyTotalResult) {
            mStepsRequested = false;
            if (dailyTotalResult.getStatus().isSuccess()) {
                // Only the first data point is read; an empty list leaves the last value in place
                // and sends nothing.
                List<DataPoint> dp = dailyTotalResult.getTotal().getDataPoints();
                if (!dp.isEmpty()) {
                    currentSteps = dp.get(0).getValue(Field.FIELD_STEPS).asInt();
                    // The runnable reads the fields when the GL thread runs it, so it sends
                    // whatever values they hold at that moment.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {

                        @Override
                        public void run() {
                            TransportUtils.setSteps(currentSteps, totalSteps, currentDistance);
                        }
                    });
                    FLog.d(TAG, "steps updated: " + currentSteps);
                }
            } else {
                FLog.e(TAG, "onResult() failed! " + dailyTotalResult.getStatus().getStatusMessage());
            }
        }
    };

    /**
     * Constructs a {@link GoogleFitStepWorker}
     */
    public GoogleFitStepWorker() {
        // Each MSG_UPDATE_STEPS reads once and schedules the next message, so the loop runs until
        // its messages are removed, and the delay is picked from the ambient flag at every tick.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_STEPS:
                        getTotalSteps();
                        if(isInAmbientMode) {
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, delayAmbientMs);
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, delayMs);
                        }
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Builds but does not connect the client; until registerContentObserver calls connect, every
     * read is skipped because isConnected is false.
     */
    public StepWorker with(Context context) {
        this.context = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Fitness.HISTORY_API)
        .addApi(Fitness.RECORDING_API)
        .useDefaultAccount()
        .build();
        return this;
    }

    private void subscribeToSteps() {
        Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
        .setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    // An existing subscription comes back as a success status with its own code,
                    // so both branches count as success.
                    if (status.getStatusCode()
                            == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                        FLog.d(TAG, "Existing subscription for activity detected.");
                    } else {
                        FLog.d(TAG, "Successfully subscribed!");
                    }
                } else {
                    // Subscription not successful
                    FLog.d(TAG, "There was a problem subscribing.");
                }
            }
        });
    }

    /**
     * Reads today's step total from the Fitness history API
     */
    private void getTotalSteps() {
        // Skips the read when with was never called, the client is not connected, or a read is
        // already pending.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mStepsRequested) {
            mStepsRequested = true;

            PendingResult<DailyTotalResult> stepsResult = Fitness.HistoryApi.readDailyTotal(
                    mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA);
            stepsResult.setResultCallback(stepResultCallback);
        }
    }

    @Override
    public void registerContentObserver() {
        // Cleared so that a flag left set from an earlier connection cannot block reads after
        // reconnecting.
        mStepsRequested = false;
        if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        FLog.d(TAG, "注册计步器");
    }

    @Override
    public void unregisterContentObserver() {
        // Removing the messages ends the polling loop; a later changeAmbientMode call would start
        // it again.
        mHandler.removeMessages(MSG_UPDATE_STEPS);
        if(mGoogleApiClient != null
                && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        FLog.d(TAG, "销毁计步器");
    }

    @Override
    public void onConnected(Bundle bundle) {
        mStepsRequested = false;
        subscribeToSteps();
        getTotalSteps();
        // The direct read above sets the pending flag, so the tick from this immediate message
        // usually finds a read in flight and only reschedules.
        mHandler.sendEmptyMessage(MSG_UPDATE_STEPS);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void changeAmbientMode(boolean inAmbientMode) {
        this.isInAmbientMode = inAmbientMode;
        // Pending ticks are dropped and one is scheduled with the new delay, so a switch takes
        // effect without waiting out an old one-minute delay; this also starts the loop when not
        // connected, where each tick only reschedules.
        mHandler.removeMessages(MSG_UPDATE_STEPS);
        if(isInAmbientMode) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, delayAmbientMs);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, delayMs);
        }
    }
}
