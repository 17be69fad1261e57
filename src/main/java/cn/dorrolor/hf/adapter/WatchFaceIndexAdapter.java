/*
 * RecyclerView adapter that shows watch faces in rows. Each row has an optional headline with a
 * title and a "more" link that goes through the schemaDispatcher. Each row also has a horizontal
 * strip of cards that is built again on every bind. A card's state (downloading with progress,
 * downloaded, sending, needing an update) is read from the WatchfaceManager, and user actions go
 * to the optional OnWatchfaceCardActionListener. Clicks that change manager state call
 * notifyDataSetChanged, so every card is rebuilt from the new state. Only one face may be sending
 * at a time: the send button and the persist menu item both check hasWatchFaceSending before
 * calling setSendingWatchFaceId.
 */
package cn.dorrolor.hf.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.listener.OnWatchfaceCardActionListener;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.response.WatchFaceIndexResult.WatchFaceIndexData;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.picasso.CircleTransform;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.SchemaDispatcher;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.ui.widget.RoundProgressBar;

import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.inject.InjectView;

public class WatchFaceIndexAdapter extends RecyclerView.Adapter<WatchFaceIndexAdapter.WatchfaceHolder>{

	private Activity activity;
	private OnWatchfaceCardActionListener onActionListener;
	
	private SchemaDispatcher schemaDispatcher;
	private WatchfaceManager watchfaceManager;
	/**
	 * Kept as the caller's list without copying; getWatchFaceRows returns this same list, so
	 * anyone who changes it must notify the adapter.
	 */
	private List<WatchFaceIndexData> watchFaceRows;
	/**
	 * Small activity padding in pixels, used as the margin around cards and as the top padding of
	 * the headline in the first row.
	 */
	private int padding;
	private int cardBottomPadding;
	private Picasso picasso;
	private LayoutInflater inflater;
	/**
	 * One transform instance shared by every round-cropped preview.
	 */
	private CircleTransform circleTransform ;
	
	private Menu menu;
	/**
	 * Holds the most recently shown action menu and is replaced on each showActionMenu call.
	 */
	private PopupMenu popupMenu;
	
	public WatchFaceIndexAdapter(Activity activity, List<WatchFaceIndexData> watchFaceRows, WatchfaceManager watchfaceManager, SchemaDispatcher schemaDispatcher) {
		super();
		this.activity = activity;
		this.watchFaceRows = watchFaceRows;
		this.watchfaceManager = watchfaceManager;
		this.schemaDispatcher = schemaDispatcher;
		
		padding = activity.getResources().getDimensionPixelSize(R.dimen.activity_padding_small);
		cardBottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.watch_face_index_card_bottom_padding);
		picasso = Picasso.with(activity);
		inflater = LayoutInflater.from(activity);
		
		circleTransform = new CircleTransform();
	}
	
	public List<WatchFaceIndexData> getWatchFaceRows() {
		return watchFaceRows;
	}

	public void setOnActionListener(OnWatchfaceCardActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}
	
	@Override
	public int getItemCount() {
		// A null or empty list gives zero rows.
		return CollectionUtils.isEmpty(watchFaceRows) ? 0 : watchFaceRows.size();
	}

	public Object getItem(int position) {
		// Gives null for an empty list or a position at or past the end, and onBindViewHolder then
		// leaves the row unbound.
		return CollectionUtils.isEmpty(watchFaceRows) || position >= watchFaceRows.size() ? null : watchFaceRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so a row's id changes whenever rows before it are inserted
		// or removed.
		return position;
	}

	@Override
	public WatchfaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflated with a null parent, so the root's layout params from XML are not applied.
		View view = inflater.inflate(R.layout.item_watch_face_row, null);		
		return new WatchfaceHolder(view);
	}
	
	@Override
	public void onBindViewHolder (final WatchfaceHolder holder, final int position)
	{
		final WatchFaceIndexData row = (WatchFaceIndexData)getItem(position);
		if(row != null){
			// An empty title hides the whole headline, including the "more" link area.
			if(StringUtils.isEmpty(row.title)){
				holder.vHeadLine.setVisibility(View.GONE);
			}else{
				holder.vHeadLine.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(row.title);
				// Only the first row's headline gets extra top padding equal to padding; the other
				// padding sides are kept.
				if(position == 0){
					holder.vHeadLine.setPadding(
							holder.vHeadLine.getPaddingLeft(), padding, 
							holder.vHeadLine.getPaddingRight(), holder.vHeadLine.getPaddingBottom());
				}
			}
			// The click listener is removed when there is no link, so a recycled row cannot
			// forward an older row's URL.
			if(StringUtils.isEmpty(row.moreUrl)){
				holder.tvMore.setVisibility(View.GONE);
				holder.tvMore.setOnClickListener(null);
			}else{
				holder.tvMore.setVisibility(View.VISIBLE);
				holder.tvMore.setOnClickListener(new FOnClickListener(){
					@Override
					public void onClick(View v) {
						super.onClick(v);
						schemaDispatcher.forward(row.moreUrl);
					}
				});
			}
			// Rows are recycled, so cards from an earlier binding are cleared before new ones
			// are added, also for a row with no faces; without this a reused row would keep the
			// old cards.
			holder.llCards.removeAllViews();
			if(!CollectionUtils.isEmpty(row.watchFaces)){
				for(int i = 0; i < row.watchFaces.size(); i++){
					WatchfaceData w = row.watchFaces.get(i);
					View oneCard = null;
					// The card size depends on how many faces the row has. Two or fewer faces use
					// the full card layout, and three or more use the small layout; for example, a
					// row of three faces gets three small cards.
					if(row.watchFaces.size() <= 2){
						oneCard = createWatchFaceCard(w, false);
					}else{
						oneCard = createWatchFaceCard(w, true);
					}
					
					// Cards inflated with no parent usually have no params, so new ones with width
					// 0 and weight 1 split the row evenly. Only the first card gets a left margin,
					// and every card gets a right and a bottom margin, so with three cards each
					// gap equals padding once.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)oneCard.getLayoutParams();
					if(params == null){
						params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT); 
					}
					params.weight = 1;
					if(i == 0)
						params.leftMargin = padding;
					params.bottomMargin = padding;
					params.rightMargin = padding;
					
					oneCard.setLayoutParams(params);
					holder.llCards.addView(oneCard);
				}
			}
		}
	}
	
	/**
	 * Inflates a new card view on every call, because cards are not recycled. State is checked in
	 * order: downloading, then downloaded (this face sending, another face sending, needing an
	 * update, ready), and finally not downloaded.
	 */
	private View createWatchFaceCard(final WatchfaceData watchface, boolean isSmall){
		View v = null;
		if(isSmall){
			v = inflater.inflate(R.layout.item_watchface_card_small, null);
		}else{
			v = inflater.inflate(R.layout.item_watchface_card, null);
		}
		final WatchFaceCardHolder holder = new WatchFaceCardHolder(v);
		
		if(watchface.locked){
			holder.ivLock.setVisibility(View.VISIBLE);
		}else
			holder.ivLock.setVisibility(View.GONE);
		// RECT previews use the rectangular placeholder. MOTO_360_CIRCLE previews use the default
		// placeholder without cropping, and any other shape is cropped round with circleTransform.
		if(watchface.imageShape == ImageShape.RECT){
			picasso.load(watchface.imageUrl)
				.placeholder(R.drawable.ic_theme_image_rect)
				.error(R.drawable.ic_theme_image_rect)
				.into(holder.ivPreview);
		}else if(watchface.imageShape == ImageShape.MOTO_360_CIRCLE){
			picasso.load(watchface.imageUrl)
				.placeholder(R.drawable.ic_theme_image_default)
				.error(R.drawable.ic_theme_image_default)
				.into(holder.ivPreview);
		}else{
			picasso.load(watchface.imageUrl)
				.transform(circleTransform)
				.placeholder(R.drawable.ic_theme_image_default)
				.error(R.drawable.ic_theme_image_default)
				.into(holder.ivPreview);
		}

		holder.tvTitle.setText(watchface.name);
		// The designer name is formatted into the theme_designer string resource.
		holder.tvDesignerName.setText(activity.getResources().getString(R.string.theme_designer, watchface.designerName));

		if(watchfaceManager.isWatchFaceDownloading(watchface.id)){
			holder.ibDownload.setVisibility(View.GONE);
			holder.vDownloadProgressBox.setVisibility(View.VISIBLE);
			holder.ibSendToWatch.setVisibility(View.GONE);
			
			// The maximum is 100, so the manager's progress value is read as a percentage.
			holder.rpbDownload.setMax(100);
			holder.rpbDownload.setProgress(watchfaceManager.getDownloadingProgress(watchface.id));
		}else {
			if(watchfaceManager.isWatchFaceDownloaded(watchface.id)){
				holder.ibDownload.setVisibility(View.GONE);
				holder.vDownloadProgressBox.setVisibility(View.GONE);
				
				holder.ibSendToWatch.setVisibility(View.VISIBLE);
				// While this face is sending, the button background becomes the sending animation.
				// The button stays enabled but not clickable, so taps are ignored while the
				// animation runs.
				if(watchfaceManager.isWatchFaceSending(watchface.id)){
					holder.ibSendToWatch.setBackgroundResource(R.anim.watch_face_sending);
					
					holder.adSendingToWatch = (AnimationDrawable)holder.ibSendToWatch.getBackground();
					if(!holder.adSendingToWatch.isRunning()){
						holder.adSendingToWatch.start();
					}
					holder.ibSendToWatch.setEnabled(true);
					holder.ibSendToWatch.setClickable(false);
				}else{
					if(watchfaceManager.hasWatchFaceSending()){
						// While another face is being sent, this card's send button is shown with
						// its normal background but disabled.
						holder.ibSendToWatch.setBackgroundResource(R.drawable.btn_send_to_watch);
						holder.ibSendToWatch.setEnabled(false);
						holder.ibSendToWatch.setClickable(true);
						holder.ivUpdateSign.setVisibility(View.GONE);
					}else{
						// A downloaded face that needs an update shows the download button again
						// with the update badge and hides the send button.
						if(watchfaceManager.isWatchfaceNeedUpdate(watchface.id))
						{
							holder.ibDownload.setVisibility(View.VISIBLE);
							holder.vDownloadProgressBox.setVisibility(View.GONE);
							
							holder.ibSendToWatch.setVisibility(View.GONE);
							holder.ivUpdateSign.setVisibility(View.VISIBLE);
							
						}else{
							// Ready state: the plain send background returns, and any sending
							// animation kept on the holder is stopped and dropped.
							holder.ibSendToWatch.clearAnimation();
							holder.ibSendToWatch.setBackgroundResource(R.drawable.btn_send_to_watch);
							holder.ibSendToWatch.setEnabled(true);
							holder.ibSendToWatch.setClickable(true);
							if(holder.adSendingToWatch != null && holder.adSendingToWatch.isRunning()){
								holder.adSendingToWatch.stop();
								holder.adSendingToWatch = null;
							}
							holder.ivUpdateSign.setVisibility(View.GONE);
						}
					}
				}
			}else{
				// Not downloaded: only the download button is shown, with no progress, send button
				// or badge.
				holder.ibDownload.setVisibility(View.VISIBLE);
				holder.vDownloadProgressBox.setVisibility(View.GONE);
				holder.ibSendToWatch.setVisibility(View.GONE);
				holder.ivUpdateSign.setVisibility(View.GONE);
			}
		}
		
		holder.ibDownload.setOnClickListener(new FOnClickListener(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// A locked face never downloads. The listener gets an unlock request; with no
				// listener, a toast shows the face's activityTip, or a default locked message when
				// that is empty.
				if(watchface.locked){
					if(onActionListener != null){
						onActionListener.onWatchFaceUnlock(watchface);
					}else{
						if(StringUtils.isEmpty(watchface.activityTip))
							Toast.makeText(activity, R.string.watch_face_locked_tip, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(activity, watchface.activityTip, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(onActionListener != null){
						onActionListener.onWatchFaceDownloadButtonClicked(watchface);
					}
					
					// The stored progress for this id is reset to 0 and all cards are rebuilt so
					// they read manager state again. This happens even when no listener is set.
					watchfaceManager.flushDownloadingWatchFaceProgress(watchface.id, 0);
					notifyDataSetChanged();
				}
			}
		});
		
		
		holder.ibSendToWatch.setOnClickListener(new FOnClickListener(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Refused with a toast while any face is sending, so only one send runs at a time.
				if(watchfaceManager.hasWatchFaceSending()){
					Toast.makeText(activity, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
				}else{
					// The sending id is set before the refresh, so the rebuilt cards show this one
					// animating and the others disabled. The listener is told after that.
					watchfaceManager.setSendingWatchFaceId(watchface.id);
					
					notifyDataSetChanged();
					if(onActionListener != null){
						onActionListener.onWatchFaceUseButtonClicked(watchface);
					}
				}
			}

		});
		
		// Cancelling only reports to the listener; the manager and the cards are left unchanged
		// here.
		holder.ibStopDownload.setOnClickListener(new FOnClickListener(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if(onActionListener != null){
					onActionListener.onWatchFaceDownloadCancelButtonClicked(watchface);
				}				
			}
		});
		
		// A tap on a locked card asks to unlock; otherwise the preview view is passed on with the
		// face. With no listener, a tap does nothing.
		holder.card.setOnClickListener(new FOnClickListener(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if(onActionListener != null){
					if(watchface.locked){
						onActionListener.onWatchFaceUnlock(watchface);
					}else{
						onActionListener.onWatchFaceClicked(watchface, holder.ivPreview);
					}
				}
			}
		});
		
		// Returning true consumes the long press, so the ordinary click listener does not also
		// fire.
		holder.card.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(onActionListener != null){
					onActionListener.onWatchFaceLongClicked(watchface);
				}
				return true;
			}	
		});
		
		holder.ibMore.setOnClickListener(new FOnClickListener(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				showActionMenu(v, watchface);
			}
		});
		
		return v;
	}
	
	/**
	 * The menu resource depends on whether the face is downloaded. Downloaded faces offer delete,
	 * share and persist-to-watch, and others offer only share.
	 */
	private void showActionMenu(View view, final WatchfaceData watchface) {
		popupMenu = new PopupMenu(activity, view);
		if(watchfaceManager.isWatchFaceDownloaded(watchface.id)){
			activity.getMenuInflater().inflate(R.menu.watch_face_card_downloaded_actions, popupMenu.getMenu());
			
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	             @Override
	             public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_delete_watch_face: {
							if(onActionListener != null){
								// Delete gets the face converted to a download record, not the
								// WatchfaceData itself.
								onActionListener.onWatchFaceDeleteButtonClicked(
										WatchFaceResult.transferToWatchFaceDownloadRecord(watchface));
							}
							break;
						}
						case R.id.action_share_watch_face: {
							if(onActionListener != null){
								onActionListener.onWatchFaceShareButtonClicked(watchface);
							}
							break;
						}
						case R.id.action_persist_to_watch : {
							// Persisting to the watch marks the face as sending, after the same
							// check as the send button.
							if(watchfaceManager.hasWatchFaceSending()){
								Toast.makeText(activity, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
								break;
							}
							watchfaceManager.setSendingWatchFaceId(watchface.id);
							notifyDataSetChanged();
							if(onActionListener != null){
								onActionListener.onWatchfacePersistToWatch(watchface);
							}
							break;
						}
					}
	                 // Returns false for every item, whether it was handled or not.
	                 return false;
	             }
	         });
		}else{
			activity.getMenuInflater().inflate(R.menu.watch_face_card_actions, popupMenu.getMenu());
			
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	             @Override
	             public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_share_watch_face: {
							if(onActionListener != null){
								onActionListener.onWatchFaceShareButtonClicked(watchface);
							}
							break;
						}
					}
	                 return false;
	             }
	         });
		}
		popupMenu.show();
	}
	
	/**
	 * Row holder whose fields are found by the layout ids in their InjectView annotations.
	 */
	static class WatchfaceHolder extends SuperRecyclerViewHolder {

		@InjectView(R.id.watchface_row)
		private View convertView;
		
		@InjectView(R.id.watch_face_row_headline)
		private View vHeadLine;
		@InjectView(R.id.watch_face_row_title)
		public TextView tvTitle;
		@InjectView(R.id.watch_face_row_more)
		public TextView tvMore;
		
		@InjectView(R.id.watch_face_row_cards)
		public LinearLayout llCards;
		
		public WatchfaceHolder(View v) {
            super(v);
        }
	}
	
	/**
	 * Holder used only to find the views of one card; it is created in createWatchFaceCard for
	 * each card, not by the RecyclerView.
	 */
	static class WatchFaceCardHolder extends SuperRecyclerViewHolder {
		@InjectView(R.id.watchface_item)
		private CardView card;
		@InjectView(R.id.watchface_item_preview)
		public ImageView ivPreview;
		@InjectView(R.id.watchface_item_title)
		public TextView tvTitle;
		@InjectView(R.id.watchface_item_designer)
		public TextView tvDesignerName;
		@InjectView(R.id.watchface_item_download_progress)
		public View vDownloadProgressBox;
		@InjectView(R.id.watchface_item_downloading_progress)
		public RoundProgressBar rpbDownload;
		@InjectView(R.id.watchface_item_stop_download)
		public ImageButton ibStopDownload;
		@InjectView(R.id.watchface_item_download)
		public ImageButton ibDownload;
		@InjectView(R.id.watchface_item_send_to_watch)
		public ImageButton ibSendToWatch;
		@InjectView(R.id.watchface_lock)
		private ImageView ivLock;
		@InjectView(R.id.watchface_more)
		public ImageButton ibMore;
		@InjectView(R.id.watchface_update_sign)
		public ImageView ivUpdateSign;
		/**
		 * Background animation of the send button, set only while this card's face is sending.
		 */
		public AnimationDrawable adSendingToWatch;
		
		public WatchFaceCardHolder(View v) {
            super(v);
        }
	}
}
