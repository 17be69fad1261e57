/*
 * Login reply: the account's username, nickname and head portrait.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

public class LoginResult extends BaseResult {

    public String username;
    public String nickname;
    public String headPortrait;
}
