/*
 * Hosts an H5 game in a full-screen immersive window and forwards lifecycle, permission, result,
 * class-loader and resource calls to GameUSDK. On create it checks for a network, repeating the
 * check from a blocking retry dialog until a connection exists. It then registers a logout handler
 * and initialises the SDK; on success it sets up QbSdk and starts login. A successful login loads
 * the game URL into a WebView from GameWebViewManager, placed as rootView's only child. A logout
 * clears cookies and the stored token, then logs in again.
 */
package com.branefen.h5;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.h5gamessdk.model.UserInformation;
import com.game.module.libs.net.NetUtil;
import com.game.module.libs.utils.ApplicationPrefUtils;
import com.game.module.libs.utils.Logger;
import com.game.module.libs.utils.PhoneInfo;
import com.game.module.libs.utils.SDKUtil;
import com.game.module.libs.views.ProgressHUD;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.module.libs.utils.CommonUtils;
import com.branefen.h5.manager.ActivityResultManager;
import com.branefen.h5.webview.GameWebViewManager;
import com.branefen.h5.webview.WebViewActivity;
import com.tencent.smtt.sdk.QbSdk;

public class GameActivity extends Activity {

    private ViewGroup rootView; // 根布局
    public ViewGroup mWebView; // 游戏布局
    private boolean bLoadFinish; // 游戏网页是否加载完成
    /**
     * Cleared on login failure or logout. While it is false, a tap on the root view starts another
     * login attempt.
     */
    private boolean isLogin = false; // 游戏是否登入
    private AlertDialog normalDialog; // 网络异常重试Dialog
    /**
     * Set by each onCreate; getInstance and startPayActivity read it.
     */
    private static GameActivity instance;
    /**
     * URL of the last loadUrl call. It is empty until the first page load, which makes reLoadUrl
     * do nothing.
     */
    private String webLoadUrl = "";
    private Dialog progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameUSDK.getInstance().onCreate(this, savedInstanceState);
        instance = this;
        // initWindow must run before setContentView, because the platform accepts requestFeature
        // only before content is added.
        initWindow();
        // The layout is resolved by name at runtime, and getResources here goes through the
        // GameUSDK override further down.
        int layoutId = getResources().getIdentifier("activity_game_sq_base", "layout", getPackageName());
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
        setContentView(rootView);
        if (progressHUD == null) {
            progressHUD = new ProgressHUD(this);
        }

        //表示是H5游戏
        GameUSDK.getInstance().setFromH5(true);
        initGame();
    }

    private void initWindow() {
        // 去除标题bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.i("BuildConfig.IS_SUPPORT_FULL_SCREEN:true");
        int flag = 0;
        // Below API 19 the low-profile flag is added to the same immersive set; otherwise the two
        // sets are identical.
        if (Build.VERSION.SDK_INT < 19) {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(flag);

    }

    public static GameActivity getInstance() {
        // Null until the first onCreate.
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied whenever focus returns, because the system can drop the
        // hide-navigation and fullscreen flags while a dialog or another window holds focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 初始化X5浏览器
     */
    private void initX5() {
        QbSdk.canGetAndroidId(false);
        QbSdk.canGetDeviceId(false);
        QbSdk.canGetSubscriberId(false);
        QbSdk.initX5Environment(getApplicationContext(),myPreInitCallback);
    }


    /**
     * Both callbacks only log, and nothing waits on them, so login goes ahead whether or not QbSdk
     * has finished.
     */
    QbSdk.PreInitCallback myPreInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean arg0) {
            Logger.i( "X5 onViewInitFinished is " + arg0);
        }

        @Override
        public void onCoreInitFinished() {
            Logger.i( "onCoreInitFinished");
        }
    };

    private void initGame() {
        // Everything after the network check, including SDK init, runs only once a connection is
        // found.
        CheckNet();
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin) {
                    goLogin();
                }
            }
        });
    }

    /**
     * Shows the manager's progress indicator, then attaches the WebView and loads the URL;
     * loginSuccess calls it.
     */
    void initWebView(String url) {
        // 加载游戏webview
        GameWebViewManager.getInstance().showProgress(this);
        addWebView();
        loadUrl(url);
    }

    private void addWebView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        long st = System.currentTimeMillis();
        // The WebView is created once and reused after a logout. The timing log measures only that
        // creation.
        if (mWebView == null) {
            mWebView = GameWebViewManager.getInstance().getWebView(this, false);
        }
        Logger.w("初始化webview时间："+(System.currentTimeMillis()-st)+" ms");
        mWebView.setLayoutParams(lp);
        // Clearing rootView first leaves the WebView as its only child, replacing whatever was
        // shown before login.
        rootView.removeAllViews();
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.addView(mWebView, lp);
    }

    private void loadUrl(String url) {
        webLoadUrl = url;
        // This is reset on every load, and updateAlpha sets it back to true.
        bLoadFinish = false;
        GameWebViewManager.getInstance().loadUrl(url);
    }

    public void reLoadUrl() {
        if (!TextUtils.isEmpty(webLoadUrl)) {
            loadUrl(webLoadUrl);
        }
    }

    /**
     * 检查网络
     */
    private void CheckNet() {
        // Without a network the method returns early, so no SDK listener is registered and init is
        // not attempted until a retry succeeds.
        if (!NetUtil.hasNetwork(this)) {
            // The dialog is built only once. A retry that still finds no network leaves the same
            // dialog showing instead of stacking another one.
            if (normalDialog == null) {
                // 重试加载对话框
                TextView title = new TextView(this);
                title.setText("温馨提示");
                title.setPadding(10, 35, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.DKGRAY);
                title.setTextSize(18);

                TextView msg = new TextView(this);
                msg.setText("网络异常，请确认网络正常后重试");
                msg.setPadding(10, 35, 10, 10);
                msg.setGravity(Gravity.CENTER);
                msg.setTextColor(Color.DKGRAY);
                msg.setTextSize(16);
                normalDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setView(msg)
                        .setCustomTitle(title).setPositiveButton("重试", null)
                        .setCancelable(false).create();
                normalDialog.show();

                try {
                    Context dialogContext = normalDialog.getContext();
                    int dividerId = dialogContext.getResources().getIdentifier("android:id/titleDivider", null, null);
                    Log.i("DEMOReload", String.valueOf(dividerId));
                    View divider = normalDialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                        divider.setVisibility(View.VISIBLE);
                    }
                    // The button gets its own click listener after show(). This replaces the
                    // dialog's default handling, so a press runs CheckNet again without closing
                    // the dialog.
                    Button btnPositive = normalDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextColor(Color.rgb(40, 141, 254));
                    btnPositive.setTextSize(16);

                    btnPositive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckNet();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else {
            // A successful retry closes and forgets the dialog, then falls through to SDK setup.
            if (normalDialog != null) {
                normalDialog.dismiss();
                normalDialog = null;
            }
        }

        GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                //清空登录状态
                isLogin = false;

                try {
                    //清空cookie
                    CookieSyncManager.createInstance(GameActivity.this);
                    CookieManager.getInstance().removeAllCookie();
                    ApplicationPrefUtils.setString(GameActivity.this, "63DATA", "token", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removing the views takes the game WebView off screen. mWebView stays set, so the
                // next login reuses it through addWebView.
                rootView.removeAllViews();
                goLogin();
            }

            @Override
            public void logoutFail(int code, String errMsg) {
                LoggerU.e("game logoutFail! :" + errMsg);
            }
        });

        GameUSDK.getInstance().init(this, new GameUInitListener() {
            @Override
            public void initSuccess() {
                LoggerU.i("initSuccess()");
                initX5();

                // 获取手机信息
                PhoneInfo.getInstance().initCellPhoneInfo(instance);
                UserInformation.getInstance().initCellPhoneInfo(instance);

                // The progress view is dismissed one second after init succeeds, whatever happens
                // to the login, which goLogin itself delays by half a second.
                if (progressHUD != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD.dismiss();
                        }
                    }, 1000);
                }
                goLogin();
            }

            @Override
            public void initFail(int code, String msg) {
                // Init failure only shows a toast; nothing in this class calls init again.
                CommonUtils.showToast(GameActivity.this, "init fail:" + msg);
            }
        });
    }

    private void goLogin() {
        LoggerU.i("start goLogin()");
        // Every login, whether from init success, logout or a tap, is deferred 500 ms on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                GameUSDK.getInstance().login(GameActivity.this, new GameULoginListener() {
                    @Override
                    public void loginSuccess(GameUser user) {
                        LoggerU.i("登入成功 \n token:" + user.getToken() + "uid:" + user.getUid());
                        isLogin = true;
                        GameUSDK.getInstance().setGameUser(user);
                        // The user is stored on the SDK before the game URL is built and loaded.
                        String url = GameConfig.getGameInURL(getApplicationContext(), null);
                        initWebView(url);
                    }

                    @Override
                    public void loginFail(int code, String errMsg) {
                        isLogin = false;
                        CommonUtils.showToast(GameActivity.this, errMsg);
                    }
                });

            }
        }, 500);
    }

    /**
     * 重启程序
     */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire only once, through the alarm.
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        //退出程序
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // The relaunch is scheduled 50 ms ahead and then the process is killed. If
            // AlarmManager is unavailable, neither happens and the app keeps running.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50,
                    restartIntent); // 50毫秒钟后重启应用
            Process.killProcess(Process.myPid());
        }

    }

    /**
     * 设置游戏布局透明度，并标记网页加载完成
     */
    public void updateAlpha(boolean bTransparent) {
        if (null == mWebView) {
            return;
        }
        // false makes the view fully opaque, true makes it 70% opaque.
        if (!bTransparent) {
            mWebView.setAlpha(1.0f);
        } else {
            mWebView.setAlpha(0.7f);
        }

        // Applied in both cases: black with an alpha byte of 0x70, about 44% opaque.
        mWebView.setBackgroundColor(0x70000000);
        bLoadFinish = true;
    }

    public void startPayActivity(String data, boolean isHidden) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            bundle.putBoolean("isHidden", isHidden);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Uses the stored instance rather than this, so the pay screen starts from the most
            // recently created GameActivity, through the startActivity override and its SDK hook.
            // Any failure, including a null instance, is printed and swallowed.
            intent.setClass(GameActivity.getInstance(), PayActivity.class);
            GameActivity.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled here; auto-repeats fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            try {
                GameWebViewManager.getInstance().callJsBack(value -> {
                    // String concatenation turns a null result into "null", so a page that returns
                    // nothing counts like false and starts the SDK exit flow.
                    String isBack = value + "";
                    Logger.i("gameView call callJsBack() result=" + isBack);
                    if ("false".equals(isBack) || "null".equals(isBack)) {
                        GameUSDK.getInstance().exit(GameActivity.this, () -> {
                            finish();
                            System.exit(0);
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These keys never reach super.onKeyDown, whatever the page answers.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        GameUSDK.getInstance().onDestroy();

        if (mWebView != null) {
            GameWebViewManager.getInstance().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            GameWebViewManager.getInstance().clearHistory();

            GameWebViewManager.getInstance().destroy();
            mWebView = null;
        }
        System.exit(0);

        Process.killProcess(Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees the result first, then ActivityResultManager.
        GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
    }

    /**
     * 在WebViewActivity中打开url
     *
     * @param activity
     * @param url      url地址
     * @param title    标题
     */
    public void sqLoadUrl(Activity activity, String url, String title, Bundle bundle) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The bundle's extras are merged after url and title, so a bundle with a "url" or "title"
        // key overrides those arguments.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle callback from here on calls super first and then forwards to GameUSDK.
        super.onRestart();
        GameUSDK.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameUSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameUSDK.getInstance().onResume();
        //关闭键盘
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.w("onResume() closeKeyboard");
                    SDKUtil.closeKeyboard(GameActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameUSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameUSDK.getInstance().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameUSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameUSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Class loading, resources and assets all pass through GameUSDK, which receives the
        // default object and returns the one this activity uses. The name-based layout lookup in
        // onCreate therefore sees these resources.
        return GameUSDK.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public Resources getResources() {
        return GameUSDK.getInstance().getResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        return GameUSDK.getInstance().getAssets(super.getAssets());
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start through this activity, including startPayActivity's, goes to GameUSDK first;
        // startActivityForResult does the same.
        GameUSDK.getInstance().beforeStartActivity(this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        GameUSDK.getInstance().beforeStartActivity(this, intent);
        super.startActivityForResult(intent, requestCode);
    }

}
