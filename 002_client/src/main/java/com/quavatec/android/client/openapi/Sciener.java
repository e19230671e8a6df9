package com.quavatec.android.client.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Sciener {

	private static Sciener sInstance;

    static final int HANDLER_GET_TOKEN_PARAMS = 1;

    private String response_tye = "token";
    private String grant_type = "password";
    private String appid;
    private String appsecret;
    private String scope;
    private String redirect_uri;

    private static final int PICK_TOKENS = 1;
    //sciener packagename
    private String packageName = "com.quavatec.android.client";

    private Context context;
    private SharedPreferences sharedPreferences;

    private Sciener(String appid, String appsecret, String scope, String redirect_uri, Context context){
        this.appid = appid;
        this.appsecret = appsecret;
        this.scope = scope;
        this.redirect_uri = redirect_uri;
        this.context = context;
    }

    public static Sciener getInstance() {
        return sInstance;
    }
    public synchronized static Sciener createInstance(String appid, String appsecret, String scope, String redirect_uri, Context context) {
        if (sInstance == null) {
            sInstance = new Sciener(appid, appsecret, scope, redirect_uri, context);
        }
        return sInstance;
    }



    public int authorizeClientSso(Activity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", appid);
        bundle.putString("redirect_uri", redirect_uri);
        //应用包名
        if (isScienerPkgInstalled(packageName)) {
            ComponentName com = new ComponentName(packageName,"com.quavatec.android.client.ui.SplashActivity");
            //客户端登录授权类型，true：单点登录，false：普通登录
            bundle.putBoolean("is_SSO", true);
            bundle.putString("client_secret", appsecret);
            bundle.putString("scope", scope);
            intent.putExtras(bundle);
            intent.setComponent(com);
            //启动授权Activity
            activity.startActivityForResult(intent, PICK_TOKENS);
            return PICK_TOKENS;
        } else {
            intent.setClass(context, ScienerSdkBrowser.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, PICK_TOKENS);
            return PICK_TOKENS;
        }
    }




	 //判断Sciener是否安装
    private boolean isScienerPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
	

}
