package cn.dorrolor.hf.location;

/**
 * 定位结束的回调：errorCode 为 2000 表示定位成功，-2000 表示定位失败（此时 result 为 null）
 */
public interface LocationListener {

	/**
	 * Check errorCode before reading result, which is null on failure.
	 */
	void onLocationEnd(int errorCode, LocationResult result);
}
