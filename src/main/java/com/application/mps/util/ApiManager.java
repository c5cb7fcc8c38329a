/*
 * Builds JSON POST and plain GET requests for the app version, error logs, push registration,
 * visitor accounts, session keep-alive, weather, rates and captcha, and gives each to
 * NetworkManager tagged with an API name. One CustomCallBack joins the layers: the constructor
 * registers this object as its network callback, and onNetworkResult passes outcomes to whichever
 * ApiCallback is set on it. The result handler checks HTTP and body status, stores parsed data
 * through JsonParser, and retries a failed version request once on an alternate host. Keep-session
 * results either adopt the replying domain as the API server or move Utility's server testing on
 * to the next group. The three boolean flags carry state from a request to its result.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.application.mps.R;
import com.application.mps.object.ApiResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {
	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private CustomCallBack mCustomCallBack;
	private NetworkManager mNetworkManager;
	@SuppressWarnings("unused")
	private Handler mHandler;

	/* 自訂 API 常數 */
	private final String API_URL_PATH = "/mobile/api";

	/**
	 * Fetched with a plain GET and no header, unlike the endpoints on the API server.
	 */
	private final String RATE_URL = "https://tw.rter.info/capi.php";

	/* Member API 需要呼叫之 API */
	private final String GET_VERSION = "/getVersion";

	/* 推播註冊 API */
	private final String BUNDLE_DEVICE_TOKEN = "/bundleDeviceToken";
	private final String NOTIFICATION_FEEDBACK = "/notificationFeedback";
	private final String PUSHY_REGISTER_FEEDBACK = "/pushyRegisterFeedback";

	/* 天氣資訊 API */
	private final String QUERY_CURRENT_WEATHER_INFO = "/queryCurrentWeatherInfo";
	private final String QUERY_WEATHER_HISTORY = "/queryWeatherHistory";

	/* 會員 註冊訪客帳號 */
	private final String VISITOR_REGISTER = "/visitorRegister";

	/* 發起keep session */
	private final String KEEP_SESSION = "/keepSession";

	/* 圖形驗證碼 */
	private final String CAPTCHA = "/captcha";

	/**
	 * Used only by sendErrorLog, which posts to fixed hosts instead of the server that Utility
	 * holds.
	 */
	private final String DOMAIN_ERROR_LOG = "/domainErrorLog";

	/**
	 * True while the single retry of getVersion on the alternate host is pending. It is cleared by
	 * the next version result or by a successful keep-session reply.
	 */
	private boolean isGetVersionAgain = false;
	/**
	 * Set together with isGetVersionAgain and never cleared after construction, so from then on
	 * sendErrorLog posts to the alternate host.
	 */
	private boolean isSendLogAgain = false;
	/**
	 * Keeps the argument of the last getVersion call, so a successful version result knows whether
	 * to start server testing and a retry can reuse the same value.
	 */
	private boolean isCreate = false;

	/**
	 * Registers itself on the shared callback and gives NetworkManager the same object, so network
	 * results come back through onNetworkResult.
	 */
	public ApiManager(Context context, CustomCallBack customCallBack) {
		mContext = context;
		mCustomCallBack = customCallBack;
		mCustomCallBack.setNetworkCallback(this);
		mNetworkManager = new NetworkManager(mCustomCallBack);
		isGetVersionAgain = false;
		isSendLogAgain = false;
		isCreate = false;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 取得版本號資訊
	 */
	public void getVersion(boolean isCreate) {
		// Stored on the instance because the retry path in onNetworkResult calls getVersion again
		// with this value.
		this.isCreate = isCreate;
		try {
			String api_url = "http://primary.example/mobile/api" + GET_VERSION;
			// After one failure, the flag sends this call to the alternate host instead.
			if (isGetVersionAgain) {
				api_url = "http://backup.example/mobile/api" + GET_VERSION;
			}
			JSONObject inputObj = new JSONObject();
			if ("sv".equals("kvip")) {
				inputObj.put("appName", "krain99vip_house");
			} else if ("sv".equals("designer")) {
				inputObj.put("appName", "sv_house");
			} else {
				inputObj.put("appName", "sv_house");
			}
			inputObj.put("webSiteName", "COCKFIGHT");
			inputObj.put("brand", "SV388");
			if ("sv".equals("kvip")) {
				inputObj.put("isVipApp", ConstantValue.TRUE);
			} else {
				inputObj.put("isVipApp", ConstantValue.FALSE);
			}

			// A malformed URL or a JSON error is only printed, so no request is sent and no
			// callback ever fires for that call.
			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_VERSION, api,
					true, inputObj.toString(), mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 失敗log紀錄，寄發至後台
	 * @param domainName
	 */
	public void sendErrorLog(String domainName) {
		try {
			String api_url = "http://primary.example/mobile/api" + DOMAIN_ERROR_LOG;
			if (isSendLogAgain) {
				api_url = "http://backup.example/mobile/api" + DOMAIN_ERROR_LOG;
			}
			JSONObject inputObj = new JSONObject();
			inputObj.put("domain", domainName);
			inputObj.put("webSiteName", "COCKFIGHT");
			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_SEND_ERROR_LOG,
					api, true, inputObj.toString(), mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推送註冊api - 註冊手機設備
	 * 
	 * @param userID
	 * @param webSite
	 * @param deviceToken
	 */
	public void sendPushyInfo(String userID, String webSite, String deviceToken) {
		try {
			String api_url = Utility.getApiServer(mContext) + API_URL_PATH
					+ BUNDLE_DEVICE_TOKEN;

			JSONObject inputObj = new JSONObject();
			inputObj.put("userID", userID);
			inputObj.put("webSite", webSite);
			inputObj.put("appCode", mContext.getPackageName());
			inputObj.put("uuid", Utility.getAndroidId(mContext));
			inputObj.put("deviceToken", deviceToken);
			inputObj.put("os", "1");

			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_SEND_PUSHY_INFO,
					api, true, inputObj.toString(), mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推送註冊api - 回傳開啟推播訊息時間
	 * 
	 * @param userID
	 * @param timeThrough
	 */
	public void sendReceiveTime(String userID, String timeThrough) {
		try {
			String api_url = Utility.getApiServer(mContext) + API_URL_PATH
					+ NOTIFICATION_FEEDBACK;

			JSONObject inputObj = new JSONObject();
			inputObj.put("userID", userID);
			inputObj.put("timeThrough", timeThrough);

			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_SEND_RECEIVE_TIME,
					api, true, inputObj.toString(), mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推送註冊api - 回傳註冊成功時間
	 * 
	 * @param pushyResponse
	 * @param duration
	 */
	public void sendRegisterInfo(String pushyResponse, String duration) {
		try {
			String api_url = Utility.getApiServer(mContext) + API_URL_PATH
					+ PUSHY_REGISTER_FEEDBACK;

			JSONObject inputObj = new JSONObject();
			inputObj.put("pushyResponse", pushyResponse);
			inputObj.put("duration", duration);
			inputObj.put("deviceUuid", Utility.getAndroidId(mContext));
			inputObj.put("osVersion", Build.VERSION.RELEASE);
			inputObj.put("model", Build.BRAND + "_" + Build.MODEL);

			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(
					ConstantValue.API_SEND_REGISTER_INFO, api, true, inputObj.toString(),
					mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 註冊訪客帳號
	 * 
	 * @param account
	 * @param password
	 */
	public void registerAccount(String account, String password) {
		try {
			String api_url = Utility.getApiServer(mContext) + API_URL_PATH
					+ VISITOR_REGISTER;

			JSONObject inputObj = new JSONObject();
			inputObj.put("uid", account);
			// The password is hashed through Utility before it goes into the body, so the plain
			// value is never sent.
			inputObj.put("pass", Utility.hashToString(ConstantValue.SHA1, password));

			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(
					ConstantValue.API_REGISTER_ACCOUNT, api, true, inputObj.toString(),
					mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * keepSession 做延續會員登入狀態用
	 */
	public void keepSession(String domain) {
		try {
			String api_url = "";
			// An empty domain means the current API server from Utility, and any other value is
			// used as the host prefix. A null domain throws a NullPointerException here.
			if (domain.equals("")) {
				api_url = Utility.getApiServer(mContext) + API_URL_PATH
						+ KEEP_SESSION;
			} else {
				api_url = domain + API_URL_PATH + KEEP_SESSION;
			}
			URL api = new URL(api_url);
			// No body is sent, only the request header.
			mNetworkManager.postRestfulWithHeader(ConstantValue.API_KEEP_SESSION, api,
					mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 天氣資訊 - 目前天氣
	 * 
	 * @param locationType
	 */
	public void getCurrentWeather(String locationType) {
		try {
			String api_url = Utility.getApiServer(mContext) + API_URL_PATH
					+ QUERY_CURRENT_WEATHER_INFO;

			JSONObject inputObj = new JSONObject();
			inputObj.put("locationType", locationType);

			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_CURRENT_WEATHER,
					api, true, inputObj.toString(), mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 天氣資訊 - 歷史天氣 (dd/MM/yyyy)
	 * 
	 * @param locationType
	 * @param startDate
	 * @param endDate
	 */
	public void getWeatherHistory(String locationType, String startDate, String endDate) {
		try {
			String api_url = Utility.getApiServer(mContext) + API_URL_PATH
					+ QUERY_WEATHER_HISTORY;

			JSONObject inputObj = new JSONObject();
			inputObj.put("locationType", locationType);
			// Passed through unchanged, so callers must already give dd/MM/yyyy strings.
			inputObj.put("startDate", startDate);
			inputObj.put("endDate", endDate);

			URL api = new URL(api_url);
			mNetworkManager.postRestfulWithDataHeader(ConstantValue.API_GET_WEATHER_HISTORY,
					api, true, inputObj.toString(), mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getRate() {
		try {
			URL url = new URL(RATE_URL);
			mNetworkManager.getRestful(ConstantValue.API_GET_RATE, url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void getCaptcha() {
		try {
			// Unlike the other server calls, this path is appended to the server without
			// API_URL_PATH.
			String api_url = Utility.getApiServer(mContext) + CAPTCHA;
			URL api = new URL(api_url);
			mNetworkManager.getRestfulWithHeader(ConstantValue.API_GET_CAPTCHA, api,
					mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkResult(ApiResult result) {
		// If no ApiCallback is registered, the whole result is dropped, including retries and
		// server switching.
		CustomCallBack.ApiCallback callback = mCustomCallBack.getApiCallback();
		if (callback != null) {
			int responseCode = result.getResponseCode();
			String apiName = result.getApiName();
			JSONObject jsonObj = result.getJsonObj();
			try {
				// The HTTP code is checked first. For 200, an optional "status" field in the body
				// decides success, and a 200 with a null body ends with no callback.
				switch (responseCode) {
				case 200:
					if (jsonObj != null) {
						if (jsonObj.has("status")) {
							String status = jsonObj.getString("status");
							if (status.equals("200")) {
								if (apiName.equals(ConstantValue.API_GET_VERSION)) {
									JsonParser.setVersionData(
											jsonObj.getJSONObject("android"),
											jsonObj.getJSONArray("domains"));
									if (isCreate) {
										// Server testing starts only after a version call made
										// with isCreate set.
										Utility.testApiServer(this, true);
									}
									if (isGetVersionAgain) {
										isGetVersionAgain = false;
									}
								}
								callback.onApiResult(true, apiName, "");
							} else {
								// A failed version status gets one retry: the first failure sets
								// both flags and sends getVersion again to the alternate host, and
								// the second clears the flag and reports the status. Error-log
								// failures stay silent, and every other API reports the status.
								if (apiName.equals(ConstantValue.API_GET_VERSION)) {
									if (isGetVersionAgain) {
										isGetVersionAgain = false;
										callback.onApiResult(false, apiName,
												status);
									} else {
										isGetVersionAgain = true;
										isSendLogAgain = true;
										getVersion(isCreate);
									}
								} else if (apiName.equals(ConstantValue.API_SEND_ERROR_LOG)) {
									// 隱藏不管
								} else {
									callback.onApiResult(false, apiName, status);
								}
							}
						} else {
							// A body without "status" counts as success. The API name picks the
							// parser, and result_txt stays empty except for the keep-session
							// "result" field.
							String result_txt = "";
							if (apiName.equals(ConstantValue.API_GET_CURRENT_WEATHER)) {
								JsonParser.setCurrentWeatherData(jsonObj);
							} else if (apiName.equals(ConstantValue.API_GET_WEATHER_HISTORY)) {
								JsonParser.setWeatherHistoryData(jsonObj
										.getJSONArray("historyInfo"));
							} else if (apiName.equals(ConstantValue.API_KEEP_SESSION)) {
								// 計數
								Utility.mApiNumber++;
								if (isGetVersionAgain) {
									isGetVersionAgain = false;
								}
								if (jsonObj.has("result")) {
									result_txt = jsonObj
											.getString("result");
								}
								if (Utility.getTestApiState()) {
									if ("sv".equals("designer")) {
										Utility.setApiServer(
												mContext,
												"http://203.0.113.10/designer/");
									} else {
										// While server testing is active, each successful
										// keep-session reply sets the API server to the domain
										// that the request went to.
										Utility.setApiServer(mContext,
												result.getDomain());
									}
								}
							} else if (apiName.equals(ConstantValue.API_GET_RATE)) {
								JsonParser.setRateData(jsonObj);
							}
							callback.onApiResult(true, apiName, result_txt);
						}
					}
					break;
				default:
					// A non-200 version reply follows the same single retry as a failed body
					// status, using the HTTP code as the failure text.
					if (apiName.equals(ConstantValue.API_GET_VERSION)) {
						if (isGetVersionAgain) {
							isGetVersionAgain = false;
							callback.onApiResult(false, apiName,
									String.valueOf(responseCode));
						} else {
							isGetVersionAgain = true;
							isSendLogAgain = true;
							getVersion(isCreate);
						}
						break;
					} else if (apiName.equals(ConstantValue.API_KEEP_SESSION)) {
						// 計數+判斷是否為投票機制執行中
						Utility.mApiNumber++;
						List<String> domainsList = Utility.getVersionInfo()
								.getDomainsList();
						// domains are tested in groups of 3
						int voteTerm = (int) Math.ceil((double) domainsList.size()
								/ 3);
						if (Utility.getTestApiState()) {
							if (Utility.mRunIndex < voteTerm) {
								if (Utility.mApiNumber >= Utility.mRunIndex
										* 3) {
									Utility.testApiServer(this, false);
								}
							} else {
								if (Utility.mApiNumber >= domainsList.size()) {
									Toast.makeText(
											mContext,
											mContext.getResources().getString(
													R.string.server_maintenance),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					// Reached by every non-200 reply except version, which breaks early, so
					// keep-session reports its failure after the counting above.
					callback.onApiResult(false, apiName,
							String.valueOf(responseCode));
					break;
				}
			} catch (JSONException e) {
				// A missing expected field such as "android", "domains" or "historyInfo" ends up
				// here and is reported as a failure with EXCEPTION_CODE.
				e.printStackTrace();
				callback.onApiResult(false, apiName,
						String.valueOf(ConstantValue.EXCEPTION_CODE));
			}
		}
	}
}
