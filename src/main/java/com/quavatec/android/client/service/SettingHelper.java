/*
 * Reads the signed-in account name from the app's default shared preferences, stored under one
 * public key.
 */
package com.quavatec.android.client.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 保存在默认SharedPreferences中的设置
 */
public class SettingHelper {

	/**
	 * Other code writes this same key to mark an account as signed in.
	 */
	public static final String SCIENER_ACCOUNT = "sciener_account";

	/** 登录的帐户, 未登录时为null */
	public static String GET_SCIENER_ACCOUNT(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SCIENER_ACCOUNT, null);
	}
}
