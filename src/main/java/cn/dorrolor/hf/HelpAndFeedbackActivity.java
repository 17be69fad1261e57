/*
 * Shows a help-and-feedback screen with two swipeable tabs. The first is a feedback conversation
 * backed by the Umeng FeedbackAgent's default Conversation; the second is a list of common
 * questions built from two parallel string arrays. onCreate syncs the conversation and builds the
 * pager, whose instantiateItem binds each page's RecyclerView to its adapter on first use. The
 * send button is enabled only while the input holds text, and it calls sendFeed. sendFeed first
 * asks for a phone number or email if none is stored, then adds the user reply and syncs. The
 * shared syncListener appends each sent or received reply to the conversation adapter and scrolls
 * to the end.
 */
package cn.dorrolor.hf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.RegexUtils;
import cn.dorrolor.hf.adapter.FeedbackConversationAdapter;
import cn.dorrolor.hf.adapter.UsualQuestionAdapter;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.entity.Card;
import cn.dorrolor.ui.widget.recyclerview.LinearLayoutSpacingItemDecoration;

import com.google.inject.Inject;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class HelpAndFeedbackActivity extends BaseActionBarActivity {
	private static final String TAG = "FoxClock-HelpAndFeedbackActivity";

	@InjectView(R.id.tabs)
	private TabLayout tabs;

	@InjectView(R.id.pager)
	private ViewPager pager;

	/**
	 * These two RecyclerViews are not injected, because they live inside separately inflated pages
	 * and are looked up in instantiateItem.
	 */
	private RecyclerView rvConversation;
	private RecyclerView rvQuestion;

	@InjectView(R.id.feedback_send)
	private ImageButton ibFeedbackSend;

	@InjectView(R.id.feedback_input)
	private EditText etFeedBack;

	@InjectView(R.id.feedback_icon)
	private ImageView ivFeedbackIcon;
	@Inject
	private InputMethodManager imm;

	/**
	 * Filled once in onCreate and handed to UsualQuestionAdapter when the questions page is first
	 * instantiated.
	 */
	private List<Card> cards;
	private FeedbackConversationAdapter adtConversation;
	private UsualQuestionAdapter adtUsualQuestion;

	private Conversation conversation;
	private FeedbackAgent fb;


	/**
	 * Holds exactly two pages in a fixed order: index 0 is feedback and index 1 is questions.
	 * getCount, getPageTitle and instantiateItem all rely on that order.
	 */
	private List<View> views;

	// 会话同步回调，将新回复加入列表并滚动到底部
	private Conversation.SyncListener syncListener = new Conversation.SyncListener() {
		@Override
		public void onReceiveDevReply(List<DevReply> devReplies) {
			adtConversation.addReplies(devReplies);
			rvConversation.smoothScrollToPosition(adtConversation.getItemCount());
		}

		@Override
		public void onSendUserReply(List<Reply> list) {
			adtConversation.addReplies(list);
			rvConversation.smoothScrollToPosition(adtConversation.getItemCount());
		}
	};
	/**
	 * These three are fields, not locals, because the contact dialog's click listener reads and
	 * writes them after sendFeed has returned.
	 */
	private UserInfo userInfo;
	private Map<String, String> contact;
	private String contactInfo;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_help_and_feedback);

		fb = new FeedbackAgent(this);
		conversation = fb.getDefaultConversation();
		//启动时更新对话
		conversation.sync(syncListener);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.help_and_feedback);

		if (isSupportLollipop()) {
			tabs.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
		}

		views = new ArrayList<>();
		// Inflated with no parent, so the pager container attaches each page itself in
		// instantiateItem.
		views.add(getLayoutInflater().inflate(R.layout.view_feedback, null));
		views.add(getLayoutInflater().inflate(R.layout.view_usual_questions, null));

		PagerAdapter pagerAdapter = new PagerAdapter() {
			//ViewPager拥有的view数
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object for each page is the page view itself, as returned by
				// instantiateItem.
				return (view == object);
			}

			// 页卡标题
			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? getString(R.string.i_want_feedback) : getString(R.string.usual_questions);
			}

			// 初始化每页布局
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Page views are reused from the list, so a page instantiated again keeps its
				// RecyclerView and adapter. Both init methods then stop at their null check.
				View v = views.get(position);
				if (position == 0) {
					rvConversation = (RecyclerView) v.findViewById(R.id.conversations);
					initFeedbackAdapter();
				} else if (position == 1) {
					rvQuestion = (RecyclerView) v.findViewById(R.id.usual_questions);
					initUsualQuestionAdapter();
				}
				container.addView(v);
				return v;
			}
			// 删除每页
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager treat every page as changed whenever the adapter
				// is notified, so pages are rebuilt.
				return POSITION_NONE;
			}
		};

		pager.setAdapter(pagerAdapter);
		tabs.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		tabs.setupWithViewPager(pager);
		tabs.setTabsFromPagerAdapter(pagerAdapter);

		// 常见问题部分
		cards = new ArrayList<>();

		String[] questions = getResources().getStringArray(R.array.usual_questions);
		String[] answers = getResources().getStringArray(R.array.usual_question_answers);

		// Answers are indexed by the question index, so the answers array must be at least as long
		// as the questions array. With 5 questions and 6 answers, 5 cards are built and the last
		// answer is ignored.
		for (int i = 0; i < questions.length; i++) {
			Card card = new Card();
			card.setTitle(questions[i]);
			card.setContent(answers[i]);
			cards.add(card);
		}

		etFeedBack.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field's whole current text, so the button is disabled whenever the
				// field becomes empty, including after sending clears it.
				if (StringUtils.isEmpty(etFeedBack.getText().toString()))
					ibFeedbackSend.setEnabled(false);
				else ibFeedbackSend.setEnabled(true);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Starts disabled because the field begins empty and the watcher only fires on a change.
		ibFeedbackSend.setEnabled(false);
		ibFeedbackSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeed();
			}
		});

		if (FoxApplication.isEnglishVersion()) {
			ivFeedbackIcon.setImageResource(R.drawable.ic_feedback_tag_en);
		} else {
			ivFeedbackIcon.setImageResource(R.drawable.ic_feedback_tag);
		}
	}

	private void initFeedbackAdapter() {
		// Created once and bound to the conversation's own reply list, which syncListener later
		// extends through addReplies.
		if (adtConversation == null) {
			adtConversation = new FeedbackConversationAdapter(this, conversation.getReplyList());
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			rvConversation.setLayoutManager(linearLayoutManager);
			if (rvConversation != null) {
				rvConversation.setAdapter(adtConversation);
			}
			//默认滚动到底部
			rvConversation.smoothScrollToPosition(adtConversation.getItemCount());
		}
	}

	private void initUsualQuestionAdapter() {
		if (adtUsualQuestion == null) {
			adtUsualQuestion = new UsualQuestionAdapter(this, cards);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			rvQuestion.setLayoutManager(linearLayoutManager);
			// The spacing decoration sits inside the null guard so it is added only once; adding
			// it again would stack the spacing.
			rvQuestion.addItemDecoration(new LinearLayoutSpacingItemDecoration(getDimensionPixelSize(R.dimen
					.activity_margin_small), true));
			if (rvQuestion != null) {
				rvQuestion.setAdapter(adtUsualQuestion);
			}
		}
	}

	/**
	 * Key in the Umeng contact map under which the plain-text phone number or email is stored.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	private void sendFeed() {
		// Captured as final so the dialog listener sends the text as it was when send was tapped.
		final String words = etFeedBack.getText().toString();

		// Falls back to an empty UserInfo and an empty map, so the later put and setContact calls
		// always have objects to work on.
		userInfo = fb.getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		contact = userInfo.getContact();

		if (contact == null) {
			contact = new HashMap<>();
		}

		contactInfo = contact.get(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT);
		// 1th, check if contact information exist
		if (StringUtils.isEmpty(contactInfo)) {
			final EditText textField = (EditText) getLayoutInflater().inflate(R.layout.widget_edittext, null);
			textField.setHint(R.string.phone_or_email);
			new AlertDialog.Builder(this)
					.setTitle(R.string.please_tap_into)
					.setView(textField)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							contactInfo = textField.getText().toString();
							// Only a value matching a phone/mobile or email pattern is saved and
							// the reply sent. Anything else shows a toast, and the typed feedback
							// stays in the input unsent.
							if (RegexUtils.isPhoneOrMobileNumber(contactInfo) || RegexUtils.isEmail(contactInfo)) {
								contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contactInfo);
								userInfo.setContact(contact);
								fb.setUserInfo(userInfo);
								conversation.addUserReply(words);
								conversation.sync(syncListener);
								etFeedBack.setText("");
								// Hides the keyboard using the dialog field's window token.
								imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
							} else {
								Toast.makeText(HelpAndFeedbackActivity.this, R.string.fail_to_find_contactinfo_to_send_feedback, Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
			imm.showSoftInput(etFeedBack, InputMethodManager.SHOW_FORCED);
		} else {
			// A contact is already stored, so the reply is added and synced, the input is cleared
			// (which disables send through the watcher), and the keyboard is hidden.
			conversation.addUserReply(words);
			conversation.sync(syncListener);
			etFeedBack.getEditableText().clear();
			imm.hideSoftInputFromWindow(etFeedBack.getWindowToken(), 0);
		}
	}

	/**
	 * Returns a fixed Chinese label for this screen whatever the app language.
	 */
	@Override
	public String getPageName() {
		return "帮助和反馈界面";
	}
}
