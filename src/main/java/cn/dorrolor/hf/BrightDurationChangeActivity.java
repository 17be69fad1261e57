/*
 * Lets the user choose how long the screen stays on, from a list built out of two resource arrays
 * paired by index: durations and their titles. onCreate reads the saved duration before it creates
 * the Adapter, because the Adapter constructor uses it to mark which row starts checked. Tapping a
 * row saves the duration and title to shared preferences and updates the checks. It then hands the
 * title back to the caller as the result and closes, so callers should open this screen through
 * startForResult.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActivity;
import cn.dorrolor.hf.view.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class BrightDurationChangeActivity extends BaseActivity {

    @InjectView(R.id.wearable_list)
    private RecyclerView lvDurations;
    @InjectView(R.id.toolbar)
    private TextView tvToolbar;
    private Adapter adapter;
    /**
     * The saved duration, with a default of 15000 when nothing is stored. Rows match it by exact
     * equality, so if no entry in the resource array equals it, no row is checked.
     */
    private int currDuration;
    /**
     * Filled once by the Adapter constructor and then read by changeSelect, onBindViewHolder and
     * getItemCount.
     */
    private List<DurationItem> durationList = new ArrayList<DurationItem>();
    private SharedPreferenceUtils sharedPreferenceUtils;

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BrightDurationChangeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_list);

        sharedPreferenceUtils = new SharedPreferenceUtils(this);
        currDuration = sharedPreferenceUtils.getInt("key_screen_on_duration", 15000);
        tvToolbar.setText(R.string.settings_bright_duration);
        adapter = new Adapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lvDurations.setLayoutManager(linearLayoutManager);

        lvDurations.setAdapter(adapter);
    }

    /**
     * One row of the list. isChecked records whether duration equals currDuration at the last
     * recompute.
     */
    static class DurationItem {
        int duration;
        String title;
        boolean isChecked = false;
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        public Adapter() {
            // The two arrays are paired by index: item i gets durations[i] and titles[i]. titles
            // must be at least as long as durations, or titles[i] throws.
            int[] durations = getResources().getIntArray(R.array.screen_on_duration);
            String[] titles = getResources().getStringArray(R.array.screen_on_text);
            DurationItem item;
            for (int i = 0; i < durations.length; i++) {
                item = new DurationItem();
                item.duration = durations[i];
                item.title = titles[i];

                if (currDuration == item.duration) {
                    item.isChecked = true;
                } else {
                    item.isChecked = false;
                }
                durationList.add(item);
            }
        }

        /**
         * Recomputes every flag from currDuration rather than flipping only the tapped row. If two
         * entries share a duration, both end up checked.
         */
        private void changeSelect() {
            for (DurationItem item : durationList) {
                if (currDuration == item.duration) {
                    item.isChecked = true;
                } else {
                    item.isChecked = false;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.setting_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            final DurationItem item = durationList.get(position);
            // Holders are reused, so a new listener is set on every bind. That way the listener
            // captures the item for the current position, not a stale one.
            holder.item.singleChoice();
            holder.item.setTitle(item.title).hideDes().setType(0)
                    .setOnCheckedChangeListener(new SettingsItem.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // The order matters here: currDuration is updated before changeSelect
                            // so that the refresh checks the row just tapped. The title is also
                            // stored so other screens can show it without looking it up.
                            sharedPreferenceUtils.put("key_screen_on_duration",
                                    item.duration);
                            currDuration = item.duration;

                            //FIXME 这里存储title这个字段所用的key名称不准确
                            sharedPreferenceUtils.put("key_screen_on_des", item.title);
                            changeSelect();

                            Intent intent = new Intent();
                            // The caller receives the chosen title under key_screen_on_des in the
                            // result intent, along with RESULT_OK.
                            intent.putExtra("key_screen_on_des", item.title);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

            // Sets the check state from the item flag so a recycled view does not keep the check
            // from its previous row.
            holder.item.setChecked(item.isChecked);
        }

        @Override
        public int getItemCount() {
            return durationList.size();
        }

        public class ViewHolder extends WearableListView.ViewHolder {
            public SettingsItem item;

            public ViewHolder(View itemView) {
                super(itemView);
                // The cast requires the root of the setting_item layout to be a SettingsItem; any
                // other root view throws ClassCastException here.
                item = (SettingsItem) itemView;
            }
        }
    }
}
