/*
 * Gives the lock-command builders one static place to reach the running Bluetooth service, which
 * it reads from a static field of the API class.
 */
package com.quavatec.android.client;

import android.app.Application;

import com.quavatec.android.client.openapi.ScienerAPI;
import com.quavatec.android.client.service.ScienerBLEService;

/**
 * 主程序Application
 */
public class SCAFApplication extends Application {

	/**
	 * 正在运行的蓝牙服务(在ScienerBLEService.onCreate中注册)
	 */
	public static ScienerBLEService getService() {
		return ScienerAPI.scienerBLEService;
	}
}
