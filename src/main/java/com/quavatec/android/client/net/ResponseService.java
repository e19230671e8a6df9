/*
 * Sends a bind request for a lock to the server and reduces the JSON reply to success or failure.
 */
package com.quavatec.android.client.net;

import android.content.Context;

import com.quavatec.android.client.openapi.HttpRequest;
import com.quavatec.android.client.openapi.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口
 */
public class ResponseService {

	/**
	 * 绑定锁到帐户, 服务器接受返回true
	 */
	public boolean BindLock(String lockMac, String account, String date, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lockMac", lockMac);
		params.put("account", account);
		params.put("date", date);
		String json = HttpRequest.sendPost(RequestUtils.baseUrl() + "/v1/lock/bind", params);
		try {
			// Only errcode 0 counts as accepted. An empty body from a failed request, non-JSON
			// text, or a reply without errcode throws JSONException and gives false.
			return new JSONObject(json).getInt("errcode") == 0;
		} catch (JSONException e) {
			return false;
		}
	}
}
