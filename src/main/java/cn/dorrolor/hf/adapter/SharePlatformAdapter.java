/*
 * Fills a share dialog's list with platform rows, taking titles from a string array and icons plus
 * item ids from one of two fixed sets chosen by whether the app is the English version. The local
 * set has five platforms and the English set four. Each row is a single TextView with the platform
 * icon drawn on its left.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;

public class SharePlatformAdapter extends BaseAdapter {
    protected Context context;
    protected String[] titles;
    protected int[] icons;
    private int[] ids;

    public SharePlatformAdapter() {
    }

    public SharePlatformAdapter(Context context) {
        this.context = context;
        titles = this.context.getResources().getStringArray(R.array.share_platforms);
        if (!FoxApplication.isEnglishVersion()) {
            // The icons and ids arrays line up by index with the share_platforms titles, which
            // must have at least as many entries as icons.
            icons = new int[]{R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_qzone_on, R.drawable.umeng_socialize_wechat, R.drawable.umeng_socialize_wxcircle, R.drawable.umeng_socialize_sina_on};
            ids = new int[]{R.id.share_to_qq, R.id.share_to_qzone, R.id.share_to_wx, R.id.share_to_wx_circle, R.id.share_to_weibo};
        } else {
            icons = new int[]{R.drawable.umeng_socialize_facebook, R.drawable.umeng_socialize_twitter, R.drawable.umeng_socialize_instagram, R.drawable.umeng_socialize_google};
            ids = new int[]{R.id.share_to_facebook, R.id.share_to_twitter, R.id.share_to_instagram, R.id.share_to_google_plus};
        }
    }

    @Override
    public int getCount() {
        // The row count comes from icons, so titles beyond the icon count are never shown.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // Gives the platform's id resource so a click handler can switch on it, falling back to
        // the position when ids is empty.
        return !CollectionUtils.isEmpty(ids) ? ids[position] : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView button;
        if (convertView == null) {
            // The inflated root is itself the TextView and is stored as its own tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_single_line, null);
            button = (TextView) convertView;
            convertView.setTag(button);
        } else {
            button = (TextView) convertView.getTag();
        }
        button.setText(titles[position]);
        button.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // Left non-clickable so the row does not take taps meant for the list's own item click
        // handling.
        button.setClickable(false);
        return convertView;
    }
}
