/*
 * Builds request parameters for three cloud calls and sends them through HttpRequest to the host
 * from baseUrl. Each request is stamped with the current epoch milliseconds as date. The key-list
 * and download calls join their values into a string of &name=value pairs, and the
 * keyboard-password upload passes a map instead. The download response is rebuilt so that lock_key
 * holds converted text before it is returned.
 */
package com.quavatec.android.client.openapi;

import com.quavatec.android.client.service.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求数据
 */
public class RequestUtils {

    /** System property that points the cloud calls at another server (default: the vendor's). */
    public static final String BASE_URL_PROPERTY = "doorlock.api.url";

    public static String baseUrl() {
        // The property is read on every call, so setting it at runtime redirects later requests.
        return System.getProperty(BASE_URL_PROPERTY, "https://api.doorlock.example");
    }

    /**
     * 获取keylist
     *
     * @param access_token  登陆时获取的token
     * @param client_id appid
     * @return JSONString
     */
    public static String getKeyList(String access_token,
                                    String client_id) {
        // Epoch milliseconds, for example 1700000000000, sent as the date parameter.
        long date = new Date().getTime();
        StringBuffer param = new StringBuffer();
        param.append("&access_token=" + access_token);
        param.append("&client_id=" + client_id);
        param.append("&date=" + date);
        String json = HttpRequest.sendGet(baseUrl() + "/v1/key/list",
                param.toString());
        return json;
    }

    /**
     * 下载key 返回Json格式的key
     *
     * @param access_token  登陆时获取的token
     * @param client_id appid
     * @param room_id   房间 id
     * @param key_id    key id
     * @return Json格式的key
     */
    public static String downloadKey(String access_token, String client_id,
                                     String room_id, String key_id) {
        long date = new Date().getTime();

        StringBuffer param = new StringBuffer();

        param.append("&access_token=" + access_token);
        param.append("&client_id=" + client_id);
        param.append("&room_id=" + room_id);
        param.append("&key_id=" + key_id);
        param.append("&date=" + date);

        // The POST body uses the same &name=value string format as the GET in getKeyList.
        String jsonValue = HttpRequest.sendPost(baseUrl() + "/v1/key/download",
                param.toString());
        try {
            JSONObject jsonObject = new JSONObject(jsonValue);
            String lockName = jsonObject.getString("lock_name");
            String lockKey = jsonObject.getString("lock_key");
            String lockMac = jsonObject.getString("lock_mac");
            // getString and getLong throw JSONException if a field is absent, and the catch below
            // handles that.
            long sendkey_date = jsonObject.getLong("date");

            // lock_key goes through both Tools helpers, and the resulting bytes are turned back
            // into a String with the platform default charset.
            byte[] lockKeyBytes = Tools.decodeDefaultPassword(Tools.convert_stringDividerByDot_to_bytes(lockKey));
            lockKey = new String(lockKeyBytes);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("lock_name", lockName);
            jsonObject2.put("lock_key", lockKey);
            jsonObject2.put("lock_mac", lockMac);
            jsonObject2.put("date", sendkey_date);
            jsonValue = jsonObject2.toString();
        } catch (JSONException e) {
            // On failure jsonValue still holds the raw server reply, so callers may get either
            // that reply or the rebuilt object.
            e.printStackTrace();
        }
        return jsonValue;
    }


    public static String uploadKeyboardPwd(String clientId, String accessToken, String lockId,
                                           int currentIndex, String fourKeyboardPwdList,
                                           String timeControlTb, String position, String checkDigit) {
        String url = baseUrl() + "/v2/keyboardPwd/uploadV2";

        String date = String.valueOf(System.currentTimeMillis());

        // With a HashMap, this code does not fix the order of the parameters.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("clientId", clientId);
        paramMap.put("accessToken", accessToken);
        paramMap.put("lockId", lockId);
        // The int is sent as decimal text, so 3 becomes "3".
        paramMap.put("currentIndex", String.valueOf(currentIndex));
        paramMap.put("fourKeyboardPwdList", fourKeyboardPwdList);
        paramMap.put("timeControlTb", timeControlTb);
        paramMap.put("position", position);
        paramMap.put("checkDigit", checkDigit);
        paramMap.put("date", date);

        String jsonValue = HttpRequest.sendPost(url, paramMap);
        return jsonValue;
    }
}
