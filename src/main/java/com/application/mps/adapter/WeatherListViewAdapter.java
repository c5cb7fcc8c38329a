/*
 * Feeds a RecyclerView from a list of WeatherInfo. Each row is item_weather, filled through
 * weather_row_format with the date, the type name and the temperature. getWeatherTypeName is
 * public and static, so other screens use the same mapping from type code to text.
 */
package com.application.mps.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.mps.R;
import com.application.mps.object.WeatherInfo;

import java.util.List;

/**
 * One row per observation: date, weather type and temperature.
 */
public class WeatherListViewAdapter extends RecyclerView.Adapter<WeatherListViewAdapter.ViewHolder> {
    private Activity mActivity;
    private List<WeatherInfo> mWeatherList;

    public WeatherListViewAdapter(Activity activity, List<WeatherInfo> weatherList) {
        mActivity = activity;
        mWeatherList = weatherList;
    }

    /**
     * Only swaps the list reference. Nothing here notifies the RecyclerView, so rows change only
     * when the adapter is next notified or rebound.
     */
    public void setWeatherList(List<WeatherInfo> weatherList) {
        mWeatherList = weatherList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_weather, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeatherInfo weatherInfo = mWeatherList.get(position);
        holder.mWeatherItem.setText(mActivity.getString(R.string.weather_row_format, weatherInfo.getDate(),
                getWeatherTypeName(mActivity, weatherInfo.getWeatherType()), weatherInfo.getTemperature()));
    }

    @Override
    public int getItemCount() {
        // The row count is the list size at each call, so it follows whatever list setWeatherList
        // last set.
        return mWeatherList.size();
    }

    /**
     * ConstantValue.WEATHER_TYPE_* 對應 weather_types 陣列的索引
     */
    public static String getWeatherTypeName(Activity activity, String weatherType) {
        // The type code is parsed as an index into the weather_types array. For example, "2" gives
        // the third name. Text that is not a number, or an index outside the array (including a
        // negative one), returns the code itself unchanged.
        String[] names = activity.getResources().getStringArray(R.array.weather_types);
        try {
            return names[Integer.parseInt(weatherType)];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return weatherType;
        }
    }

    /**
     * Keeps the row's TextView so that binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mWeatherItem;

        ViewHolder(View itemView) {
            super(itemView);
            mWeatherItem = itemView.findViewById(R.id.weather_item);
        }
    }
}
