/*
 * Holds saved destinations: home, company and two extra entries, each with an address and
 * coordinates, the extras also with display text. Every coordinate starts at -1 until filled.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class UberDestinationDTO extends BaseResult {
	private static final long serialVersionUID = 723127408448060967L;
	public static final String TAG = UberDestinationDTO.class.getSimpleName();

	public String homeAddress;
	public double homeLongitude = -1;
    public double homeLatitude = -1;

	public String companyAddress;
    public double companyLongitude = -1;
    public double companyLatitude = -1;

    public String extend1Address;
    public String extend1Display;
    public double extend1Longitude = -1;
    public double extend1Latitude = -1;

    public String extend2Address;
    public String extend2Display;
    public double extend2Longitude = -1;
    public double extend2Latitude = -1;
}
