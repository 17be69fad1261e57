/*
 * Shows a feedback conversation in a RecyclerView. Replies from the developer side are drawn in a
 * left-hand layout and the user's own replies in a right-hand one. When the reply list is empty, a
 * single placeholder developer message dated now is shown instead, so the list never appears
 * blank. New replies are appended to the same list and the whole view is refreshed.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.DateUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;

import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 反馈对话适配器<br/>
 */
public class FeedbackConversationAdapter extends RecyclerView.Adapter<FeedbackConversationAdapter.ViewHolder> {
	public static final int RECEIVED = 0;
	public static final int SENT = 1;
	private Context context;
	private List<Reply> replies;

	public FeedbackConversationAdapter(Context context, List<Reply> replies) {
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getItemCount() {
		// An empty list still yields one row, the placeholder. For example, no replies gives a
		// count of 1, and position 0 binds the default message.
		return CollectionUtils.isEmpty(replies) ? 1 : replies.size();
	}

	public Object getItem(int position) {
		return CollectionUtils.isEmpty(replies) ? null : replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 如果是空白页，则说明是官方人员发送的
		if (CollectionUtils.isEmpty(replies) || getItem(position) instanceof DevReply) {
			return RECEIVED;
		} else {
			return SENT;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView;
		if (viewType == RECEIVED) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation_left, null);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation_right, null);
		}
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		if (CollectionUtils.isEmpty(replies)) {
			viewHolder.ivPhoto.setImageResource(R.drawable.ic_official_photo_default);
			viewHolder.tvWords.setText(R.string.default_dev_reply_content);
			// The placeholder shows the current time, so its date changes each time it is bound.
			viewHolder.tvCreateDate.setText(DateUtils.getDateToStr(new Date().getTime()));
		} else {
			Reply reply = replies.get(position);

			// The photo follows the same view type that chose the layout in onCreateViewHolder.
			if (getItemViewType(position) == RECEIVED) {
				viewHolder.ivPhoto.setImageResource(R.drawable.ic_official_photo_default);
			} else if (getItemViewType(position) == SENT) {
				viewHolder.ivPhoto.setImageResource(R.drawable.ic_user_photo_default);
			}
			viewHolder.tvWords.setText(reply.getContent());
			viewHolder.tvCreateDate.setText(DateUtils.getDateToStr(reply.getDatetime().getTime()));
		}
	}

	/**
	 * 添加并更新Replies<br/>
	 */
	public void addReplies(List<? extends Reply> newReplies) {
		// Replies are appended to the list given at construction, so the caller's list grows too.
		// notifyDataSetChanged runs even when nothing was added.
		if (!CollectionUtils.isEmpty(newReplies)) {
			replies.addAll(newReplies);
		}
		notifyDataSetChanged();
	}

	class ViewHolder extends SuperRecyclerViewHolder {
		@InjectView(R.id.photo)
		private ImageView ivPhoto;

		@InjectView(R.id.create_date)
		private TextView tvCreateDate;

		@InjectView(R.id.words)
		private TextView tvWords;

		public ViewHolder(View view) {
			super(view);
		}

	}
}
