/*
 * Shows an ongoing ride on a watch screen: driver rating, name, phone and photo, vehicle plate,
 * make, model and picture, and a status area set from the stored request's status. onAttach takes
 * the hosting UberActivity and its preference helper and asks it for the ride detail. The
 * WatchViewStub callback in onCreateView binds the views, wires this fragment as click and
 * long-click listener and calls initView. initView and refreshView both parse the order JSON kept
 * under key_uber_order_detail; initView also fills driver and vehicle fields and drives the
 * Cocos2d-x watch face, while refreshView updates only the status area.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.watchface.TransportUtils;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberStatus;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 行程详情界面
 */
public class RideDetailFragment extends BaseFragment implements OnClickListener, OnLongClickListener {

	/**
	 * Set in onAttach, which runs before onCreateView, so the layout callback and initView can use
	 * it.
	 */
	private UberActivity uberActivity;
	private SharedPreferenceUtils sharedPreferenceUtils;

	private ImageButton ibCancel;
	private ImageButton ibCarModal;
	private ImageButton ibBackToDetail;
	private ImageButton ibPhoneCall;
	private View vCarMask;
	private ImageView ivCar;
	private View vStarPhoto;
	private ImageView ivDriver;
	private View vStatus;
	private View vState;
	private TextView tvPlate;
	private TextView tvCarModal;
	private TextView tvStar;
	private TextView tvDriverName;
	private TextView tvDriverPhone;
	private TextView tvEstimateTime;
	private TextView tvEstimateTimeUnit;

	private View vErrorButtons;

	/**
	 * Picasso instance bound to the activity in onAttach; initView uses it to load driver and car
	 * photos from local files.
	 */
	private Picasso picasso;

	/**
	 * Pixel paddings for the status area, read in onCreateView: the small pair is used for
	 * ACCEPTED, where the minute count shows, and the medium pair for the other handled statuses.
	 */
	private int statusMarginTopSmall = 0;
	private int statusMarginBottomSmall = 0;
	private int statusMarginTopMedium = 0;
	private int statusMarginBottomMedium = 0;

	/**
	 * Vertical offset applied to the car image in initView; any value below zero makes initView
	 * derive it from the image's current translation.
	 */
	private float carModalTranslationY = -1;

	/**
	 * Driver's phone, assigned only when initView finds a driver in the stored request; the
	 * phone-call button checks it before calling.
	 */
	private String phoneNumber;

	/**
	 * Pixel margin given to the error buttons' bottom edge on a Moto 360.
	 */
	private int locationMargin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The stub inflates its round or square layout later, so views are looked up only in the
		// OnLayoutInflatedListener, not here.
		WatchViewStub root = (WatchViewStub) inflater.inflate(R.layout.fragment_uber_ride_detail, container, false);
		// Resolved here so initView and refreshView can reuse the values without reading resources
		// again.
		statusMarginTopSmall = getResources().getDimensionPixelSize(R.dimen.uber_detail_status_padding_top_small);
		statusMarginBottomSmall = getResources().getDimensionPixelSize(R.dimen.uber_detail_status_padding_bottom_small);
		statusMarginTopMedium = getResources().getDimensionPixelSize(R.dimen.uber_detail_status_padding_top_medium);
		statusMarginBottomMedium = getResources().getDimensionPixelSize(R.dimen.uber_detail_status_padding_bottom_medium);
		root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				ivCar = (ImageView) stub.findViewById(R.id.uber_ride_detail_car);
				ibCancel = (ImageButton) stub.findViewById(R.id.uber_ride_detail_cancel);
				ibPhoneCall = (ImageButton) stub.findViewById(R.id.uber_ride_detail_phone_call);
				ibBackToDetail = (ImageButton) stub.findViewById(R.id.uber_ride_detail_back);
				ibCarModal = (ImageButton) stub.findViewById(R.id.uber_ride_detail_car_modal_image);
				vCarMask = stub.findViewById(R.id.uber_ride_detail_car_mask);
				vStarPhoto = stub.findViewById(R.id.uber_ride_detail_photo_star);
				ivDriver = (ImageView) stub.findViewById(R.id.uber_ride_detail_driver_photo);

				vStatus = stub.findViewById(R.id.uber_ride_detail_status);
				vState = stub.findViewById(R.id.uber_ride_detail_phone_state);
				tvPlate = (TextView) stub.findViewById(R.id.uber_ride_detail_plate);
				tvCarModal = (TextView) stub.findViewById(R.id.uber_ride_detail_car_modal);
				tvStar = (TextView) stub.findViewById(R.id.uber_ride_detail_star);
				tvDriverName = (TextView) stub.findViewById(R.id.uber_ride_detail_driver_name);
				tvDriverPhone = (TextView) stub.findViewById(R.id.uber_ride_detail_driver_phone);
				tvEstimateTime = (TextView) stub.findViewById(R.id.uber_ride_detail_minute);
				tvEstimateTimeUnit = (TextView) stub.findViewById(R.id.uber_ride_detail_unit);

				vErrorButtons = stub.findViewById(R.id.uber_error_btns);

				// The cancel button takes both a tap, which only shows a hint, and a long press,
				// which cancels the ride; see onClick and onLongClick.
				ibCancel.setOnClickListener(RideDetailFragment.this);
				ibCancel.setOnLongClickListener(RideDetailFragment.this);
				ibPhoneCall.setOnClickListener(RideDetailFragment.this);
				ibBackToDetail.setOnClickListener(RideDetailFragment.this);
				ibCarModal.setOnClickListener(RideDetailFragment.this);

				locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);
				// Only on a Moto 360 whose window is 320 or 360 px wide is the error buttons'
				// bottom margin set to locationMargin, and both widths get the same value; other
				// models and widths keep the layout margin.
				if (Build.MODEL.equals("Moto 360")) {
					int winWidth = PhoneUtils.getWindowWidth(uberActivity);
					if (winWidth == 320) {
						((LayoutParams) vErrorButtons.getLayoutParams()).bottomMargin = locationMargin;
					} else if (winWidth == 360) {
						((LayoutParams) vErrorButtons.getLayoutParams()).bottomMargin = locationMargin;
					}
				}

				// Runs only after every view above is bound, since initView dereferences them.
				initView();
			}
		});
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an UberActivity; any other activity makes this cast throw
		// ClassCastException.
		this.uberActivity = (UberActivity) activity;
		this.sharedPreferenceUtils = uberActivity.sharedPreferenceUtils;
		picasso = Picasso.with(uberActivity);
		// Asks the activity for the ride detail as soon as the fragment attaches, before the views
		// exist.
		uberActivity.queryRideDetail(true);
	}

	/**
	 * Renders the whole detail screen from the stored order JSON: missing data routes to the
	 * activity's error view; otherwise driver, vehicle and status fields are filled and the watch
	 * face is told what to show.
	 */
	public void initView() {
		int carMargin = getResources().getDimensionPixelSize(R.dimen.uber_ride_detail_car_margin_bottom);
		// The derived offset is the current translation minus the bottom margin, so translation 0
		// and a 20 px margin give -20, lifting the car 20 px.
		if (carModalTranslationY < 0) {
			carModalTranslationY = ivCar.getTranslationY() - carMargin;
		}
		ivCar.setTranslationY(carModalTranslationY);

		// Empty defaults let the watch-face messages still be built when the request has no driver
		// or vehicle.
		String driverName = "";
		String plate = "";
		//refresh data
		final String json = sharedPreferenceUtils.getString("key_uber_order_detail", "");
		// No stored order: the error view offers retry, which shows the processing view and
		// queries again, and cancel, which sends a cancel request.
		if (StringUtils.isEmpty(json)) {
			uberActivity.showErrorView(R.string.uber_err_no_order_detail, new OnClickListener() {
				@Override
				public void onClick(View v) {
					uberActivity.showProcessingView();
					uberActivity.queryRideDetail();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					uberActivity.sendCancelRequest();
				}
			});
		} else {//refresh data
			UberRequest uberRequest = JSON.parseObject(json, UberRequest.class);
			// A null parse result gets the same error view and actions as a missing string.
			if (uberRequest == null) {
				uberActivity.showErrorView(R.string.uber_err_no_order_detail, new OnClickListener() {
					@Override
					public void onClick(View v) {
						uberActivity.showProcessingView();
						uberActivity.queryRideDetail();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						uberActivity.sendCancelRequest();
					}
				});
			} else {
				if (uberRequest.getDriver() != null) {
					tvStar.setText(String.valueOf(uberRequest.getDriver().getRating()));
					tvDriverName.setText(uberRequest.getDriver().getName());
					driverName = uberRequest.getDriver().getName();
					phoneNumber = uberRequest.getDriver().getPhoneNumber();
					tvDriverPhone.setText(phoneNumber);

					// The photo is read from a file in the app's external files directory named
					// after the tail of the URL; if that file cannot be loaded, Picasso shows the
					// default driver image.
					if (!StringUtils.isEmpty(uberRequest.getDriver().getPictureUrl())) {
						String fileName = uberRequest.getDriver().getPictureUrl().substring(uberRequest.getDriver().getPictureUrl().lastIndexOf("/"));
						File img = new File(uberActivity.getExternalFilesDir("/uber/files"), fileName);
						picasso.load(img).error(R.drawable.uber_driver_default).into(ivDriver);
					}
				}
				if (uberRequest.getVehicle() != null) {
					tvPlate.setText(uberRequest.getVehicle().getLicensePlate());
					plate = uberRequest.getVehicle().getLicensePlate();
					tvCarModal.setText(getString(R.string.uber_car_plate, uberRequest.getVehicle().getMake(), uberRequest.getVehicle().getModel()));

					if (!StringUtils.isEmpty(uberRequest.getVehicle().getPictureUrl())) {
						// The file name is the URL text after its last slash, e.g. a URL ending in
						// /cars/x.png gives x.png; a load error shows the default car image.
						String fileName = uberRequest.getVehicle().getPictureUrl().substring(uberRequest.getVehicle().getPictureUrl().lastIndexOf("/") + 1);
						File img = new File(uberActivity.getExternalFilesDir("/uber/files"), fileName);
						picasso.load(img).error(R.drawable.uber_car_default).into(ivCar);
					}
				}

				// Only ACCEPTED shows the ETA number, with the small paddings; ARRIVING,
				// IN_PROGRESS, DRIVER_CANCELLED and COMPLETED hide it and show a status word with
				// the medium paddings. Any other status leaves the status area as it was.
				if (uberRequest.getStatus() == UberStatus.ACCEPTED) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopSmall, vStatus.getPaddingRight(), statusMarginBottomSmall);
					tvEstimateTime.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					// getEta() is shown as a bare number followed by the minute unit.
					tvEstimateTime.setText(String.valueOf(uberRequest.getEta()));
					tvEstimateTimeUnit.setText(R.string.uber_minute);

					// Copied into final locals because the anonymous Runnable can only capture
					// final variables; queueEvent then runs it on the Cocos2d-x GL thread, where
					// TransportUtils is called.
					final String s = getString(R.string.uber_driver_name_accept, driverName);
					final String ss = plate;
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							TransportUtils.showUberDetailView("", s, ss);
						}
					});
				} else if (uberRequest.getStatus() == UberStatus.ARRIVING) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_arriving);

					final String s = getString(R.string.uber_driver_name_arriving, driverName);
					final String ss = plate;
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							TransportUtils.showUberDetailView("", s, ss);
						}
					});
				} else if (uberRequest.getStatus() == UberStatus.IN_PROGRESS) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_in_progress);
					// Once the ride is under way, cancelled by the driver or completed, the
					// watch-face ride view is hidden, again on the GL thread.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							TransportUtils.hideUberView();
						}
					});
				} else if (uberRequest.getStatus() == UberStatus.DRIVER_CANCELLED) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_canceled);
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							TransportUtils.hideUberView();
						}
					});
				} else if (uberRequest.getStatus() == UberStatus.COMPLETED) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_complete);
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							TransportUtils.hideUberView();
						}
					});
				}
			}
		}
	}

	/**
	 * Applies the same parsing and error handling as initView but updates only the status paddings
	 * and labels; it does not touch driver or vehicle fields, images, the car offset or the watch
	 * face. It needs the views bound by the stub callback.
	 */
	public void refreshView() {
		//refresh data
		final String json = sharedPreferenceUtils.getString("key_uber_order_detail", "");
		if (StringUtils.isEmpty(json)) {
			uberActivity.showErrorView(R.string.uber_err_no_order_detail, new OnClickListener() {
				@Override
				public void onClick(View v) {
					uberActivity.showProcessingView();
					uberActivity.queryRideDetail();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					uberActivity.sendCancelRequest();
				}
			});
		} else {//refresh data
			UberRequest uberRequest = JSON.parseObject(json, UberRequest.class);
			if (uberRequest == null) {
				uberActivity.showErrorView(R.string.uber_err_no_order_detail, new OnClickListener() {
					@Override
					public void onClick(View v) {
						uberActivity.showProcessingView();
						uberActivity.queryRideDetail();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						uberActivity.sendCancelRequest();
					}
				});
			} else {
				if (uberRequest.getStatus() == UberStatus.ACCEPTED) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopSmall, vStatus.getPaddingRight(), statusMarginBottomSmall);
					tvEstimateTime.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTime.setText(String.valueOf(uberRequest.getEta()));
					tvEstimateTimeUnit.setText(R.string.uber_minute);
				} else if (uberRequest.getStatus() == UberStatus.ARRIVING) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_arriving);
				} else if (uberRequest.getStatus() == UberStatus.IN_PROGRESS) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_in_progress);
				} else if (uberRequest.getStatus() == UberStatus.DRIVER_CANCELLED) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_canceled);
				} else if (uberRequest.getStatus() == UberStatus.COMPLETED) {
					vStatus.setPadding(vStatus.getPaddingLeft(), statusMarginTopMedium, vStatus.getPaddingRight(), statusMarginBottomMedium);
					tvEstimateTime.setVisibility(View.GONE);
					tvEstimateTimeUnit.setVisibility(View.VISIBLE);
					tvEstimateTimeUnit.setText(R.string.uber_driver_complete);
				}
			}
		}
	}

	/**
	 * Switches to the car-only view by hiding the mask, the state block, the rating and photo
	 * block, the plate and model text and the model button, and shows the back button; showDetail
	 * reverses these same seven views.
	 */
	private void showCarModal() {
		vCarMask.setVisibility(View.INVISIBLE);
		vState.setVisibility(View.INVISIBLE);
		vStarPhoto.setVisibility(View.INVISIBLE);
		tvPlate.setVisibility(View.INVISIBLE);
		tvCarModal.setVisibility(View.INVISIBLE);
		ibCarModal.setVisibility(View.INVISIBLE);
		ibBackToDetail.setVisibility(View.VISIBLE);
	}

	private void showDetail() {
		vCarMask.setVisibility(View.VISIBLE);
		vState.setVisibility(View.VISIBLE);
		vStarPhoto.setVisibility(View.VISIBLE);
		tvPlate.setVisibility(View.VISIBLE);
		tvCarModal.setVisibility(View.VISIBLE);
		ibCarModal.setVisibility(View.VISIBLE);
		ibBackToDetail.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// A tap on cancel only shows a hint to long-press, so a single tap never cancels the ride.
		switch (v.getId()) {
			case R.id.uber_ride_detail_car_modal_image:
				showCarModal();
				break;
			case R.id.uber_ride_detail_back:
				showDetail();
				break;
			case R.id.uber_ride_detail_cancel:
				toast(R.string.uber_long_press_to_cancel_ride);
				break;
			case R.id.uber_ride_detail_phone_call:
				// Covers the case where initView found no driver or an empty number.
				if (StringUtils.isEmpty(phoneNumber)) {
					toast(R.string.phone_call_err_number_invalid);
				} else {
					uberActivity.sendPhoneCallRequest(phoneNumber);
				}
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.uber_ride_detail_cancel:
				uberActivity.sendCancelRequest();
				return true;
		}
		return false;
	}
}
