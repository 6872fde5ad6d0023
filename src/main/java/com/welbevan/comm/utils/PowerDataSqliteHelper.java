package com.welbevan.comm.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbevan.comm.vo.PowerData;

/**
 * The reading snapshot as JSON; DataHelper.getPowerData reads the columns by position (id, dId,
 * json).
 */
public class PowerDataSqliteHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "powerData";

	public PowerDataSqliteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is fixed here; DataHelper reads by position, so new columns belong at the
		// end.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ PowerData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PowerData.DID + " INTEGER,"
				+ PowerData.DATA + " TEXT)");
	}

	/**
	 * The snapshot is dropped with the old table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever the old version, starts from an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
