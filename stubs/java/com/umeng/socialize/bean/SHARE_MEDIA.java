// Stand-in for the Umeng social SDK (com.umeng.socialize): the platforms to sign in with or share to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, FACEBOOK, TWITTER, INSTAGRAM, GOOGLEPLUS
}
