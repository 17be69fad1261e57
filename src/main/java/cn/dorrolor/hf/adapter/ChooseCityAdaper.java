/*
 * Lists suggested cities, showing each city's title and marking the row whose city code equals the
 * code given at construction. Rows use a configurable gravity. A click on a row is passed, with
 * its position and city, to an optional listener.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.weather.WeatherCitySuggestionTransform;
import cn.dorrolor.hf.robo.SuperViewHolder;

import java.util.List;

import roboguice.inject.InjectView;

public class ChooseCityAdaper extends BaseAdapter {
    /**
     * Default row gravity. getView applies the gravity on every bind, so a value passed to
     * setGravity shows on rows bound afterwards.
     */
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private Context context;
    private List<WeatherCitySuggestionTransform> cities;
    private String selectedCityCode;
    private OnActionListener onActionListener;

    /**
     * The list is kept by reference, so changes to it appear once the host calls
     * notifyDataSetChanged.
     */
    public ChooseCityAdaper(Context context,
                            List<WeatherCitySuggestionTransform> cities,
                            String selectedCityCode) {
        this.context = context;
        this.cities = cities;
        this.selectedCityCode = selectedCityCode;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContentHolder holder;
        // A new row is inflated only when there is no view to recycle. Its holder is stored as the
        // tag, so recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_city, null);
            holder = new ContentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }

        final WeatherCitySuggestionTransform city = cities.get(position);
        holder.tvName.setText(city.title());
        // When selectedCityCode is null no row is marked, since equals returns false for null.
        if (city.cityCode().equals(selectedCityCode)) {
            holder.ivSign.setVisibility(View.VISIBLE);
        } else {
            holder.ivSign.setVisibility(View.GONE);
        }


        ((LinearLayout)convertView).setGravity(gravity);

        // The listener is set again on every bind, so a recycled row reports its current position
        // and city. Clicks do nothing until setOnActionListener has been called.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onCityClicked(position, city);
                }
            }
        });

        return convertView;
    }

    public static interface OnActionListener {
        public void onCityClicked(int position, WeatherCitySuggestionTransform city);
    }

    public static class ContentHolder extends SuperViewHolder {
        @InjectView(R.id.item_choose_city_suggestion_name)
        public TextView tvName;

        @InjectView(R.id.item_choose_city_suggestion_sign)
        public ImageView ivSign;

        public ContentHolder(View view) {
            super(view);
        }
    }
}
