/*
 * Holds one process-wide set of OAuth client settings and starts the login flow. createInstance
 * stores the settings once, and authorizeClientSso launches either an installed app with a
 * matching signature or the in-app browser for a result. The caller's onActivityResult then
 * receives the tokens under request code 1.
 */
package com.quavatec.android.client.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 1.主app先调用createInstance（）方法创建Sciener实例
 * 2.调用authorizeClientSso进行跳转
 * 3.重写主activity的onActivityResult（）方法，进行登陆回调。
 */
public class Sciener {

	static final int HANDLER_GET_TOKEN_PARAMS = 1;

	private String response_tye = "token";
	private String grant_type = "password";

    private String appid;
    private String appsecret;
    private String scope;
    private String redirect_uri;
    
    private static final int PICK_TOKENS = 1;
    
    private Context context;

	private static Sciener sInstance;

	public static Sciener getInstance() {
		return sInstance;
	}

	/**
	 * 使用前调用次方法进行初始化
	 */
	public static synchronized Sciener createInstance(final String appid, final String appsecret, final String scope,
													  final String redirect_uri, final Context context) {
		// Only the first call builds the instance; later calls return it unchanged and ignore
		// their arguments. getInstance returns null until this has run.
		if(sInstance == null) {
			sInstance = new Sciener(appid, appsecret, scope, redirect_uri, context);
		}
		return sInstance;
	}

    private Sciener(String appid, String appsecret, String scope, String redirect_uri, Context context) {
        this.appid = appid;
        this.appsecret = appsecret;
        this.scope = scope;
        this.redirect_uri = redirect_uri;
        this.context = context;
    }

    /**
     * 跳转到登陆界面，进行身份验证
     */
    public int authorizeClientSso(Activity activity){
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putString("client_id",appid);
    	bundle.putString("redirect_uri",redirect_uri);
    	//应用包名
    	if(isScienerPkgInstalled(packageName) && context.getPackageManager().checkSignatures(
    			context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH){
    		ComponentName componentName = new ComponentName(packageName, packageName + ".ui.SplashActivity");
    		//客户端登录授权类型，true：单点登录，false：普通登录
    		bundle.putBoolean("is_SSO",true);
    		bundle.putString("client_secret", appsecret);
    		bundle.putString("scope", scope);
    		
    		intent.putExtras(bundle);
    		intent.setComponent(componentName);
    		//启动授权Activity
    		activity.startActivityForResult(intent, PICK_TOKENS);
    	}else{
    		// The browser path passes only client_id and redirect_uri to ScienerSdkBrowser.
    		intent.setClass(context, ScienerSdkBrowser.class);
    		intent.putExtras(bundle);
    		activity.startActivityForResult(intent, PICK_TOKENS);
    	}
        // Callers compare this request code (1) with the one passed to onActivityResult.
        return PICK_TOKENS;
    }
    
    //sciener packagename
    private String packageName = "com.quavatec.android.client";
	private SharedPreferences sharedPreferences;
    
    
    //判断Sciener是否安装
    private boolean isScienerPkgInstalled(String pkgName){
    	PackageInfo packageInfo;
	        try {
	        	 // getPackageInfo throws NameNotFoundException for a package that isn't installed,
	        	 // which maps to false.
	        	 packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
	        } catch (PackageManager.NameNotFoundException e) {
	        	 packageInfo = null;
	        	 e.printStackTrace();
	        }
	        if(packageInfo ==null){
	        	return false;
	        }else{
	        	return true;
	        }
    	
    }
}
