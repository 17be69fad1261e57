/*
 * Lists the supported watch models and returns the one the user picks to the calling activity. A
 * caller launches it with startForResult. Tapping a row sets RESULT_OK with the brand name, the
 * model picture resource id and the image shape name, then finishes.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.net.helper.WatchBrand;
import cn.dorrolor.hf.robo.SuperViewHolder;

import roboguice.inject.InjectView;

public class WatchModalSelectActivity extends BaseActionBarActivity {
	@InjectView(R.id.watch_modal_listview)
	private ListView lvWatchModals;
	private WatchModalSelectAdapter adtWatchModalSelect;

	public static void startForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, WatchModalSelectActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_modal_select);

		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(Color.BLACK);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.select_watch_modal);

		adtWatchModalSelect = new WatchModalSelectAdapter();
		lvWatchModals.setAdapter(adtWatchModalSelect);
	}

	@Override
	public String getPageName() {
		return "手表型号选择界面";
	}

	/**
	 * Row i pairs names[i] from the watch_modals string array with watchBrands[i]. The resource
	 * order must therefore match this array, and names must not be longer than watchBrands, since
	 * getCount uses names.length.
	 */
	class WatchModalSelectAdapter extends BaseAdapter {
		private final String[] names = getResources().getStringArray(R.array.watch_modals);
		private final WatchBrand watchBrands[] = { WatchBrand.TICWATCH2, WatchBrand.HUAWEI_WATCH, WatchBrand.MOTO360_2ND, WatchBrand.TICWATCH,
				WatchBrand.MOTO360, WatchBrand.LG_G_WATCH_R, WatchBrand.SMART_WATCH3, WatchBrand.SAMSUNG_GEAR_LIVE, WatchBrand.ZEN_WATCH,
				WatchBrand.LG_G_WATCH };

		public WatchModalSelectAdapter() {
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentHolder holder;
			// A recycled row reuses the holder stored in its tag, so views are looked up only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_watch_modal, null);
				holder = new ContentHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ContentHolder) convertView.getTag();
			}
			final WatchBrand brand = watchBrands[position];
			holder.tvName.setText(names[position]);
			holder.ivPic.setBackgroundResource(brand.samplePicId);
			// The separator line is hidden only on the last row.
			if (position == getCount() - 1) {
				holder.vHr.setVisibility(View.GONE);
			} else {
				holder.vHr.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every bind, so a recycled row returns the brand it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The brand and image shape are passed as strings from toString, and the
					// picture is passed as a resource id.
					i.putExtra("key_watch_brand", brand.toString());
					i.putExtra("key_watch_modal_pic_res_id", brand.modalPicId);
					i.putExtra("key_watch_image_shape", brand.imageShape.toString());
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			});
			return convertView;
		}

		class ContentHolder extends SuperViewHolder {
			@InjectView(R.id.watch_modal_pic)
			public ImageView ivPic;
			@InjectView(R.id.watch_modal_name)
			public TextView tvName;
			@InjectView(R.id.watch_modal_hr)
			public View vHr;

			public ContentHolder(View v) {
				super(v);
			}

		}

	}
}
