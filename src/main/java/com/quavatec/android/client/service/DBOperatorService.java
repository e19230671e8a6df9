/*
 * Stores lock keys and pending server orders in the local SQLite file sciener.db. onCreate builds
 * both tables the first time the database is opened. updateDoorKey writes doorkey rows, and
 * queryDoorKeys, shared by the two public getters, reads them back into DoorKey objects.
 * repeater_order rows are added, listed, and deleted by orderId, and each method opens the
 * database through the helper on every call.
 */
package com.quavatec.android.client.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.RepeaterOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: 钥匙(按锁名)和待重发的指令
 */
public class DBOperatorService extends SQLiteOpenHelper {

	private static final String DB_NAME = "sciener.db";
	/**
	 * This order fixes the cursor indexes used in queryDoorKeys, so reordering or adding a column
	 * means changing both together.
	 */
	private static final String[] KEY_COLUMNS = {"lockName", "username", "password",
			"dynamicPasswordFromLock", "dynamicPasswordFromPhone", "nokeyPassword", "aesKey", "admin",
			"pushMsg", "backUp", "shared", "openType", "soundForConnect", "soundForUnlock",
			"startTime", "endTime", "adminName"};

	public DBOperatorService(Context context) {
		// Schema version 1. onUpgrade does nothing, so raising the version would leave the
		// existing tables as they are.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// lockName is the primary key, so there is at most one key per lock name.
		db.execSQL("CREATE TABLE doorkey (lockName TEXT PRIMARY KEY, username TEXT, password BLOB,"
				+ " dynamicPasswordFromLock BLOB, dynamicPasswordFromPhone BLOB, nokeyPassword BLOB,"
				+ " aesKey BLOB, admin INTEGER, pushMsg INTEGER, backUp INTEGER, shared INTEGER,"
				+ " openType INTEGER, soundForConnect TEXT, soundForUnlock TEXT, startTime INTEGER,"
				+ " endTime INTEGER, adminName TEXT)");
		// repeater_order has no key, so the same orderId can appear in several rows.
		db.execSQL("CREATE TABLE repeater_order (orderId INTEGER, lockName TEXT,"
				+ " scienerAccount TEXT, date INTEGER, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public DoorKey getLockFromLockName(String lockName) {
		List<DoorKey> keys = queryDoorKeys("lockName = ?", new String[] {lockName});
		// Returns null when no row has that name.
		return keys.isEmpty() ? null : keys.get(0);
	}

	public List<DoorKey> getDoorKeys() {
		return queryDoorKeys(null, null);
	}

	/** 按锁名插入或更新钥匙 */
	public void updateDoorKey(DoorKey key) {
		ContentValues values = new ContentValues();
		values.put("lockName", key.getLockName());
		values.put("username", key.getUsername());
		values.put("password", key.getPassword());
		values.put("dynamicPasswordFromLock", key.getDynamicPasswordFromLock());
		values.put("dynamicPasswordFromPhone", key.getDynamicPasswordFromPhone());
		values.put("nokeyPassword", key.getNokeyPassword());
		values.put("aesKey", key.getAesKey());
		// Booleans are stored as 1 or 0 and read back as true for any nonzero value.
		values.put("admin", key.isAdmin());
		values.put("pushMsg", key.isPushMsg());
		values.put("backUp", key.isBackUp());
		values.put("shared", key.isShared());
		values.put("openType", key.getOpenType());
		values.put("soundForConnect", key.getSoundForConnect());
		values.put("soundForUnlock", key.getSoundForUnlock());
		values.put("startTime", key.getStartTime());
		values.put("endTime", key.getEndTime());
		// adminName comes from getAdmin, which returns the sender name, not the admin flag.
		values.put("adminName", key.getAdmin());
		// CONFLICT_REPLACE removes any row with the same lockName before inserting this one, so
		// every column is overwritten, nulls included.
		getWritableDatabase().insertWithOnConflict("doorkey", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	private List<DoorKey> queryDoorKeys(String selection, String[] args) {
		List<DoorKey> keys = new ArrayList<DoorKey>();
		Cursor c = getReadableDatabase().query("doorkey", KEY_COLUMNS, selection, args, null, null, null);
		// Each row becomes a new DoorKey. With no match the list is empty, never null.
		while (c.moveToNext()) {
			DoorKey key = new DoorKey();
			key.setLockName(c.getString(0));
			key.setUsername(c.getString(1));
			key.setPassword(c.getBlob(2));
			key.setDynamicPasswordFromLock(c.getBlob(3));
			key.setDynamicPasswordFromPhone(c.getBlob(4));
			key.setNokeyPassword(c.getBlob(5));
			key.setAesKey(c.getBlob(6));
			key.setAdmin(c.getInt(7) != 0);
			key.setPushMsg(c.getInt(8) != 0);
			key.setBackUp(c.getInt(9) != 0);
			key.setShared(c.getInt(10) != 0);
			key.setOpenType(c.getInt(11));
			key.setSoundForConnect(c.getString(12));
			key.setSoundForUnlock(c.getString(13));
			key.setStartTime(c.getLong(14));
			key.setEndTime(c.getLong(15));
			key.setAdminName(c.getString(16));
			keys.add(key);
		}
		c.close();
		return keys;
	}

	public List<RepeaterOrder> readRepeaterOrders() {
		List<RepeaterOrder> orders = new ArrayList<RepeaterOrder>();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		Cursor c = getReadableDatabase().query("repeater_order", new String[] {"orderId",
				"lockName", "scienerAccount", "date", "content"}, null, null, null, null, null);
		while (c.moveToNext()) {
			orders.add(new RepeaterOrder(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3),
					c.getString(4)));
		}
		c.close();
		return orders;
	}

	public void deleteRepeaterOrderByOrderId(int orderId) {
		// Deletes every row with this orderId.
		getWritableDatabase().delete("repeater_order", "orderId = ?",
				new String[] {String.valueOf(orderId)});
	}

	public void saveRepeaterOrder(RepeaterOrder order) {
		ContentValues values = new ContentValues();
		values.put("orderId", order.getOrderId());
		values.put("lockName", order.getLockName());
		values.put("scienerAccount", order.getScienerAccount());
		values.put("date", order.getDate());
		values.put("content", order.getContent());
		// A plain insert, so saving the same order twice stores two rows.
		getWritableDatabase().insert("repeater_order", null, values);
	}
}
