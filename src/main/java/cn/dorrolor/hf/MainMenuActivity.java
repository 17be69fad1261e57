/*
 * Shows the main menu: one row per entry in the function_titles array. Each row gets a
 * description, a fixed icon and a target intent by position: 0 is the watch face list, 1 is
 * weather and 2 is settings. A GoogleApiClient for the Wearable API is connected in onCreate and
 * disconnected in onDestroy, and is passed to WearableUtils. Clicking a row starts that row's
 * intent. The menu then finishes itself unless the intent carries need_finish_this set to false.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.hf.base.BaseActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.entity.FunctionItem;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MainMenuActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks {

    @InjectView(R.id.wearable_list)
    private RecyclerView lvItems;
    private Adapter adapter;
    private GoogleApiClient mGoogleApiClient;
    private WearableUtils wearableUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // connect() does not block, so WearableUtils receives the client before the connection has
        // completed.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        wearableUtils = new WearableUtils(this, mGoogleApiClient);

        setContentView(R.layout.activity_option_list);
        adapter = new Adapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lvItems.setLayoutManager(linearLayoutManager);
        lvItems.setAdapter(adapter);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> implements View
            .OnClickListener {
        /**
         * Positions in this list must stay aligned with the icon slots and the intents assigned in
         * initFunctionItems.
         */
        private List<FunctionItem> functionItems = new ArrayList<FunctionItem>();
        private Activity activity;

        public Adapter(Activity activity) {
            this.activity = activity;
            initFunctionItems();
        }

        private void initFunctionItems() {
            String[] titles = activity.getResources().getStringArray(R.array.function_titles);
            String[] deses = activity.getResources().getStringArray(R.array.function_deses);
            // The array is sized by titles.length, but only three slots are filled. Fewer than
            // three titles throws on the assignments below. Extra titles get icon resource 0.
            // deses must hold at least as many entries as titles.
            int[] iconReses = new int[titles.length];
            iconReses[0] = R.drawable.ic_func_watchface_list;
            iconReses[1] = R.drawable.ic_func_weather;
            iconReses[2] = R.drawable.ic_func_settings;

            for (int i = 0; i < titles.length; i++) {
                functionItems.add(new FunctionItem(titles[i], deses[i], iconReses[i]));
            }

            //有些界面（如settings）打开后不会结束本界面，其余界面则会结束本界面
            Intent watchfaceIntent = new Intent(activity, WatchfaceListActivity.class);
            // Items are addressed by position, so the order of the function_titles array decides
            // which row opens which screen.
            functionItems.get(0).intent = watchfaceIntent;

            Intent weatherIntent = new Intent(activity, WeatherDetailActivity.class);
            functionItems.get(1).intent = weatherIntent;

            Intent settingsIntent = new Intent(activity, SettingsActivity.class);
            // Only this intent sets the flag to false. onClick reads it to keep the menu open
            // underneath the settings screen.
            settingsIntent.putExtra("need_finish_this", false);
            functionItems.get(2).intent = settingsIntent;
        }

        public static class ViewHolder extends WearableListView.ViewHolder {
            public ImageView ivIcon;
            public TextView tvTitle;
            public TextView tvDes;

            public ViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.func_icon);
                tvTitle = (TextView) itemView.findViewById(R.id.func_title);
                tvDes = (TextView) itemView.findViewById(R.id.func_des);
            }
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_funtion, parent, false);
            // Replaces the left and right padding with the app-wide horizontalMargin and keeps the
            // layout's own top and bottom padding.
            view.setPadding(WearApplication.horizontalMargin, view.getPaddingTop(), WearApplication
                    .horizontalMargin, view.getPaddingBottom());

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            FunctionItem functionItem = functionItems.get(position);
            holder.ivIcon.setImageResource(functionItem.iconRes);
            holder.tvTitle.setText(functionItem.title);
            holder.tvDes.setText(functionItem.des);
            // The tag carries the item to onClick. The adapter itself is the one click listener
            // shared by every row.
            holder.itemView.setTag(functionItem);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return functionItems.size();
        }

        @Override
        public void onClick(View v) {
            FunctionItem functionItem = (FunctionItem) v.getTag();
            // Guards against a view without a tag and an item without an intent; in either case
            // the click does nothing.
            if (functionItem != null && functionItem.intent != null) {
                activity.startActivity(functionItem.intent);

                // A missing extra defaults to true, so the watch face list and weather rows close
                // the menu once their screen starts.
                boolean needFinish = functionItem.intent.getBooleanExtra("need_finish_this", true);

                if (needFinish) {
                    activity.finish();
                }
            }
        }
    }
}
