// Stand-in for the Umeng WeChat callback (com.umeng.weixin.callback): the activity WeChat returns
// to. Nothing signs in or shares through WeChat here, so there is nothing to take and it closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
