/*
 * Groups phone status counters and battery readings into one BaseResult. Each group is a nested
 * BaseData object that is created when the result is constructed.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class PhoneStateInfo extends BaseResult {
	public static final String TAG = "cn.dorrolor.hf.dto.PhoneStateInfo";
	
	private static final long serialVersionUID = -5138564039366604511L;
	
	public PhoneStateData phoneStateData = new PhoneStateData();
	public PhoneBatteryData phoneBatteryData = new PhoneBatteryData();

	/**
	 * Returns the existing state object and creates a new one only if the field was set to null,
	 * so callers can fill the counters without a null check.
	 */
	public PhoneStateData initPhoneStateData() {
		if (phoneStateData == null) {
			phoneStateData = new PhoneStateData();
		}
		return phoneStateData;
	}

	/**
	 * Works like initPhoneStateData, but for the battery group.
	 */
	public PhoneBatteryData initPhoneBatteryData() {
		if (phoneBatteryData == null) {
			phoneBatteryData = new PhoneBatteryData();
		}
		return phoneBatteryData;
	}
	
	public static class PhoneStateData implements BaseData {
		private static final long serialVersionUID = 7071345064890572460L;
		public int missedCallCount;
		public int unReadSmsCount;
	}
	
	public static class PhoneBatteryData implements BaseData {
		private static final long serialVersionUID = 8210516567137029324L;
		public int battery;
		public int temperature;
		public String state;
	}

}
