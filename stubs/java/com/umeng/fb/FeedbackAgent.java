// Stand-in for the Umeng feedback SDK (com.umeng.fb): the feedback conversation and contact
// details, kept on this device in SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private static final String KEY_CONTACT = "contact";

	private final SharedPreferences store;

	public FeedbackAgent(Context context) {
		store = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(store);
	}

	/** The saved contact details, or null before any were saved. */
	public UserInfo getUserInfo() {
		String json = store.getString(KEY_CONTACT, null);
		if (json == null) return null;
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				contact.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setContact(contact);
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		Map<String, String> contact = userInfo.getContact();
		store.edit().putString(KEY_CONTACT, new JSONObject(contact == null ? new HashMap<String, String>() : contact).toString()).apply();
	}
}
