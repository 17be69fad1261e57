/*
 * Binds a list of watch face entries to RecyclerView cards and decides, for each card, which of
 * the download, progress and send controls to show, based on state read from a shared
 * WatchfaceManager. Taps go to an optional action listener, and locked entries fall back to a
 * toast when no listener is set. The download button, the send button and the persist menu item
 * update manager state and then call notifyDataSetChanged, so every card is rebound from that
 * state. Setting a display flag does not refresh the list, so the change only shows once cards are
 * bound again.
 */
package cn.dorrolor.hf.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.listener.OnWatchfaceCardActionListener;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.picasso.CircleTransform;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.ui.widget.RoundProgressBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class WatchFaceCardAdapter extends RecyclerView.Adapter<WatchFaceCardAdapter.ViewHolder> {

	private Activity activity;
	private OnWatchfaceCardActionListener onActionListener;
	private List<WatchfaceData> watchfaces;
	private WatchfaceManager watchfaceManager;
	/**
	 * Replaced by a new PopupMenu each time showActionMenu runs, so it refers only to the most
	 * recently opened menu.
	 */
	private PopupMenu popupMenu;
	private boolean isShowWatchFormat = true;
	private boolean isShowWatchFaceCheck = false;
	/**
	 * Kept free of duplicates by addProcessingWatchface, which adds an id only if it is not
	 * already present.
	 */
	private List<String> processingWatchFaceIds = new ArrayList<String>();

	private Picasso picasso;
    private CircleTransform circleTransform;

    /**
     * When true, non-empty HTML name fields are parsed with Html.fromHtml instead of showing the
     * plain name fields.
     */
    private boolean isHtmlEnable = false;
	
	public WatchFaceCardAdapter(Activity activity, List<WatchfaceData> watchfaces, WatchfaceManager watchfaceManager) {
		this.activity = activity;
		this.watchfaces = watchfaces;
		this.watchfaceManager = watchfaceManager;

		// A single Picasso instance and a single CircleTransform are shared by every bind instead
		// of being created per card.
		picasso = Picasso.with(activity);
		circleTransform = new CircleTransform();
	} 
	
	public void setOnActionListener(OnWatchfaceCardActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	/**
	 * Returns the adapter's own list field rather than a copy, so changes made through it show up
	 * once the adapter is notified.
	 */
	public List<WatchfaceData> getWatchfaces() {
		return watchfaces;
	}
	
	public void addProcessingWatchface(String id) {
		if (!processingWatchFaceIds.contains(id)) {
			processingWatchFaceIds.add(id);
		}
	}
	
	public void removeProcessingWatchface(String id) {
		if (processingWatchFaceIds.contains(id)) {
			processingWatchFaceIds.remove(id);
		}
	}

	public void setShowWatchFormat(boolean isShowWatchFormat) {
		this.isShowWatchFormat = isShowWatchFormat;
	}

	public void setShowWatchfaceCheck(boolean isShowWatchFaceCheck) {
		this.isShowWatchFaceCheck = isShowWatchFaceCheck;
	}

	public void setHtmlEnable(boolean htmlEnable) {
		isHtmlEnable = htmlEnable;
	}

	@Override
    public int getItemCount() {
        // When CollectionUtils reports the list as empty, the count is 0 and size() is not called.
        return CollectionUtils.isEmpty(watchfaces) ? 0 : watchfaces.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// With a null root, the layout_* attributes on the card layout's root view get no parent
		// to resolve against.
		View convertView = LayoutInflater.from(activity).inflate(R.layout.item_watchface_card, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
		// Captured as final so the listeners set below act on this entry; every bind replaces
		// them, so a recycled holder never keeps an old entry.
		final WatchfaceData watchface = watchfaces.get(position);
		if (watchface.locked) {
			holder.ivLock.setVisibility(View.VISIBLE);
		} else {
			holder.ivLock.setVisibility(View.GONE);
		}
		// RECT and MOTO_360_CIRCLE images load as they are with their own placeholder, while every
		// other shape is cropped by circleTransform.
		if (watchface.imageShape == ImageShape.RECT) {
			picasso.load(watchface.imageUrl).placeholder(R.drawable.ic_theme_image_rect).error(R.drawable.ic_theme_image_rect).into(holder.ivPreview);
		} else if (watchface.imageShape == ImageShape.MOTO_360_CIRCLE) {
			picasso.load(watchface.imageUrl).placeholder(R.drawable.ic_theme_image_default).error(R.drawable.ic_theme_image_default).into(holder.ivPreview);
		} else {
			picasso.load(watchface.imageUrl).transform(circleTransform).placeholder(R.drawable.ic_theme_image_default).error(R.drawable.ic_theme_image_default).into(holder.ivPreview);
		}
		if (isHtmlEnable && ! StringUtils.isEmpty(watchface.nameHtml)) {
			holder.tvTitle.setText(Html.fromHtml(watchface.nameHtml));
		} else {
			holder.tvTitle.setText(watchface.name);
		}
		if (isHtmlEnable && ! StringUtils.isEmpty(watchface.designerNameHtml)) {
			// The HTML designer name is first inserted into the theme_designer template, and the
			// whole formatted string is then parsed as HTML.
			holder.tvDesignerName.setText(Html.fromHtml(activity.getResources().getString(R.string.theme_designer, watchface.designerNameHtml)));
		} else {
			holder.tvDesignerName.setText(activity.getResources().getString(R.string.theme_designer, watchface.designerName));
		}
		// States are checked in order: downloading, then downloaded (with sub-cases for sending
		// this face, another face sending, update needed, or idle), and otherwise not downloaded,
		// so downloading wins even if the face is also reported as downloaded.
		if (watchfaceManager.isWatchFaceDownloading(watchface.id)) {
        	holder.ibDownload.setVisibility(View.GONE);
        	holder.vDownloadProgressBox.setVisibility(View.VISIBLE);
        	holder.ibSendToWatch.setVisibility(View.GONE);
        	holder.rpbDownload.setMax(100);
        	// Progress comes from the manager on a fixed scale of 100, so a value of 40 draws 40
        	// percent of the ring.
        	holder.rpbDownload.setProgress(watchfaceManager.getDownloadingProgress(watchface.id));
        } else {
        	if (watchfaceManager.isWatchFaceDownloaded(watchface.id)) {
				 holder.ibDownload.setVisibility(View.GONE);
				 holder.vDownloadProgressBox.setVisibility(View.GONE);
				 holder.ibSendToWatch.setVisibility(View.VISIBLE);
				 if (watchfaceManager.isWatchFaceSending(watchface.id)) {
					 // The background becomes the sending animation and is started only if it is
					 // not already running, so rebinding the card does not restart it; the button
					 // stays enabled but not clickable.
					 holder.ibSendToWatch.setBackgroundResource(R.anim.watch_face_sending);
					 holder.adSendingToWatch = (AnimationDrawable) holder.ibSendToWatch.getBackground();
					 if (! holder.adSendingToWatch.isRunning()) {
						 holder.adSendingToWatch.start();
					 }
					 holder.ibSendToWatch.setEnabled(true);
					 holder.ibSendToWatch.setClickable(false);
				 } else {
					 // While another face is being sent, this card's send button is shown with its
					 // normal background but disabled.
					 if (watchfaceManager.hasWatchFaceSending()) {
						 holder.ibSendToWatch.setBackgroundResource(R.drawable.btn_send_to_watch);
						 holder.ibSendToWatch.setEnabled(false);
						 holder.ibSendToWatch.setClickable(true);
						 holder.ivUpdateSign.setVisibility(View.GONE);
					 } else {
						 // A downloaded face that needs an update shows the download button and
						 // the update sign in place of the send button.
						 if (watchfaceManager.isWatchfaceNeedUpdate(watchface.id)) {
							 holder.ibDownload.setVisibility(View.VISIBLE);
							 holder.vDownloadProgressBox.setVisibility(View.GONE);
							 holder.ibSendToWatch.setVisibility(View.GONE);
							 holder.ivUpdateSign.setVisibility(View.VISIBLE);
						 } else {
							 // In the idle downloaded state, the static background, enabled state
							 // and clickability that the sending branch changed are restored.
							 holder.ibSendToWatch.clearAnimation();
							 holder.ibSendToWatch.setBackgroundResource(R.drawable.btn_send_to_watch);
							 holder.ibSendToWatch.setEnabled(true);
							 holder.ibSendToWatch.setClickable(true);
							 holder.ivUpdateSign.setVisibility(View.GONE);
						 }
					 }
				 }
		     } else {
		    	 // A face that is neither downloading nor downloaded shows only the download
		    	 // button.
		    	 holder.ibDownload.setVisibility(View.VISIBLE);
		    	 holder.vDownloadProgressBox.setVisibility(View.GONE);
		    	 holder.ibSendToWatch.setVisibility(View.GONE);
				 holder.ivUpdateSign.setVisibility(View.GONE);
		     }
        }
		
		holder.ibDownload.setOnClickListener(new FOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// For a locked face, the listener gets an unlock call; without a listener, a toast
				// shows activityTip, or the default locked text when activityTip is empty.
				if (watchface.locked) {
					if (onActionListener != null) {
						onActionListener.onWatchFaceUnlock(watchface);
					} else {
						if (StringUtils.isEmpty(watchface.activityTip)) {
							Toast.makeText(activity, R.string.watch_face_locked_tip, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, watchface.activityTip, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (onActionListener != null) {
						onActionListener.onWatchFaceDownloadButtonClicked(watchface);
					}
					// After the listener is told, this id's progress is set to 0 and every card is
					// rebound.
					watchfaceManager.flushDownloadingWatchFaceProgress(watchface.id, 0);
					notifyDataSetChanged();
				}

			}
		});

		holder.ibSendToWatch.setOnClickListener(new FOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Only one send runs at a time: while any face is sending, this tap shows a toast
				// and changes nothing.
				if (watchfaceManager.hasWatchFaceSending()) {
					Toast.makeText(activity, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
				} else {
					// The sending id is set and the cards are rebound before the listener is
					// called, so this card already shows its animation when the send starts.
					watchfaceManager.setSendingWatchFaceId(watchface.id);
					notifyDataSetChanged();
					if (onActionListener != null) {
						onActionListener.onWatchFaceUseButtonClicked(watchface);
					}
				}
			}
		});
		
		holder.ibStopDownload.setOnClickListener(new FOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (onActionListener != null) {
					onActionListener.onWatchFaceDownloadCancelButtonClicked(watchface);
				}
			}
		});
		
		
		// Without a listener a card tap does nothing; unlocked faces pass the preview ImageView
		// along with the entry.
		holder.card.setOnClickListener(new FOnClickListener() {			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (onActionListener != null) {
					if (watchface.locked) {
						onActionListener.onWatchFaceUnlock(watchface);
					} else {
						onActionListener.onWatchFaceClicked(watchface, holder.ivPreview);
					}
				}
			}
		});
		
		holder.card.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				if (onActionListener != null) {
					onActionListener.onWatchFaceLongClicked(watchface);
				}
				// Always returns true, consuming the long press even when no listener is set.
				return true;
			}
		});

		holder.ibMore.setOnClickListener(new FOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// The menu is built again on each tap from the face's current downloaded state.
				showActionMenu(v, watchface);
			}
		});
    }
    
	
	public class ViewHolder extends SuperRecyclerViewHolder {
        @InjectView(R.id.watchface_item) 	 	public CardView card;
		@InjectView(R.id.watchface_item_preview) public ImageView ivPreview;
		@InjectView(R.id.watchface_item_title) 	public TextView tvTitle;
        @InjectView(R.id.watchface_item_designer)  public TextView tvDesignerName;
        @InjectView(R.id.watchface_item_downloading_progress) public RoundProgressBar rpbDownload;
        @InjectView(R.id.watchface_item_download) 	public ImageButton ibDownload;
        @InjectView(R.id.watchface_item_send_to_watch) 	public ImageButton ibSendToWatch;
        @InjectView(R.id.watchface_item_download_progress)  	public View vDownloadProgressBox;
        @InjectView(R.id.watchface_item_stop_download) public ImageButton ibStopDownload;
        @InjectView(R.id.watchface_lock) public ImageView ivLock;
        @InjectView(R.id.watchface_more) public ImageButton ibMore;
		@InjectView(R.id.watchface_update_sign) public ImageView ivUpdateSign;
		public AnimationDrawable adSendingToWatch;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	private void showActionMenu(View view, final WatchfaceData watchface) {
		popupMenu = new PopupMenu(activity, view);

		// Downloaded faces get delete, share and persist actions, and delete passes a download
		// record converted from the entry.
		if (watchfaceManager.isWatchFaceDownloaded(watchface.id)) {
			activity.getMenuInflater().inflate(R.menu.watch_face_card_downloaded_actions, popupMenu.getMenu());

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_delete_watch_face:
							if (onActionListener != null) {
								onActionListener.onWatchFaceDeleteButtonClicked(WatchFaceResult.transferToWatchFaceDownloadRecord(watchface));
							}
							break;
						case R.id.action_share_watch_face:
							if (onActionListener != null) {
								onActionListener.onWatchFaceShareButtonClicked(watchface);
							}
							break;
						// Shares the send button's single-send rule and its order: set the sending
						// id, rebind, then call the listener.
						case R.id.action_persist_to_watch:
							// This follows the same order and check as the send button.
							if (watchfaceManager.hasWatchFaceSending()) {
								Toast.makeText(activity, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
								break;
							}
							watchfaceManager.setSendingWatchFaceId(watchface.id);
							notifyDataSetChanged();
							if (onActionListener != null) {
								onActionListener.onWatchfacePersistToWatch(watchface);
							}
							break;
						default:
							break;
					}
					// Every branch returns false, including after an action has been handled.
					return false;
				}
			});

		} else {
			// For faces that are not downloaded, only the share action is handled.
			activity.getMenuInflater().inflate(R.menu.watch_face_card_actions, popupMenu.getMenu());

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {

						case R.id.action_share_watch_face:
							if (onActionListener != null) {
								onActionListener.onWatchFaceShareButtonClicked(watchface);
							}
							break;
						default:
							break;
					}
					return false;
				}
			});
		}

		popupMenu.show();
	}

}
