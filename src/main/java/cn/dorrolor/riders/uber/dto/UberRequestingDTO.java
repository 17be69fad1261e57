/*
 * Carries a ride request's id, product name and surge confirmation id; the two-argument
 * constructor fills the first two and leaves the surge id null.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;

/**
 * 邀请司机的
 */
public class UberRequestingDTO extends BaseResult {
	private static final long serialVersionUID = -1389346038902225650L;
	public static final String TAG = UberRequestingDTO.class.getSimpleName();


	public String surgeConfirmationId;
	public String id;
	public String productName;

	public UberRequestingDTO() {

	}

	public UberRequestingDTO(String uuid, String productName) {
		this.id = uuid;
		this.productName = productName;
	}
}
