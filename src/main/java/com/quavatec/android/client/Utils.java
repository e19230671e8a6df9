/*
 * Helpers for a Bluetooth lock client that convert between MAC strings, numbers, timestamps and
 * raw bytes, and parse the '|'-separated text records the lock sends. They also read and write
 * per-lock data held by DBOperatorService (dynamic passwords, user name, password) and a few
 * values in the default SharedPreferences. They register JPush tags built from the saved account
 * and the admin locks that want pushes, and generate the random bytes and digit passwords the
 * protocol needs. Every method is static and keeps no state of its own apart from the debug flag
 * and tag.
 */
package com.quavatec.android.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.OperationRecord;
import com.quavatec.android.client.model.UserInfo;
import com.quavatec.android.client.push.ExampleUtil;
import com.quavatec.android.client.service.DBOperatorService;
import com.quavatec.android.client.service.Mylog;
import com.quavatec.android.client.service.SettingHelper;
import com.quavatec.android.client.service.Tools;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class Utils {
	
	/**
	 * Each ':'-separated group is parsed as hex into the next slot of a fixed six-byte array, so
	 * the input may hold at most six groups; with fewer, the trailing bytes stay zero.
	 */
	public static byte[] getMacBytes(String mac) {
		
		byte[] addr = new byte[6];
		
		String[] bytes = mac.split(":");
		for (int i = 0; i < bytes.length; i++) {
			int c = Integer.parseInt(bytes[i], 16);
			addr[i] = (byte)c;
		}
		
		return addr;
	}

	//"isLast|userID|isAdmin"
	public static UserInfo getUserInfoFromBytes(byte[] data) {
		// The bytes are decoded with the platform default charset. A field counts as true only
		// when it is exactly "1". For example, "0|u1|1" gives isLast false, userID "u1" and admin
		// true. Fewer than three fields throws.
		String dataStr = new String(data);
		
		String[] strArr = dataStr.split("\\|");
		UserInfo user = new UserInfo();
		user.mIsLast = ("1".equals(strArr[0]));
		user.mUserID = strArr[1];
        user.mIsAdmin = "1".equals(strArr[2]);
		
		return user;
	}
	
	//"isLast|userID|timestamp|unlock|unlockStatus"
	public static OperationRecord getRecordFromBytes(byte[] data) {
		String dataStr = new String(data);
		String[] strArr = dataStr.split("\\|");
		OperationRecord record = new OperationRecord();
		record.mIsLast = ("1".equals(strArr[0]));
		record.mUserID = strArr[1];
		// Long.valueOf and Byte.valueOf throw NumberFormatException on non-numeric text; the two
		// flag fields must lie in -128..127.
		record.mTimestamp = Long.valueOf(strArr[2]);
		record.mUnlock = Byte.valueOf(strArr[3]);
        record.mUnlockStatus = Byte.valueOf(strArr[4]);
		
		return record;
	}
	
	/**
	 * Each byte is masked to 0..255 and written as two upper-case hex digits, then joined with
	 * ':', for example {0x0A, 0xFF} gives "0A:FF". The array must be non-empty, because the final
	 * substring cuts at the last ':'.
	 */
	public static String getMacString(byte[] mac) {
		String value = "";
	    String sTemp;  
	    for (int i = 0; i < mac.length; i++) {
	        sTemp=String.format("%02X", 0xFF&mac[i]);
	        value+=sTemp+":";  
	    }
	    value=value.substring(0, value.lastIndexOf(":"));
	    System.out.println("value="+value);
	    return value;
	}
	
	// "1512241030" -> {15,12,24,10,30}: each two decimal digits become one byte
	public static byte[] convertTimeToBytes(String time) {
		// An odd-length string drops its last digit, and each pair must fit a signed byte (at most
		// 127).
		byte[] bytes = new byte[time.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Byte.parseByte(time.substring(i * 2, i * 2 + 2));
		}
		return bytes;
	}

	public static byte[] shortToBytes(short x) {
	    // ByteBuffer is big-endian by default, so 0x1234 becomes {0x12, 0x34}; bytesToShort
	    // reverses this and needs exactly two bytes.
	    ByteBuffer buffer = ByteBuffer.allocate(2);
	    buffer.putShort(x);
	    return buffer.array();
	}
	
	public static short bytesToShort(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.put(bytes);
		buffer.flip();
		return buffer.getShort();
	}
	
	public static byte[] longToBytes(long x) {
		// Big-endian eight-byte form; bytesToLong needs exactly eight bytes, because more overflow
		// the buffer and fewer leave getLong short of data.
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(x);
		return buffer.array();
	}
	
	public static long bytesToLong(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.put(bytes);
		buffer.flip();
		return buffer.getLong();
	}
     
	//isFromLock :true表示从锁获取动态密码，false表示从手机获取动态密码
	public static byte[] getDynamicPassword(Context context, String mac, boolean isFromLock) {
		// Both branches look the lock up by its MAC and only the flag chooses which stored
		// password is returned; null means no key is stored for that MAC.
		DBOperatorService dbos = new DBOperatorService(context);
		if (isFromLock) {
			DoorKey doorKey = dbos.getLockFromLockName(mac);
			if (null != doorKey) {
				return doorKey.getDynamicPasswordFromLock();
			} else {
				return null;
			}
		} else {
			DoorKey doorKey = dbos.getLockFromLockName(mac);
			if (null != doorKey) {
				return doorKey.getDynamicPasswordFromPhone();
			} else {
				return null;
			}
		}
	}
	
	public static void setDynamicPassword(Context context, byte[] dynamicPassword, DoorKey doorKey, boolean isFromLock) {
		DBOperatorService dbos = new DBOperatorService(context);
		if (isFromLock) {
			doorKey.setDynamicPasswordFromLock(dynamicPassword);
		} else {
			doorKey.setDynamicPasswordFromPhone(dynamicPassword);
		}
		// The flag picks which field of the passed key is changed, and the whole key is then
		// written back through updateDoorKey.
		dbos.updateDoorKey(doorKey);
	}
	
	public static String getUserID(Context context, boolean isFromLock, String mac) {
		DBOperatorService dbos = new DBOperatorService(context);
		DoorKey doorKey = dbos.getLockFromLockName(mac);
		if (null != doorKey) {
			return doorKey.getUsername();
		} else {
			return null;
		}
	}                                               
	
	public static byte[] getUserPassword(Context context, boolean isFromLock, String mac) {
		DBOperatorService dbos = new DBOperatorService(context);
		DoorKey doorKey = dbos.getLockFromLockName(mac);
		if (null != doorKey) {
			return doorKey.getPassword();
		} else {
			return null;
		}
	}
	
	public static String getLocalBluetoothMac(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null until setLocalBluetoothMac has stored a value; commit in the setter writes
		// synchronously.
		return prefs.getString("local-bluetooth-mac", null);
	}
	
	public static void setLocalBluetoothMac(Context context, String mac) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("local-bluetooth-mac", mac);
		editor.commit();
	}
/** 极光推送
 * 
 */
    
	private static boolean DEBUG = true;
    private static String  TAG = "utils";
	public static void setJpushTag(Context c)
	{
		Mylog.i("XTC", "设置tags", DEBUG);
		String tag = SettingHelper.GET_SCIENER_ACCOUNT(c);
		if (tag == null || tag.length()<=0) {
			return;
		}
		tag = tag.replace('@', '_');
		tag  = tag.replace('.', '_');
		tag  = tag.replace(' ', '_');
		Mylog.i("XTC",  "设置 原始tags:"+tag, DEBUG);
		LinkedHashSet<String> tagSet = new LinkedHashSet<String>();
		if(ExampleUtil.isValidTagAndAlias(tag))
		{
			Mylog.i("XTC",  "tags:"+tag, DEBUG);
			tagSet.add(tag);
		}
		
		DBOperatorService db = new DBOperatorService(c);
		List<DoorKey>  keys = new ArrayList<DoorKey>();
		keys= db.getDoorKeys();
		// Each admin key with push enabled adds its lock name prefixed to the account tag. These
		// entries are added even when the bare account tag failed validation, and the
		// LinkedHashSet drops duplicates.
		for(DoorKey key : keys)
		{
			if(key.isAdmin() && key.isPushMsg())
			{
				tagSet.add(key.getLockName()+tag);
				Mylog.i("XTC",  "tags:"+key.getLockName()+tag, DEBUG);
			}
		}
		// The alias is passed as null, so only the tags are sent.
		JPushInterface.setAliasAndTags(c, null, tagSet);
		
	}
	
	public static void setLockMacAdress(Context context, String mac) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lock-mac-address", mac);
		editor.commit();
	}

	/**
	 * The first byte is always ASCII '0' and every other byte is an ASCII digit. nextDouble lies
	 * in [0,1), so temp stays below 10; for example, 0.73 gives 7.3, and 7.3 + 48 = 55.3 truncates
	 * to 55, which is '7'. A length of 0 gives an empty array.
	 */
	public static byte[] generateDynamicPassword(int passwordLength) {
		byte[] bytes = new byte[passwordLength];
		SecureRandom secureRandom = new SecureRandom();
		
		for (int i = 0; i < passwordLength; ++i) {
			if (0 == i) {
				bytes[i] = '0';
			} else {
				double temp = secureRandom.nextDouble() * 10; // temp值的范围是0--9.99
				if (temp >= 10) {
					temp = 9;
				}
				bytes[i] = (byte) (temp + '0');
			}
		}
		return bytes;
	}
	
	public static byte generateRandomByte() {
		byte random = 0;
		SecureRandom secureRandom = new SecureRandom();
		while (true) {
			// nextInt(128) yields 0..127 and the loop retries on 0, so the result is always in
			// 1..127. Command uses it as the encoding seed.
			random = (byte) secureRandom.nextInt(128);
			if (0 != random) {
				break;
			}
		}
		return random;
	}
	
	public static int getStringLength(String str) {
		String encodeStr = "";
		try {
			// Re-decoding GBK bytes as ISO-8859-1 gives one char per byte, so the result is the
			// GBK byte count: "ab中" gives 4. If the charset is unavailable, the result is 0.
			encodeStr = new String(str.getBytes("GBK"), "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeStr.length();
	}
	
	public static String generateNoKeyPassword() {
		char[] psw = new char[6];
		Random random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			// nextInt(8)+1 gives 1..8, so each of the six characters is a digit from '1' to '8'
			// and never '0' or '9'.
			psw[i] = (char)(random.nextInt(8)+1+'0');
		}
		return new String(psw);
	}
	
	//临时无钥匙密码，本地存储
	public static void setTakeEffectNoKeyPwd( Context context,String str ) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("take_effect_no_key_pwd", str);
		editor.commit();
	}
	
	//临时无钥匙密码，本地存储
	public static String getTakeEffectNoKeyPwd(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string rather than null when nothing has been stored.
		String str = settings.getString("take_effect_no_key_pwd", "");
		return str;
	}
	
	public static String getNoKeyPwd (Context context,DoorKey doorKey){
		// The stored no-key password is decoded by Tools and turned into text with the platform
		// default charset.
		byte[] bs = Tools.decodeDefaultPassword(doorKey.getNokeyPassword());
		return new String(bs);
		
	}
	
}
