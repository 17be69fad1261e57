/*
 * Describes one destination to request products for: a type code starting at 1, an address
 * starting empty, coordinates starting at -1, and a name.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;

/**
 * 需要请求的封装
 */
public class UberProductRequestingDTO extends BaseResult {
	private static final long serialVersionUID = 6299456894504308496L;
	public static final String TAG = UberProductRequestingDTO.class.getSimpleName();

	public int destinationType = 1;

	public String destination = "";
	public double destinationLongitude = -1;
    public double destinationLatitude = -1;

	public String destinationName;
}
