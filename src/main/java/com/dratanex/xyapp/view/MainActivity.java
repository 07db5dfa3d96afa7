/*
 * Hosts a web front end in a WebView and bridges it to native features. onCreate fetches a version
 * list first; if a higher version code exists it shows an update dialog that downloads the
 * package, otherwise it calls setupWebView. setupWebView loads the page and, once the privacy
 * agreement is accepted, calls initLocationAndPermissions, which registers JavaScript handlers,
 * starts AMap location and requests permissions. Location results, location refusals and payment
 * results broadcast as "pay.result" go back to the page through callHandler. Request code 1 is
 * shared by the startup and update-download permission requests, so onRequestPermissionsResult
 * serves both.
 */
package com.dratanex.xyapp.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.dratanex.xyapp.R;
import com.dratanex.xyapp.view.widget.Html5WebView;

import app.pay.AlipayCallback;
import app.pay.LocationPermissionCallback;
import app.pay.ScreenshotCallback;
import app.pay.TokenClearCallback;
import app.pay.TokenSaveCallback;
import app.pay.WechatPayCallback;
import app.net.HttpRequest;
import app.net.PrefsHelper;
import app.net.ResponseCallback;
import app.net.ShopApi;
import app.ui.UpdateInstaller;
import app.webview.RetryWebViewClient;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields are public and are written from lambdas and anonymous callbacks declared below; most stay
 * null until the step of the startup chain that assigns them.
 */
public class MainActivity extends AppCompatActivity {
    public Html5WebView webView;
    /**
     * progressBar, progressNumber, progressPercent and the two formats below are assigned only in
     * the update branch of the version check, so they are null whenever no update was offered.
     */
    public ProgressBar progressBar;
    public TextView progressNumber;
    public TextView progressPercent;
    public String progressFormat;
    public NumberFormat percentFormat;
    /**
     * Assigned in onCreate before the version request is sent, so every later callback can read
     * the token and privacy entries from it.
     */
    public PrefsHelper prefs;
    /**
     * Null until onStart first runs; afterwards it also marks that payResultReceiver is
     * registered, which stops later onStart calls from registering it again.
     */
    public IntentFilter payResultFilter;

    // 版本更新对话框
    public AlertDialog alertDialog;

    // web 的 url 和 api 的 url
    public String webUrl;
    /**
     * Both URLs come from the entry of the installed version in the version list. apiUrl is also
     * copied into ShopApi.apiUrl and passed to WechatPayCallback, so initLocationAndPermissions
     * must run after the version check has set it.
     */
    public String apiUrl;
    // 定位客户端
    public AMapLocationClient locationClient = null;
    //声明定位回调监听器
    public AMapLocationListener locationListener = aMapLocation -> {
        // Runs on each AMap result; a null result and a non-zero error code both go to
        // reportLocationDenied, the same path used when location permission is refused.
        if (aMapLocation != null) {
            // Error code 0 means success. The area code keeps its first four characters padded
            // with "00", so an adCode of 330106 gives cityCode 330100, sent with the city and
            // stored token through initialInfo.
            if (aMapLocation.getErrorCode() == 0) {
                // 截取定位返回编码的前四位，再拼接 "00"
                String cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                String cityName = aMapLocation.getCity();
                /* 定义一个 JSON 对象 json，
                 * 向 json 对象添加 key: "city" value: 城市名称 cityName
                 * 向 json 对象添加 key: "cityCode" value: 编码 cityCode
                 * 向 json 对象添加 key: "token" value: 用户令牌 token
                 */
                JSONObject json = new JSONObject();
                json.put("city", cityName);
                json.put("cityCode", cityCode);
                // 从参数中获取用户令牌并赋值给 token，如果是新用户则返回空字符串
                Object token = this.prefs.get("token", "");
                json.put("token", token);
                // 调用 initialInfo 方法将地址信息传送至前端
                this.webView.callHandler("initialInfo", JSON.toJSONString(json), response -> {
                });
            } else {
                reportLocationDenied();
            }

        } else {
            reportLocationDenied();
        }
        // Stopping after the first callback, success or failure, means the 2000 ms continuous
        // interval yields only one result per startLocation call.
        locationClient.stopLocation();
    };

    public AMapLocationClientOption locationOptions = null;

    /**
     * Sends the page the same keys as a successful fix, but with empty city and cityCode; used for
     * a null result, a location error, or a refused fine-location permission.
     */
    public final void reportLocationDenied() {
        // 定义一个 JSON 对象 json，
        // 向 json 对象添加 key: "city" value: 空字符串
        // 向 json 对象添加 key: "cityCode" value: 空字符串
        // 向 json 对象添加 key: "token" value: 用户令牌 token
        JSONObject json = new JSONObject();
        json.put("city", "");
        json.put("cityCode", "");
        // 从参数中获取用户令牌并赋值给 token，如果是新用户则返回空字符串
        Object token = this.prefs.get("token", "");
        json.put("token", token);
        this.webView.callHandler("decline", JSON.toJSONString(json), response -> {
        });
    }

    // 初始化 android 和 前端程序相关
    public final void initLocationAndPermissions() {
        // androidJs调用 AliPay 代码
        this.webView.registerHandler("AliPay", new AlipayCallback(this, this.webView));
        // androidJs调用 wechatPay 代码
        this.webView.registerHandler("WXPay", new WechatPayCallback(this, prefs, apiUrl));
        // androidJs调用getLocationPermission代码
        this.webView.registerHandler("getLocationPermission", new LocationPermissionCallback(this.webView, this));
        // androidJs调用saveToken代码
        this.webView.registerHandler("saveToken", new TokenSaveCallback(prefs));
        // androidJs调用removeToken代码
        this.webView.registerHandler("removeToken", new TokenClearCallback(prefs));
        // androidJs调用saveImg代码
        this.webView.registerHandler("saveImg", new ScreenshotCallback(this));

        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化 AMapLocationClientOption 对象
        locationOptions = new AMapLocationClientOption();

        // 配置定位参数
        locationOptions.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous high-accuracy mode without preferring GPS, a 30000 ms timeout and a 2000 ms
        // interval; the address is needed because the listener reads getAdCode and getCity.
        locationOptions.setGpsFirst(false);
        locationOptions.setHttpTimeOut(30000);
        locationOptions.setInterval(2000);
        locationOptions.setNeedAddress(true);
        locationOptions.setOnceLocation(false);
        locationOptions.setOnceLocationLatest(false);
        // Called on the class, not on locationOptions, so it is not part of the options object
        // passed to the client.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        locationOptions.setSensorEnable(false);
        locationOptions.setWifiScan(true);
        locationOptions.setLocationCacheEnable(true);
        locationOptions.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        //设置定位参数
        locationClient.setLocationOption(locationOptions);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //权限判定
        ArrayList<String> permissions = new ArrayList<>();
        // Each check adds only a permission not yet granted, so the request below asks just for
        // what is missing and is skipped when nothing is.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            // startApkDownload uses the same request code 1; onRequestPermissionsResult tells the
            // cases apart by permission name, not by code.
            ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), 1);
        }
        // 已有定位权限时开始定位，即使还在请求存储权限
        if (!permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // With fine location already granted, location starts at once; otherwise it is
            // started, or decline is sent, from onRequestPermissionsResult. The listener must be
            // set before this call so the first fix reaches it.
            locationClient.setLocationOption(locationOptions);
            locationClient.startLocation();
        }

    }

    // 覆写方法 onRequestPermissionsResult: 请求结果返回回调方法响应
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Walks every returned permission, since one request may carry location and both storage
        // permissions; an empty grantResults array, as for a cancelled request, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // locationClient is non-null here because fine location is requested only in
                // initLocationAndPermissions, after the client is built.
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        reportLocationDenied();
                    } else {
                        locationClient.setLocationOption(locationOptions);
                        locationClient.startLocation();
                    }
                }
                // 更新时获得存储权限后，重新点击确定开始下载
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED && alertDialog != null && alertDialog.isShowing()) {
                    // performClick runs the listener onCreate put on the positive button, so
                    // startApkDownload runs again and, with read permission now granted, starts
                    // the download. The isShowing check keeps a storage grant from the startup
                    // request from clicking a dialog that is not open.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
        }
    }

    /**
     * 初始化 WebView 并加载网页，
     * 未同意隐私协议时先弹出隐私协议对话框。
     */
    public void setupWebView() {
        // Reached only when the installed version is current or an advised update is skipped, so
        // during a forced update the page is never loaded and webView stays null.
        this.webView = (Html5WebView) findViewById(R.id.web_view);
        // The retry client receives webUrl directly, so the version check must already have set
        // it.
        this.webView.setWebViewClient(new RetryWebViewClient(webView, this, webUrl));
        // WebView 设置
        WebSettings webSettings = this.webView.getSettings();
        // 允许执行 JS
        webSettings.setJavaScriptEnabled(true);
        // 允许 Javascript 自动打开 window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置 WebView 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 启动 WebView 布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件,若为false,则该webView不可缩放
        webSettings.setUseWideViewPort(true); // 让WebView支持可以通过HTML标签，控制显示画面的大小
        webSettings.setSupportMultipleWindows(false); // 不支持多Window
        webSettings.setLoadWithOverviewMode(true); // 启动概览模式
        webSettings.setAppCacheEnabled(true); // 开启缓存功能
        webSettings.setAppCacheMaxSize(8388608); // 设置缓存大小
        webSettings.setDatabaseEnabled(true); // 启用数据库存储
        webSettings.setDomStorageEnabled(true); // dom storage开启
        // 开启 Geolocation 定位
        webSettings.setGeolocationEnabled(true);
        // 设置默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 在 UserAgent 末尾追加原生端标识
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "XY_Native_Android");
        // 加载要显示的网页的 URL
        this.webView.loadUrl(webUrl);
        // 建立 AlertDialog.Builder 对象 builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 构建隐私协议对话框
        builder.setIcon(R.drawable.ic_launcher);
        // Created every time but shown only when the stored privacy value is null or empty; any
        // non-empty value, such as the "any" written by the confirm button, counts as acceptance
        // and goes straight to initLocationAndPermissions.
        AlertDialog privacyDialog = builder.create();
        // 存储中的 privacy 记录用户是否已同意隐私协议
        String remember = (String) this.prefs.get("privacy", "");
        // 判断是否需要弹窗提示用户同意 App 隐私协议,注意下面是取反
        if (!(remember == null || remember.equals(""))) {
            // 初始化 App 所需功能与权限
            initLocationAndPermissions();
        } else {
            // 启动 AlertDialog 弹窗视操作
            privacyDialog.show();
            // 设置点击对话框之外的其他区域,对话框不会消失
            privacyDialog.setCancelable(false);
            // The custom layout is installed on the dialog window after show(), so remind_content
            // and both buttons are looked up from that window, not from the activity.
            Window window = privacyDialog.getWindow();
            // 判断是否为空
            if (window != null) {
                //设置布局文件
                window.setContentView(R.layout.activity_popup_remind);
                // 设置对话框的位置
                window.setGravity(Gravity.CENTER);
                // 设置对话框背景为透明
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 获得对话框内各控件id
                TextView remindContent = (TextView) window.findViewById(R.id.remind_content);
                TextView cancelButton = (TextView) window.findViewById(R.id.cancel_button);
                TextView confirmButton = (TextView) window.findViewById(R.id.confirm_button);
                // 向 remindContent 控件设置值，值内容如下
                String string = "\t感谢您选择乐享商城APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" +
                        "1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; \n" +
                        "2. 约定我们的限制责任、免责条款; \n" +
                        "3.其他以颜色或加粗进行标识的重要条款。\n" +
                        "如您对以上协议有任何疑问，可通过人工客服:12300000000或发邮件至service@mail.example与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
                remindContent.setText(string);
                // 设置 SpannableStringBuilder 字符串拼接工具类,对字符串进行拼接
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The builder holds the same text so clickable spans can be laid over it; the
                // plain setText above is replaced once the builder is set.
                spannableStringBuilder.append(string);
                // 隐私政策
                ClickableSpan privacy = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the privacy_url string resource with ACTION_VIEW in whichever app
                        // handles it, leaving the dialog open underneath.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(getResources().getString(R.string.privacy_url));
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Calling super first keeps the default link styling, such as the
                        // underline, and then replaces the colour with remind_confirm_color.
                        ds.setColor(getResources().getColor(R.color.remind_confirm_color));
                    }
                };
                // 用户协议;
                ClickableSpan agreement = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Same as the privacy link but opens agreement_url.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(getResources().getString(R.string.agreement_url));
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.remind_confirm_color));
                    }
                };
                // 对《隐私政策》和《用户协议》文字设置超链接
                spannableStringBuilder.setSpan(privacy, 64, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Offsets are fixed character positions in string, 64 to 70 and 71 to 77 with
                // exclusive ends; any edit to the text before them moves the links onto other
                // characters.
                spannableStringBuilder.setSpan(agreement, 71, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                remindContent.setText(spannableStringBuilder);
                // Without LinkMovementMethod the ClickableSpans draw but ignore taps; the
                // following setText reapplies the same spanned text.
                remindContent.setMovementMethod(LinkMovementMethod.getInstance());
                remindContent.setText(spannableStringBuilder);
                remindContent.setScrollbarFadingEnabled(false);
                // 设置取消按钮点击响应事件
                cancelButton.setOnClickListener(v -> {
                    // 清除存储中的 privacy 记录
                    PrefsHelper.editor.remove("privacy");
                    // commit writes the removal synchronously before the activity finishes, so the
                    // next launch shows the dialog again.
                    PrefsHelper.editor.commit();
                    // 关闭弹窗
                    privacyDialog.cancel();
                    // 退出应用
                    MainActivity.this.finish();
                });
                // 设置同意并继续按钮点击响应事件
                confirmButton.setOnClickListener(v -> {
                    // 将存储中的 privacy 记录为: "any"
                    this.prefs.put("privacy", "any");
                    // Acceptance is saved before initLocationAndPermissions runs, so later
                    // launches skip the dialog.
                    privacyDialog.cancel();
                    initLocationAndPermissions();
                });
            }
        }
    }

    // 监听支付结果广播，并将结果反馈给前端
    public BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        // Registered in onStart and unregistered only in onDestroy, so results arriving while the
        // activity is in the background are still forwarded.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获得 "pay.result" 返回信号
            if (intent.getAction().equals("pay.result")) {
                // 向 payResult 中存入 int 型支付结果
                int payResult = intent.getIntExtra("payResult", 0);
                // 打印 Log 并检查获取到的结果
                Log.i("结果", String.valueOf(payResult));
                // 根据支付结果调用前端 wxPayStatus 回调方法
                // payResult 为 0 时向前端返回 1，否则返回 0
                JSONObject params = new JSONObject();
                // A missing payResult extra defaults to 0 and maps to 1: payResult 0 sends
                // {"result":1}, while -1 or -2 send {"result":0}.
                Integer status = payResult == 0 ? 1 : 0;
                params.put("result", status);
                //将操作结果向前端反馈
                MainActivity.this.webView.callHandler("wxPayStatus", JSON.toJSONString(params), response -> {
                });
            }
        }
    };

    // 覆写 Activity onCreate: 页面建立时的生命周期回调方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 调用 Activity 默认方法
        super.onCreate(savedInstanceState);
        // 为当前 Activity 加载相应的主页 xml 界面
        setContentView(R.layout.main_page);
        // 获取本地存储
        this.prefs = PrefsHelper.getInstance(this);
        // 获得网页版本的url
        String urlVersion = getResources().getString(R.string.version_url);
        // All startup work after onCreate continues from onSuccess, because the web and API URLs
        // are known only once the list arrives.
        ResponseCallback.StringCallback callback = new ResponseCallback.StringCallback() {
            @Override
            // 请求网络失败时回调
            public void onFailure(okhttp3.Call call, Exception e) {
                // Only a toast is shown; setupWebView is never called, so the page stays unloaded
                // and webView stays null, which onKeyDown checks for.
                Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }

            @SuppressLint("StringFormatInvalid")
            @Override
            // 请求网络成功时回调
            public void onSuccess(String response) {
                // 获得本地版本号
                Long localVersionCode;
                // getLongVersionCode exists from API 28 (P); older devices use the int versionCode
                // widened to long.
                try {
                    PackageManager packageManager = MainActivity.this.getApplicationContext().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(MainActivity.this.getPackageName(), 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        localVersionCode = packageInfo.getLongVersionCode();
                    } else {
                        localVersionCode = (long) packageInfo.versionCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the lookup fails the local code becomes 0, so any positive online key
                    // offers an update and the local entry is looked up under key "0".
                    localVersionCode = 0L;
                }
                // 解析线上各版本信息，key 为版本号
                JSONObject versions = JSON.parseObject(response);
                // The response must be a JSON object whose keys all parse as long, or
                // Long.parseLong throws, and it needs at least one key, since Collections.max
                // throws on an empty set.
                Set<String> keys = versions.keySet();
                // 定义新的集合 keySet 存放获得的 key 的值，并将 String 类型的值转为 Long 类型的值
                Set<Long> keySet = new HashSet<>();
                for (String key : keys) {
                    Long k = Long.parseLong(key);
                    keySet.add(k);
                }
                // 获得线上最大版本号并转为Long类型的值和String类型的值
                Long maxKey = Collections.max(keySet);
                // Comparison is numeric, so key "10" beats "9" although it sorts first as text;
                // the winning key is turned back into a string to index the JSON object.
                String strMaxKey = String.valueOf(maxKey);
                // 获得最新线上版本里面的值
                String newestVersion = JSON.toJSONString(versions.get(strMaxKey));
                // Serialising and reparsing turns the raw entry into a JSONObject; the newest
                // entry supplies apk-url and level.
                JSONObject maxKeyObj = JSON.parseObject(newestVersion);
                // 获得本地版本对应的值
                String versionsNative = JSON.toJSONString(versions.get(String.valueOf(localVersionCode)));
                // The entry for the installed version supplies web-url and api-url, so the list
                // must keep an entry for each installed version, not only the newest.
                JSONObject jsonObject = JSON.parseObject(versionsNative);
                // 获取最新版本中的版本远程地址
                String apkUrl = maxKeyObj.getString("apk-url");
                // 获取最新版本更新的级别等级
                String updateLevel = maxKeyObj.getString("level");
                // 获得网页端链接
                webUrl = jsonObject.getString("web-url");
                // 获得数据端链接
                apiUrl = jsonObject.getString("api-url");
                // Static copy so ShopApi requests share the same base as the page.
                ShopApi.apiUrl = apiUrl;

                // 将本地的版本和在线版本的versionCode进行比较
                // 如果本地版本号较小，则进入版本更新逻辑
                if (localVersionCode.compareTo(maxKey) < 0) {
                    // compareTo below 0 means the installed code is lower: installed 3 with keys
                    // {3, 5} enters this branch, while installed 5 goes to setupWebView.
                    progressFormat = "%1d/%2d";
                    percentFormat = NumberFormat.getPercentInstance();
                    percentFormat.setMaximumFractionDigits(0);
                    final View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.progress_dialog, null);
                    // 获取进度条相关控件
                    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                    progressNumber = (TextView) view.findViewById(R.id.progress_number);
                    progressPercent = (TextView) view.findViewById(R.id.progress_percent);
                    // Progress starts at 0 of 100 and a bold 0 %; the view holding it stays
                    // invisible until the download starts.
                    progressNumber.setText(String.format(progressFormat, 0, 100));
                    SpannableString zeroPercent = new SpannableString(percentFormat.format(0));
                    zeroPercent.setSpan(new StyleSpan(Typeface.BOLD), 0, zeroPercent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressPercent.setText(zeroPercent);
                    // 将进度条视图先暂时隐藏
                    view.setVisibility(View.INVISIBLE);
                    // 创建一个新的 AlertDialog Builder 对象 builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // 设置Builder更新弹出窗口的相关内容
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle("版本更新");
                    builder.setMessage("是否更新乐享商城?");
                    builder.setView(view);
                    // A placeholder listener makes AlertDialog create the positive button; its
                    // real handler is attached after show().
                    builder.setPositiveButton("确定", MainActivity::ignoreDialogClick);
                    // Only level "advise" adds a cancel button, which loads the page via
                    // skipUpdate; for any other level the dialog offers no button past the update.
                    if (updateLevel.equals("advise")) {
                        builder.setNegativeButton("取消", (dialog, which) -> MainActivity.this.skipUpdate(dialog, which));
                    }
                    alertDialog = builder.create();
                    alertDialog.show();
                    // 获得弹窗的确定按钮，点击后开始下载
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // getButton returns the button only after show(), hence the order. Replacing
                    // its OnClickListener bypasses AlertDialog's own handler, so tapping it does
                    // not dismiss the dialog and the progress view stays on screen.
                    button.setOnClickListener(v -> MainActivity.this.startApkDownload(view, apkUrl, v));
                } else {
                    MainActivity.this.setupWebView();
                }
            }
        };
        // Sent last, once the callback is built; the rest of startup happens in that callback.
        new HttpRequest("GET", urlVersion, null, null, callback).execute();
    }

    public File getDownloadFile(String fileName) {
        // Builds <external storage>/download/<fileName>, the folder startApkDownload writes XY.apk
        // into.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download" + File.separator, fileName);
        return file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onStart.
        unregisterReceiver(payResultReceiver);
    }

    /**
     * 返回键: 网页可后退时后退，否则在 2 秒内再次按下时退出。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through page history. Otherwise two presses within 2000 ms exit:
        // with lastBackPressTime 0, a press shows the toast and records the time; a second press
        // 1500 ms later fails the > 2000 test and finishes, while one 2500 ms later shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            //退出程序，但延迟2秒。
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 广播接收器只注册一次，在 onDestroy 中注销
        if (payResultFilter != null) {
            // onStart runs on every return to the foreground, so returning here keeps the receiver
            // registered once until onDestroy.
            return;
        }
        payResultFilter = new IntentFilter();
        payResultFilter.addAction("pay.result");
        registerReceiver(payResultReceiver, payResultFilter);
    }

    /**
     * 上次按下返回键的时间
     */
    public long lastBackPressTime = 0;

    // 点击确定按钮点击事件
    public static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    // 点击取消按钮点击事件
    public void skipUpdate(DialogInterface dialog, int which) {
        // Cancel on an advised update keeps the installed version and loads the page as if no
        // update existed.
        setupWebView();
    }

    // 显示进度条，请求存储权限后下载新版本安装包
    public void startApkDownload(View view, final String apkUrl, View button) {
        // Shows the progress view that stayed hidden since the dialog was built.
        view.setVisibility(View.VISIBLE);
        // The permission check, old-file removal and request start run on a new thread; if read
        // permission is missing, only the request is made and the download waits for
        // onRequestPermissionsResult to click the button again.
        new Thread(() -> {
            ArrayList<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // Uses request code 1, the same code as initLocationAndPermissions.
                ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), 1);
            } else {
                String destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
                String destinationFileName = "XY.apk";
                File file = new File(destination + "/" + destinationFileName);
                // Any earlier XY.apk is deleted first so the new download does not meet an old
                // file of the same name.
                if (file.exists()) {
                    file.delete();
                }
                // this refers to the activity, since a lambda shares its enclosing this;
                // UpdateInstaller receives the folder and file name for the download.
                GetRequest<File> getRequest = OkGo.<File>get(apkUrl).tag(this);
                getRequest.execute(new UpdateInstaller(MainActivity.this, destination, destinationFileName));
            }
        }).start();
    }
}
