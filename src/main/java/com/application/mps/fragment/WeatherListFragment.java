/*
 * Shows a list of past weather for the date range it gets as arguments. It makes its own callback
 * and ApiManager, asks for the history each time it resumes and whenever the host calls
 * callApiAgain, and on a successful history result fills a RecyclerView adapter with the list kept
 * by Utility.
 */
package com.application.mps.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.mps.R;
import com.application.mps.WeatherActivity;
import com.application.mps.adapter.WeatherListViewAdapter;
import com.application.mps.object.WeatherInfo;
import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.DividerItemDecoration;
import com.application.mps.util.Utility;

import java.util.List;

public class WeatherListFragment extends Fragment implements CustomCallBack.ApiCallback {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Set in onCreate by casting the host activity, so this fragment must live inside
	 * WeatherActivity or the cast throws a ClassCastException.
	 */
	private WeatherActivity mWeatherAct;

	private CustomCallBack mCustomCallBack;
	private ApiManager mApiManager;
	private RecyclerView mWeatherListView;
	private WeatherListViewAdapter mWeatherListViewAdapter;
	private String mStartDate;
	private String mEndDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWeatherAct = (WeatherActivity) getActivity();

		// One callback object joins the layers: this fragment registers as its ApiCallback, and
		// the ApiManager constructor registers the manager as its NetworkCallback, so results pass
		// from the network layer to the manager and then here.
		mCustomCallBack = new CustomCallBack();
		mCustomCallBack.setApiCallback(this);
		mApiManager = new ApiManager(mWeatherAct, mCustomCallBack);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// changeToFrag sets the arguments before commit. Without them, getArguments returns null
		// and this line throws.
		Bundle bundle = getArguments();
		mStartDate = bundle.getString(ConstantValue.START_DATE);
		mEndDate = bundle.getString(ConstantValue.END_DATE);

		findViews();
		// Runs on every resume, so coming back to the screen refreshes the list.
		callApiAgain();
	}

	private void findViews() {
		mWeatherListView = getView().findViewById(
				R.id.weather_list_view);
		DividerItemDecoration divider = new DividerItemDecoration(mWeatherAct,
				R.drawable.shape_language_divider);
		// findViews runs on each resume against the same view, so the divider is added only when
		// none is there yet and dividers do not stack up.
		if (mWeatherListView.getItemDecorationCount() == 0) {
			mWeatherListView.addItemDecoration(divider);
		}
		mWeatherListView.setLayoutManager(new LinearLayoutManager(mWeatherAct));
	}

	/**
	 * The result string is empty for this call, so the list is read from Utility instead. The
	 * adapter is made once and later reused with notifyDataSetChanged.
	 */
	private void setUiData() {
		List<WeatherInfo> weatherList = Utility.getWeatherHistory();
		if (mWeatherListViewAdapter == null) {
			mWeatherListViewAdapter = new WeatherListViewAdapter(mWeatherAct,
					weatherList);
			mWeatherListView.setAdapter(mWeatherListViewAdapter);
		} else {
			mWeatherListViewAdapter.setWeatherList(weatherList);
			mWeatherListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the location from the host at call time, so it follows the latest toggle. The dates
	 * come from onResume, and they are null if this runs before the first onResume.
	 */
	public void callApiAgain() {
		mApiManager.getWeatherHistory(mWeatherAct.mLocationType, mStartDate, mEndDate);
	}

	@Override
	public void onApiResult(boolean isSuccessful, String apiName, String result) {
		// Failures and results for other API names are ignored, which leaves the previous list on
		// screen.
		if (isSuccessful && apiName.equals(ConstantValue.API_GET_WEATHER_HISTORY)) {
			setUiData();
		}
	}
}
