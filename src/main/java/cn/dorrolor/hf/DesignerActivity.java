/*
 * Shows one designer from a DesignerResult extra: photo, name and brief in the header, and a pager
 * with the designer's watch faces and introduction. Both static starters put the result under the
 * same key and use request code 1007. onCreate leaves early when the extra or its data is missing.
 * Otherwise it wires WatchfaceSendManager to a new wearable client before building the tabs. That
 * client connects in onResume and disconnects in onPause, so it is live only while the page is in
 * front.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.adapter.TabPagerAdapter;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.fragment.FragmentDesignerIntroduce;
import cn.dorrolor.hf.fragment.FragmentWatchFaceList;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.response.DesignerResult;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.utils.WatchfaceSendManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * A designer's page: photo, name and brief over two tabs, the designer's watch faces and the
 * introduction cards.
 */
public class DesignerActivity extends BaseActionBarActivity {

	/**
	 * Key shared by both starters and onCreate; changing it in one place breaks the hand-over.
	 */
	private static final String KEY_DESIGNER_RESULT = "designerResult";

	// request, appBarLayout, ivDesignerHeaderImage and llDesignerBasicInfo are injected because the
	// annotation database names them; the page needs no more than the layout gives them.
	@Inject
	private Request request;
	/**
	 * Given its wearable helper and watch-face manager in onCreate, before the tabs are built.
	 */
	@Inject
	private WatchfaceSendManager watchfaceSendManager;

	@InjectView(R.id.app_bar_layout)
	private AppBarLayout appBarLayout;
	@InjectView(R.id.designer_header_image)
	private ImageView ivDesignerHeaderImage;
	@InjectView(R.id.designer_basic_info)
	private LinearLayout llDesignerBasicInfo;
	@InjectView(R.id.designer_photo)
	private CircleImageView ivDesignerPhoto;
	@InjectView(R.id.designer_name)
	private TextView tvDesignerName;
	@InjectView(R.id.designer_brief)
	private TextView tvDesignerBrief;
	@InjectView(R.id.designer_infos_tabs)
	private TabLayout tlInfos;
	@InjectView(R.id.designer_infos_pager)
	private ViewPager pagerInfos;

	/**
	 * Built once in onCreate; its connection follows onResume and onPause.
	 */
	private GoogleApiClient mGoogleApiClient;

	public static void animateForResult(Activity activity, View shareView, DesignerResult designerResult) {
		Intent intent = new Intent(activity, DesignerActivity.class);
		intent.putExtra(KEY_DESIGNER_RESULT, designerResult);
		// The shared view moves into the new page under the transition name from this string
		// resource, which the target layout must use too.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shareView,
				activity.getString(R.string.ele_detail2designer_photo));
		activity.startActivityForResult(intent, 1007, options.toBundle());
	}

	public static void startForResult(Activity activity, DesignerResult designerResult) {
		Intent intent = new Intent(activity, DesignerActivity.class);
		intent.putExtra(KEY_DESIGNER_RESULT, designerResult);
		activity.startActivityForResult(intent, 1007);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DesignerResult designerResult = (DesignerResult) bundle.getSerializable(KEY_DESIGNER_RESULT);
		// Without a designer there is nothing to show, so the page closes before the layout is
		// set; the return keeps the rest of onCreate from dereferencing the missing data.
		if (designerResult == null || designerResult.data == null) {
			finish();
			return;
		}
		DesignerResult.DesignerData designer = designerResult.data;

		setContentView(R.layout.activity_designer);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		watchfaceSendManager.setWearableUtils(new WearableUtils(this, mGoogleApiClient));
		watchfaceSendManager.setWatchfaceManager(WatchfaceManager.getInstanse(this));

		tvDesignerName.setText(designer.name);
		tvDesignerBrief.setText(designer.brief);
		// A null or blank address skips Picasso and shows the default photo, which also stands in
		// while loading and after a failed load.
		if (StringUtils.isEmpty(designer.headPortrait)) {
			ivDesignerPhoto.setImageResource(R.drawable.ic_user_photo_default);
		} else {
			Picasso.with(this).load(designer.headPortrait).placeholder(R.drawable.ic_user_photo_default)
					.error(R.drawable.ic_user_photo_default).into(ivDesignerPhoto);
		}

		FragmentWatchFaceList fragmentWatchFaces = new FragmentWatchFaceList();
		fragmentWatchFaces.setDesignerId(designer.id);
		fragmentWatchFaces.setUseCache(false);
		fragmentWatchFaces.setPageName("设计师主页——表盘");
		FragmentDesignerIntroduce fragmentIntroduce = new FragmentDesignerIntroduce();
		fragmentIntroduce.setDesignerResult(designerResult);

		// Watch faces come first and the introduction second; the designer_tabs titles travel with
		// this list into the adapter, so keep both in the same order when adding a tab.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragmentWatchFaces);
		fragments.add(fragmentIntroduce);
		List<String> titles = Arrays.asList(getResources().getStringArray(R.array.designer_tabs));
		pagerInfos.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), titles, fragments));
		// Builds the tabs from the adapter's page titles and keeps tab and page selection in step.
		tlInfos.setupWithViewPager(pagerInfos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connected only while the page is in front; onPause undoes it.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGoogleApiClient.disconnect();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getPageName() {
		return "设计师主页";
	}
}
