/*
 * Builds a wearable grid pager with one row per entry in weatherList.weathers. Each row has three
 * columns, today, forecast and feel, and all of these fragments are created up front in the
 * constructor. Row backgrounds come from a three-entry LruCache. On a miss, create returns the
 * dark grey default at once and starts an AsyncTask that asks WeatherUtils for the condition
 * background. When the task finishes, it caches a TransitionDrawable that fades from grey to that
 * image and tells the pager the row changed. Individual pages draw no background of their own.
 */
package cn.dorrolor.hf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridPagerAdapter;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.fragment.WeatherFeelFragment;
import cn.dorrolor.hf.fragment.WeatherForecastFragment;
import cn.dorrolor.hf.fragment.WeatherTodayFragment;
import cn.dorrolor.hf.weather.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherDetailAdapter extends FragmentGridPagerAdapter {
   private final Context mContext;
   private List<Row> mRows;
   private ColorDrawable mDefaultBg;
   private ColorDrawable mClearBg;

   private WeatherList weatherList;
   private WeatherUtils weatherUtils;

   private Drawable mDefaultWeatherBg;

   /**
    * With a capacity of 3, a row evicted by scrolling goes through create again and reloads its
    * image. The default returned by create is cached until onPostExecute replaces it, so repeated
    * lookups meanwhile do not start more tasks.
    */
   LruCache<Integer, Drawable> mRowBackgrounds = new LruCache<Integer, Drawable>(3) {
      @Override
      protected Drawable create(final Integer row) {
         // Load the row background asynchronously and fade it in over the default one
         new DrawableLoadingTask(mContext) {
            @Override
            protected void onPostExecute(Drawable result) {
               // Layer 0 is shown first, and startTransition fades to layer 1 over 100 ms.
               TransitionDrawable background = new TransitionDrawable(new Drawable[]{mDefaultBg, result});
               mRowBackgrounds.put(row, background);
               // The pager re-fetches this row's background through getBackgroundForRow, which now
               // finds the TransitionDrawable in the cache.
               notifyRowBackgroundChanged(row);
               background.startTransition(100);
            }
         }.execute(weatherList.weathers.get(row));
         return mDefaultBg;
      }
   };

   class DrawableLoadingTask extends AsyncTask<WeatherToday.WeatherTodayData, Void, Drawable> {
      private Context context;

      DrawableLoadingTask(Context context) {
         this.context = context;
      }

      @Override
      protected Drawable doInBackground(WeatherToday.WeatherTodayData... params) {
         // Runs off the main thread and picks the image from the entry's data source and condition
         // code.
         return weatherUtils.getWeatherBg(params[0].dataSource, params[0].conditionCode);
      }
   }

   public WeatherDetailAdapter(Context ctx, FragmentManager fm, WeatherList weatherList) {
      super(fm);

      mContext = ctx;
      this.weatherList = weatherList;

      weatherUtils = WeatherUtils.getInstance(ctx);

      mRows = new ArrayList<Row>();
      // Row i is built from weathers.get(i), which keeps the row-to-weather mapping that create
      // relies on.
      for (int i = 0; i < weatherList.weathers.size(); i++) {
         Row row = new Row();
         WeatherToday.WeatherTodayData weather = weatherList.weathers.get(i);
         row.add(WeatherTodayFragment.newInstance(weather));
         row.add(WeatherForecastFragment.newInstance(weather));
         row.add(WeatherFeelFragment.newInstance(weather));

         mRows.add(row);
      }

      // Serves as both the placeholder while loading and the starting layer of each fade.
      mDefaultBg = new ColorDrawable(ctx.getResources().getColor(R.color.dark_grey));
      mClearBg = new ColorDrawable(ctx.getResources().getColor(android.R.color.transparent));

      mDefaultWeatherBg = ctx.getDrawable(R.drawable.bg_weather_default);
   }

   @Override
   public Fragment getFragment(int row, int col) {
      Row adapterRow = mRows.get(row);
      return adapterRow.getColumn(col);
   }

   @Override
   public Drawable getBackgroundForRow(int row) {
      return mRowBackgrounds.get(row);
   }

   @Override
   public Drawable getBackgroundForPage(int row, int column) {
      // Pages add nothing, so only the row's background shows behind them.
      return GridPagerAdapter.BACKGROUND_NONE;
   }

   @Override
   public int getRowCount() {
      return mRows.size();
   }

   @Override
   public int getColumnCount(int rowNum) {
      // Always 3 here, because the constructor fills every row with the same three fragments.
      return mRows.get(rowNum).getColumnCount();
   }

   /**
    * An ordered list of column fragments; a column index maps straight to a list position.
    */
   private class Row {
      final List<Fragment> columns = new ArrayList<Fragment>();

      public Row(Fragment... fragments) {
         for (Fragment f : fragments) {
            add(f);
         }
      }

      public void add(Fragment f) {
         columns.add(f);
      }

      Fragment getColumn(int i) {
         return columns.get(i);
      }

      public int getColumnCount() {
         return columns.size();
      }
   }
}
