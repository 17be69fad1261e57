/*
 * Sends strings, byte payloads and data items from this device to every connected wearable node
 * through a GoogleApiClient, and can launch a local activity by intent action. Each send runs on a
 * new thread that connects the client if needed, waiting up to 30 seconds, then hands the Play
 * services result to a SynResultCallback through small adapters. When log collection is on, each
 * outgoing send is also saved as a SynMessage in a local database on the calling thread. The
 * sending methods rely on the client and context set by the two-argument constructor.
 */
package cn.dorrolor.hf.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.hf.entity.SynMessage;
import cn.dorrolor.hf.watchface.utils.Constance;

import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class WearableUtils implements WearableDataSynEngin {

	/**
	 * Created by the constructor, so the constructor must run on a thread with a Looper, such as
	 * the main thread; exposed through getHandler.
	 */
	private Handler mHandler;
	private Context context;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Created only when log collection is on, and used only under the same flag.
	 */
	private FoxDB dbDev;

	private static final String TAG = "FoxClock-WearableUtils";

	public WearableUtils() {
		super();
	}
	
	public WearableUtils(Context context , GoogleApiClient mGoogleApiClient) {
		super();
		this.context = context;
		this.mGoogleApiClient = mGoogleApiClient;
		mHandler = new Handler();
		if(Constance.IS_ENABLE_LOG_COLLECTION){
			dbDev = FoxDB.create(context, "dev.db", 1);
		}
	}
	
	

	/**
	 * Starts an activity on this device through context with a fixed action; nothing is sent to
	 * the watch.
	 */
	public void startWearApp(Bundle datas) {
		startWear("/dida/cn.dorrolor.wear.APP_START", datas);
	}

	public void startWear(final String action, final Bundle datas) {
		Intent intent = new Intent(action);
		if (datas != null) {
			intent.putExtras(datas);
		}
		context.startActivity(intent);
	}

	/**
	 * connect() returns at once, then await() blocks until the nodes are listed, so this must run
	 * off the main thread. The result is a set, empty when no node is connected.
	 */
	public Collection<String> getNodeIds() {
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
		Collection<String> nodeIds = new HashSet<String>();
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi
				.getConnectedNodes(mGoogleApiClient).await();
		for (Node node : nodes.getNodes()) {
			nodeIds.add(node.getId());
		}
		return nodeIds;
	}
	
	@Override
	public void sendMessage(String body) {
		// Each overload fills its missing arguments with null and ends in the four-argument form.
		sendMessage(body, null , null);
	}
	
	@Override
	public void sendMessage(String body, SynResultCallback resultCallback) {
		sendMessage(body, null, resultCallback);
	}


	@Override
	public void sendMessage(String body, byte[] datas) {
		sendMessage(body, datas, null);
	}

	@Override
	public void sendMessage(final String body , final byte[] datas , final SynResultCallback resultCallback) {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				if (!mGoogleApiClient.isConnected()) {
					// If the connection is not ready within 30 seconds, the code carries on, and
					// getNodeIds calls connect() again.
					mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
				}
				Collection<String> nodeIds = getNodeIds();
				if(!CollectionUtils.isEmpty(nodeIds)){
					// One message goes to each node with its own adapter, so resultCallback fires
					// once per node and never when no node is connected.
					for (String nodeId : nodeIds) {
						PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(
								mGoogleApiClient, nodeId, body, datas);
						if(resultCallback!=null){
							result.setResultCallback(createMsgCallback(resultCallback));
						}
					}
				}
				
			}
		};
		new Thread(r).start();
		
		// Runs on the caller's thread right after the sender thread starts, so it records the
		// attempt, not its outcome. The body is the payload decoded as UTF-8 and stays unset when
		// datas is null.
		if(Constance.IS_ENABLE_LOG_COLLECTION){
			SynMessage msg = new SynMessage();
			if(datas!=null)
				try {
					msg.body = new String(datas,"UTF-8");
				} catch (UnsupportedEncodingException e) {}
			
			msg.createDate = new Date();
			msg.messageType = body;
			msg.isReceive = false;
			dbDev.getCurrentSession().save(msg);
		}
	}

	@Override
	public void sendAsset(final Sendable sendable , final SynResultCallback resultCallback) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				if (!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
				}
				// The request is built on the sender thread, so asPutDataRequest runs off the
				// caller's thread.
				PutDataRequest request = (PutDataRequest) sendable.asPutDataRequest();

				PendingResult<DataApi.DataItemResult> result = Wearable.DataApi.putDataItem(
						mGoogleApiClient, request); 
				if(resultCallback!=null){
					result.setResultCallback(createDataCallback(resultCallback));
				}
			}
		};
		new Thread(r).start();
		if(Constance.IS_ENABLE_LOG_COLLECTION){
			SynMessage msg = new SynMessage();
			msg.body = "文件";
			msg.createDate = new Date();
			msg.messageType = sendable.getPath();
			msg.isReceive = false;
			dbDev.getCurrentSession().save(msg);
		}
	}

	@Override
	public void sendSerializable(Serializable obj, String name , SynResultCallback resultCallback) {

		JsonSendable js = new JsonSendable(name, obj);
		// The asset from getAsset is stored under "/dida/data/json/content" before sendAsset
		// builds the request, so the data item carries it; the log then records the JSON text.
		js.addData("/dida/data/json/content", js.getAsset());
		sendAsset(js, resultCallback);
		if(Constance.IS_ENABLE_LOG_COLLECTION){
			SynMessage msg = new SynMessage();
			msg.body = js.getJson();
			msg.createDate = new Date();
			msg.messageType = "对象："+name;
			msg.isReceive = false;
			dbDev.getCurrentSession().save(msg);
		}
	}
	
	
	private ResultCallback<MessageApi.SendMessageResult> createMsgCallback(final SynResultCallback callback){
		return new ResultCallback<MessageApi.SendMessageResult>() {
			
			@Override
			public void onResult(MessageApi.SendMessageResult sendMessageResult) {
				// Success reports an empty message; failure passes on the Play services status
				// text.
				if (sendMessageResult.getStatus().isSuccess()) {
					callback.onResult(true, "");
                } else {
                    callback.onResult(false, sendMessageResult.getStatus().getStatusMessage());
                }
			}
        };
	}
	

	private ResultCallback<DataApi.DataItemResult> createDataCallback(final SynResultCallback callback){
		return new ResultCallback<DataApi.DataItemResult>() {
			@Override
			public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                	callback.onResult(true, "");
                } else {
                	callback.onResult(false, dataItemResult.getStatus().getStatusMessage());
                }
            }
        };
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

}
