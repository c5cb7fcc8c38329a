/*
 * Runs a weather screen with a side menu, a choice between two locations, three period tabs and a
 * search button, and shows each view by swapping a fragment into R.id.fragment_layout. The chosen
 * location is kept in the public mLocationType field, which the fragments read when they send a
 * request. The date range is kept in mStartDate and mEndDate, and changeToFrag copies it into each
 * new fragment's arguments. The period buttons work out a new range and replace the fragment,
 * while a location change asks the fragment already on screen to send its request again. Menu
 * entries start other activities and finish this one, and a flag stops a second start.
 */
package com.application.mps;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;

import com.application.mps.fragment.WeatherCurrentFragment;
import com.application.mps.fragment.WeatherListFragment;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeatherActivity extends Activity implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private FragmentManager mFragManager;
	private PercentRelativeLayout mMenuLayout;
	private Button mCambodiaBtn;
	private Button mVietnamBtn;
	private Button mTodayBtn;
	private Button mLastWeekBtn;
	private Button mLastMonthBtn;

	/**
	 * Public so that fragments can read it through their host activity when they build a request.
	 * It starts on the Cambodia location, which matches the button preselected in findViews.
	 */
	public String mLocationType = ConstantValue.LOCATION_TYPE_CAMBODIA;
	/**
	 * Sent to fragments in dd/MM/yyyy form. Both ends start as today and only the last-week and
	 * last-month buttons rewrite them, so the today and search views pass whatever range was set
	 * last.
	 */
	private String mStartDate;
	private String mEndDate;
	private Calendar mCalendar;
	private SimpleDateFormat mDateFormat;

	/* 防止 startActivity 兩次之 flag */
	private boolean isActivityChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utility.checkLanguage(this);

		setContentView(R.layout.activity_weather);

		mFragManager = getFragmentManager();
		mCalendar = Calendar.getInstance();
		// Every date passed to the fragments, and from them to the history request, uses this
		// single day/month/year pattern.
		mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		mStartDate = mDateFormat.format(mCalendar.getTime());
		mEndDate = mDateFormat.format(mCalendar.getTime());
		findViews();
		// The first view is today's weather, which matches mTodayBtn being preselected in
		// findViews.
		changeToFrag(ConstantValue.FRAG_TYPE_TODAY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the guard when the screen comes back to the foreground, so clicks work again.
		isActivityChange = false;
	}

	/**
	 * Routes every button and the menu layout to onClick. The selected states set here (Cambodia
	 * and today) must agree with the starting mLocationType and with the fragment that onCreate
	 * shows.
	 */
	private void findViews() {
		Button menuBtn = findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(this);
		Button homeBtn = findViewById(R.id.home_btn);
		homeBtn.setOnClickListener(this);
		Button searchBtn = findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		Button weatherBtn = findViewById(R.id.weather);
		weatherBtn.setOnClickListener(this);
		Button rateBtn = findViewById(R.id.rate);
		rateBtn.setOnClickListener(this);
		Button conversionBtn = findViewById(R.id.conversion);
		conversionBtn.setOnClickListener(this);
		Button logoutBtn = findViewById(R.id.logout);
		logoutBtn.setOnClickListener(this);

		mMenuLayout = findViewById(R.id.menu_layout);
		mMenuLayout.setOnClickListener(this);

		mCambodiaBtn = findViewById(R.id.cambodia);
		mCambodiaBtn.setOnClickListener(this);
		mCambodiaBtn.setSelected(true);
		mVietnamBtn = findViewById(R.id.vietnam);
		mVietnamBtn.setOnClickListener(this);
		mTodayBtn = findViewById(R.id.today);
		mTodayBtn.setOnClickListener(this);
		mTodayBtn.setSelected(true);
		mLastWeekBtn = findViewById(R.id.last_week);
		mLastWeekBtn.setOnClickListener(this);
		mLastMonthBtn = findViewById(R.id.last_month);
		mLastMonthBtn.setOnClickListener(this);
	}

	/**
	 * Only a current-weather or list fragment is asked to repeat its request; any other content is
	 * left alone. The fragment reads mLocationType itself, so that field must be updated before
	 * this runs.
	 */
	private void callApiAgain() {
		Fragment frag = mFragManager.findFragmentById(R.id.fragment_layout);
		if (frag instanceof WeatherCurrentFragment) {
			((WeatherCurrentFragment) frag).callApiAgain();
		} else if (frag instanceof WeatherListFragment) {
			((WeatherListFragment) frag).callApiAgain();
		}
	}

	/**
	 * Always builds a new fragment and replaces the old one. The last-week, last-month and search
	 * types all use WeatherListFragment and differ only by the range in the arguments. An unknown
	 * type leaves frag null, so setArguments throws a NullPointerException.
	 */
	public void changeToFrag(int type) {
		Fragment frag = null;
		switch (type) {
		case ConstantValue.FRAG_TYPE_TODAY:
			frag = new WeatherCurrentFragment();
			break;
		case ConstantValue.FRAG_TYPE_LAST_WEEK:
			frag = new WeatherListFragment();
			break;
		case ConstantValue.FRAG_TYPE_LAST_MONTH:
			frag = new WeatherListFragment();
			break;
		case ConstantValue.FRAG_TYPE_SEARCH:
			frag = new WeatherListFragment();
			break;
		}

		// The dates are copied when the fragment is replaced, so later changes to mStartDate or
		// mEndDate do not reach a fragment that is already shown.
		Bundle bundle = new Bundle();
		bundle.putString(ConstantValue.START_DATE, mStartDate);
		bundle.putString(ConstantValue.END_DATE, mEndDate);
		frag.setArguments(bundle);

		FragmentTransaction transaction = mFragManager.beginTransaction();
		transaction.replace(R.id.fragment_layout, frag);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// While another activity is starting, every click is dropped, so a second tap cannot start
		// it twice.
		if (isActivityChange) {
			return;
		}
		switch (v.getId()) {
		case R.id.menu_btn:
			// isShown is true only if the layout and all its ancestors are visible. INVISIBLE
			// keeps the layout's space, so the rest of the screen does not move.
			if (mMenuLayout.isShown()) {
				mMenuLayout.setVisibility(View.INVISIBLE);
			} else {
				mMenuLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.home_btn:
			finish();
			break;
		case R.id.search_btn:
			// Search clears all three period tabs but keeps the current range, then shows a list
			// fragment.
			mTodayBtn.setSelected(false);
			mLastWeekBtn.setSelected(false);
			mLastMonthBtn.setSelected(false);
			changeToFrag(ConstantValue.FRAG_TYPE_SEARCH);
			break;
		// This screen is already the weather screen, so this entry only closes the menu.
		case R.id.weather:
			if (mMenuLayout.isShown()) {
				mMenuLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rate:
			isActivityChange = true;
			Intent intent1 = new Intent();
			intent1.setClass(WeatherActivity.this, RateActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.conversion:
			isActivityChange = true;
			Intent intent2 = new Intent();
			intent2.setClass(WeatherActivity.this, ConvertActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.logout:
			Intent intent3 = new Intent();
			intent3.setClass(WeatherActivity.this, MainActivity.class);
			startActivity(intent3);
			finish();
			break;
		// The location is stored first so the fragment reads the new value. A request is sent only
		// if this button was not already selected, so tapping the active location sends nothing.
		case R.id.cambodia:
			mLocationType = ConstantValue.LOCATION_TYPE_CAMBODIA;
			if (!mCambodiaBtn.isSelected()) {
				callApiAgain();
			}
			mCambodiaBtn.setSelected(true);
			mVietnamBtn.setSelected(false);
			break;
		case R.id.vietnam:
			mLocationType = ConstantValue.LOCATION_TYPE_VIETNAM;
			if (!mVietnamBtn.isSelected()) {
				callApiAgain();
			}
			mCambodiaBtn.setSelected(false);
			mVietnamBtn.setSelected(true);
			break;
		case R.id.today:
			mTodayBtn.setSelected(true);
			mLastWeekBtn.setSelected(false);
			mLastMonthBtn.setSelected(false);
			changeToFrag(ConstantValue.FRAG_TYPE_TODAY);
			break;
		case R.id.last_week:
			mTodayBtn.setSelected(false);
			mLastWeekBtn.setSelected(true);
			mLastMonthBtn.setSelected(false);
			// Moves back one week, then to Sunday within the week as the default locale defines
			// it, and adds six days. Where weeks start on Sunday, this gives the previous week
			// from Sunday to Saturday.
			Calendar weekCal = Calendar.getInstance();
			weekCal.add(Calendar.WEEK_OF_YEAR, -1);
			weekCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			mStartDate = mDateFormat.format(weekCal.getTime());
			weekCal.add(Calendar.DATE, 6);
			mEndDate = mDateFormat.format(weekCal.getTime());
			changeToFrag(ConstantValue.FRAG_TYPE_LAST_WEEK);
			break;
		case R.id.last_month:
			mTodayBtn.setSelected(false);
			mLastWeekBtn.setSelected(false);
			mLastMonthBtn.setSelected(true);
			// Steps back one month and sets day 1 for the start, then uses that month's real last
			// day for the end. From any day in March, the range is 01/02 to 28/02, or to 29/02 in
			// a leap year.
			Calendar monthCal = Calendar.getInstance();
			monthCal.add(Calendar.MONTH, -1);
			monthCal.set(Calendar.DAY_OF_MONTH, 1);
			mStartDate = mDateFormat.format(monthCal.getTime());
			int maxDay = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthCal.set(Calendar.DAY_OF_MONTH, maxDay);
			mEndDate = mDateFormat.format(monthCal.getTime());
			changeToFrag(ConstantValue.FRAG_TYPE_LAST_MONTH);
			break;
		}
	}

	/**
	 * Left empty so the back key does nothing. The only ways out of this screen are home, logout
	 * and the menu entries.
	 */
	@Override
	public void onBackPressed() {
	}
}
