/*
 * Serializable response envelope that holds a numeric code and a message, along with the code
 * values it is compared against.
 */
package cn.dorrolor.foxutils.net;

import java.io.Serializable;

public class BaseResult implements Serializable {

	private static final long serialVersionUID = 7839559219689774605L;
	
	/**
	 * 0 marks success and -1 a general error; 1000 to 1007 cover login, logout, authorization and
	 * version outcomes.
	 */
	public static final int RESPONCE_CODE_OK = 0;
	public static final int RESPONCE_CODE_ERROR = -1;
	public static final int RESPONCE_LOGIN_SUCCESS = 1000;
	public static final int RESPONCE_LOGIN_FAIL = 1001;
	public static final int RESPONCE_LOGIN_TIMEOUT = 1002;
	public static final int RESPONSE_UNAUTHORIZED = 1003;
	public static final int RESPONCE_LOGOUT_SUCCESS = 1004;
	public static final int RESPONCE_LOGOUT_FAIL = 1005;
	public static final int RESPONCE_CURRENT_USER_NOT_FOUND = 1006;
	public static final int RESPONSE_VERSION_TOO_LOW = 1007;


	public int code;
	public String msg;


	/**
	 * Marker for serializable payload types.
	 */
	public interface BaseData extends Serializable {
	}

	@Override
	public String toString() {
		return "code: " + code + ", msg: " + msg;
	}
}
