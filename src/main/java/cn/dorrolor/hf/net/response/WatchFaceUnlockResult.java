/*
 * Carries the token string the server returns, beside BaseResult's fields.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

public class WatchFaceUnlockResult extends BaseResult {

    public String token;
}
