package cn.dorrolor.hf.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 *
 * 微信返回Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
