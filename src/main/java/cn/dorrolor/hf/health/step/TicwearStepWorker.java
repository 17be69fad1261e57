/*
 * Reads step count and distance from a content provider and forwards them to the Cocos2d-x GL
 * thread through TransportUtils.setSteps. with must be called first to obtain the ContentResolver.
 * registerContentObserver then reads once and rereads whenever the provider reports a change at
 * the step URI. Updates are push-driven, so the ambient-mode hook does nothing.
 */
package cn.dorrolor.hf.health.step;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.hf.watchface.TransportUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TicwearStepWorker implements StepWorker {

    private ContentResolver mResolver;

    private static final Uri STEP_URI = Uri.parse("content://com.mobvoi.ticwear.steps");

    private int currentSteps = 0;
    private int totalSteps;
    private int currentDistance = 0;

    private Context context;

    /**
     * With a null Handler, onChange is called on the thread that delivers the notification rather
     * than the main thread, so fetchSteps runs there.
     */
    private ContentObserver mObserver = new ContentObserver(null) {
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            fetchSteps();
        }
    };

    private void fetchSteps() {
        Cursor cursor = mResolver.query(STEP_URI, null, null, null, null);
        if (cursor == null) return;
        // The cursor is closed in finally even if reading a column throws.
        try {
            // Only the first row is used, with column 0 as steps and column 1 as distance; an
            // empty cursor leaves the previous values and sends nothing.
            if (cursor.moveToNext()) {
                currentSteps = cursor.getInt(0);
                currentDistance = cursor.getInt(1);
                // The runnable reads the fields when the GL thread runs it, so a later fetch may
                // already have replaced them.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {

                    @Override
                    public void run() {
                        TransportUtils.setSteps(currentSteps, totalSteps, currentDistance);
                    }
                });
                FLog.d("Steps", "currentSteps = " + currentSteps + ", currentDistance = " + currentDistance);
            }
        } finally {
            cursor.close();
        }
    }

    public StepWorker with(Context context) {
        this.context = context;
        mResolver = context.getContentResolver();
        return this;
    }

    @Override
    public void registerContentObserver() {
        // The immediate read sends current values without waiting for the first change
        // notification.
        fetchSteps();
        try {
            // Passing true also reports changes to URIs below STEP_URI; registration errors are
            // swallowed, leaving only the initial read.
            mResolver.registerContentObserver(STEP_URI, true, mObserver);
        } catch (Exception ignored) {
        }
        FLog.d("Steps", "注册计步器");
    }

    @Override
    public void unregisterContentObserver() {
        try {
            // Errors are swallowed, so calling this without a matching registration does not throw
            // here.
            mResolver.unregisterContentObserver(mObserver);
        } catch (Exception ignored) {
        }
        FLog.d("Steps", "销毁计步器");
    }

    @Override
    public void changeAmbientMode(boolean inAmbientMode) {

    }
}
