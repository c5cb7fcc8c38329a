/*
 * Hosts a web app in a full-screen WebView and acts on JSON messages that the page writes to its
 * JavaScript console. The WebChromeClient parses each console message and uses its keys to store
 * session and user data, start or bind services, show a floating home button and queue sounds from
 * a SoundPool built in the background. A single Handler runs the delayed work: hiding the rotation
 * overlay, dimming the button and stepping through the sound queue. ApiManager reports results
 * back through onApiResult, which can show an update dialog or reload the server page.
 */
package com.application.mps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.mps.object.SoundInfo;
import com.application.mps.object.VersionInfo;
import com.application.mps.util.AndroidBug5497Workaround;
import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.KeepSessionService;
import com.application.mps.util.MovableFloatingActionButton;
import com.application.mps.util.NetworkReceiver;
import com.application.mps.util.PushyService;
import com.application.mps.util.Utility;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ApiManager results through the CustomCallBack built in onCreate, which points back at
 * this activity.
 */
public class MainActivity extends Activity implements CustomCallBack.ApiCallback{
    private final String TAG = getClass().getSimpleName();
    /**
     * Milliseconds the black overlay stays up after a configuration change before
     * HIDE_BLACK_SCREEN hides it.
     */
    private final int DELAY_TIME = 1500;
    /**
     * One-shot flag: set before leaving the current page (external scheme launch, gameHall page)
     * and cleared by the next onPageFinished, which then clears the WebView back history.
     */
    private boolean isClearHistory;

    // webView
    private WebView mWebView;
    /**
     * Set by onReceivedError so that the following onPageFinished leaves the WebView hidden and
     * resets the flag, instead of making it visible.
     */
    private boolean isLoadError;
    private NetworkReceiver mNetworkReceiver;
    private Context mContext;
    private View mDecorView;

    private ApiManager mApiManager;

    //soundPool
    private SoundPool mSoundPool;
    /**
     * Replaced as a whole by the background loader; volatile so the main thread sees the finished
     * map. Until loading ends it is empty, so every sound request is skipped.
     */
    private volatile Map<String, SoundInfo> mSoundMap = new HashMap<>();

    /**
     * Message codes for mHandler; CHECK_SOUND continues the sound queue, the others are handled in
     * the switch below.
     */
    private final int CHECK_SOUND=1;
    private final int HIDE_BLACK_SCREEN=2;
    private final int SET_MFAB_ALPHA=3;
    private final int SHOW_LOG=99;
    /**
     * Pending sound names, played front first by playSound, one per sound duration.
     */
    private List<String> mSoundQueue = new ArrayList<>();

    // black screen
    private PercentRelativeLayout mLayout;
    private PercentRelativeLayout mBlackLayout;

    //fab
    private MovableFloatingActionButton mFab;
    private AlertDialog mGameHallDialog;
    /**
     * After the home button is shown, SET_MFAB_ALPHA swaps it to the translucent look after this
     * many milliseconds.
     */
    private final int MFAB_DELAY_TIME = 3000;

    // keep session
    private boolean isOnResume;
    private KeepSessionService mKeepSessionService;
    /**
     * isServiceConnected means the binder has arrived; isBindService means bindService returned
     * true and must be undone in onDestroy.
     */
    private boolean isServiceConnected;
    private boolean isBindService;

    //update version
    private boolean isCreate;
    private AlertDialog mUpdateDialog;

    private PercentRelativeLayout mLogLayout;
    private TextView mLogView;
    private Button mLogBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated after the language check.
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_main);
        getWindow().setWindowAnimations(0);

        mContext=this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CustomCallBack callBack=new CustomCallBack();
        callBack.setApiCallback(this);
        // ApiManager reports results to onApiResult and is given mHandler to post messages to this
        // activity.
        mApiManager=new ApiManager(mContext,callBack);
        mApiManager.setHandler(mHandler);
        mNetworkReceiver=new NetworkReceiver(this);
        findViews();
        // findViews must run first: the sound loader and later handlers use views and mContext set
        // there.
        setSoundPool();
        isCreate=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;

        mWebView.resumeTimers();
        mWebView.onResume();
        mDecorView.setSystemUiVisibility(mUiOptions);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on each resume and unregistered in onPause, keeping the two calls paired.
        registerReceiver(mNetworkReceiver, intentFilter);

        mApiManager.getVersion(isCreate);

        if (isCreate) {
            // Cleared after the call so later resumes pass false to getVersion.
            isCreate = false;
        }
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;

        mWebView.onPause();
        mWebView.pauseTimers();

        // mNetworkReceiver is set in onCreate, so this unregisters the receiver registered in the
        // matching onResume.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;

        // The flag is cleared before unbinding, so unbinding happens once even if this path is
        // reached again.
        if (isBindService) {
            isBindService = false;
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The black overlay is made visible before the layout is reset, covering the relayout;
        // HIDE_BLACK_SCREEN hides it 1500 ms later.
        mBlackLayout.setVisibility(View.VISIBLE);
        super.onConfigurationChanged(newConfig);
        // Re-applies MATCH_PARENT to the root layout and moves the floating button back to its
        // start position for the new screen size.
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mFab.resetPosition();
        mHandler.sendEmptyMessageDelayed(HIDE_BLACK_SCREEN,DELAY_TIME);
    }

    private void findViews() {
        mLayout = findViewById(R.id.layout);
        mLogLayout = findViewById(R.id.log_layout);
        mBlackLayout = findViewById(R.id.black_layout);

        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // Level 17 and up: lets page scripts start media playback without a user tap.
        if (Build.VERSION.SDK_INT > 16 ) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture( false );
        }
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //設定webView背景透明
        mWebView.setBackgroundColor(0);
        //禁止長按事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //設定apkDownload
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            }

        });
        //依地區設定webView背景
        if ("sv".equals("sv") || "sv".equals("vsports")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg);
        } else if ("sv".equals("krain99") || "sv".equals("kvip")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_k);
        } else if ("sv".equals("mexsb")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_m);
        } else if ("sv".equals("kingdom")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_kd);
        } else if ("sv".equals("fafa")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_f);
        } else if ("sv".equals("sda")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_s);
        } else if ("sv".equals("club")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_c);
        } else if ("sv".equals("dcity")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_d);
        } else if ("sv".equals("nx")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_n);
        } else if ("sv".equals("gott7")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_g);
        } else if ("sv".equals("mombet")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_mb);
        } else if ("sv".equals("maza")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_mz);
        } else if ("sv".equals("kickoffbet")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_kb);
        } else if ("sv".equals("sanookslot")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_sn);
        } else if ("sv".equals("designer")) {
            mWebView.setBackgroundResource(R.mipmap.web_bg_de);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the URL itself; only URLs that match
            // no rule fall through to the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // itms-services links are swallowed: nothing is loaded and nothing is launched.
                if (url.startsWith("itms-services://")) {
                    return true;
                }
                // Launches the external scheme only if some activity can resolve it, then reloads
                // the server home page with the App-Name header and marks history for clearing.
                // True is returned whether or not an activity was found.
                if (url.startsWith("cockfighting://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PackageManager packageManager = mContext.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(
                            intent, 0);
                    if (list.size() > 0) {
                        isClearHistory=true;
                        mContext.startActivity(intent);
                        mWebView.loadUrl(Utility.getApiServer(MainActivity.this),getHeader());
                    }
                    return true;
                }
                // URLs containing this path open in an outside app through ACTION_VIEW instead of
                // inside the WebView.
                if (url.contains("mobile/apiapp/mpsb")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setBackgroundColor(Color.WHITE);
                // Orientation follows the sensor only once a page has finished loading.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setCookie(url);

                // Clears the back stack after the marked navigation; loading the server's
                // /index.jsp also clears it, so Back cannot return past the home page.
                if(isClearHistory)
                {
                    isClearHistory=false;
                    mWebView.clearHistory();
                }
                if (url.contains(Utility.getApiServer(MainActivity.this)+"/index.jsp")) {
                    mWebView.clearHistory();
                }

                // After an error the page stays hidden for this finish and the flag resets;
                // otherwise the WebView is shown if it was hidden.
                if (isLoadError) {
                    isLoadError = false;
                }
                else {
                    if (!mWebView.isShown()) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadError = true;
                // INVISIBLE hides the error page but keeps its layout space.
                mWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both buttons call handler.cancel(), so a page with a certificate error never
                // loads; the dialog only informs the user.
                AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.ssl_error_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            @Override
            @SuppressLint("RestrictedApi")
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The page signals the app by logging JSON strings. A message that is not JSON
                // throws JSONException in the next line and skips every block below; one JSON
                // message may hold several keys, and each matching block runs in order.
                String msg = consoleMessage.message();

                try {
                    JSONObject consoleObj=new JSONObject(msg);

                    // Get sessionId
                    if (msg.contains("sessionId")) {
                        if (consoleObj.has("sessionId")) {
                            String sessionId = consoleObj.getString("sessionId");
                            // An empty sessionId is ignored. A new one is saved and, if the
                            // keep-session service is bound and active, stops it.
                            if (!sessionId.equals("")) {
                                Utility.setMpsSessionId(mContext,sessionId);

                                if (isServiceConnected && mKeepSessionService.isKeepSession) {
                                    mKeepSessionService.stopKeepSession();
                                }
                            }
                        }
                    }

                    // check userId and webSite
                    if (msg.contains("userID") && msg.contains("webSite")) {
                        if (consoleObj.has("userID") && consoleObj.has("webSite")) {
                            mWebView.setBackgroundColor(Color.WHITE);
                            // If no current device token exists, the stored token is sent when
                            // non-empty and needPushy equals TRUE_1. Otherwise the current token
                            // is stored first, then sent if needPushy equals TRUE_1.
                            String deviceToken = Utility.getDeviceToken();
                            if (deviceToken == null) {
                                if (!Utility.getAppDeviceToken(MainActivity.this).equals("")
                                        && Utility.isNeedPushy(MainActivity.this).equals(ConstantValue.TRUE_1)) {
                                    mApiManager.sendPushyInfo(consoleObj.getString("userID"),consoleObj.getString("webSite"), Utility.getAppDeviceToken(MainActivity.this));
                                }
                            } else {
                                Utility.setAppDeviceToken(MainActivity.this,Utility.getDeviceToken());

                                if (Utility.isNeedPushy(MainActivity.this).equals(ConstantValue.TRUE_1)) {
                                    mApiManager.sendPushyInfo(consoleObj.getString("userID"),consoleObj.getString("webSite"), Utility.getDeviceToken());
                                }
                            }
                        }
                    }

                    if (msg.contains("rememberMe")){
                        if (consoleObj.has("rememberMe")){
                            Utility.setUserName(mContext,consoleObj.getString("rememberMe"));
                        }
                    }

                    if (msg.contains("needPushy")) {
                        if (consoleObj.has("needPushy")) {
                            String needPushy=consoleObj.getString("needPushy");
                            // The flag is stored whatever its value; for TRUE_1 PushyService is
                            // stopped and started again, restarting it.
                            Utility.setIsNeedPushy(MainActivity.this, needPushy);
                            if(needPushy.equals(ConstantValue.TRUE_1)) {
                                Intent intent = new Intent(mContext.getApplicationContext(), PushyService.class);
                                mContext.stopService(intent);
                                mContext.startService(intent);
                            }
                        }
                    }

                    if (msg.contains("page")) {
                        if (consoleObj.has("page")) {
                            // Entering gameHall marks history for clearing and keeps the session
                            // alive. When not yet bound, this only binds; in this class
                            // keepSession runs on a later gameHall message that arrives after the
                            // connection.
                            if (consoleObj.getString("page").equals("gameHall")) {
                                isClearHistory=true;
                                if (isServiceConnected) {
                                    if (!mKeepSessionService.isKeepSession) {
                                        mKeepSessionService.keepSession();
                                    }
                                } else {
                                    Intent bindIntent = new Intent(MainActivity.this, KeepSessionService.class);
                                    isBindService = bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                                }
                            }
                        }
                    }

                    if (msg.contains("isShowHomeButton")) {
                        if (consoleObj.has("isShowHomeButton")) {
                            if (consoleObj.getString("isShowHomeButton").equals(ConstantValue.TRUE)) {
                                // Acts only if the button is hidden, so repeated true messages do
                                // not restart the 3000 ms dim timer; the timer is reset before
                                // showing.
                                if (!mFab.isShown()) {
                                    mFab.setImageResource(R.mipmap.icon_home_fab);
                                    mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_bg_color)));
                                    mHandler.removeMessages(SET_MFAB_ALPHA);
                                    mHandler.sendEmptyMessageDelayed(SET_MFAB_ALPHA,MFAB_DELAY_TIME);
                                    mFab.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mFab.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Writes the app version into the page element named by versionId and fills
                    // the login form with the remembered user name.
                    if (msg.contains("versionId")) {
                        if (consoleObj.has("versionId")) {
                            String versionId = consoleObj.getString("versionId");
                            sendVersionToJs(versionId);
                            sendUserNameToJs();
                        }
                    }

                    if(msg.contains("whrSoundType")) {
                        // Example "a,b": both names are added to mSoundQueue and playSound starts
                        // with "a". A single name with no comma is played at once if loaded. Names
                        // not in mSoundMap are dropped.
                        if (consoleObj.has("whrSoundType") && isOnResume) {
                            String soundStr=consoleObj.getString("whrSoundType");
                            if(soundStr.contains(",")) {
                                String[] soundArr = soundStr.split(",");
                                for (String soundName : soundArr) {
                                    mSoundQueue.add(soundName);
                                }
                                playSound();
                            }
                            else {
                                if (mSoundMap.containsKey(soundStr)) {
                                    int index = mSoundMap.get(soundStr).getIndex();
                                    mSoundPool.play(index, 1, 1, 0, 0, 1);
                                }
                            }
                        }
                    }

                    if(msg.contains("bacSoundType")) {
                        // Same handling as whrSoundType, for the bacSoundType key.
                        if (consoleObj.has("bacSoundType") && isOnResume) {
                            String soundStr=consoleObj.getString("bacSoundType");
                            if(soundStr.contains(",")) {
                                String[] soundArr = soundStr.split(",");
                                for (String soundName : soundArr) {
                                    mSoundQueue.add(soundName);
                                }
                                playSound();
                            }
                            else {
                                if (mSoundMap.containsKey(soundStr)) {
                                    int index = mSoundMap.get(soundStr).getIndex();
                                    mSoundPool.play(index, 1, 1, 0, 0, 1);
                                }
                            }
                        }
                    }

                    if(msg.contains("status")) {
                        if (consoleObj.has("status")) {
                            String status=consoleObj.getString("status");
                            // Only status "200" with visitor "1" opens SelectActivity; visitor "0"
                            // or any other value does nothing.
                            if(status.equals("200")) {
                                if(consoleObj.has("visitor")) {
                                    String visitor=consoleObj.getString("visitor");
                                    if(!visitor.equals("0")) {
                                        if(visitor.equals("1")) {
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, SelectActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        mLogView=findViewById(R.id.log_view);
        mLogView.setMovementMethod(new ScrollingMovementMethod());

        mLogBtn=findViewById(R.id.log_btn);
        // Hides the debug log panel; SHOW_LOG messages are appended only while the log view is
        // visible.
        mLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogLayout.setVisibility(View.GONE);
            }
        });

        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameHallDialog();
            }
        });

        //允許第三方Cookie
        if (Build.VERSION.SDK_INT >= 21) {
            // Level 21 and up: lets the WebView keep cookies set by third-party domains.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        mDecorView=getWindow().getDecorView();
        //full screen
        mDecorView.setSystemUiVisibility(mUiOptions);
        // When the system bars come back (the fullscreen bit is cleared), immersive mode is
        // applied again at once.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    mDecorView.setSystemUiVisibility(mUiOptions);
                }
            }
        });
    }

    /**
     * An instance field initializer, so it is set when the activity is constructed, before
     * onCreate uses it, even though it is declared below findViews.
     */
    private final int mUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE //全屏
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION// 隱藏內容顯示的狀態
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隱藏虛擬按鍵
            | View.SYSTEM_UI_FLAG_FULLSCREEN   // 隱藏狀態欄
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 防與視圖交互,以防用戶清除非活動狀態的視圖

    /**
     * Created with the activity on the main thread, so all delayed work runs on the UI thread. It
     * returns true for every message, including unknown codes.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_BLACK_SCREEN:
                    mBlackLayout.setVisibility(View.INVISIBLE);
                    break;

                case SET_MFAB_ALPHA:
                    mFab.setImageResource(R.mipmap.icon_home_fab_a);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_alpha_bg_color)));
                    break;

                case CHECK_SOUND:
                    // Continues the sound queue after the previous sound's duration has passed.
                    playSound();
                    break;

                case SHOW_LOG:
                    // ApiManager, which holds this handler, can post text under the
                    // ConstantValue.SHOW_LOG key to append to the debug log view.
                    Bundle b=msg.getData();
                    String log=b.getString(ConstantValue.SHOW_LOG);
                    if(mLogView.isShown())
                        mLogView.append(log+"\n");
                    break;
            }
            return true;
        }
    });

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a KeepSessionBinder; the service reference is stored for the
            // gameHall and sessionId handlers.
            KeepSessionService.KeepSessionBinder keepSessionBinder = (KeepSessionService.KeepSessionBinder) service;
            mKeepSessionService = keepSessionBinder.getService();
            isServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On disconnect the service is bound again, and isBindService records the new bind
            // result.
            isServiceConnected = false;
            Intent bindIntent = new Intent(MainActivity.this, KeepSessionService.class);
            isBindService = bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    private void sendVersionToJs(String id) {
        // JSONObject.quote makes the id a quoted JS string. For id ver the URL runs
        // jQuery('#'+"ver").append('1.31'), which matches the version in getHeader.
        mWebView.loadUrl("javascript:jQuery('#'+"+JSONObject.quote(id)+").append('1.31');");
    }

    /**
     * With no saved user name the account field is cleared and rememberMe unchecked; otherwise the
     * name is filled in and rememberMe checked.
     */
    private void sendUserNameToJs() {
        String userName=Utility.getUserName(mContext);
        if(userName.equals("")){
            mWebView.loadUrl("javascript:jQuery('#account').val('');jQuery('#rememberMe').prop('checked',false);");
        }
        else{
            // 以JSON字串傳入,避免使用者名稱中的引號破壞腳本
            mWebView.loadUrl("javascript:jQuery('#account').val("+JSONObject.quote(userName)+");jQuery('#rememberMe').prop('checked',true);");
        }
    }

    private void setCookie(String url) {
    // Before Lollipop cookies are synced through CookieSyncManager, which must be created first;
    // later versions flush CookieManager to persist cookies. The url argument is not read.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        CookieSyncManager.createInstance(this);
    }
    CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        CookieSyncManager.getInstance().sync();
    } else {
        CookieManager.getInstance().flush();
    }
}

    private void setSoundPool() {
        // Loading runs on the pool executor so reading each resource's duration does not block the
        // UI thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Map<String, SoundInfo> soundMap = new HashMap<>();
                // Every resource in R.raw becomes a sound; the field count also sets the maximum
                // number of simultaneous streams.
                final Field[] fields = R.raw.class.getFields();

                if (Build.VERSION.SDK_INT >= 21) {
                    mSoundPool = new SoundPool.Builder().setMaxStreams(fields.length).build();
                } else {
                    mSoundPool = new SoundPool(fields.length, AudioManager.STREAM_MUSIC, 0);
                }

                for (int i = 0; i < fields.length; i++) {
                    String soundName = fields[i].getName();
                    int index = getResources().getIdentifier(soundName, "raw", getPackageName());
                    mSoundPool.load(mContext, index, 0);
                    // The key stored is the field's position counted from one, and play() later
                    // uses it as the sound ID. With three raw files the keys are 1, 2 and 3.
                    int keyIndex = i + 1;
                    int duration = getSoundDuration(soundName);
                    SoundInfo soundInfo = new SoundInfo(keyIndex, soundName, duration);
                    soundMap.put(soundName, soundInfo);
                }
                // The map is published last, after mSoundPool is assigned; a main-thread read of
                // the volatile map that sees it also sees the new pool.
                mSoundMap = soundMap;
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void reloadWebView() {
        // With no API server stored, this falls back to fetching the version as on first launch;
        // otherwise it clears the cache and loads the server with the App-Name header.
        if(Utility.getApiServer(this)==null)
            mApiManager.getVersion(true);
        else {
            mWebView.clearCache(true);
            mWebView.loadUrl(Utility.getApiServer(this), getHeader());
        }
    }

    private int getSoundDuration(String soundName) {
        // Reads the duration in milliseconds from the packaged raw resource; playSound uses it as
        // the gap before the next queued sound.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + soundName);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(MainActivity.this, uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    private void playSound() {
      // Takes the queue head: a known name plays and CHECK_SOUND is scheduled after its duration;
      // an unknown name is removed and the next is tried at once. Example: [x(800 ms), zz, y]
      // plays x, and 800 ms later zz is dropped and y plays. An empty queue ends the chain.
      if(mSoundQueue.size()!=0) {
            if (mSoundMap.containsKey(mSoundQueue.get(0))) {
                int index = mSoundMap.get(mSoundQueue.get(0)).getIndex();
                int duration = mSoundMap.get(mSoundQueue.get(0)).getDuration();
                mSoundPool.play(index, 1, 1, 0, 0, 1);
                mHandler.sendEmptyMessageDelayed(CHECK_SOUND, duration);
                mSoundQueue.remove(0);
            } else {
                mSoundQueue.remove(0);
                playSound();
            }
        }
    }

    private Map<String, String> getHeader() {
        Map<String, String> headerMap = new HashMap<>();
        // Sent only with the WebView loads that pass this map, namely the server home page loads.
        headerMap.put("App-Name", "Android-sv-1.31");
        return headerMap;
    }

    private void showGameHallDialog() {
        // Built once and reused; a showing dialog is dismissed and shown again. It can be
        // cancelled, and OK reloads the web view.
        if (mGameHallDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setMessage(R.string.game_hall_message);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reloadWebView();
                }
            });
            mGameHallDialog = builder.create();
        } else {
            if (mGameHallDialog.isShowing()) {
                mGameHallDialog.dismiss();
            }
        }
        mGameHallDialog.show();
    }

    private void showUpdateDialog(final VersionInfo versionInfo) {
        // Built only on the first call, so the force setting of that first VersionInfo holds for
        // later calls. Not cancelable; a cancel button exists only when force equals FALSE_0.
        if (mUpdateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setMessage(R.string.update_message);
            if (versionInfo.getForce().equals(ConstantValue.FALSE_0)) {
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
            builder.setNegativeButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download URL is read from Utility when clicked, not from the versionInfo
                    // argument; after opening it the activity finishes.
                    String downloadAppUrl=Utility.getApiServer(MainActivity.this)+Utility.getVersionInfo().getDownloadAppUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadAppUrl));
                    startActivity(intent);
                    finish();
                }
            });
            mUpdateDialog = builder.create();
        } else {
            if (mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
        }
        mUpdateDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back navigates the WebView history first and leaves the activity only when no history
        // remains.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String action, String value) {
        // Failed results are ignored, and the value argument is not read.
        if (isSuccess) {
            if (action.equals(ConstantValue.API_GET_VERSION)) {
                // The update check after getVersion runs only when the test API state is off.
                if (!Utility.getTestApiState()) {
                    if (Utility.isNeedUpdate(mContext)) {
                        showUpdateDialog(Utility.getVersionInfo());
                    }
                }
            } else if (action.equals(ConstantValue.API_KEEP_SESSION)) {
                // Once the test API state is on, a keep-session success turns it off, shows the
                // update dialog if needed and reloads the server page with a cleared cache.
                if(Utility.getTestApiState()) {
                    Utility.setTestApiState(false);
                    if (Utility.isNeedUpdate(mContext)) {
                        showUpdateDialog(Utility.getVersionInfo());
                    }
                    mWebView.clearCache(true);
                    mWebView.loadUrl(Utility.getApiServer(MainActivity.this),getHeader());
                }
            } else if (action.equals(ConstantValue.API_GET_CAPTCHA)) {

            }
        }
    }

}
