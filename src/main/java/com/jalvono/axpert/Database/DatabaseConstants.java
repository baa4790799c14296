/*
 * Holds table, column and SQL fragment names together with static helpers that read and write the
 * database behind DataAccessLayer.DatabaseHelper. Each helper fetches the writable database from
 * the singleton helper, wraps its work in a transaction or try block and closes the database in
 * finally. Writes commit only when no exception was thrown, and they report failure as 0 or false
 * instead of throwing. Read helpers hand back cursors that callers walk with isAfterLast and then
 * close; getDeviceUniqueKey and getWEB_URL are built on getAllDataFromTBL in that way.
 */
package com.jalvono.axpert.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DatabaseConstants {
	public static final String DATABASE_NAME = "AxpertMobile.db";
	public static final String DATABASE_TABLE_DEVICE_UNIQUE_KEY = "device_unique_key";
	public static final String DATABASE_TABLE_TRN_NOTIFICATION = "trn_notification";

	public static final String DB_TABLE_AXMSERVER = "axmserver";
	public static final String AXMSERVER_ID = "axmserver_id";
	public static final String AXMSERVER_URL = "axmserver_url";
	public static final String IS_LOCATION_REQUIRED="is_location_required";

	
	public static final String AXMSERVER_PROJECT_NAME = "axmserver_projectName";
	public static final String AXMSERVER_PROJECT_CAPTION = "axmserver_projectAcp";
	public static final String AXMSERVER_SCRIPTS_URI = "axmserver_scriptsuri";
	public static final String AXMSERVER_UPDATED_ON = "axmserver_updOn";


	public static final String DUK_KEY = "d_key";

	public static final String TRN_NTFY_TITLE = "Title";
	public static final String TRN_NTFY_MESSAGE = "Message";
	public static final String TRN_NTFY_ICON_URL = "Notfy_icon_url";

	public static final String ID = "ID";
	
	public static final String SQLITE_INTEGER = "INTEGER";
	public static final String SQLITE_TEXT = "TEXT";
	public static final String SQLITE_TEXT_PRIMARY_KEY = "TEXT PRIMARY KEY";
	public static final String SQLITE_DATETIME = "DATETIME";
	public static final String SQLITE_DOUBLE = "DOUBLE";
	public static final String SQLITE_COMMA = ",";
	public static final String SQLITE_DUAL_VALUE_DELETE = " delete from dual ";
	public static final String SQLITE_SELECT_ALL_FROM = "SELECT  * FROM ";
	public static final String SQLITE_OPENNING_BRACKET = " ( ";
	public static final String SQLITE_CLOSING_BRACKET = " )";
	public static final String SQLITE_CLOSING_SEMICOLUMN = ";";
	public static final String SQLITE_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
	public static final String SQLITE_EQUAL_SIGN = " = ";
	public static final String SQLITE_SPACE = " ";
	public static final String SQLITE_DOT = ".";
	public static final String SQLITE_INTEGER_PRIMARY_KEY="INTEGER PRIMARY KEY";
	public static final String SQLITE_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT ";
	public static final String SQLITE_INTEGER_UNIQUE_KEY="INTEGER UNIQUE DEFAULT NULL";
	public static final String SQLITE_CREATE_TABLE = "CREATE TABLE ";

	public static int INDEX_NOT_DEFINED = -1;
	/**
	 * Passed to the helper; raising it makes the platform run onUpgrade, which rebuilds axmserver.
	 */
	public static int DATABASE_VERSION = 3;

	public static File myExternalFile;
	public static String filepath = "Database";

	/**
	 * Returns false as soon as axmserver holds a row, and true when it is empty or when the query
	 * throws; the transaction is only ended, never marked successful, and the method only reads.
	 */
	public static boolean isAppFirstTime(Context context) {
		boolean isFirst = true;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper
				.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		Cursor cur = null;
		try {
			String sql = " select * from "
					+ DatabaseConstants.DB_TABLE_AXMSERVER;

			cur = db.rawQuery(sql, null);
			if (cur != null) {
				cur.moveToFirst();
			}
			if (cur.getCount() > 0) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.endTransaction();
			db.close();
		}

		return isFirst;
	}

	/**
	 * Compares the lowercased type: "N", "float" or "Integer" give INTEGER, "D" or "datetime" give
	 * DATETIME, "integer primary key" gives INTEGER PRIMARY KEY, and anything else, e.g. "c",
	 * falls back to TEXT. A null pType throws.
	 */
	public static String GetSqliteType(String pType) {
		System.out.println("GetSqliteType:: " + pType.toLowerCase());
		if (pType.toLowerCase().equals("n")
				|| pType.toLowerCase().equals("float")
				|| pType.toLowerCase().equalsIgnoreCase("integer")) {
			return SQLITE_INTEGER;
		} else if (pType.toLowerCase().equals("d")
				|| pType.toLowerCase().equals("datetime")) {
			return SQLITE_DATETIME;
		} else if (pType.toLowerCase().equalsIgnoreCase("integer primary key")){
			 return SQLITE_INTEGER_PRIMARY_KEY;
		}
		else
			return SQLITE_TEXT;
	}

	// pArray holds the row values flattened, pArr.size() values per row
	public static void insertToTable(Context context, ArrayList<String> pArray,
			ArrayList<String> pArr, String pTableName) {
		// Builds one column and one ? per entry of pArr, e.g. [a,b,c] gives "insert into
		// T(a,b,c)values(?,?,?)" and [a] gives "insert into T(a)values(?)". An empty pArr throws at
		// get(len - 1), which is caught and logged, and nothing is inserted.
		Log.d("Inside Insert", "Insertion starts for table name: " + pTableName);
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context).getWritableDatabase();
		try {
			String insertQuery = "", values = "";
			insertQuery = "insert into " + pTableName + "(";
			values = "values(";
			Log.d("**createDynamicDatabase", "in oncreate");
			int len = pArr.size();
			if (len > 1) {
				insertQuery += pArr.get(0) + ",";
				values += "?" + ",";
			}
			for (int i = 1; i < len - 1; i++) {
				insertQuery += pArr.get(i);
				insertQuery += ",";
				values += "?,";
			}
			insertQuery += pArr.get(len - 1);
			insertQuery += ")";
			values += "?)";
			insertQuery += values;
			System.out.println("Insert statement: " + insertQuery
					+ "  array_vals:: " + pArray.size());
			SQLiteStatement insertStmt = null;

			// Each pass takes the next pArr.size() values of pArray as one row: with columns [a,b]
			// and values [1,2,3,4], j is 0 then 2 and two rows are inserted. A pArray length that
			// is not a multiple of the column count throws in get(j+k) on the last partial row; no
			// transaction is open, so rows executed before that stay inserted.
			for (int j = 0; j < pArray.size();) {
				System.out.println("Size of array1" + pArray.size());
				// Compiled afresh for every row and closed after execute.
				insertStmt = db.compileStatement(insertQuery);
				int bindIndex=1;
				for (int k = 0; k < pArr.size(); k++) {
					System.out.println("BindString: insertStmt.bindString("+bindIndex+","+pArray.get(j+k)+")");
					insertStmt.bindString(bindIndex, pArray.get(j+k));
					bindIndex++;
				}
				insertStmt.execute();
				insertStmt.close();
				j += pArr.size();
			}
		}

		catch (SecurityException e) {
			Log.e("createTable", e.toString());

		} catch (Exception e) {
			Log.e("createTable", e.toString());
		} finally {
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				Log.e("createTable", e.toString());
			}
		}
	}

	/**
	 * Returns the new row id from insertOrThrow, or 0 when the insert throws, e.g. on a repeated
	 * URL and project name pair in axmserver; the throw skips setTransactionSuccessful, so
	 * endTransaction rolls back.
	 */
	public static long insertDataToSqlite(Context context, String TableName,
			ContentValues contentValues) throws SQLException {
		long iResult = 0;

		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			iResult = db.insertOrThrow(TableName, null, contentValues);
			db.setTransactionSuccessful();
			Log.i("DB_Data_Insert", "Record Inserted successfully");

		} catch (Exception e) {
			Log.i("DB_Data_Insert", "Error while trying to Insert "
					+ e.getMessage());
			iResult = 0;

		} finally {
			db.endTransaction();
			db.close();
		}
		return iResult;
	}

	public static int updateDataToSqlite(Context context, String TableName,
			ContentValues contentValues, String whereclause)
			throws SQLException {
		int iResult = 0;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			// whereclause goes in as raw SQL with no bound arguments, and a null clause updates
			// every row; returns the affected row count, or 0 on error.
			iResult = db.update(TableName, contentValues, whereclause, null);
			db.setTransactionSuccessful();
			Log.i("DB_Data_Update", "Record Updated successfully");
		} catch (Exception e) {
			Log.i("DB_Data_Update", "Error while trying to Update "
					+ e.getMessage());
			iResult = 0;

		} finally {
			db.endTransaction();
			db.close();
		}
		return iResult;
	}

	public static boolean isTableExists(Context context,String pTableName) {
		boolean isTableExists = false;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			// Lowercasing both the stored name and pTableName makes the match case-insensitive, so
			// "AxmServer" finds axmserver; the equalsIgnoreCase check in the loop agrees with that
			// filter.
			Cursor cursor = db.rawQuery("select DISTINCT tbl_name from "
					+ "sqlite_master where lower(tbl_name) = ?",
					new String[] { pTableName.toLowerCase() });

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));

					if (tableName.equalsIgnoreCase(pTableName)) {
						cursor.close();
						return true;
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		// Reached with false when no row matched or the query threw.
		return isTableExists;
	}

	/**
	 * Runs any statement given, not only CREATE, and returns true when execSQL did not throw and
	 * the change was committed, false otherwise; isTableAltered has the same body.
	 */
	public static Boolean isTableCreated(Context context, String query)
			throws SQLException {
		Boolean result = false;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();

		try {
			db.execSQL(query);
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return result;
	}

	public static Boolean isTableAltered(Context context, String _query)
			throws SQLException {
		Boolean result = false;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();

		try {
			db.execSQL(_query);
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * Arguments map onto SQLiteDatabase.query in order, so pColName is the GROUP BY clause,
	 * pHaving the HAVING and pOrderby the ORDER BY. Returns null if the query throws.
	 */
	public static Cursor commonTableQuery(Context pcontext, String pTableName,
			String[] pColumns, String pWhereClause, String[] pArgs,
			String pColName, String pHaving, String pOrderby)
			throws SQLException {
		Cursor c = null;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(pcontext)
				.getWritableDatabase();
		db.beginTransaction();

		try {
			c = db.query(pTableName, pColumns, pWhereClause, pArgs, pColName,
					pHaving, pOrderby);
			System.out.println("readtableCommon:: " + c.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
		return c;
	}

    public static int deleteDataToSqlite(Context context, String TableName,String whereClause) throws SQLException {
		int iResult = 0;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// A null whereClause deletes every row; returns the count of deleted rows, or 0 on
			// error.
			iResult = db.delete(TableName, whereClause,	null);
			db.setTransactionSuccessful();
			Log.i("DB_Data_Delete", "Record Delete successfully");

		} catch (Exception e) {
			Log.i("DB_Data_Delete", "Error while trying to Delete "+ e.getMessage());
			iResult = 0;
		  }
		finally 
		  {
			db.endTransaction();
			db.close();
		  }
		return iResult;
	}

	/**
	 * Moves to the first row before returning, so callers read from the current position and loop
	 * with isAfterLast; on an empty result isAfterLast is already true. Returns null when the
	 * query throws.
	 */
	public static Cursor getAllDataFromTBL(Context context, String query)
			throws SQLException {
		Cursor cursor;
		SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		db.beginTransaction();
		try {
			cursor = db.rawQuery(query, null);
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.endTransaction();
			db.close();
		}
		return cursor;
	}

	/**
	 * The cursor loop keeps the key of the last row read. When none is stored, a new key is formed
	 * from the Android ID, an underscore and a random number, then inserted and returned, so later
	 * calls read it back.
	 */
	public static String getDeviceUniqueKey(Context context) {
		String uniqueKey = "";
		Cursor dev_cur;
		try {
			dev_cur = getAllDataFromTBL(context, "select * from "+DatabaseConstants.DATABASE_TABLE_DEVICE_UNIQUE_KEY);
			if (dev_cur != null) {
				while (!dev_cur.isAfterLast()) {
					uniqueKey = dev_cur.getString(dev_cur.getColumnIndex(DatabaseConstants.DUK_KEY));
					dev_cur.moveToNext();
				}
				dev_cur.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(uniqueKey.length() >0){
			return uniqueKey;
		}else{
			// Math.random() lies in [0,1), so the product plus 1000 lies in [1000, 10000000) and
			// floor gives 1000 to 9999999, e.g. 0.5 gives 5000500.
			int d_key = (int) Math.floor((Math.random()
					* 9999000) + 1000);
			String deviceKeySession = "";
		String uniqueid = "";
		try {
			uniqueid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceKeySession = uniqueid + "_" + d_key;
		ContentValues values = new ContentValues();
		values.put(DatabaseConstants.DUK_KEY, deviceKeySession);
		// The insert result is not checked; if it returns 0 the key is still returned but not
		// stored, and the next call makes a different one.
		insertDataToSqlite(context, DatabaseConstants.DATABASE_TABLE_DEVICE_UNIQUE_KEY, values);
		return deviceKeySession;
		}
	}


	public static String getWEB_URL(Context context, String projectName){
		String Webserver_url = "";
		Cursor cursor_ws;
		try{

			// sqlEscapeString wraps the name in single quotes and doubles any embedded ones, e.g.
			// O'Neil becomes 'O''Neil', so a quote in the name stays inside the literal.
			cursor_ws = DatabaseConstants.getAllDataFromTBL(context, "select " + DatabaseConstants.AXMSERVER_URL + " from " + DatabaseConstants.DB_TABLE_AXMSERVER + " where " + DatabaseConstants.AXMSERVER_PROJECT_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(projectName)));

			if (cursor_ws != null) {

				// Several rows can share a project name with different URLs, and then the URL of
				// the last row read is kept; no match leaves "".
				while (!cursor_ws.isAfterLast()) {
					Webserver_url = cursor_ws.getString(cursor_ws.getColumnIndex(DatabaseConstants.AXMSERVER_URL));
					cursor_ws.moveToNext();
				}
				cursor_ws.close();
			}

		}catch (SQLException e){
			e.printStackTrace();
		}

		return Webserver_url;
	}



}
