/*
 * Shows a waiting screen while a ride request is pending: a wave animation, a spinning image and a
 * counter of seconds, then minutes, since the request started. onAttach captures the UberActivity
 * and its preferences. The stub callback binds views, wires the cancel button and calls initView,
 * which reads key_ride_request_start_time, starts the animations and a once-a-second update loop,
 * and sends the elapsed seconds to the watch face. onDetach stops the loop through runTimeAnima.
 */
package cn.dorrolor.hf.fragment.uber;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.watchface.TransportUtils;
import cn.dorrolor.ui.widget.WaveView;

/**
 * 行程请求等待界面
 */
public class RideRequestFragment extends BaseFragment implements OnClickListener, OnLongClickListener {

	private UberActivity uberActivity;
	private SharedPreferenceUtils sharedPreferenceUtils;

	private WaveView waveView;
	private ImageButton ibCancel;
	private ImageView ivProccessing;
	private TextView tvWaitingTime;
	private TextView tvTimeUnit;

	/**
	 * Seconds elapsed since the request started; -1 means unknown, which the first
	 * refreshWaitingTime increment turns into 0.
	 */
	private long waitingTime = 0;
	private boolean runTimeAnima = true;

	private int locationMargin;

	private BaseFragment.MyHandler<RideRequestFragment> mHandler = new BaseFragment.MyHandler<RideRequestFragment>(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WatchViewStub root = (WatchViewStub) inflater.inflate(R.layout.fragment_uber_ride_request, container, false);
		root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				waveView = (WaveView) stub.findViewById(R.id.uber_requesting_wave);
				ibCancel = (ImageButton) stub.findViewById(R.id.uber_requesting_cancel);
				ivProccessing = (ImageView) stub.findViewById(R.id.uber_requesting_proccess);
				tvWaitingTime = (TextView) stub.findViewById(R.id.uber_requesting_minute);
				tvTimeUnit = (TextView) stub.findViewById(R.id.uber_requesting_unit);

				ibCancel.setOnClickListener(RideRequestFragment.this);
				ibCancel.setOnLongClickListener(RideRequestFragment.this);

				locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);
				if (Build.MODEL.equals("Moto 360")) {
					int winWidth = PhoneUtils.getWindowWidth(uberActivity);
					// Moto 360 only: at 320 px wide the cancel button's bottom margin is twice
					// locationMargin, at 360 px it is once; other widths keep the layout margin.
					if (winWidth == 320) {
						((LayoutParams) ibCancel.getLayoutParams()).bottomMargin = locationMargin * 2;
					} else if (winWidth == 360) {
						((LayoutParams) ibCancel.getLayoutParams()).bottomMargin = locationMargin;
					}
				}

				initView();
			}
		});
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.uberActivity = (UberActivity) activity;
		this.sharedPreferenceUtils = uberActivity.sharedPreferenceUtils;
	}

	public void initView() {
		waveView.startWave();
		RotateAnimation ra = new RotateAnimation(0,360,
				Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		ra.setDuration(2000);
		// -1 is Animation.INFINITE, so the 2-second spin about the image centre repeats; it starts
		// only if no animation is attached yet, so repeat calls do not restart it.
		ra.setRepeatCount(-1);
		ra.setRepeatMode(Animation.RESTART);
		if (ivProccessing.getAnimation() == null) {
			ivProccessing.startAnimation(ra);
		}

		long startTime = sharedPreferenceUtils.getLong("key_ride_request_start_time", -1);
		if (startTime > 0) {
			long now = System.currentTimeMillis();
			// E.g. a start 125,000 ms ago gives 125 s, which becomes 126 after the first increment
			// and reads as 2 minutes.
			waitingTime = (now - startTime) / 1000;
		} else {
			waitingTime = -1;
		}
		runTimeAnima = true;
		refreshWaitingTime();
		startRequestingAnim();

		// The watch face gets the count after that first increment.
		TransportUtils.showUberRequestingView((int) waitingTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.uber_requesting_cancel:
				toast(R.string.uber_long_press_to_cancel_request);
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.uber_requesting_cancel:
				uberActivity.sendCancelRequest();
				return true;
		}
		return false;
	}

	/**
	 * Adds one second before displaying; from 60 s up it shows whole minutes by integer division,
	 * so 119 s reads 1 minute.
	 */
	private void refreshWaitingTime() {
		waitingTime += 1;
		long time = waitingTime;
		String unit;
		if (waitingTime >= 60) {
			time = waitingTime / 60;
			unit = getString(R.string.uber_minute);
		} else {
			unit = getString(R.string.uber_second);
		}
		tvWaitingTime.setText(String.valueOf(time));
		tvTimeUnit.setText(unit);
	}

	/**
	 * Each run reschedules itself one second later while runTimeAnima is true; clearing the flag
	 * ends the chain at the next tick.
	 */
	private void startRequestingAnim() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (runTimeAnima) {
					refreshWaitingTime();
					startRequestingAnim();
				}
			}
		}, 1000);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the flag stops the loop, since the pending tick then does nothing; resetting to
		// -1 before the refresh makes the counter read 0 seconds.
		waitingTime = -1;
		runTimeAnima = false;
		refreshWaitingTime();
	}
}
