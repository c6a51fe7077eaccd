/*
 * Saves and loads lists of gson-serializable objects in one table keyed by class name. Every call
 * opens the database through a new OpenHelper on LitePalApplication's context, works on the
 * calling thread and closes it again, so the listener runs before the method returns.
 * updateLitepalData swaps a class's rows inside one transaction; getLitepalData reads them back in
 * insertion order.
 */
package com.drarono.lecargemproj.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline copy of lists from the server (the channel lists), on the app's SQLite database:
 * one row per object, as JSON, under its class name.
 */
public class DBHelper {

	private static final String TAG = "DBHelper";
	private static final String DB_NAME = "lecar.db";
	private static final String TABLE = "saved_data";

	private final Gson gson = new Gson();

	public interface OnGetDataListenr {
		void onData(Object data);

		void onError();
	}

	public interface OnUpdateDataListener {
		void onUpdateSuccess();

		void onUpdateFail();
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			// Version 1 with an empty onUpgrade: raising the number would leave the existing table
			// unchanged.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, class TEXT NOT NULL, json TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SQLiteDatabase open() {
		return new OpenHelper(LitePalApplication.getContext()).getWritableDatabase();
	}

	/** Replaces the saved objects of the list's class by the list. */
	public void updateLitepalData(List<?> data, OnUpdateDataListener listener) {
		SQLiteDatabase db = null;
		try {
			db = open();
			db.beginTransaction();
			// A null or empty list writes nothing and still reports success, so the rows already
			// saved stay.
			if (data != null && !data.isEmpty()) {
				// The class name comes from the first element and every element is stored under
				// it; e.g. a list of InterphoneChannel goes under that class's full name.
				String cls = data.get(0).getClass().getName();
				db.delete(TABLE, "class = ?", new String[] {cls});
				for (Object o : data) {
					ContentValues values = new ContentValues();
					values.put("class", cls);
					values.put("json", gson.toJson(o));
					db.insertOrThrow(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Slog.e(TAG, "update", e);
			if (listener != null) {
				listener.onUpdateFail();
			}
			// The return still runs finally, which ends the transaction without success, so the
			// delete is rolled back and the old rows remain.
			return;
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		if (listener != null) {
			listener.onUpdateSuccess();
		}
	}

	/** Hands the saved objects of the class (a List) to the listener. */
	public <T> void getLitepalData(Class<T> cls, OnGetDataListenr listener) {
		List<T> result = new ArrayList<T>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = open();
			cursor = db.query(TABLE, new String[] {"json"}, "class = ?", new String[] {cls.getName()}, null, null, "_id");
			while (cursor.moveToNext()) {
				// A row that fails to parse throws into the catch, so the listener gets onError
				// and none of the rows.
				result.add(gson.fromJson(cursor.getString(0), cls));
			}
		} catch (Exception e) {
			Slog.e(TAG, "read", e);
			// Unlike updateLitepalData, this method needs a non-null listener.
			listener.onError();
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		listener.onData(result);
	}
}
