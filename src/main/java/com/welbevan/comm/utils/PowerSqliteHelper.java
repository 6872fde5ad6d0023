package com.welbevan.comm.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbevan.comm.vo.Power;

/**
 * Saved generators; DataHelper.GetPowerList reads the columns by position, so their order here
 * must stay id, name, uuid, customer code, address.
 */
public class PowerSqliteHelper extends SQLiteOpenHelper {

	/**
	 * One row per saved generator; GetPowerList reads columns by position, so a new column goes
	 * after BLUETOOTH_ADDRESS.
	 */
	public static final String TABLE_NAME = "power";

	public PowerSqliteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again after dropping the table. AUTOINCREMENT ids
		// are never reused after a delete.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ Power.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Power.NAME + " TEXT,"
				+ Power.PROXIMITY_UUID + " TEXT,"
				+ Power.CUSTOMER_CODE + " INTEGER,"
				+ Power.BLUETOOTH_ADDRESS + " TEXT)");
	}

	/**
	 * The saved generators are dropped with the old table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, up or down the chain, empties the saved list; users must add their
		// generators again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
