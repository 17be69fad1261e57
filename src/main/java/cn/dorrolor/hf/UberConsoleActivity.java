/*
 * Lets a developer steer a sandbox ride request from a console screen: each status button pushes a
 * new status for the stored request id, and a separate button updates the sandbox product's surge
 * multiplier and driver availability. The request id is read once from shared preferences in
 * onCreate and is shared by changeOrderStatus and refreshLog. After a status change succeeds,
 * refreshLog fetches the request details and rewrites the console text, restoring the earlier text
 * if that fetch fails. A processing dialog is shown at the start of each click and is hidden
 * either in the surge callbacks or inside changeOrderStatus.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberStatus;
import cn.dorrolor.riders.uber.sandbox.models.SandboxProductBody;
import cn.dorrolor.riders.uber.sandbox.models.SandboxRequestBody;

import com.google.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * All nine buttons share this activity as their click listener, and onClick tells them apart by
 * view id.
 */
public class UberConsoleActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Holds the formatted request details, or a placeholder while a refresh is in flight.
     */
    @InjectView(R.id.rider_console_log)
    private TextView tvConsole;

    @InjectView(R.id.rider_status_processing)
    private Button btnProcessing;

    @InjectView(R.id.rider_status_no_drivers_available)
    private Button btnNoDriversAvailable;

    @InjectView(R.id.rider_status_accepted)
    private Button btnAccept;

    @InjectView(R.id.rider_status_arriving)
    private Button btnArriving;

    @InjectView(R.id.rider_status_in_progress)
    private Button btnInProgress;

    @InjectView(R.id.rider_status_driver_canceled)
    private Button btnDriverCanceled;

    @InjectView(R.id.rider_status_rider_canceled)
    private Button btnRiderCanceled;

    @InjectView(R.id.rider_status_completed)
    private Button btnCompleted;

    @InjectView(R.id.rider_surge_multiplier)
    private Button btnSurgeMultiplier;

    /**
     * Only its checked state is read, as the driver-available flag sent with the surge button; it
     * has no listener, so toggling it alone sends nothing.
     */
    @InjectView(R.id.rider_driver_available)
    private Switch switchDriverAvailabel;

    /**
     * Empty when preferences hold no id, and in that case both the status change and the log
     * refresh stop with a toast instead of calling the service.
     */
    private String requestId;

    /**
     * Null once dismissed, so a later hide finds nothing to close.
     */
    private AlertDialog dialog;

    /**
     * Passes no extras, because the screen takes its request id from preferences.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UberConsoleActivity.class);
        context.startActivity(intent);
    }

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_console);
        // Read only here, so an id saved after this screen was created is not picked up until it
        // is created again.
        requestId = sharedPreferenceUtils.getString("key_uber_request_id", "");
        // With no stored id this shows a toast instead of fetching.
        refreshLog();
        // The Switch is not registered here; only buttons route into onClick.
        btnProcessing.setOnClickListener(this);
        btnNoDriversAvailable.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnArriving.setOnClickListener(this);
        btnInProgress.setOnClickListener(this);
        btnDriverCanceled.setOnClickListener(this);
        btnRiderCanceled.setOnClickListener(this);
        btnCompleted.setOnClickListener(this);
        btnSurgeMultiplier.setOnClickListener(this);
    }

    private void showProcessingDialog() {
        dialog = UIUtils.showProcessingDialog(this);
    }

    private void hideProcessingDialog() {
        // The null and isShowing check lets the surge callbacks and changeOrderStatus call this
        // without dismissing twice.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {

        // Shown before branching, so both the surge path and the status path begin with the dialog
        // visible.
        showProcessingDialog();

        // Any id not matched below falls through to default and keeps this PROCESSING value.
        String status = UberStatus.PROCESSING.value();
        switch (v.getId()) {
            case R.id.rider_status_processing:
                status = UberStatus.PROCESSING.value();
                break;
            case R.id.rider_status_no_drivers_available:
                status = UberStatus.NO_DRIVERS_AVAILABLE.value();
                break;
            case R.id.rider_status_accepted:
                status = UberStatus.ACCEPTED.value();
                break;
            case R.id.rider_status_arriving:
                status = UberStatus.ARRIVING.value();
                break;
            case R.id.rider_status_in_progress:
                status = UberStatus.IN_PROGRESS.value();
                break;
            case R.id.rider_status_driver_canceled:
                status = UberStatus.DRIVER_CANCELLED.value();
                break;
            case R.id.rider_status_rider_canceled:
                status = UberStatus.RIDER_CANCELED.value();
                break;
            case R.id.rider_status_completed:
                status = UberStatus.COMPLETED.value();
                break;
            case R.id.rider_surge_multiplier:
                // Set the sandbox product's surge multiplier to 1.7
                SandboxProductBody body = new SandboxProductBody(1.7f, switchDriverAvailabel.isChecked());
                // Uses a fixed product id rather than requestId, so this call is made even when no
                // request is stored, and the dialog is hidden in its own callbacks.
                Uber.getInstance().getUberSandboxService().putProducts("93a40036-2670-4a41-bc59-1e901ca33632", body, new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        FLog.d("FoxClock", "成功将车费倍数调整为1.7倍");
                        hideProcessingDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        FLog.d("FoxClock", "车费调整失败");
                        hideProcessingDialog();
                    }
                });
                break;
            default:
                break;
        }
        // The surge branch already made its own call, so only the status buttons go on to
        // changeOrderStatus.
        if (v.getId() != R.id.rider_surge_multiplier) {
            changeOrderStatus(status);
        }
    }

    /**
     * Maps the status string back to an UberStatus with parseFrom, sends it for the stored request
     * through the sandbox service, and refreshes the console when the server accepts it.
     */
    private void changeOrderStatus(String status) {

        // With no request id, nothing is sent.
        if(StringUtils.isEmpty(requestId)) {
            hideProcessingDialog();
            toast("没有找到订单信息，请先发起请求。");
        }
        else {
            // A null result means the string is not a known status; only a toast follows and no
            // call is made.
            UberStatus uberStatus = UberStatus.parseFrom(status);
            if(uberStatus == null) {
                toast("更改订单的状态失败，参数错误。");
            }
            else {
                SandboxRequestBody body = new SandboxRequestBody(uberStatus);
                // Asynchronous: the callbacks run later, after this method has returned.
                Uber.getInstance().getUberSandboxService().putRequest(requestId, body, new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        toast("更改订单状态成功。");
                        // Only success refreshes the console; a failure leaves the old details in
                        // place.
                        refreshLog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        toast("更改订单状态失败。");
                    }
                });
                // Runs right after the call is queued, so the dialog closes before the server
                // replies, not in the callbacks.
                hideProcessingDialog();
            }
        }
    }

    /**
     * Fetches the request details for requestId and writes them to the console as labelled lines.
     */
    private void refreshLog() {
         if (StringUtils.isEmpty(requestId)) {
             toast("没有找到订单信息，请先发起请求。");
        }
        else {
            // Captured before the placeholder overwrites it, so the failure callback can put it
            // back; final because the anonymous callback reads it.
            final String lastLog = tvConsole.getText().toString();
            tvConsole.setText("更新信息中...");
            Uber.getInstance().getUberAPIService()
                    .getRequestDetails(requestId, new retrofit.Callback<UberRequest>() {
                        @Override
                        public void success(UberRequest uberRequest, Response response) {
                            // Id, status, surge multiplier and eta are always written, and each
                            // nested block is added only when present; for example, a response
                            // whose getDriver() is null gets no driver section and goes straight
                            // on to the vehicle block or ends.
                            StringBuilder sb = new StringBuilder("订单信息：\n");
                            sb.append("请求ID号：").append(uberRequest.getRequestId()).append("\n");
                            sb.append("订单状态：").append(uberRequest.getStatus().value()).append("\n");
                            sb.append("倍数：").append(uberRequest.getSurgeMultiplier()).append("\n");
                            sb.append("eta:").append(uberRequest.getEta()).append("\n\n");
                            if(uberRequest.getLocation() != null) {
                                sb.append("司机信息：\n");
                                sb.append("纬度：").append(uberRequest.getLocation().getLatitude()).append("\n");
                                sb.append("经度：").append(uberRequest.getLocation().getLongitude()).append("\n");
                                sb.append("车辆朝向：").append(uberRequest.getLocation().getBearing()).append("度\n\n");
                            }
                            if(uberRequest.getPickup() != null) {
                                sb.append("上车点信息：\n");
                                sb.append("纬度：").append(uberRequest.getPickup().getLatitude()).append("\n");
                                sb.append("经度：").append(uberRequest.getPickup().getLongitude()).append("\n");
                                // Both eta values are written with a seconds unit after them.
                                sb.append("预计到达接车地点时间：").append(uberRequest.getPickup().getEta()).append("秒\n\n");
                            }
                            if(uberRequest.getDestination() != null) {
                                sb.append("目的地信息：\n");
                                sb.append("纬度：").append(uberRequest.getDestination().getLatitude()).append("\n");
                                sb.append("经度：").append(uberRequest.getDestination().getLongitude()).append("\n");
                                sb.append("预计到达时间：").append(uberRequest.getDestination().getEta()).append("秒\n\n");
                            }
                            if(uberRequest.getDriver() != null) {
                                sb.append("司机信息：\n");
                                sb.append("手机号码：").append(uberRequest.getDriver().getPhoneNumber()).append("\n");
                                sb.append("评分：").append(uberRequest.getDriver().getRating()).append("分\n");
                                sb.append("头像：").append(uberRequest.getDriver().getPictureUrl()).append("\n");
                                sb.append("名字：").append(uberRequest.getDriver().getName()).append("\n\n");
                            }
                            if(uberRequest.getVehicle() != null) {
                                sb.append("车辆信息：\n");
                                sb.append("make：").append(uberRequest.getVehicle().getMake()).append("\n");
                                sb.append("model：").append(uberRequest.getVehicle().getModel()).append("\n");
                                sb.append("车牌：").append(uberRequest.getVehicle().getLicensePlate()).append("\n");
                                sb.append("车辆图片：").append(uberRequest.getVehicle().getPictureUrl()).append("\n\n");
                            }
                            tvConsole.setText(sb.toString());
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            // Restores the text from before the placeholder, so the screen never
                            // stays on the loading message after a failure.
                            tvConsole.setText(lastLog);
                            toast("刷新订单信息失败，显示上一次请求的信息。");
                            error.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        // A fixed label naming this console screen, returned for the base activity.
        return "打车控制台界面";
    }
}
