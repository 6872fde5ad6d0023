/*
 * Persists two kinds of data in two separate SQLite files opened in the constructor. Device
 * records go to the power table of powers.db, one column per Power field. PowerData snapshots go
 * to the powerData table of powerDatas.db, each stored whole as Gson JSON in the jsonData column
 * with dId fixed at 0. Callers create one instance, use its methods, then call Close; every method
 * shares the two connections, which cannot be used after Close.
 */
package com.welbevan.comm.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welbevan.comm.vo.Power;
import com.welbevan.comm.vo.PowerData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
	private static int DB_VERSION = 2;
	private static String DB_NAME = "powers.db";
	private PowerSqliteHelper powerBbHelper;
	private SQLiteDatabase powerDb;
	private PowerDataSqliteHelper powerDataSqliteHelper;
	private SQLiteDatabase powerDataDb;

	/**
	 * Both writable connections are opened here, so every later call reuses them until Close.
	 */
	public DataHelper(Context context) {
		powerBbHelper = new PowerSqliteHelper(context, DB_NAME, null, DB_VERSION);
		powerDb = powerBbHelper.getWritableDatabase();
		powerDataSqliteHelper = new PowerDataSqliteHelper(context, "powerDatas.db", null, DB_VERSION);
		powerDataDb = powerDataSqliteHelper.getWritableDatabase();
	}

	/**
	 * Closes both databases and their helpers.
	 */
	public void Close() {
		powerDb.close();
		powerBbHelper.close();
		powerDataDb.close();
		powerDataSqliteHelper.close();
	}

	/** 更新数据，不存在时新增 */
	public int UpdatePowerData(PowerData powerData) {

		int affectedrows;
		// Existence is tested by reading and parsing the newest row. If that finds one, every row
		// with dId 0 gets the new JSON, and since addPowerData always writes dId 0, that covers
		// every row it inserted.
		if (getPowerData() != null) {
			ContentValues cv = new ContentValues();
			Gson gson = new Gson();
			cv.put(PowerData.DATA, gson.toJson(powerData));
			String where = PowerData.DID + "=" + 0;
			affectedrows = powerDataDb.update("powerData", cv, where, null);
			Log.e("UpdateUserInfo", affectedrows + "");
			return affectedrows;
		} else {
			// Returns 0 after inserting, so a 0 result can mean either an insert or an update that
			// matched no rows.
			addPowerData(powerData);
			return 0;
		}

	}

	/** 增加数据 */
	public long addPowerData(PowerData powerData) {

		long rowId;
		ContentValues cv = new ContentValues();
		Gson gson = new Gson();
		// Every row gets dId 0, the value UpdatePowerData matches on.
		cv.put(PowerData.DID, 0);
		cv.put(PowerData.DATA, gson.toJson(powerData));
		// insert returns the new row id, or -1 if the insert failed.
		rowId = powerDataDb.insert("powerData", PowerData.ID, cv);
		Log.e("UpdateUserInfo", rowId + "");
		return rowId;
	}

	/** 获取数据 */
	public PowerData getPowerData() {
		// With no column list, indexes 0, 1 and 2 below are read as id, dId and the JSON in table
		// column order; DESC order puts the highest dataId first.
		Cursor cursor = powerDataDb.query("powerData", null, null, null, null, null, PowerData.ID + " DESC");

		// On an empty table moveToFirst fails and isAfterLast is true, so the method returns null;
		// a null dId in the first row also leads to null.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			if (cursor.getString(1) == null)
				break;

			Gson gson = new Gson();
			int id = cursor.getInt(0);
			int dId = cursor.getInt(1);
			PowerData powerData = gson.fromJson(cursor.getString(2), PowerData.class);
			// Only the first row is ever parsed, and the cursor is closed before returning it.
			cursor.moveToNext();
			cursor.close();
			return powerData;
		}
		cursor.close();
		return null;
	}

	public List<Power> GetPowerList() {

		Power powerInfo;
		List<Power> oList = new ArrayList<Power>();
		// Newest power_id first; columns 0 to 4 are read by position in table order.
		Cursor cursor = powerDb.query("power", null, null, null, null, null, Power.ID + " DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			// Reading stops at the first row with a null name, so later rows are left out of the
			// list.
			if (cursor.getString(1) == null)
				break;

			powerInfo = new Power();
			powerInfo.powerId = cursor.getInt(0);
			powerInfo.name = cursor.getString(1);
			powerInfo.proximityUuid = cursor.getString(2);
			powerInfo.customerCode = cursor.getInt(3);
			powerInfo.bluetoothAddress = cursor.getString(4);
			oList.add(powerInfo);
			cursor.moveToNext();
		}
		cursor.close();
		return oList;
	}

	/**
	 * powerId is not written because the database assigns it, and the returned row id (-1 on
	 * failure) is not copied back into power.
	 */
	public Long SavePower(Power power) {

		ContentValues cv = new ContentValues();
		cv.put(Power.NAME, power.name);
		cv.put(Power.PROXIMITY_UUID, power.proximityUuid);
		cv.put(Power.CUSTOMER_CODE, power.customerCode);
		cv.put(Power.BLUETOOTH_ADDRESS, power.bluetoothAddress);
		Long rowId = powerDb.insert("power", Power.ID, cv);
		Log.e("SaveUserInfo", rowId + "");
		return rowId;
	}

	public int UpdatePower(Power power) {

		int affectedrows;
		ContentValues cv = new ContentValues();
		cv.put(Power.NAME, power.name);
		cv.put(Power.PROXIMITY_UUID, power.proximityUuid);
		cv.put(Power.CUSTOMER_CODE, power.customerCode);
		cv.put(Power.BLUETOOTH_ADDRESS, power.bluetoothAddress);
		// Matches by powerId and returns 0 if no row has that id.
		String where = Power.ID + "=" + power.powerId;
		affectedrows = powerDb.update("power", cv, where, null);
		Log.e("UpdateUserInfo", affectedrows + "");
		return affectedrows;
	}

	public int DelPowerInfo(String id) {

		int affectedrows;
		String where = Power.ID + "=?";
		String[] args = { id };
		affectedrows = powerDb.delete("power", where, args);
		Log.e("DelUserInfo", affectedrows + "");
		return affectedrows;
	}

}
