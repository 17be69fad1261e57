/*
 * Holds a vehicle plate and a driver name.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;

/**
 * uber信息
 */
public class UberWatchfaceInfoDTO extends BaseResult {
	private static final long serialVersionUID = -6786724510139290427L;
	public static final String TAG = UberWatchfaceInfoDTO.class.getSimpleName();

	public String plate;
	public String driverName;

}
