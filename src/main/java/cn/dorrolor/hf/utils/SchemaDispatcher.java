package cn.dorrolor.hf.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.WatchFaceFilterActivity;
import cn.dorrolor.hf.WebViewActivity;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

/**
 * Opens the page a link names:
 * <ul>
 * <li>{@code dorrolor://watchface/detail?id=ID}: the detail of a watch face;</li>
 * <li>{@code dorrolor://watchface/list?categoryId=ID&title=TITLE}: the faces of a category;</li>
 * <li>an http(s) address: a web page, titled by its {@code title} parameter.</li>
 * </ul>
 * The activity it is injected into also forwards the link it was started with.
 */
public class SchemaDispatcher {
	public static final String SCHEME = "dorrolor";

	@Inject
	private Context context;
	@Inject
	private Request request;
	@Inject
	private ToastManager toastManager;

	public void onCreate(@Observes OnCreateEvent event) {
		forwardIntentData();
	}

	public void onNewIntent(@Observes OnNewIntentEvent event) {
		forwardIntentData();
	}

	private void forwardIntentData() {
		if (context instanceof Activity) {
			Uri data = ((Activity) context).getIntent().getData();
			if (data != null) {
				forward(data.toString());
			}
		}
	}

	public void forward(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme)) {
			WebViewActivity.start(context, uri.getQueryParameter("title"), url);
		} else if (SCHEME.equals(scheme) && "/detail".equals(uri.getPath())) {
			Map<String, Object> params = new HashMap<>();
			params.put("id", uri.getQueryParameter("id"));
			request.get(ServiceMap.WATCH_FACE_DETAIL, params, new Response.Listener<WatchFaceDetailResult>() {
				@Override
				public void onResponse(WatchFaceDetailResult result) {
					if (result.code != 0 || result.data == null) {
						toastManager.toast(R.string.fail_to_find_watch_face_detail);
					} else {
						WatchFaceDetailActivity.start(context, result.data, true);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(BaseResult error) {
					toastManager.toast(R.string.fail_to_find_watch_face_detail);
				}
			});
		} else if (SCHEME.equals(scheme) && "/list".equals(uri.getPath())) {
			WatchFaceFilterActivity.start(context, uri.getQueryParameter("title"),
					uri.getQueryParameter("categoryId"), WatchFaceStatus.VALIDATED, null, true);
		} else {
			toastManager.toast(R.string.schema_not_support);
		}
	}
}
