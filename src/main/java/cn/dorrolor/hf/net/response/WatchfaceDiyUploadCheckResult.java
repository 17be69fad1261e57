/*
 * Carries the share URL the server returns, beside BaseResult's fields.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

public class WatchfaceDiyUploadCheckResult extends BaseResult {

    public String shareUrl;
}
