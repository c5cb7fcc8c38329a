/*
 * Shows currency rates: onCreate asks ApiManager for rates with this activity as the callback. On
 * a successful API_GET_RATE answer, it writes one formatted row per entry of Utility.getRates().
 */
package com.application.mps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.Utility;

import java.util.Map;

/**
 * 匯率: 各幣別對美元的匯率
 */
public class RateActivity extends Activity implements CustomCallBack.ApiCallback {

	private TextView mRateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.checkLanguage(this);
		setContentView(R.layout.activity_rate);
		mRateText = findViewById(R.id.rate_text);

		CustomCallBack callBack = new CustomCallBack();
		callBack.setApiCallback(this);
		// The text stays as the layout sets it until the callback fires. A failed call or another
		// apiName changes nothing.
		new ApiManager(this, callBack).getRate();
	}

	@Override
	public void onApiResult(boolean isSuccess, String apiName, String result) {
		if (isSuccess && apiName.equals(ConstantValue.API_GET_RATE)) {
			StringBuilder builder = new StringBuilder();
			// When JsonParser.setRateData fills the map, rows follow its fixed currency order, and
			// currencies missing from the answer have no row.
			for (Map.Entry<String, Double> rate : Utility.getRates().entrySet()) {
				builder.append(getString(R.string.rate_row_format, rate.getKey(), String.valueOf(rate.getValue())));
			}
			mRateText.setText(builder.toString());
		}
	}
}
