/*
 * Visitor menu: each of three buttons opens the weather, rate or conversion activity.
 */
package com.application.mps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.application.mps.util.Utility;

/**
 * 訪客選單: 天氣、匯率、換算
 */
public class SelectActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.checkLanguage(this);
		setContentView(R.layout.activity_select);

		findViewById(R.id.weather).setOnClickListener(this);
		findViewById(R.id.rate).setOnClickListener(this);
		findViewById(R.id.conversion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three buttons, and the clicked view's id picks the target class
		// before the single startActivity call.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.weather:
			intent.setClass(SelectActivity.this, WeatherActivity.class);
			break;
		case R.id.rate:
			intent.setClass(SelectActivity.this, RateActivity.class);
			break;
		case R.id.conversion:
			intent.setClass(SelectActivity.this, ConvertActivity.class);
			break;
		}
		startActivity(intent);
	}
}
