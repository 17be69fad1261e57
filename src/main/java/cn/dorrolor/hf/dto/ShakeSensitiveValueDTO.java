/*
 * Carries a shake limit as a BaseResult. It is supplied through the one-argument constructor, or
 * stays 0 with the no-argument one.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class ShakeSensitiveValueDTO extends BaseResult {
	public static final String TAG = "cn.dorrolor.hf.dto.ShakeSensitiveValueDTO";
	
	private static final long serialVersionUID = 8041702128910779189L;

	public int shakeLimit;

	public ShakeSensitiveValueDTO() {

	}

	public ShakeSensitiveValueDTO(int shakeLimit) {
		super();
		this.shakeLimit = shakeLimit;
	}
}
