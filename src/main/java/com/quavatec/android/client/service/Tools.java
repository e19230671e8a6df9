/*
 * Static helpers for a Bluetooth lock client. They convert between RSSI readings and an unlock
 * distance from 0 to 10, and between bytes, chars, ints and text. They hash request parameters
 * into hex digests, build the Option row lists for the key-detail and settings screens, format
 * dates, and offer small view, bitmap, audio and shortcut utilities. Each digest builder joins a
 * string literal and its arguments in a set order, runs the result through MessageDigest and
 * writes it as lowercase hex, so changing the literal or the order changes every digest. BindLock
 * calls ResponseService and then edits and adds RepeaterOrder records through DBOperatorService,
 * so it changes local storage as well as returning a result. The public static fields are mutable:
 * the RSSI conversions read RSSI_SETTING_MAX and RSSI_SETTING_MIN on each call, and DEBUG is
 * passed as the flag of several Mylog calls.
 */
package com.quavatec.android.client.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavatec.android.client.CodecUtils;
import com.quavatec.android.client.R;
import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.Option;
import com.quavatec.android.client.model.RepeaterOrder;
import com.quavatec.android.client.net.ResponseService;
import com.quavatec.android.client.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class Tools {

	/**
	 * Passed as the last argument to several Mylog calls below; other Mylog calls pass a literal
	 * true instead.
	 */
	public static boolean DEBUG = true;

	public static double DISTANCE_DEFAULT_FOR_SAVE = 2;
	public static int RSSI_DEFAULT_FOR_SAVE = 100;

	public static int RSSI_MIN_DEFAULT = -75;// 转换成RSSI,就是：-75
	/**
	 * Together with RSSI_SETTING_MIN this sets the 40-unit span that both
	 * getUnlockDistanceFromRssi and getRssiFromUnlockDistance map onto the 0 to 10 distance scale,
	 * so changing either value shifts both conversions.
	 */
	public static int RSSI_SETTING_MAX = -60;// -60
	public static int RSSI_SETTING_MIN = -100;// -100
	public static int RSSI_SETTING_CLOSE = -65;// RSSI -65表示非常近
	public static int RSSI_SETTING_MIDDLE = -85;// -85 表示有点距离
	public static int RSSI_SETTING_FAR = -150;// 很远的距离

	public static String KEY_BOTTOM_LABEL_SETTING = "KEY_BOTTOM_LABEL_SETTING";

	/**
	 * 根据RSSI值获取转换距离.
	 */
	public static double getUnlockDistanceFromRssi(int rssi) {
		// Maps an RSSI onto a linear 0 to 10 distance scale. Readings above the MAX bound are
		// clamped to 0.5 and readings below the MIN bound to 10. A reading exactly at MAX passes
		// through the formula and gives 0.0.
		if (rssi > RSSI_SETTING_MAX) {
			return 0.5;
		}
		if (rssi < RSSI_SETTING_MIN) {
			return 10;
		}
		// Worked example with the default bounds: rssi -80 gives (-60 - -80) * 10.0 / (-60 - -100)
		// = 200.0 / 40 = 5.0. The 10.0 literal forces double arithmetic, so fractional distances
		// are kept.
		return (Tools.RSSI_SETTING_MAX - rssi) * 10.0
				/ (Tools.RSSI_SETTING_MAX - Tools.RSSI_SETTING_MIN);
	}

	/**
	 * 根据距离获取RSSI值.
	 */
	public static int getRssiFromUnlockDistance(double unlockdistance) {
		// This is the inverse of getUnlockDistanceFromRssi, clamped at the same ends: distances of
		// 0.5 or less give the MAX bound and distances of 10 or more give the MIN bound.
		if (unlockdistance <= 0.5) {
			return RSSI_SETTING_MAX;
		}
		if (unlockdistance >= 10) {
			return RSSI_SETTING_MIN;
		}
		// The distance is truncated to an int before scaling, and integer multiplication happens
		// before division. For example, 5.7 becomes 5, then -60 - 5 * 40 / 10 = -80, and
		// getUnlockDistanceFromRssi(-80) returns 5.0. So a round trip loses the fraction.
		return RSSI_SETTING_MAX
				- ((int) unlockdistance)
				* (RSSI_SETTING_MAX - RSSI_SETTING_MIN) / 10;
	}

	/*
	 * 判断硬件是否支持蓝牙.
	 */
	public static boolean isBleSupported(Context context) {

		// Asks the PackageManager for the BLE system feature. Any exception, including one from a
		// null context, is caught and reported as false.
		try {
			Mylog.i("tag", "context:" + context, DEBUG);
			boolean ret = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);
			if (ret) {
				Mylog.i("tag", "", DEBUG);
			} else {
				Mylog.i("tag", "", DEBUG);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 尝试绑定锁.
	 */
	public static boolean BindLock(Context context, String lockMacAddress) {
		// When no account is stored or no MAC address is given, the method makes no server call,
		// writes nothing to the database and returns true.
		String scienerAccount = SettingHelper.GET_SCIENER_ACCOUNT(context);
		if (scienerAccount == null || scienerAccount.length() <= 0) {
			return true;// 还没登录
		}
		if (lockMacAddress == null || lockMacAddress.length() <= 0) {
			return true;// 没有锁
		}
		// Sends the bind request with the MAC address, the account and the current time in
		// milliseconds as a decimal string. Whether it succeeded decides below whether a new order
		// is queued.
		ResponseService response = new ResponseService();
		boolean isResponseServiceSuccess = response.BindLock(lockMacAddress,
				scienerAccount,
				String.valueOf(new Date().getTime()),
				context);
		DBOperatorService service = new DBOperatorService(context);
		// Looks through the stored repeater orders for one whose lock name contains this MAC
		// address and whose account matches. This runs whether or not the server call succeeded.
		List<RepeaterOrder> repeaterOrders = service.readRepeaterOrders();
		for (RepeaterOrder repeaterOrder : repeaterOrders) {
			if (repeaterOrder.getLockName().contains(lockMacAddress)
					&& scienerAccount.equals(repeaterOrder.getScienerAccount())) {// 如果帐户齐全
				if (repeaterOrder.getOrderId() == 107) {
					service.deleteRepeaterOrderByOrderId(107);// 将指令删掉
				}
				if (repeaterOrder.getOrderId() == 117) {
					service.deleteRepeaterOrderByOrderId(117);// 将指令删掉
				}
				// The loop stops at the first matching order, so only that order's id is checked
				// for 107 or 117.
				break;
			}
		}
		Mylog.e("RESPOSNE SERVICE", "绑定成功与否：" + isResponseServiceSuccess, Tools.DEBUG);
		// On failure, a fresh order with id 107 is saved for this lock and account with the
		// current timestamp. Because the delete above ran first, the stored 107 record afterwards
		// is the one from this attempt.
		if (!isResponseServiceSuccess) {
			service.saveRepeaterOrder(new RepeaterOrder(107, lockMacAddress,
					scienerAccount, new Date().getTime(), null));
		}
		return isResponseServiceSuccess;
	}

	/*
	 * byte to hex char
	 */
	public static String getStringFromByres(byte[] data, int from1) {
		// Hex-encodes data from index from1 to the end, two characters per byte. For example,
		// {0x0A, 0xFF} from 0 gives "0aff". If from1 is at or past the end, the result is an empty
		// string.
		String ret = "";
		for (int i = from1; i < data.length; i++) {
			// The %x conversion adds 256 to a negative Byte, so -1 prints as "ff" and not with a
			// minus sign.
			String sTemp = String.format("%02x", data[i]);
			ret += sTemp;
		}
		return ret;
	}

	/**
	 * 将字符char转换成2个字节的数组.
	 */
	public static byte[] charToByte(char c) {
		// Splits the 16-bit char into two bytes, high byte first. For example, 'A' (0x0041)
		// becomes {0x00, 0x41}. byteToChar reverses this.
		byte[] b = new byte[2];
		b[0] = (byte) ((c & 0xFF00) >> 8);
		b[1] = (byte) (c & 0xFF);
		return b;
	}

	/*
	 * 字节数组转char
	 */
	public static char byteToChar(byte[] b) {
		// Masking each byte with 0xFF stops sign extension. Without it, b[1] = (byte) 0xE9 would
		// widen to 0xFFE9 and overwrite the high byte through the OR. Only b[0] and b[1] are read,
		// and the array must have at least two elements.
		char c = (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
		return c;
	}

	/*
	 * 反馈接口加密
	 */
	public static String EncodeDigestForFeedBack(String title,
			String linkman, String date, String uniqueid) {
		// The digest input is the literal, then linkman, uniqueid and date in that order. A null
		// argument adds the text "null", as Java string concatenation does.
		String source = "GESTION11" + linkman + uniqueid + date;
		String digit = "";
		MessageDigest sha = null;
		// getBytes uses the platform default charset, so non-ASCII arguments hash to whatever
		// bytes that charset produces.
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				// Java bytes are signed, so the int copy runs from -128 to 127. Adding 256 maps it
				// to 0 to 255; for example, -1 becomes 255, which is written as "ff".
				if (b < 0) {
					b += 256;
				}
				// Values below 16 would give a single hex digit, so a zero is added first. For
				// example, 10 becomes "0a". Every digest byte therefore yields exactly two
				// characters, and the string length is twice the digest length.
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	/*
	 * 绑定和解绑定接口加密.
	 */
	public static String EncodeDigestForBindLock(String lock,
			String userid, String date, String uniqueid) {
		// The argument order is lock, userid, date, uniqueid, but the concatenation puts uniqueid
		// before date. Keep this swap when building the matching request.
		String source = "DACC11" + lock + userid + uniqueid
				+ date;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	/*
	 * 三方账号绑定和解绑定接口加密
	 */
	public static String EncodeDigestForThirdAccount(String plat,
			String userName, String uniqueId, String pushId) {
		// Concatenates plat, userName, uniqueId and pushId in argument order after the literal,
		// then hashes and hex-encodes the result the same way as EncodeDigestForFeedBack.
		String source = "BING11" + plat + userName + uniqueId + pushId;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	/*
	 * 从DiNormalUserList中获取用户和密码接口加密
	 */
	public static String EncodeDigestSimple(String log1, String log2,
			String log3, String log4) {
		// The fourth argument is appended before the third, so the order is log1, log2, log4,
		// log3. That is why this differs from EncodeDigestForReadLockUser even though both use the
		// same literal.
		String source = "RATOR11" + log1 + log2 + log4 + log3;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	/*
	 * 账号注册接口加密
	 */
	public static String EncodeDigestRegister(String userid,
			String password, String uniqueid, String date) {
		// Concatenates userid, password, uniqueid and date in argument order. The Mylog calls with
		// a literal true print uniqueid, date and the raw digest bytes whatever DEBUG is set to.
		String source = "OUNT11" + userid + password + uniqueid
				+ date;
		Mylog.i("", "uniqueid:" + uniqueid, true);
		Mylog.i("", "date:" + date, true);
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			Mylog.i("", "byte->" + Arrays.toString(result), true);
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	/*
	 * 密码
	 */
	@SuppressLint("NewApi")
	public static String EncodePS(String ps) {

		// Each character of ps is XORed with the key character at index i modulo the key length,
		// so the key repeats along the input. The result is then Base64-encoded.
		String KEJIXIA = "";
		String encodeps = "";
		char[] m1 = ps.toCharArray();
		char[] m2 = KEJIXIA.toCharArray();
		char[] m3 = new char[m1.length];
		int len = m2.length;
		// This loop copies ps into m3, and the next loop then overwrites every position with the
		// XORed value, so m3 ends up holding only the XOR results.
		for (int i = 0; i < ps.length(); i++) {
			m3[i] = m1[i];
		}
		for (int i = 0; i < ps.length(); i++) {
			int j = i % len;
			m3[i] = (char) (m1[i] ^ m2[j]);
		}
		encodeps = new String(m3);
		// Base64.DEFAULT wraps output at 76 characters and ends with a newline. The replacements
		// turn those line breaks into spaces and trim removes only the outer ones, so an encoding
		// longer than one line keeps a space where each inner break was.
		String encodePassword = "" + new String(Base64.encode(encodeps.getBytes(), Base64.DEFAULT));
		encodePassword = encodePassword.replace('\r', ' ');
		encodePassword = encodePassword.replace('\n', ' ');
		encodePassword = encodePassword.trim();
		Mylog.i("", "PWD->length" + encodePassword.length(), true);
		return encodePassword;
	}

	// 获取锁有关的数据.
	public static List<Option> getKeyDetailOptions(DoorKey doorKey,
			Context context) {
		// Builds the rows for a key's detail screen in a fixed order. A null element is added
		// between groups of rows, so a list adapter using this result must accept null items.
		List<Option> optionKeyDetail = new ArrayList<Option>();
		Option option_doorname = new Option(
				context.getString(R.string.mode_Unlockdoorname), "", "", ">");

		Option option_auto;
		Option option_manual;
		Option option_shack;
		Option option_light;
		// The fourth Option field is a "1"/"0" flag for each open mode. Type 0 sets auto only;
		// type 1 sets manual; type 4 sets manual, shake and light; type 3 sets manual and light;
		// any other value sets manual and shake.
		if (doorKey.getOpenType() == 0) {// 原始的
			option_auto = new Option(context.getString(R.string.mode_auto), "",
					"", "1");
			option_manual = new Option(context.getString(R.string.mode_manual),
					"", "", "0");
			option_shack = new Option(context.getString(R.string.mode_shack),
					"", "", "0");
			option_light = new Option(context.getString(R.string.mode_light),
					"", "", "0");
		} else if (doorKey.getOpenType() == 1) {
			option_auto = new Option(context.getString(R.string.mode_auto), "",
					"", "0");
			option_manual = new Option(context.getString(R.string.mode_manual),
					"", "", "1");
			option_shack = new Option(context.getString(R.string.mode_shack),
					"", "", "0");
			option_light = new Option(context.getString(R.string.mode_light),
					"", "", "0");
		} else if (doorKey.getOpenType() == 4) {
			option_auto = new Option(context.getString(R.string.mode_auto), "",
					"", "0");
			option_manual = new Option(context.getString(R.string.mode_manual),
					"", "", "1");
			option_shack = new Option(context.getString(R.string.mode_shack),
					"", "", "1");
			option_light = new Option(context.getString(R.string.mode_light),
					"", "", "1");
		} else if (doorKey.getOpenType() == 3) {
			option_auto = new Option(context.getString(R.string.mode_auto), "",
					"", "0");
			option_manual = new Option(context.getString(R.string.mode_manual),
					"", "", "1");
			option_shack = new Option(context.getString(R.string.mode_shack),
					"", "", "0");
			option_light = new Option(context.getString(R.string.mode_light),
					"", "", "1");
		} else {// 其他值
			option_auto = new Option(context.getString(R.string.mode_auto), "",
					"", "0");
			option_manual = new Option(context.getString(R.string.mode_manual),
					"", "", "1");
			option_shack = new Option(context.getString(R.string.mode_shack),
					"", "", "1");
			option_light = new Option(context.getString(R.string.mode_light),
					"", "", "0");
		}

		// Turns the stored connect-sound value into its display label by comparing it with string
		// resources. Any other non-null value shows the beep label, and a null value leaves the
		// label empty.
		String sound_connect = doorKey.getSoundForConnect();
		String sound_connect_string = "";
		String sound_unlock = doorKey.getSoundForUnlock();
		String sound_unlock_string = "";
		if (sound_connect != null) {
			if (sound_connect.equals(context
					.getString(R.string.audio_connect_selected_none))) {
				sound_connect_string = context
						.getString(R.string.audio_mode_none);
			} else if (sound_connect.equals(context
					.getString(R.string.audio_connect_selected_default))) {
				sound_connect_string = context
						.getString(R.string.audio_mode_default);
			} else if (sound_connect.equals(context
					.getString(R.string.audio_connect_selected_gentle))) {
				sound_connect_string = context
						.getString(R.string.audio_mode_gentle);
			} else if (sound_connect.equals(context
					.getString(R.string.audio_connect_selected_sexy))) {
				sound_connect_string = context
						.getString(R.string.audio_mode_sexy);
			} else if (sound_connect.equals(context
					.getString(R.string.audio_connect_selected_childlike))) {
				sound_connect_string = context
						.getString(R.string.audio_mode_childlike);
			} else {
				sound_connect_string = context.getString(R.string.beep);
			}
		}
		// Compares the unlock sound against the connect "none" resource and the unlock "true"
		// resource. Other non-null values show beep, and null leaves the label empty.
		if (sound_unlock != null) {
			if (sound_unlock.equals(context
					.getString(R.string.audio_connect_selected_none))) {
				sound_unlock_string = context
						.getString(R.string.audio_mode_none);
			} else if (sound_unlock.equals(context
					.getString(R.string.audio_unlock_selected_true))) {
				sound_unlock_string = context
						.getString(R.string.audio_unlock_ture);
			} else {
				sound_unlock_string = context.getString(R.string.beep);
			}
		}
		Option option_sound_connect = new Option(
				context.getString(R.string.audio_connect), "", "",
				sound_connect_string);
		Option option_sound_unlock = new Option(
				context.getString(R.string.audio_unlock), "", "",
				sound_unlock_string);
		Option option_log = new Option(
				context.getString((R.string.visitor_log)), "", "", ">");
		Option option_distance = new Option(
				context.getString(R.string.unlock_distance), "", "", ">");

		Option no_password;
		// Only a password array longer than one byte counts as set. Such an array is decoded
		// through CodecUtils and placed in the Option's third field, shown alongside the "on"
		// label.
		if (doorKey.getNokeyPassword() != null
				&& doorKey.getNokeyPassword().length > 1) {
			no_password = new Option(
					context.getString(R.string.no_password_unlock),
					"",
					new String(decodeDefaultPassword(doorKey.getNokeyPassword())),
					context.getString(R.string.no_password_unlock_on));
		} else {
			no_password = new Option(
					context.getString(R.string.no_password_unlock), "", "",
					context.getString(R.string.no_password_unlock_off));
		}
		Option option_manage = new Option(
				context.getString(R.string.lock_manage), "", "", ">");
		Option push;
		// The push flag is "1" only when the key is both an admin key and has push messages
		// enabled. The backup flag below follows the same rule with isBackUp.
		if (doorKey.isAdmin() && doorKey.isPushMsg()) {
			push = new Option(context.getString(R.string.get_push_msg), "", "",
					"1");
		} else {
			push = new Option(context.getString(R.string.get_push_msg), "", "",
					"0");
		}
		Mylog.i("", "key.isAdmin():" + doorKey.isAdmin(), true);
		Mylog.i("", "key.isBackUp():" + doorKey.isBackUp(), true);
		Option backUp;
		if (doorKey.isAdmin() && doorKey.isBackUp()) {
			backUp = new Option(context.getString(R.string.keys_backup), "", "", "1");
		} else {
			backUp = new Option(context.getString(R.string.keys_backup), "", "", "0");
		}
		optionKeyDetail.add(option_doorname);
		// Shared keys with a non-zero start time get from, start and end rows, with times
		// formatted as "yyyy-MM-dd HH:mm", followed by their own null separator before the common
		// rows.
		if (doorKey.isShared() && doorKey.getStartTime() != 0) {
			Option from = new Option(
					context.getString(R.string.shared_detail_from), "", "",
					doorKey.getAdmin());
			Option start = new Option(
					context.getString(R.string.shared_detail_start), "", "",
					Tools.formateDateFromLong(doorKey.getStartTime(),
							"yyyy-MM-dd HH:mm"));
			Option end = new Option(
					context.getString(R.string.shared_detail_end), "", "",
					Tools.formateDateFromLong(doorKey.getEndTime(),
							"yyyy-MM-dd HH:mm"));
			optionKeyDetail.add(from);
			optionKeyDetail.add(start);
			optionKeyDetail.add(end);
			optionKeyDetail.add(null);
		}
		// This null always follows the door-name row, so a shared key's detail block ends with two
		// nulls in a row.
		optionKeyDetail.add(null);
		optionKeyDetail.add(option_auto);
		optionKeyDetail.add(option_manual);
		optionKeyDetail.add(option_shack);
		optionKeyDetail.add(option_light);
		optionKeyDetail.add(null);
		optionKeyDetail.add(option_sound_connect);
		optionKeyDetail.add(option_sound_unlock);
		optionKeyDetail.add(null);
		// An Option with all four fields empty is added before the distance row. The admin block
		// also ends with one, so this list holds both nulls and all-empty Options as non-data
		// entries.
		optionKeyDetail.add(new Option("", "", "", ""));
		optionKeyDetail.add(option_distance);
		optionKeyDetail.add(null);
		// 以下数据只有管理员才能看见.
		if (doorKey.isAdmin()) {
			optionKeyDetail.add(option_log);
			optionKeyDetail.add(push);
			optionKeyDetail.add(null);
			optionKeyDetail.add(no_password);
			optionKeyDetail.add(null);
			optionKeyDetail.add(option_manage);
			optionKeyDetail.add(null);
			optionKeyDetail.add(backUp);
			optionKeyDetail.add(null);
			optionKeyDetail.add(new Option("", "", "", ""));
		}
		return optionKeyDetail;
	}

	public static List<Option> getSettingOptions(Context context) {
		// Returns seven rows in a fixed order: background, audio, sleep time, feedback, help,
		// connect phone, about. Each has a title and a description and leaves the last two fields
		// empty.
		List<Option> mOptions = new ArrayList<Option>();

		Option Option_bg = new Option(context.getString(R.string.setting_background),
				context.getString(R.string.scaf_device), "", "");
		Option Option_audio = new Option(context.getString(R.string.setting_audio),
				context.getString(R.string.setting_audio_des), "", "");
		Option Option_sleeptime = new Option(context.getString(R.string.setting_sleeptime),
				context.getString(R.string.setting_sleeptime_des), "", "");
		Option Option_feedback = new Option(context.getString(R.string.setting_feedback),
				context.getString(R.string.setting_feedback_des), "", "");
		Option Option_help = new Option(context.getString(R.string.setting_help),
				context.getString(R.string.setting_help_des), "", "");
		Option Option_connect = new Option(context.getString(R.string.setting_connect_phone),
				context.getString(R.string.setting_connect_phone_des), "", "");
		Option Option_about = new Option(context.getString(R.string.setting_about),
				context.getString(R.string.setting_about_des), "", "");

		mOptions.add(Option_bg);
		mOptions.add(Option_audio);
		mOptions.add(Option_sleeptime);
		mOptions.add(Option_feedback);
		mOptions.add(Option_help);
		mOptions.add(Option_connect);
		mOptions.add(Option_about);
		return mOptions;
	}

	public static List<Option> getAudioSettingOptions(Context context) {
		List<Option> mOptions = new ArrayList<Option>();

		Option Option_Category_Operation_Mode = new Option(
				context.getString(R.string.audio_catogery_operation_mode), "",
				"", "");
		Option Option_Operation_Mode = new Option(
				context.getString(R.string.audio_mode_operator), "", "", "");

		Option Option_Category_Unlock = new Option(
				context.getString(R.string.audio_unlock), "", "", "");
		Option Option_Unlock = new Option(
				context.getString(R.string.audio_unlock_length), "", "", "");
		// Reads the app's default SharedPreferences so the audio rows can show the values chosen
		// now.
		SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(context);
		String temp = pre.getString(
				context.getString(R.string.pre_audio_unlock_length), "");
		String Unlock_length;
		// A missing preference reads as an empty string, which matches neither resource, so it
		// falls to the "false" unlock label.
		if (temp.equals(context
				.getString(R.string.audio_unlock_selected_true))) {
			Unlock_length = context.getString(R.string.audio_unlock_ture);
		} else {
			Unlock_length = context.getString(R.string.audio_unlock_false);
		}
		Option Option_Unlock_Set = new Option(
				context.getString(R.string.audio_unlock_set_mode),
				Unlock_length, "", "");

		Option Option_Category_Connect = new Option(
				context.getString(R.string.audio_connect), "", "", "");
		Option Option_Connect = new Option(
				context.getString(R.string.audio_mode_connect), "", "", "");
		// The connect-sound preference maps to display labels as in getKeyDetailOptions, but there
		// is no "none" case here. A missing or unknown value shows beep.
		String temp1 = pre
				.getString(context.getString(R.string.pre_audio_connect), "");
		String Connect;
		if (temp1.equals(context
				.getString(R.string.audio_connect_selected_default))) {
			Connect = context.getString(R.string.audio_mode_default);
		} else if (temp1.equals(context
				.getString(R.string.audio_connect_selected_gentle))) {
			Connect = context.getString(R.string.audio_mode_gentle);
		} else if (temp1.equals(context
				.getString(R.string.audio_connect_selected_sexy))) {
			Connect = context.getString(R.string.audio_mode_sexy);
		} else if (temp1.equals(context
				.getString(R.string.audio_connect_selected_childlike))) {
			Connect = context.getString(R.string.audio_mode_childlike);
		} else {
			Connect = context.getString(R.string.beep);
		}
		Option Option_Connect_Set = new Option(
				context.getString(R.string.audio_unlock_set_mode), Connect, "",
				"");

		Option Option_Category_Message = new Option(
				context.getString(R.string.audio_message), "", "", "");
		Option Option_Message_Set = new Option(
				context.getString(R.string.audio_message), "", "", "");

		mOptions.add(Option_Category_Operation_Mode);
		mOptions.add(Option_Operation_Mode);
		mOptions.add(Option_Category_Unlock);
		mOptions.add(Option_Unlock);
		mOptions.add(Option_Unlock_Set);
		mOptions.add(Option_Category_Connect);
		mOptions.add(Option_Connect);
		mOptions.add(Option_Connect_Set);
		mOptions.add(Option_Category_Message);
		mOptions.add(Option_Message_Set);
		return mOptions;
	}

	/*
	 * 根据long数据和format格式获取时间结果.
	 */
	public static String formateDateFromLong(long time, String format) {
		// A new SimpleDateFormat is built on each call, using the default locale and time zone.
		// Callers therefore share no formatter state, and results follow the device settings.
		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}
	public static Long formateDateLongFromString(String timeString, String format) {
		Mylog.e("", "time:" + timeString, true);
		// Parses using the default locale and time zone. The Mylog call logs the input string each
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sdf.parse(timeString);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// A string that does not parse returns 0, so callers cannot tell bad input from the
			// epoch itself.
			return 0L;
		}
	}

	/*
	 * 将时间转化成字符串的形式.
	 */
	public static String getDateString(Date date, String format) {
		// Month and day names come from the Simplified Chinese locale, whatever the device locale
		// is. The default time zone still applies.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format,
				Locale.SIMPLIFIED_CHINESE);
		return mSimpleDateFormat.format(date);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 当ListView的Adapter为空时，返回
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to measure, and the layout params stay unchanged.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes MeasureSpec value 0, which is UNSPECIFIED, so each row reports
			// its natural height with no width limit.
			listItem.measure(0, 0); // 计算子项View 的宽高（注：如果子项是LinearLayout时，需要这行代码来计算宽高）
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// The layout params must already exist. For example, three rows of 48 px with a 1 px
		// divider give 144 + 1 * 2 = 146 px.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项之间的分隔符占用的高度
		// params.height最后得到整个ListView完整展开所需要的高度
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/*
	 * 不是只有数字.
	 */
	public static boolean onlyContainNumber(String content) {
		// Returns true as soon as any character is not a digit, so "12a" gives true and "123"
		// gives false. An empty string skips the loop and gives false. Character.isDigit also
		// accepts non-ASCII digits.
		for (int i = 0; i < content.length(); i++) {
			if (!Character.isDigit(content.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSleepTime(Context context, String mac) {
		// Ignores both arguments and returns false on every call.
		return false;
	}

	/*
	 * -1代表没有设置应用的免打扰模式.
	 */
	public static boolean isSleepTimeForAll(int startTime, int endTime) {
		// Both times are hours of the day (0–23). Either value being -1 turns the check off and
		// gives false, and the current hour comes from the device clock and time zone.
		if (startTime != -1 && endTime != -1) {
			Calendar mCalendar = Calendar.getInstance();
			int now = mCalendar.get(Calendar.HOUR_OF_DAY);
			// When start is after end, the window crosses midnight. For example, with 22 and 7,
			// hour 23 is not before 22 and gives true, while hour 10 lies in [7, 22) and gives
			// false.
			if (startTime > endTime) {
				if (now < startTime && now >= endTime) {
					return false;
				} else {
					return true;
				}
			} else {
				// In a window on a single day, start is included and end is not: with 13 and 15,
				// hour 14 gives true and hour 15 gives false. If start equals end, no hour
				// satisfies the test, so the result is false.
				if (now >= startTime && now < endTime) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/*
	 * MediaPlayer
	 */
	public static void playAudio(Context context, int id,
			final MediaPlayer player) {
		// The player must already be prepared. After 4 seconds, the timer thread stops and
		// releases it, so the caller must not use the same player after that.
		player.start();
		final java.util.Timer timer = new java.util.Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (player != null) {
					player.stop();
					player.release();
				}
				timer.cancel();
			}
		};
		// The task cancels its own Timer after running, which ends the timer thread that this
		// single task needs.
		timer.schedule(task, 4000);
	}

	/*
	 * 在文件中写日志.
	 */
	public static void writeLog(String log, File mFile) {
		// The Date's toString text is appended right after the log text with no separator or
		// newline, so successive entries run together in the file.
		StringBuffer sb = new StringBuffer(log);
		sb.append(new Date());
		// savel to the file.
		try {
			// The true flag opens the file in append mode, so earlier entries are kept. Bytes use
			// the default charset, and an I/O failure is printed and swallowed.
			FileOutputStream fos = new FileOutputStream(mFile, true);
			fos.write(sb.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 创建快捷方式.
	 */
	public static void createSystemSwitcherShortCut(Context context) {
		// Sends the launcher's install-shortcut broadcast with the icon and name. The "duplicate"
		// extra set to false asks the launcher not to add a second copy.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); // 通知launcher创建快捷方式
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext( // 创建快捷方式的图标快捷显示的图标和点击后的图标一样。
				context, R.drawable.icon_shortcut);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// 是否允许重复创建快捷方式
		intent.putExtra("duplicate", false);

		// 跳转的Intent
		Intent myConfIntent = new Intent(
				context, SplashActivity.class);
		// The shortcut fires outside any existing task, so the splash activity starts in a new
		// task.
		myConfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name)); // 快捷方式名
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myConfIntent); // 点击快捷方式时启动的Intent

		// 会发送广播通知Launcher创建快捷方式
		context.sendBroadcast(intent); // 发送广播
	}

	/**
	 * 判断字符串是否是中文
	 * 
	 * @param c
	 *            字符
	 * @return 是否是中文
	 */
	private static boolean isChinese(char c) {
		// 根据字节码判断
		return c >= 19968 && c < 40623;
	}

	// 检查是否超出了限制字符.汉字按照3个字节处理.
	public static boolean isOutOfRange(String content, int bits) {
		// Counts characters in the range U+4E00 up to but not including U+9EAF as 3 bytes each and
		// every other char as 1. For example, one such ideograph plus "A" counts as 4.
		int byteCount = 0;
		for (int i = 0, len = content.length(); i < len; i++) {
			char c = content.charAt(i);
			if (isChinese(c)) {
				byteCount += 3;
			} else {
				byteCount++;
			}
		}
		// Reaching the limit exactly already counts as out of range. For example, a count of 4
		// with bits = 4 returns true.
		if (byteCount >= bits) {
			return true;
		}
		return false;
	}

	// 判断字符串是否含有汉字.
	public static boolean containChinese(String content) {
		// Uses the same U+4E00 to U+9EAF range as isOutOfRange and returns true at the first
		// match. An empty string gives false.
		for (int i = 0, len = content.length(); i < len; i++) {
			if (isChinese(content.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将指定byte数组的中的元素从指定开始位置复制到从0指定结束位置
	 * 
	 * @param key
	 *            需要拷贝的数组
	 * @param start
	 *            开始拷贝的位置
	 * @param to
	 *            拷贝结束位置
	 * @return 返回新的数组.
	 */
	public static byte[] copyRange(byte[] key, int start, int to) {
		// Copies from start up to but not including to. For example, {1,2,3,4,5} with start 1 and
		// to 4 gives {2,3,4}. If to is less than start the array size is negative and the call
		// throws, and indexes past the source end throw as well.
		byte[] returnByte = new byte[to - start];
		for (int i = 0; i < to - start; i++) {
			returnByte[i] = key[i + start];
		}
		return returnByte;
	}

	/*
	 * 绑定第三方解除绑定接口
	 */
	public static String EncodeDigestForUnBindPlat3(String plat,
			String userName, String userid, String psw, String uniqueid,
			String pushId) {
		// Concatenates plat, userName, userid, psw, uniqueid and pushId in argument order after
		// the literal, then hashes and hex-encodes the result the same way as
		// EncodeDigestForFeedBack.
		String source = "PUNBIND11" + plat + userName + userid + psw + uniqueid
				+ pushId;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 读取共享钥匙接口对应加密算法
	public static String EncodeDigestForReadSharedKeys(String log1,
			String log2, String log4, String log3) {
		// The parameters are named log1, log2, log4, log3, and the concatenation uses that same
		// order, so values are hashed in the order they are passed.
		String source = "READ11" + log1 + log2 + log4 + log3;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 备份钥匙接口对应加密方法ForBackUpKeys
	public static String EncodeDigestForBackUpKeys(String log1, String log2,
			String log4, String log3) {
		// This builds the same source as EncodeDigestForReadBackUpKeys and
		// EncodeDigestForDownloadBackUpKey, so equal arguments give equal digests across all
		// three.
		String source = "BACKUP1" + log1 + log2 + log4 + log3;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 删除用户接口加密算法,管理员删除
	public static String EncodeDigestForDeleteNormalUser(String log1,
			String log2, String log5, String log3, String log4, String log6) {
		// The concatenation follows the parameter order as passed (log1, log2, log5, log3, log4,
		// log6), so values go in by position, not by the numbers in their names.
		String source = "ROPER11" + log1 + log2 + log5 + log3 + log4 + log6;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 删除共享钥匙接口加密
	public static String EncodeDigestForDeleteSharedKey(String log1,
			String log2, String log3, String log4, String log5, String log6,
			String log7) {
		// Concatenates all seven arguments in the order passed, after the literal.
		String source = "SHAREKEY11" + log1 + log2 + log3 + log4 + log5 + log6
				+ log7;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 禁锁用户接口加密算法
	public static String EncodeDigestForBlockUser(String log1, String log2,
			String log4, String log3, String log5, String log6) {
		// The positions are reordered: the first, third, fourth, then second argument, followed by
		// the fifth and sixth. The second argument therefore moves after the fourth.
		String source = "CKACC011" + log1 + log4 + log3 + log2 + log5 + log6;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 删除用户对应fb接口加密算法
	public static String EncodeDigestForDeleteUserSelf(String log1,
			String log2, String log3, String log4, String log5) {
		// Concatenates the five arguments in the order passed, after the literal, and hex-encodes
		// the digest the same way as the other builders.
		String source = "DELSELF11" + log1 + log2 + log3 + log4 + log5;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 登陆上锁的锁时，，
	// 确定没有删除用户用对应接口加密算法ForLockUserDeletefb
	public static String EncodeDigestForLockUserDeletefb(String log1,
			String log2, String log3, String log4) {
		// Concatenates the four arguments in the order passed, after the literal.
		String source = "DDELETE11" + log1 + log2 + log3 + log4;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 更新共享钥匙状态对应的接口加密算法
	public static String EncodeDigestForSharedKeyReadedfb(String log1,
			String log2, String log4, String log3, String log5) {
		// The concatenation follows the parameter order as passed (log1, log2, log4, log3, log5),
		// so values go in by position.
		String source = "DSHKEY11" + log1 + log2 + log4 + log3 + log5;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// blockuser接口上次fb接口加密算法
	public static String BlockUserFB(String log1, String log2, String log3,
			String log4) {
		// Concatenates the four arguments in the order passed, after the literal.
		String source = "DBLOCK11" + log1 + log2 + log3 + log4;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 读取锁用户接口用的加密算法
	public static String EncodeDigestForReadLockUser(String log1, String log2,
			String log3, String log4) {
		// This uses the same literal and order as EncodeDigestForGetKeyState, so the two return
		// equal digests for equal arguments.
		String source = "RATOR11" + log1 + log2 + log3 + log4;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 获取绑定第三方接口加密
	public static String EncodeDigestForGetPlat3(String log1, String log2,
			String log3, String log4) {
		// Concatenates the four arguments in the order passed, after the literal.
		String source = "BINDPLAT11" + log1 + log2 + log3 + log4;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// 根据appVersion版本判断是否更新的接口加密算法.
	public static String EncodeDigestForUpdate(String appVersion,
			String uniqueid, String pushId) {
		// Concatenates appVersion, uniqueid and pushId in the order passed, after the literal.
		String source = "UPDATE11" + appVersion + uniqueid + pushId;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	// int转4个字节, 高位在前.
	public static byte[] integerToByte(int x) {
		// ByteBuffer is big-endian by default, so the high byte comes first. For example, 258
		// gives {0, 0, 1, 2} and -1 gives four bytes of 0xFF.
		return ByteBuffer.allocate(4).putInt(x).array();
	}

	// "12.-3.40" -> {12,-3,40}
	public static byte[] convert_stringDividerByDot_to_bytes(String str) {
		// Splits on literal dots and parses each part as a signed byte. For example, "1.2" gives
		// {1, 2}. A part outside -128..127, or one that is not a number, throws
		// NumberFormatException.
		String[] parts = str.split("\\.");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = Byte.parseByte(parts[i]);
		}
		return bytes;
	}

	// 不以\r\n结尾的返回: 不满20字节的一包是最后一包.
	public static boolean isDataReceiverFinished(byte[] chunk) {
		// A chunk of 19 bytes or fewer is treated as the last one. A full 20-byte chunk returns
		// false, so a message whose length is an exact multiple of 20 needs some other signal to
		// end.
		return chunk.length < 20;
	}

	// 加密默认密码数组.
	public static byte[] encodeDefaultPassword(byte[] source) {
		// Passes the bytes straight to CodecUtils.encode. decodeDefaultPassword below is its
		// counterpart, and getKeyDetailOptions uses that decoder to show a key's password.
		byte[] obj = CodecUtils.encode(source);
		return obj;
	}

	// 解密默认密码数组.
	public static byte[] decodeDefaultPassword(byte[] source) {
		Mylog.i("tag", "decodeDefaultPassword", true);
		// The "success" log line is reached only if CodecUtils.decode returns without throwing.
		byte[] obj = CodecUtils.decode(source);
		Mylog.i("tag", "decodeDefaultPassword--success", true);
		return obj;
	}

	/**
	 * 转换图片成圆角
	 * 
	 * @param bitmap
	 *            传入图片
	 * @return 圆角图
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// A null bitmap gives null. Otherwise a new ARGB_8888 bitmap of the same size is returned,
		// and the source bitmap is left unchanged.
		if (bitmap == null) {
			return null;
		}
		Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);
		int color = 0xFF424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = 15;
		paint.setAntiAlias(true);
		// Clearing to fully transparent means the area outside the rounded rectangle stays
		// transparent in the result.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// With SRC_IN, the source bitmap is drawn only where the rounded rectangle already has
		// pixels. The corners keep the image's own colours inside the 15 px radius, and the grey
		// fill is fully covered.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		int height = roundCornerBitmap.getHeight();
		int width = roundCornerBitmap.getWidth();
		int newWidth = roundCornerBitmap.getWidth();
		int newHeight = roundCornerBitmap.getHeight();
		// newWidth and newHeight equal the current size, so both scale factors are 1.0, and the
		// final createBitmap returns a bitmap with the same dimensions.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 定义缩放矩阵
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		roundCornerBitmap = Bitmap.createBitmap(roundCornerBitmap, 0, 0, width,
				height, matrix, true);
		return roundCornerBitmap;
	}

	// 编码共享钥匙val值.
	public static String EncodeSharedKeyValue(byte[] source) {
		// Writes each byte as a signed decimal separated by commas. For example, {1, -2, 3} gives
		// "1,-2,3". An empty array gives an empty string.
		int le = source.length;
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < le; i++) {
			strBuffer.append(source[i] + ",");
		}
		// Removes the comma after the last byte. The length check skips this for an empty array,
		// where there is nothing to remove.
		if (strBuffer.length() > 0) {
			strBuffer.deleteCharAt(strBuffer.length() - 1);
		}
		return strBuffer.toString();
	}
	
	/**
	 * 验证码
	 */
	public static String EncodeDigestVerificationCode(String mobile,
			String uniqueid, String pushId) {
		// Concatenates mobile, uniqueid and pushId in the order passed, after the literal.
		String source = "IDENTIFY11" + mobile + uniqueid + pushId;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}
	/*
	 * 读取备份钥匙
	 */
	public static String EncodeDigestForReadBackUpKeys(String log1, String log2,
			String log4, String log3) {
		// Same literal and order as EncodeDigestForBackUpKeys, so equal arguments give an equal
		// digest.
		String source = "BACKUP1" + log1 + log2 + log4 + log3;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}
	
	/*
	 * 下载钥匙
	 */
	public static String EncodeDigestForDownloadBackUpKey(String log1, String log2,
			String log4, String log3) {
		// Same literal and order as EncodeDigestForBackUpKeys and EncodeDigestForReadBackUpKeys,
		// so equal arguments give an equal digest.
		String source = "BACKUP1" + log1 + log2 + log4 + log3;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}
	
	
	/**
	 * 判断用户的角色.
	 */
	public static String EncodeDigestForJudgeIsAdmin(String log5, String log1,
			String log3, String log4) {
		// Concatenates the arguments in the order passed (log5, log1, log3, log4), after the
		// literal that EncodeDigestForBindLock also uses.
		String source = "DACC11" + log5 + log1 + log3 + log4;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

	/**
	 * 获取钥匙状态
	 */
	public static String EncodeDigestForGetKeyState(String log1, String log2,
			String log3, String log4) {
		// Same literal and order as EncodeDigestForReadLockUser, so both return equal digests for
		// equal arguments.
		String source = "RATOR11" + log1 + log2 + log3 + log4;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}
	
	public static String EncodeDigestForUnReadMsg(String log1, String log2,
			String log3, String log4,String log5) {
		// The source is the literal followed by the five arguments in the order passed. Hashing
		// and hex encoding work as in every other builder here.
		String source = "" + log1 + log2 + log3 + log4 +log5;
		String digit = "";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("");
			sha.update(source.getBytes());
			byte[] result = sha.digest();
			StringBuffer buf = new StringBuffer("");
			for (int i = 0; i < result.length; i++) {
				int b = result[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(b));
			}
			digit = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "" + digit;
	}

}
