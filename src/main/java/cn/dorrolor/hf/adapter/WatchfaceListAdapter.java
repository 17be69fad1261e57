/*
 * Binds a list of stored watch faces to RecyclerView rows built from item_watchface. Each bind
 * loads the preview through Picasso from the app's external "watchfaces" directory, shows the
 * name, and marks the row whose id equals currentWatchfaceId. Taps and long taps call the listener
 * given to setOnActionListener. The handlers call that listener directly, so it has to be set
 * before rows can be tapped.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.Watchface;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.picasso.CircleTransform;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

/**
 * The watch's stored faces: preview (round faces cropped to a circle), name, and a mark on the
 * current one; taps and long taps go to the listener.
 */
public class WatchfaceListAdapter extends RecyclerView.Adapter<WatchfaceListAdapter.ViewHolder> {

	public interface OnActionListener {
		void onWatchfaceClicked(Watchface watchface);

		void onWatchfaceLongClicked(Watchface watchface);
	}

	private Context context;
	private List<Watchface> watchfaces;
	private OnActionListener onActionListener;
	/**
	 * Compared against each Watchface.id while binding; while it is null, no row is marked.
	 */
	private String currentWatchfaceId;

	public WatchfaceListAdapter(Context context, List<Watchface> watchfaces) {
		this.context = context;
		this.watchfaces = watchfaces;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	public void setCurrentWatchfaceId(String currentWatchfaceId) {
		this.currentWatchfaceId = currentWatchfaceId;
		// Rebinds every visible row, so the old mark is hidden and the new one shown in a single
		// pass.
		notifyDataSetChanged();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivPreview;
		TextView tvName;
		View vCurrent;

		ViewHolder(View itemView) {
			super(itemView);
			ivPreview = (ImageView) itemView.findViewById(R.id.watchface_preview);
			tvName = (TextView) itemView.findViewById(R.id.watchface_name);
			vCurrent = itemView.findViewById(R.id.watchface_current);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_watchface, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Final so the anonymous listeners below capture this row's item; each rebind replaces the
		// listeners with ones for the new item.
		final Watchface watchface = watchfaces.get(position);
		RequestCreator preview = Picasso.with(context)
				.load(new File(context.getExternalFilesDir("watchfaces"), watchface.previewFileName()));
		// Any shape other than RECT gets the circle crop, and that includes a null imageShape.
		if (watchface.imageShape != ImageShape.RECT) {
			preview.transform(new CircleTransform());
		}
		preview.into(holder.ivPreview);
		holder.tvName.setText(watchface.name);
		// INVISIBLE rather than GONE keeps the marker's space, so marked and unmarked rows lay out
		// the same.
		holder.vCurrent.setVisibility(watchface.id.equals(currentWatchfaceId) ? View.VISIBLE : View.INVISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionListener.onWatchfaceClicked(watchface);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onActionListener.onWatchfaceLongClicked(watchface);
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return watchfaces.size();
	}
}
