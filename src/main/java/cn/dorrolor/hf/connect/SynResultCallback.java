/*
 * Reports whether a send succeeded, with status text on failure.
 */
package cn.dorrolor.hf.connect;

public interface SynResultCallback {

	void onResult(boolean isSuccess , String message);
	
}
