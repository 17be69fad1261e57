// Stand-in for the Umeng feedback SDK (com.umeng.fb): a message from the developers. The
// conversation is kept on this device only, so none arrive.
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

	DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
