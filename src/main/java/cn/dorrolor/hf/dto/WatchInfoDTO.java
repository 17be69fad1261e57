/*
 * Describes a device with four identifying strings and a screen width, as public fields that
 * default to null or 0.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class WatchInfoDTO extends BaseResult {
	public static final String TAG = "cn.dorrolor.hf.dto.WatchInfoDTO";
	
	private static final long serialVersionUID = -4528085738810937858L;

	public String device;
	public String modal;
	public String brand;
	public String manufacturer;
	public int screenWidth;
}
