/*
 * Carries one integer duration as a BaseResult. The no-argument constructor leaves it at 0.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class ScreenOnInfo extends BaseResult {
	
	public static final String TAG = "cn.dorrolor.hf.dto.ScreenOnInfo";
	
	private static final long serialVersionUID = -4186793200603751816L;

	public int duration;
	
	public ScreenOnInfo() {
		
	}
	
	public ScreenOnInfo(int duration) {
		super();
		this.duration = duration;
	}
}
