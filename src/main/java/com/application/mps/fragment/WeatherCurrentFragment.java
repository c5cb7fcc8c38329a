/*
 * Shows the current weather: onCreate builds a callback and an ApiManager tied to the host
 * WeatherActivity. Each onResume requests the weather for the activity's mLocationType. When
 * API_GET_CURRENT_WEATHER succeeds, setUiData reads the stored result from Utility and formats
 * type, temperature, humidity and wind speed into one text.
 */
package com.application.mps.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.mps.R;
import com.application.mps.WeatherActivity;
import com.application.mps.adapter.WeatherListViewAdapter;
import com.application.mps.object.WeatherInfo;
import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.Utility;

public class WeatherCurrentFragment extends Fragment implements CustomCallBack.ApiCallback {

	private final String TAG = getClass().getSimpleName();

	private WeatherActivity mWeatherAct;

	private CustomCallBack mCustomCallBack;
	private ApiManager mApiManager;
	private TextView mCurrentWeatherView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a WeatherActivity, or this cast throws. The field is used for strings
		// and for mLocationType.
		mWeatherAct = (WeatherActivity) getActivity();

		mCustomCallBack = new CustomCallBack();
		mCustomCallBack.setApiCallback(this);
		mApiManager = new ApiManager(mWeatherAct, mCustomCallBack);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_current, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Looked up in onResume, after onCreateView has made the view, so getView is set here.
		mCurrentWeatherView = getView().findViewById(R.id.current_weather);
		// Requesting on every resume means the data is fetched again each time the screen returns.
		callApiAgain();
	}

	private void setUiData() {
		// Depends on the API layer storing the answer in Utility before it reports success to this
		// callback.
		WeatherInfo weatherInfo = Utility.getCurrentWeather();
		mCurrentWeatherView.setText(mWeatherAct.getString(R.string.current_weather_format,
				WeatherListViewAdapter.getWeatherTypeName(mWeatherAct, weatherInfo.getWeatherType()),
				weatherInfo.getTemperature(), weatherInfo.getHumidity(), weatherInfo.getWindSpeed()));
	}

	/**
	 * Public so the host can trigger a reload. The location is read at call time, so a changed
	 * mLocationType applies to the next request.
	 */
	public void callApiAgain() {
		mApiManager.getCurrentWeather(mWeatherAct.mLocationType);
	}

	@Override
	public void onApiResult(boolean isSuccessful, String apiName, String result) {
		if (isSuccessful && apiName.equals(ConstantValue.API_GET_CURRENT_WEATHER)) {
			setUiData();
		}
	}
}
