// Stand-in for the Umeng feedback SDK (com.umeng.fb): the feedback conversation, kept on this
// device in SharedPreferences. Syncing stores the user's new replies and reports them as sent;
// no developer replies arrive.
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation {
	private static final String KEY_REPLIES = "replies";

	private final SharedPreferences store;
	private final List<Reply> sent = new ArrayList<Reply>();
	private final List<Reply> unsent = new ArrayList<Reply>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface SyncListener {

		void onReceiveDevReply(List<DevReply> devReplies);

		void onSendUserReply(List<Reply> replies);
	}

	public Conversation(SharedPreferences store) {
		this.store = store;
		try {
			JSONArray array = new JSONArray(store.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject reply = array.getJSONObject(i);
				sent.add(new Reply(reply.getString("content"), new Date(reply.getLong("datetime"))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A copy of the messages so far, sent ones first. */
	public List<Reply> getReplyList() {
		List<Reply> replies = new ArrayList<Reply>(sent);
		replies.addAll(unsent);
		return replies;
	}

	public void addUserReply(String content) {
		unsent.add(new Reply(content, new Date()));
	}

	/** Stores the unsent replies and reports them on the main thread; with none, reports nothing. */
	public void sync(final SyncListener listener) {
		if (unsent.isEmpty()) return;
		final List<Reply> replies = new ArrayList<Reply>(unsent);
		unsent.clear();
		sent.addAll(replies);
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : sent) {
				array.put(new JSONObject().put("content", reply.getContent()).put("datetime", reply.getDatetime().getTime()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		store.edit().putString(KEY_REPLIES, array.toString()).apply();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(replies);
			}
		});
	}
}
