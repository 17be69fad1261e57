/*
 * Wraps a single step count in a nested BaseData object. The data field starts null, so it must be
 * assigned before its step is read.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class RidersStateInfo extends BaseResult {
	
	public static final String TAG = "cn.dorrolor.hf.dto.RidersStateInfo";
	
	private static final long serialVersionUID = 205889693005157564L;

	public RidersStateData data;
	
	public static class RidersStateData implements BaseData {
		private static final long serialVersionUID = 410847107058644525L;
		public int step;
	}

}
