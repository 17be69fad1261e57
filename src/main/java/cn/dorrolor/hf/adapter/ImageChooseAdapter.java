/*
 * Supplies the three rows of an image-source dialog: choose from the album, take a picture with
 * the camera, or copy the wallpaper. Each row is a text line with an icon on its left.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrolor.hf.R;

public class ImageChooseAdapter extends BaseAdapter {
    /**
     * These values equal the row positions in titles and icons, so a clicked position can be
     * compared with them directly.
     */
    public static final int CHOOSE_FROM_ALBUM       = 0;
    public static final int CHOOSE_FROM_CAMERA      = 1;
    public static final int COPY_WALLPAPER          = 2;

    private Context context;
    private int[] titles;
    private int[] icons;

    public ImageChooseAdapter(Context context) {
        this.context = context;
        this.titles = new int[]{R.string.add_image_dialog_choose_from_album,
                                R.string.add_image_dialog_choose_from_camera,
                                R.string.add_image_dialog_copy_wallpaper};
        this.icons = new int[]{R.drawable.ic_film_album,
                               R.drawable.ic_camera,
                               R.drawable.ic_copy_wallpaper};
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string resource id of the row's title, boxed as an Integer, not the text
        // itself.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView button;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_single_line, null);
            // The inflated root is itself the TextView, and it is stored as its own tag.
            button = (TextView) convertView;
            convertView.setTag(button);
        } else {
            button = (TextView) convertView.getTag();
        }
        button.setText(titles[position]);
        button.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // A non-clickable row leaves touch handling to the dialog's list, so the list's item click
        // receives the position.
        button.setClickable(false);
        return convertView;
    }
}
