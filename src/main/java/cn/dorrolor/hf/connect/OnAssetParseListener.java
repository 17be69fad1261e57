/*
 * Callback pair: onSuccess with the parsed result, otherwise onFail.
 */
package cn.dorrolor.hf.connect;

/**
 * 文件下载完成后监听
 * 
 *
 */
public interface OnAssetParseListener<T> {
	void onSuccess(T t);
	void onFail();
}
