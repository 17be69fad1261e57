/*
 * Collects named values in a map and turns them into a Wearable data item request. The request's
 * path is the one set through setPath, or the subclass's getPath() when none is set. The class
 * also reads an Asset back as an InputStream, either by blocking the calling thread or through a
 * background task that reports to an OnAssetParseListener.
 */
package cn.dorrolor.hf.connect;

import android.os.AsyncTask;

import cn.dorrolor.foxutils.data.StringUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseSendable implements Sendable {

	/**
	 * Map key for the path override; because the path lives in the same map as the data, it is
	 * also copied into the data map as a string.
	 */
	protected static final String PATH = "DataPath";
	private Map<String, Object> datas = new HashMap<String, Object>();
	
	/**
	 * Blocks on await() until the asset's descriptor is ready, so it must run off the main thread;
	 * a null asset returns null without any call.
	 */
	public static InputStream getInputStream(Asset asset , GoogleApiClient mGoogleApiClient) {
        if (asset == null) {
        	return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await().getInputStream();

        return assetInputStream;
    }
	
	/**
	 * Non-blocking form: the stream is fetched in doInBackground and handed to the listener in
	 * onPostExecute.
	 */
	public static void getInputStream(Asset asset , GoogleApiClient mGoogleApiClient , OnAssetParseListener<InputStream> listener) {
        new SendableParseTask().with(mGoogleApiClient,listener).execute(asset);
    }
	

	@Override
	public Asset getAsset() {
		return null;
	}
	
	private static class SendableParseTask extends AsyncTask<Asset, Void, InputStream>{

		private GoogleApiClient mGoogleApiClient;
		private OnAssetParseListener<InputStream> listener;
		
		public SendableParseTask with(GoogleApiClient mGoogleApiClient,OnAssetParseListener<InputStream> listener){
			this.mGoogleApiClient = mGoogleApiClient;
			this.listener = listener;
			return this;
		}
		
		@Override
		protected InputStream doInBackground(Asset... params) {
			InputStream is = null;
			// An empty argument list yields null, which the listener then receives as onFail.
			if(params.length>0){
				Asset asset = params[0];
				is = BaseSendable.getInputStream(asset, mGoogleApiClient);
			}
			return is;
		}
		
		@Override
        protected void onPostExecute(InputStream bitmap) {
            // A null stream counts as failure; with no listener, the result is dropped.
            if (bitmap == null && listener!=null) {
                listener.onFail();
            }else if(listener!=null){
            	listener.onSuccess(bitmap);
            }
        }
		
	}

	@Override
	public PutDataRequest asPutDataRequest() {
		String path = (String) datas.get(PATH);
		// A path from setPath wins; a missing or empty one falls back to getPath().
		if(StringUtils.isEmpty(path)){
			path = getPath();
		}
		PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
		// Values are copied by runtime type; null values and unlisted types, such as arrays, are
		// skipped without error.
		if(this.datas!=null && this.datas.size()>0){
			Set<String> keys = datas.keySet();
			for (String key : keys) {
				Object d = datas.get(key);
				if(d!=null){
					if(d instanceof Asset){
						putDataMapRequest.getDataMap().putAsset(key, (Asset)d);
					}else if(d instanceof Long || d.getClass()==long.class){
						putDataMapRequest.getDataMap().putLong(key, (Long)d);
					}else if(d instanceof Integer|| d.getClass()==int.class){
						putDataMapRequest.getDataMap().putInt(key, (Integer)d);
					}else if(d instanceof Float || d.getClass()==float.class){
						putDataMapRequest.getDataMap().putFloat(key, (Float)d);
					}else if(d instanceof Double || d.getClass()==double.class){
						putDataMapRequest.getDataMap().putDouble(key, (Double)d);
					}else if(d instanceof Boolean || d.getClass()==boolean.class){
						putDataMapRequest.getDataMap().putBoolean(key, (Boolean)d);
					}else if(d instanceof Byte || d.getClass()==byte.class){
						putDataMapRequest.getDataMap().putByte(key, (Byte)d);
					}else if(d instanceof String){
						putDataMapRequest.getDataMap().putString(key, (String)d);
					}
					
				}
			}
		}
		// Added last, so it replaces any entry the caller stored under "time", and each request
		// carries the current clock in milliseconds.
		putDataMapRequest.getDataMap().putLong("time", new Date().getTime());
		return putDataMapRequest.asPutDataRequest();
	}
	
	/**
	 * A repeated key replaces the earlier value; passing the PATH key here has the same effect as
	 * setPath.
	 */
	public void addData(String key , Object obj){
		datas.put(key, obj);
	}
	
	public void removeData(String key){
		datas.remove(key);
	}
	
	public void setPath(String path){
		datas.put(PATH, path);
	}

}
