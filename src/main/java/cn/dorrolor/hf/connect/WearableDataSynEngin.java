package cn.dorrolor.hf.connect;

import android.os.Handler;

import java.io.Serializable;

/**
 * Ways of sending messages, data items and serialized objects to the connected watch nodes; sends
 * do not block the caller.
 */
public interface WearableDataSynEngin {

	/**
	 * 发送简单消息，不做结果监听
	 * @param body
	 */
	void sendMessage(String body);
	
	/**
	 * 发送简单消息
	 * @param body
	 * @param resultCallback 处理结果回调，可为null
	 */
	void sendMessage(String body , SynResultCallback resultCallback);
	
	/**
	 * 发送简单消息，不做结果监听
	 * @param body
	 * @param datas
	 */
	void sendMessage(String body , byte[] datas);
	
	/**
	 * 发送消息，指定数据
	 * @param body
	 * @param datas
	 * @param resultCallback 处理结果回调，可为null
	 */
	void sendMessage(String body , byte[] datas , SynResultCallback resultCallback);
	
	/**
	 * 发送Asset数据
	 * @param sendable
	 * @param resultCallback 处理结果回调，可为null
	 */
	void sendAsset(Sendable sendable , SynResultCallback resultCallback);
	
	/**
	 * 发送实现了序列化接口的类
	 * @param ser
	 * @param name
	 * @param resultCallback
	 */
	void sendSerializable(Serializable ser , String name , SynResultCallback resultCallback);
	
	/**
	 * 获取主线程handler
	 * @return
	 */
	Handler getHandler();
	
}
