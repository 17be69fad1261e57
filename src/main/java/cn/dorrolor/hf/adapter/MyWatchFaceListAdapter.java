/*
 * Binds watch face download records into RecyclerView cards, loading each preview with Picasso and
 * switching the card's buttons between download, progress, send and update states from what
 * WatchfaceManager reports for the record's id. The records either come from the caller, which
 * marks the adapter as DIY and hides designer names, or are fetched once from the manager. Card,
 * button and menu actions are forwarded to an optional OnActionListener. The send and persist
 * paths first store the sending id in the manager and then call notifyDataSetChanged, so every
 * visible card rebinds against the manager's new sending state.
 */
package cn.dorrolor.hf.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.picasso.CircleTransform;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.ui.widget.RoundProgressBar;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import roboguice.inject.InjectView;

public class MyWatchFaceListAdapter extends RecyclerView.Adapter<MyWatchFaceListAdapter.WatchFaceHolder> {
    /**
     * True only when the constructor received a non-null list; it hides the designer line and,
     * together with the file check in showActionMenu, selects the DIY menu.
     */
    private boolean isDiy;
    private Activity activity;

    private Picasso picasso;
    private CircleTransform circleTransform;
    private OnActionListener onActionListener;

    /**
     * Stored as given rather than copied, and getWatchFaces hands back this same reference.
     */
    private List<WatchFaceDownloadRecord> watchFaceDownloadRecords;

    private WatchfaceManager watchfaceManager;
    /**
     * Replaced on every showActionMenu call, so it only ever refers to the most recently opened
     * menu.
     */
    private PopupMenu popupMenu;

    public List<WatchFaceDownloadRecord> getWatchFaces() {
        return watchFaceDownloadRecords;
    }

    /**
     * Passing null makes the full constructor take the list from the manager and leave isDiy
     * false.
     */
    public MyWatchFaceListAdapter(Activity activity, WatchfaceManager watchfaceManager) {
        this(activity, watchfaceManager, null);
    }

    /**
     * A non-null list means DIY mode: designer names are hidden, and the DIY menu may be offered.
     */
    public MyWatchFaceListAdapter(Activity activity,
                                  WatchfaceManager watchfaceManager,
                                  List<WatchFaceDownloadRecord> watchFaceDownloadRecords) {
        this.activity = activity;
        if (watchFaceDownloadRecords != null) {
            this.watchFaceDownloadRecords = watchFaceDownloadRecords;
            this.isDiy = true;
        } else {
            // Fetched only here; the adapter never asks the manager for the list again.
            this.watchFaceDownloadRecords = watchfaceManager.getWatchFaceDownloadRecords();
            this.isDiy = false;
        }

        this.watchfaceManager = watchfaceManager;

        picasso = Picasso.with(activity);
        circleTransform = new CircleTransform();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero items, so onBindViewHolder is never reached with
        // nothing to index.
        return CollectionUtils.isEmpty(watchFaceDownloadRecords) ? 0 : watchFaceDownloadRecords.size();
    }

    @Override
    public WatchFaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_watchface_card, null);
        WatchFaceHolder holder = new WatchFaceHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WatchFaceHolder holder, int position) {
        // The lock icon is hidden on every bind, so no card ever shows it.
        holder.ivLock.setVisibility(View.GONE);

        // Listeners set further down capture this final record, so clicks act on the item bound at
        // this position.
        final WatchFaceDownloadRecord watchFace = watchFaceDownloadRecords.get(position);
        // ownership 1: downloaded watch face, 2: DIY watch face
        if (watchFace.ownership == WatchFaceDownloadRecord.OWNERSHIP_DESIGN) {
            // The shape chooses the placeholder and cropping: RECT uses the rectangular
            // placeholder, MOTO_360_CIRCLE the default placeholder uncropped, and any other shape
            // is cropped to a circle by circleTransform. Records whose ownership is neither value
            // get no image load.
            if(watchFace.imageShape == ImageShape.RECT){
                picasso.load(watchFace.imageUrl)
                        .placeholder(R.drawable.ic_theme_image_rect)
                        .error(R.drawable.ic_theme_image_rect)
                        .into(holder.ivPreview);
            }else if(watchFace.imageShape == ImageShape.MOTO_360_CIRCLE){
                picasso.load(watchFace.imageUrl)
                        .placeholder(R.drawable.ic_theme_image_default)
                        .error(R.drawable.ic_theme_image_default)
                        .into(holder.ivPreview);
            }else{
                picasso.load(watchFace.imageUrl)
                        .transform(circleTransform)
                        .placeholder(R.drawable.ic_theme_image_default)
                        .error(R.drawable.ic_theme_image_default)
                        .into(holder.ivPreview);
            }
        } else if (watchFace.ownership == WatchFaceDownloadRecord.OWNERSHIP_DIY) {
            // For DIY records imageUrl is first treated as a local file path.
            File img = new File(watchFace.imageUrl);
            if (img.exists()) {
                if(watchFace.imageShape == ImageShape.RECT) {
                    picasso.load(img)
                            .placeholder(R.drawable.ic_theme_image_rect)
                            .error(R.drawable.ic_theme_image_rect)
                            .into(holder.ivPreview);
                }else if(watchFace.imageShape == ImageShape.MOTO_360_CIRCLE){
                    picasso.load(img)
                            .placeholder(R.drawable.ic_theme_image_default)
                            .error(R.drawable.ic_theme_image_default)
                            .into(holder.ivPreview);
                }else {
                    picasso.load(img)
                            .transform(circleTransform)
                            .placeholder(R.drawable.ic_theme_image_default)
                            .error(R.drawable.ic_theme_image_default)
                            .into(holder.ivPreview);
                }
            } else {
                // With no file at that path, the same string is passed to Picasso as a URI string,
                // with the same shape rules.
                if(watchFace.imageShape == ImageShape.RECT){
                    picasso.load(watchFace.imageUrl)
                            .placeholder(R.drawable.ic_theme_image_rect)
                            .error(R.drawable.ic_theme_image_rect)
                            .into(holder.ivPreview);
                }else if(watchFace.imageShape == ImageShape.MOTO_360_CIRCLE){
                    picasso.load(watchFace.imageUrl)
                            .placeholder(R.drawable.ic_theme_image_default)
                            .error(R.drawable.ic_theme_image_default)
                            .into(holder.ivPreview);
                }else{
                    picasso.load(watchFace.imageUrl)
                            .transform(circleTransform)
                            .placeholder(R.drawable.ic_theme_image_default)
                            .error(R.drawable.ic_theme_image_default)
                            .into(holder.ivPreview);
                }
            }
        }

        holder.tvTitle.setText(watchFace.name);
        // DIY cards drop the designer line; other cards format designerName into the
        // theme_designer string.
        if(isDiy) {
            holder.tvDesignerName.setVisibility(View.GONE);
        }else {
            holder.tvDesignerName.setVisibility(View.VISIBLE);
            holder.tvDesignerName.setText(activity.getResources().getString(R.string.theme_designer, watchFace.designerName));
        }
        // Downloading is checked before downloaded, so a record reported as both shows the
        // progress ring rather than the send button.
        if (watchfaceManager.isWatchFaceDownloading(watchFace.id)) {
            holder.ibDownload.setVisibility(View.GONE);
            holder.vDownloadProgressBox.setVisibility(View.VISIBLE);
            holder.ibSendToWatch.setVisibility(View.GONE);
            // With a maximum of 100, the manager's progress value is drawn as a percentage; 40
            // fills two fifths of the ring.
            holder.rpbDownload.setMax(100L);
            holder.rpbDownload.setProgress(watchfaceManager.getDownloadingProgress(watchFace.id));
        } else if (watchfaceManager.isWatchFaceDownloaded(watchFace.id)) {
            holder.ibDownload.setVisibility(View.GONE);
            holder.vDownloadProgressBox.setVisibility(View.GONE);
            holder.ibSendToWatch.setVisibility(View.VISIBLE);

            // Three cases follow: this record is being sent (animated button), another record is
            // being sent (plain button, disabled), or nothing is being sent (update or
            // ready-to-send state).
            if (watchfaceManager.isWatchFaceSending(watchFace.id)) {
                holder.ibSendToWatch.setBackgroundResource(R.anim.watch_face_sending);
                // The background was just replaced with an animation resource, so it is cast to
                // AnimationDrawable and kept on the holder; start is skipped when it already runs.
                holder.adSendingToWatch = (AnimationDrawable) holder.ibSendToWatch.getBackground();
                if (!holder.adSendingToWatch.isRunning()) {
                    holder.adSendingToWatch.start();
                }
                holder.ibSendToWatch.setEnabled(true);
                holder.ibSendToWatch.setClickable(false);
            } else if (watchfaceManager.hasWatchFaceSending()) {
                // While another record is being sent, this card shows the static icon in a
                // disabled state and no update mark.
                holder.ibSendToWatch.setBackgroundResource(R.drawable.btn_send_to_watch);
                holder.ibSendToWatch.setEnabled(false);
                holder.ibSendToWatch.setClickable(true);
                holder.ivUpdateSign.setVisibility(View.GONE);
            } else {
                // A downloaded record that needs an update swaps the send button for the download
                // button and shows the update mark.
                if (watchfaceManager.isWatchfaceNeedUpdate(watchFace.id)) {
                    holder.ibDownload.setVisibility(View.VISIBLE);
                    holder.vDownloadProgressBox.setVisibility(View.GONE);
                    holder.ibSendToWatch.setVisibility(View.GONE);
                    holder.ivUpdateSign.setVisibility(View.VISIBLE);
                } else {
                    // A recycled holder may still carry the sending animation, so the animation is
                    // cleared and the static background restored before enabling the button.
                    holder.ibSendToWatch.clearAnimation();
                    holder.ibSendToWatch.setBackgroundResource(R.drawable.btn_send_to_watch);
                    holder.ibSendToWatch.setEnabled(true);
                    holder.ibSendToWatch.setClickable(true);
                    holder.ivUpdateSign.setVisibility(View.GONE);
                }
            }
        } else {
            // Records neither downloading nor downloaded only offer the download button.
            holder.ibDownload.setVisibility(View.VISIBLE);
            holder.vDownloadProgressBox.setVisibility(View.GONE);
            holder.ibSendToWatch.setVisibility(View.GONE);
            holder.ivUpdateSign.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind so a recycled holder never keeps a listener bound
        // to its previous record.
        holder.ibDownload.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (onActionListener != null) {
                    onActionListener.onWatchFaceDownloadButtonClicked(watchFace);
                }
                // The listener is called first, then the manager's progress for this id is reset
                // to 0, and the full rebind shows the card's new state.
                watchfaceManager.flushDownloadingWatchFaceProgress(watchFace.id, 0);
                notifyDataSetChanged();
            }
        });
        holder.ibSendToWatch.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Only one send may run at a time; a second tap while any send is active only
                // shows a toast.
                if (watchfaceManager.hasWatchFaceSending()) {
                    Toast.makeText(activity, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
                } else {
                    // The id is stored before the rebind so this card rebinds with the sending
                    // animation; the listener is called afterwards.
                    watchfaceManager.setSendingWatchFaceId(watchFace.id);
                    notifyDataSetChanged();
                    if (onActionListener != null) {
                        onActionListener.onWatchFaceUseButtonClicked(watchFace);
                    }
                }
            }
        });
        // Cancelling only forwards to the listener; this adapter changes no download state itself.
        holder.ibStopDownload.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (onActionListener != null) {
                    onActionListener.onWatchFaceDownloadCancelButtonClicked(watchFace);
                }
            }
        });
        holder.llCard.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (onActionListener != null) {
                    onActionListener.onWatchFaceClicked(watchFace, holder.ivPreview);
                }
            }
        });
        // Returns true even with no listener, consuming the long press so the card's click does
        // not also fire.
        holder.llCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onWatchFaceLongClicked(watchFace);
                }
                return true;
            }
        });
        // The overflow button opens a popup menu built for this card's record.
        holder.ibMore.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                showActionMenu(v, watchFace);
            }
        });
    }

    /**
     * Builds a fresh PopupMenu anchored to the tapped view for one record and routes the chosen
     * item to the listener or to the manager.
     */
    private void showActionMenu(View view, final WatchFaceDownloadRecord watchFace) {
        popupMenu = new PopupMenu(activity, view);
        // The DIY menu depends on a file named id plus format extension in the app's external
        // watchfaces/diy directory, for example an id of 7 with extension zip gives 7.zip.
        File f = new File(activity.getExternalFilesDir("watchfaces/diy"),
                watchFace.getId() + "." + watchFace.getFormat().getExt());
        // Both conditions must hold; a DIY adapter whose file is missing falls back to the
        // downloaded-card menu.
        if (isDiy&&f.exists()) {
            activity.getMenuInflater().inflate(R.menu.diy_card_actions, popupMenu.getMenu());
        } else {
            activity.getMenuInflater().inflate(R.menu.watch_face_card_downloaded_actions, popupMenu.getMenu());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share_watch_face: {
                        if (null != onActionListener) {
                            onActionListener.onWatchFaceShareButtonClicked(watchFace);
                        }
                        break;
                    }

                    case R.id.action_delete_watch_face: {
                        if (null != onActionListener) {
                            onActionListener.onWatchFaceDeleteButtonClicked(watchFace);
                        }
                        break;
                    }
                    case R.id.action_release_watchface: {
                        if (null != onActionListener) {
                            onActionListener.onWatchfaceReleaseButtonClicked(watchFace);
                        }
                        break;
                    }
                    case R.id.action_persist_to_watch: {
                        // Persisting follows the same one-send-at-a-time rule as the send button:
                        // toast and stop if any send is active.
                        if (watchfaceManager.hasWatchFaceSending()) {
                            Toast.makeText(activity, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // As with the send button, the sending id is stored and all cards rebind
                        // before the listener is told.
                        watchfaceManager.setSendingWatchFaceId(watchFace.id);
                        notifyDataSetChanged();
                        if (onActionListener != null) {
                            onActionListener.onWatchfacePersistToWatch(watchFace);
                        }
                        break;
                    }
                    case R.id.action_edit_watchface: {
                        if (null != onActionListener) {
                            onActionListener.onEditWatchfaceButtonClicked(watchFace);
                        }
                        break;
                    }
                }
                // Returns false for every item, including the ones handled above.
                return false;
            }
        });
        popupMenu.show();
    }

    static class WatchFaceHolder extends SuperRecyclerViewHolder {
        public AnimationDrawable adSendingToWatch;

        @InjectView(R.id.watchface_item)
        public CardView llCard;
        @InjectView(R.id.watchface_item_download_progress)
        public View vDownloadProgressBox;
        @InjectView(R.id.watchface_item_preview)
        public ImageView ivPreview;
        @InjectView(R.id.watchface_item_title)
        public TextView tvTitle;
        @InjectView(R.id.watchface_item_designer)
        public TextView tvDesignerName;
        @InjectView(R.id.watchface_item_download)
        public ImageButton ibDownload;
        @InjectView(R.id.watchface_item_downloading_progress)
        public RoundProgressBar rpbDownload;
        @InjectView(R.id.watchface_item_send_to_watch)
        public ImageButton ibSendToWatch;
        @InjectView(R.id.watchface_item_stop_download)
        public ImageButton ibStopDownload;
        @InjectView(R.id.watchface_update_sign)
        public ImageView ivUpdateSign;
        @InjectView(R.id.watchface_lock)
        public ImageView ivLock;
        @InjectView(R.id.watchface_more)
        public ImageButton ibMore;

        public WatchFaceHolder(View v) {
            super(v);
        }
    }

    /**
     * Each call from this adapter is preceded by a null check, so with no listener set, taps only
     * change the manager's sending state or show toasts.
     */
    public interface OnActionListener {
        public void onWatchFaceUseButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchFaceDownloadButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchFaceDownloadCancelButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchFaceCheckButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord, WatchFaceStatus watchFaceStatus);

        public void onWatchFaceClicked(WatchFaceDownloadRecord watchFaceDownloadRecord, View view);

        public void onWatchFaceDeleteButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchfacePersistToWatch(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchFaceLongClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchFaceShareButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onWatchfaceReleaseButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);

        public void onEditWatchfaceButtonClicked(WatchFaceDownloadRecord watchFaceDownloadRecord);
    }
}
