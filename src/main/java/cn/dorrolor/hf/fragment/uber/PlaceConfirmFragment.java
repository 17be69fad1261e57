/*
 * Lists candidate places from stored suggestion JSON so the user can confirm one as the
 * destination. onAttach supplies the activity and preferences, and onCreateView finds the list
 * view. onActivityCreated then parses the JSON. A missing value, a null parse or an empty list
 * shows an error view whose button returns to the destination screen. Otherwise the suggestions
 * are copied into the shared list and an adapter and click listener are attached. Tapping a row
 * reads its position tag and sends that suggestion's latitude, longitude and title to
 * queryProducts.
 */
package cn.dorrolor.hf.fragment.uber;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.riders.uber.dto.UberSuggestionsDTO;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 该页面列出候选地点供用户确认
 */
public class PlaceConfirmFragment extends BaseFragment implements WearableListView.ClickListener {

    /**
     * Cast in onAttach, so the host must be an UberActivity.
     */
    private UberActivity uberActivity;
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Created empty in the constructor and refilled on each visit, so the adapter and click
     * handler never see null.
     */
    private List<UberSuggestionsDTO.UberSuggestionData> suggestions;

    /**
     * Found in onCreateView; onActivityCreated runs after that and relies on it being set.
     */
    private WearableListView wearableListView;

    public PlaceConfirmFragment() {
        suggestions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_confirm, container, false);
        wearableListView = (WearableListView) view.findViewById(R.id.wearable_list);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        uberActivity = (UberActivity) activity;
        sharedPreferenceUtils = uberActivity.sharedPreferenceUtils;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty value is treated the same as a list with no suggestions.
        String json = sharedPreferenceUtils.getString("key_uber_suggestions_json");
        if (StringUtils.isEmpty(json)) {
            uberActivity.showErrorView(R.string.uber_err_destination_not_found, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uberActivity.toDestinationView();
                }
            });
        } else {
            UberSuggestionsDTO dto = JSON.parseObject(json, UberSuggestionsDTO.class);
            if (dto != null && !CollectionUtils.isEmpty(dto.datas)) {
                // Clearing first keeps a repeat visit from appending to entries from an earlier
                // one.
                suggestions.clear();
                suggestions.addAll(dto.datas);
                // The adapter holds no copy; it reads the fragment's suggestions list directly.
                wearableListView.setAdapter(new ListAdapter());
                wearableListView.setClickListener(this);
            } else {
                // Same error path as the missing-JSON case, reached when parsing gives null or no
                // data.
                uberActivity.showErrorView(R.string.uber_err_destination_not_found, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uberActivity.toDestinationView();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is the adapter position set in onBindViewHolder, so tapping the third row reads
        // 2 and selects suggestions.get(2).
        Integer pos = (Integer) viewHolder.itemView.getTag();
        UberSuggestionsDTO.UberSuggestionData data = suggestions.get(pos);
        uberActivity.queryProducts(data.latitude, data.longitude, data.title);
    }

    /**
     * Taps in the empty area above the list are ignored.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }

    class ListAdapter extends WearableListView.Adapter {

        private LayoutInflater inflater;

        public ListAdapter() {
            // Uses the enclosing fragment's uberActivity, so the adapter can only be built after
            // onAttach.
            inflater = LayoutInflater.from(uberActivity);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaceViewHolder(inflater.inflate(R.layout.item_place_confirm, parent, false));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
            // Position indexes straight into suggestions, whose size getItemCount reports.
            UberSuggestionsDTO.UberSuggestionData suggestion = suggestions.get(position);

            PlaceViewHolder holder = (PlaceViewHolder) viewHolder;
            holder.tvTitle.setText(suggestion.title);
            holder.tvDes.setText(suggestion.des);
            // Written on every bind, so a recycled row always carries the position it is currently
            // showing.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return suggestions.size();
        }

        /**
         * 列表项
         */
        class PlaceViewHolder extends WearableListView.ViewHolder {
            public ImageView iv;
            public TextView tvTitle;
            public TextView tvDes;

            public PlaceViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.item_place_loc);
                tvTitle = (TextView) itemView.findViewById(R.id.item_place_title);
                tvDes = (TextView) itemView.findViewById(R.id.item_place_des);
            }
        }
    }
}
