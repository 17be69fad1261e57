/*
 * Carries the share URL the server returns after an upload, beside BaseResult's fields.
 */
package cn.dorrolor.hf.net.response;

import cn.dorrolor.foxutils.net.BaseResult;

public class WatchfaceDiyUploadResult extends BaseResult {

    public String shareUrl;
}
