/*
 * Shows watch faces as cards in a RecyclerView, drawing each card from its WatchfaceData and from
 * the shared WatchfaceManager, which reports which face is current, downloading, downloaded or
 * being sent. Button clicks first update shared state: the manager's sending id or download
 * progress, or this adapter's processing ids. Then they call notifyDataSetChanged so every visible
 * card is rebound, and finally forward the action to the optional OnWatchfaceCardActionListener.
 * The check button appears only after setShowWatchFaceCheck(true), and a face stays in the
 * spinning "processing" state until removeProcessingWatchFace is called and the list is refreshed.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.listener.OnWatchfaceCardActionListener;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.ui.widget.CheckableLinearLayout;
import cn.dorrolor.ui.widget.RoundProgressBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class WatchFaceListAdapter extends RecyclerView.Adapter<WatchFaceListAdapter.ThemeHolder> {
    private Context context;
    private List<WatchfaceData> watchfaces;
    private OnWatchfaceCardActionListener onActionListener;
    private WatchfaceManager watchfaceManager;
    private Picasso picasso;
    private int padding;

    /**
     * The format badge is shown by default and the check button is hidden by default; both flags
     * are read only while binding.
     */
    private boolean isShowWatchFormat = true;
    private boolean isShowWatchFaceCheck = false;
    /**
     * Ids of faces whose check button was clicked, drawn as a spinning icon instead of a check
     * button; addProcessingWatchFace keeps entries unique.
     */
    private List<String> processingWatchFaceIds = new ArrayList<>();

    public WatchFaceListAdapter(Context context, List<WatchfaceData> watchfaces, WatchfaceManager watchfaceManager) {
        this.context = context;
        this.watchfaces = watchfaces;
        this.watchfaceManager = watchfaceManager;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.activity_padding);
        picasso = Picasso.with(context);
    }

    @Override
    public int getItemCount() {
        return watchfaces.size();
    }

    public void setOnActionListener(OnWatchfaceCardActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * get bean from collection
     *
     */
    public Object getItem(int position) {
        // An empty list or a position at or past the end gives null instead of throwing.
        return CollectionUtils.isEmpty(watchfaces) || position >= watchfaces.size() ? null : watchfaces.get(position);
    }

    /**
     * get watch face bean from collection
     *
     */
    public WatchfaceData getWatchFace(int position) {
        // Returns the same element as getItem, or null for a position getItem rejects.
        return (WatchfaceData) (getItem(position) == null ? null : getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's layout_ attributes from the XML are
        // not applied as layout params.
        View  view = LayoutInflater.from(context).inflate(R.layout.item_theme, null);

        ThemeHolder holder = new ThemeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ThemeHolder holder, final int position) {
        // RecyclerView passes only positions below getItemCount, so watchFace is non-null here
        // unless the list holds null entries.
        final WatchfaceData watchFace = getWatchFace(position);

        // The default image is used both while loading and when the URL fails.
        picasso.load(watchFace.imageUrl)
                .placeholder(R.drawable.ic_theme_image_default)
                .error(R.drawable.ic_theme_image_default)
                .into(holder.ivPic);

        // DIDA shows the huanfu icon and FACER shows the facer icon; any other format, or a
        // disabled badge, hides the view.
        if (isShowWatchFormat && watchFace.watchFaceFormat == WatchFaceFormat.DIDA) {
            Picasso.with(context)
                    .load(R.drawable.ic_theme_format_huanfu)
                    .into(holder.ivFormat);
            holder.ivFormat.setVisibility(View.VISIBLE);
        } else if (isShowWatchFormat && watchFace.watchFaceFormat == WatchFaceFormat.FACER) {
            Picasso.with(context)
                    .load(R.drawable.ic_theme_format_facer)
                    .into(holder.ivFormat);
            holder.ivFormat.setVisibility(View.VISIBLE);
        } else {
            holder.ivFormat.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(watchFace.name);
        holder.tvDesigner.setText(context.getString(R.string.theme_designer, watchFace.designerName));

        // The current-face tag compares ids with equals, so watchFace.id must not be null.
        if (watchFace.id.equals(watchfaceManager.getCurrentWatchFaceId())) {
            holder.ivTag.setVisibility(View.VISIBLE);
        } else {
            holder.ivTag.setVisibility(View.GONE);
        }

        String pkgSize = FileUtils.formatFileSize(watchFace.pkgLength);
        holder.tvPkgSize.setText(context.getString(R.string.theme_pkg_size, pkgSize));

        // Exactly one of three states is drawn: progress ring, use button, or download button.
        // Downloading is checked first, so it wins if the manager also reports the face as
        // downloaded.
        if (watchfaceManager.isWatchFaceDownloading(watchFace.id)) {
            holder.vDownloadProgress.setVisibility(View.VISIBLE);
            holder.ibDownload.setVisibility(View.GONE);
            holder.ibUse.setVisibility(View.GONE);

            // The ring's maximum is 100, so getDownloadingProgress values are drawn as a share of
            // 100; 50 fills half the ring.
            holder.rpbDownloading.setMax(100L);
            holder.rpbDownloading.setProgress(watchfaceManager.getDownloadingProgress(watchFace.id));
        } else if (watchfaceManager.isWatchFaceDownloaded(watchFace.id)) {
            holder.vDownloadProgress.setVisibility(View.GONE);
            holder.ibDownload.setVisibility(View.GONE);
            holder.ibUse.setVisibility(View.VISIBLE);

            // When this face is being sent, the use button animates and stays enabled but not
            // clickable. When another face is being sent, the button is disabled. When nothing is
            // being sent, it is enabled and clickable.
            if (watchfaceManager.isWatchFaceSending(watchFace.id)) {
                holder.ibUse.setBackgroundResource(R.anim.smart_btn_watch_face_sending);
                // The background set just above is read back as an AnimationDrawable, and it is
                // started only if it is not already running.
                holder.adSendingToWatch = (AnimationDrawable) holder.ibUse.getBackground();
                if (!holder.adSendingToWatch.isRunning()) holder.adSendingToWatch.start();
                holder.ibUse.setEnabled(true);
                holder.ibUse.setClickable(false);
            } else if (watchfaceManager.hasWatchFaceSending()) {
                holder.ibUse.clearAnimation();
                holder.ibUse.setBackgroundResource(R.drawable.smart_btn_send_to_watch);
                holder.ibUse.setEnabled(false);
            } else {
                holder.ibUse.clearAnimation();
                holder.ibUse.setBackgroundResource(R.drawable.smart_btn_send_to_watch);
                holder.ibUse.setEnabled(true);
                holder.ibUse.setClickable(true);
            }
        } else {
            holder.vDownloadProgress.setVisibility(View.GONE);
            holder.ibDownload.setVisibility(View.VISIBLE);
            holder.ibUse.setVisibility(View.GONE);
        }

        if (isShowWatchFaceCheck) {

            // A processing face gets the spinner, and no new click listener is attached in this
            // branch.
            if (processingWatchFaceIds.contains(watchFace.id)) {
                holder.ivCheck.setClickable(false);
                holder.ivCheck.setBackgroundResource(R.drawable.ic_processing);
                holder.animProcessing = AnimationUtils.loadAnimation(context, R.anim.circle);
                holder.ivCheck.setAnimation(holder.animProcessing);
                // The animation is started only if it has not started, so rebinding does not
                // restart it.
                if(!holder.animProcessing.hasStarted()) holder.animProcessing.start();
            } else if (watchFace.status == WatchFaceStatus.VALIDATED) {
                holder.ivCheck.clearAnimation();
                holder.ivCheck.setBackgroundResource(R.drawable.btn_watch_face_valideted);
                holder.ivCheck.setClickable(true);
                holder.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The face is marked processing and redrawn before the listener runs, so
                        // the spinner shows at once. A validated face asks for UNVALIDATE.
                        addProcessingWatchFace(watchFace.id);
                        notifyDataSetChanged();

                        if (onActionListener != null) {
                            onActionListener.onWatchFaceCheckButtonClicked(watchFace, WatchFaceStatus.UNVALIDATE);
                        }

                    }
                });
            } else if (watchFace.status == WatchFaceStatus.VALIDATING) {
                holder.ivCheck.clearAnimation();
                holder.ivCheck.setBackgroundResource(R.drawable.btn_watch_face_validating);
                holder.ivCheck.setClickable(true);
                holder.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A face in VALIDATING asks for VALIDATED, the same target as an
                        // unvalidated face.
                        addProcessingWatchFace(watchFace.id);
                        notifyDataSetChanged();

                        if (onActionListener != null) {
                            onActionListener.onWatchFaceCheckButtonClicked(watchFace, WatchFaceStatus.VALIDATED);
                        }

                    }
                });
            } else {
                holder.ivCheck.clearAnimation();
                holder.ivCheck.setBackgroundResource(R.drawable.btn_watch_face_unvalidated);
                holder.ivCheck.setClickable(true);
                holder.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any other status, including null, asks for VALIDATED.
                        addProcessingWatchFace(watchFace.id);
                        notifyDataSetChanged();

                        if (onActionListener != null) {
                            onActionListener.onWatchFaceCheckButtonClicked(watchFace, WatchFaceStatus.VALIDATED);
                        }
                    }
                });
            }

            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // The listener is set on every bind, but the use button is visible only for downloaded
        // faces.
        holder.ibUse.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // Only one face can be sent at a time; a second tap while any face is sending
                // shows a toast and changes nothing.
                if (watchfaceManager.hasWatchFaceSending()) {
                    Toast.makeText(context, R.string.fail_to_send_watch_face_for_already_sending, Toast.LENGTH_SHORT).show();
                } else {
                    // The sending id is stored before the refresh, so the rebind shows this face's
                    // animation and disables the other use buttons.
                    watchfaceManager.setSendingWatchFaceId(watchFace.id);
                    notifyDataSetChanged();

                    if (onActionListener != null) {
                        onActionListener.onWatchFaceUseButtonClicked(watchFace);
                    }
                }
            }
        });

        holder.ibDownload.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // A locked face is never downloaded; it shows its activityTip, or the default tip
                // when that tip is empty.
                if (watchFace.locked) {
                    if (StringUtils.isEmpty(watchFace.activityTip)) {
                        Toast.makeText(context, R.string.watch_face_locked_tip, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, watchFace.activityTip, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (onActionListener != null) {
                        onActionListener.onWatchFaceDownloadButtonClicked(watchFace);
                    }

                    // Recording progress 0 makes the manager report the face as downloading, so
                    // the refresh shows the ring before the first real progress update.
                    watchfaceManager.flushDownloadingWatchFaceProgress(watchFace.id, 0L); //show progress instantly
                    notifyDataSetChanged();
                }
            }
        });

        holder.llThemeItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (onActionListener != null) {
                    onActionListener.onWatchFaceLongClicked(watchFace);
                }

                // Returning true consumes the long press, so the card's click listener does not
                // also fire.
                return true;
            }
        });

        holder.ibStopDownload.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if (onActionListener != null) {
                    onActionListener.onWatchFaceDownloadCancelButtonClicked(watchFace);
                }
            }
        });

        holder.llThemeItem.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if (onActionListener != null) {
                    onActionListener.onWatchFaceClicked(watchFace, holder.ivPic);
                }
            }
        });

    }

    static class ThemeHolder extends SuperRecyclerViewHolder {
        // assign variable
        @InjectView(R.id.theme_item)            public CheckableLinearLayout llThemeItem;
        @InjectView(R.id.theme_item_pic)        public ImageView ivPic;
        @InjectView(R.id.theme_item_title)      public TextView tvTitle;
        @InjectView(R.id.theme_item_format)     public ImageView ivFormat;
        @InjectView(R.id.theme_item_designer)   public TextView tvDesigner;
        @InjectView(R.id.theme_item_tag)        public ImageView ivTag;
        @InjectView(R.id.theme_item_pkg_size)   public TextView tvPkgSize;
        @InjectView(R.id.theme_item_check)      public ImageView ivCheck;
        @InjectView(R.id.theme_item_use)        public ImageButton ibUse;
        @InjectView(R.id.theme_item_download_progress)   public View vDownloadProgress;
        @InjectView(R.id.theme_item_downloading_progress) public RoundProgressBar rpbDownloading;
        @InjectView(R.id.theme_item_download)   public ImageButton ibDownload;
        @InjectView(R.id.theme_item_stop_download)   public ImageButton ibStopDownload;

        /**
         * Kept on the holder so a later bind can check whether the sending animation is already
         * running.
         */
        public AnimationDrawable adSendingToWatch;
        /**
         * Replaced by a newly loaded animation each time a processing face is bound.
         */
        public Animation animProcessing;

        public ThemeHolder(View view) {
            super(view);
        }
    }

    public List<WatchfaceData> getWatchFaces() {
        return watchfaces;
    }

    /**
     * Does not redraw by itself; callers such as the check-button clicks call notifyDataSetChanged
     * afterwards.
     */
    public void addProcessingWatchFace(String watchFaceId) {
        if (!processingWatchFaceIds.contains(watchFaceId)) {
            processingWatchFaceIds.add(watchFaceId);
        }
    }

    /**
     * Removes the id so the next bind draws the check button for the face's status; the caller
     * must refresh the list for that to show.
     */
    public void removeProcessingWatchFace(String watchFaceId) {
        if (processingWatchFaceIds.contains(watchFaceId)) {
            processingWatchFaceIds.remove(watchFaceId);
        }
    }

    /**
     * Takes effect only on cards bound after the call, so the caller must refresh the list.
     */
    public void setShowWatchFormat(boolean showWatchFormat) {
        isShowWatchFormat = showWatchFormat;
    }

    public void setShowWatchFaceCheck(boolean showWatchFaceCheck) {
        isShowWatchFaceCheck = showWatchFaceCheck;
    }
}
