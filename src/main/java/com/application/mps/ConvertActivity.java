/*
 * Runs three calculators on one screen, with the mode held in mType and switched by three tab
 * views. changeType marks the chosen tab, shows only the inputs that mode uses and clears the old
 * result. The convert button parses the first field, and convert picks the formula from mType,
 * reading the second field only outside temperature mode. Every number shown passes through
 * mFormat, and any unparsable field leaves the result empty.
 */
package com.application.mps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.mps.util.ConstantValue;
import com.application.mps.util.Converter;
import com.application.mps.util.Utility;

import java.text.DecimalFormat;

/**
 * 換算: 溫度換算、風寒指數、酷熱指數 (以 FRAG_TYPE_* 選擇)
 */
public class ConvertActivity extends Activity implements View.OnClickListener {

	/**
	 * The current mode. onCreate sets it again through changeType, so it and the views always
	 * start in temperature mode.
	 */
	private int mType = ConstantValue.FRAG_TYPE_TEMP_CONVERSION;
	private EditText mValueInput;
	private EditText mSecondInput;
	private Spinner mTempUnit;
	private Spinner mWindUnit;
	private TextView mResultText;
	/**
	 * Gives at most two decimals and no trailing zeros. For example, 3.14159 becomes "3.14" and
	 * 5.0 becomes "5".
	 */
	private DecimalFormat mFormat = new DecimalFormat("0.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.checkLanguage(this);
		setContentView(R.layout.activity_convert);

		mValueInput = findViewById(R.id.value_input);
		mSecondInput = findViewById(R.id.second_input);
		mTempUnit = findViewById(R.id.temp_unit);
		mWindUnit = findViewById(R.id.wind_unit);
		mResultText = findViewById(R.id.result_text);
		findViewById(R.id.temp_conversion).setOnClickListener(this);
		findViewById(R.id.wind_chill).setOnClickListener(this);
		findViewById(R.id.heat_index).setOnClickListener(this);
		findViewById(R.id.convert_btn).setOnClickListener(this);
		// Runs after every view field is bound, because changeType reads mTempUnit, mSecondInput,
		// mWindUnit and mResultText.
		changeType(ConstantValue.FRAG_TYPE_TEMP_CONVERSION);
	}

	private void changeType(int type) {
		mType = type;
		findViewById(R.id.temp_conversion).setSelected(type == ConstantValue.FRAG_TYPE_TEMP_CONVERSION);
		findViewById(R.id.wind_chill).setSelected(type == ConstantValue.FRAG_TYPE_WIND_CHILL);
		findViewById(R.id.heat_index).setSelected(type == ConstantValue.FRAG_TYPE_HEAT_INDEX);
		// The temperature unit spinner appears only in temperature mode, and the second field
		// appears only in the other two modes. The wind unit spinner appears only for wind chill,
		// so heat index shows the second field with no unit choice.
		mTempUnit.setVisibility(type == ConstantValue.FRAG_TYPE_TEMP_CONVERSION ? View.VISIBLE : View.GONE);
		mSecondInput.setVisibility(type == ConstantValue.FRAG_TYPE_TEMP_CONVERSION ? View.GONE : View.VISIBLE);
		mWindUnit.setVisibility(type == ConstantValue.FRAG_TYPE_WIND_CHILL ? View.VISIBLE : View.GONE);
		mResultText.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.temp_conversion:
			changeType(ConstantValue.FRAG_TYPE_TEMP_CONVERSION);
			break;
		case R.id.wind_chill:
			changeType(ConstantValue.FRAG_TYPE_WIND_CHILL);
			break;
		case R.id.heat_index:
			changeType(ConstantValue.FRAG_TYPE_HEAT_INDEX);
			break;
		case R.id.convert_btn:
			try {
				// convert is called inside this try, so a NumberFormatException from the second
				// field in convert is caught here too. An empty or non-numeric field in either
				// place clears the result.
				mResultText.setText(convert(Double.parseDouble(mValueInput.getText().toString())));
			} catch (NumberFormatException e) {
				mResultText.setText("");
			}
			break;
		}
	}

	private String convert(double value) {
		if (mType == ConstantValue.FRAG_TYPE_TEMP_CONVERSION) {
			// Any source unit is first brought to Fahrenheit, and each output is then derived from
			// that one value by Converter.
			double fahrenheit = toFahrenheit(value, mTempUnit.getSelectedItemPosition());
			return getString(R.string.temp_result_format, mFormat.format(fahrenheit),
					mFormat.format(Converter.convertFahrenheitToCelsius(fahrenheit)),
					mFormat.format(Converter.convertFahrenheitToKelvin(fahrenheit)),
					mFormat.format(Converter.convertFahrenheitToRankine(fahrenheit)));
		}
		// Only the wind chill and heat index modes reach this point. An empty field throws here
		// and is caught in onClick.
		double second = Double.parseDouble(mSecondInput.getText().toString());
		if (mType == ConstantValue.FRAG_TYPE_WIND_CHILL) {
			// The first value goes to Converter unchanged, and it is also passed through
			// convertFahrenheitToCelsius for the second formula. That means it is read as
			// Fahrenheit, and no temperature unit spinner is shown in this mode.
			double mph = toMph(second, mWindUnit.getSelectedItemPosition());
			// W/m² 公式以攝氏與 m/s 計算
			return getString(R.string.wind_chill_result_format, mFormat.format(Converter.convertWindChill(value, mph)),
					mFormat.format(Converter.convertWindChillWm2(Converter.convertFahrenheitToCelsius(value),
							Converter.convertMphToMs(mph))));
		}
		// Heat index mode. Both fields go to Converter as typed, with no unit conversion.
		return getString(R.string.heat_index_result_format, mFormat.format(Converter.convertHeatIndex(value, second)));
	}

	/**
	 * Maps the spinner position to a converter. Any position other than the Celsius, Kelvin or
	 * Rankine constants falls to default, which treats the value as Fahrenheit already.
	 */
	private double toFahrenheit(double value, int tempType) {
		switch (tempType) {
		case ConstantValue.TEMP_TYPE_CELSIUS:
			return Converter.convertCelsiusToFahrenheit(value);
		case ConstantValue.TEMP_TYPE_KELVIN:
			return Converter.convertKelvinToFahrenheit(value);
		case ConstantValue.TEMP_TYPE_RANKINE:
			return Converter.convertRankineToFahrenheit(value);
		default:
			return value;
		}
	}

	/**
	 * Brings the wind speed to mph the same way. Positions other than knots, m/s and km/h are
	 * taken as mph.
	 */
	private double toMph(double speed, int windType) {
		switch (windType) {
		case ConstantValue.WIND_TYPE_KNOTS:
			return Converter.convertKnotsToMph(speed);
		case ConstantValue.WIND_TYPE_MS:
			return Converter.convertMsToMph(speed);
		case ConstantValue.WIND_TYPE_KH:
			return Converter.convertKhToMph(speed);
		default:
			return speed;
		}
	}
}
