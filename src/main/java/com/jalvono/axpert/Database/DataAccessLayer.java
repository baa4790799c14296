/*
 * Defines the SQLite schema for three tables (server entries, notifications and a device key) and
 * opens it through one process-wide helper. getInstance hands out a single DatabaseHelper built on
 * the application context. The platform calls onCreate on first open to run the three CREATE
 * statements, and calls onUpgrade when the stored version differs. open() stores that helper and
 * its writable database in static fields shared by every instance, so open must run before the
 * static close().
 */
package com.jalvono.axpert.Database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataAccessLayer {
	protected final Context mCtx;
	/**
	 * Static, so every DataAccessLayer instance sees the helper and database of whichever instance
	 * last called open.
	 */
	protected static DatabaseHelper mDbHelper;
	protected static SQLiteDatabase mDb;
	protected static final String TAG = "Explore_DataAccessLayer";

	protected static final String CREATEQUERY = "CREATE TABLE IF NOT EXISTS ";
	protected static final String DROPQUERY = "DROP TABLE IF EXISTS ";

	protected static final String TRN_NOTIFICATION = CREATEQUERY
			+ DatabaseConstants.DATABASE_TABLE_TRN_NOTIFICATION + "("
			+ DatabaseConstants.TRN_NTFY_TITLE + " " + DatabaseConstants.SQLITE_TEXT + 
			"," + DatabaseConstants.TRN_NTFY_MESSAGE + " " + DatabaseConstants.SQLITE_TEXT+ 
			"," + DatabaseConstants.TRN_NTFY_ICON_URL + " " + DatabaseConstants.SQLITE_TEXT+");";
	
	protected static final String CREATE_QUERY_DEVICE_KEY = CREATEQUERY
			+ DatabaseConstants.DATABASE_TABLE_DEVICE_UNIQUE_KEY + "("
			+ DatabaseConstants.DUK_KEY + " " + DatabaseConstants.SQLITE_TEXT + ");";
	
	/**
	 * Besides the autoincrement id, a UNIQUE constraint on the URL and project name pair makes a
	 * second insert of the same pair fail, while one project name may still map to several URLs.
	 */
	protected static final String CREATE_QUERY_AXMSERVER = "CREATE TABLE IF NOT EXISTS "
			+ DatabaseConstants.DB_TABLE_AXMSERVER
			+ "("
			+ DatabaseConstants.AXMSERVER_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ DatabaseConstants.SQLITE_COMMA
			+ DatabaseConstants.AXMSERVER_URL
			+ " "
			+ DatabaseConstants.SQLITE_TEXT
			+ DatabaseConstants.SQLITE_COMMA
			+ DatabaseConstants.AXMSERVER_PROJECT_CAPTION
			+ " "
			+ DatabaseConstants.SQLITE_TEXT
			+ DatabaseConstants.SQLITE_COMMA
			+ DatabaseConstants.AXMSERVER_SCRIPTS_URI
			+ " "
			+ DatabaseConstants.SQLITE_TEXT
			+ DatabaseConstants.SQLITE_COMMA
			+ DatabaseConstants.AXMSERVER_PROJECT_NAME
			+ " "
			+ DatabaseConstants.SQLITE_TEXT
			+ DatabaseConstants.SQLITE_COMMA
			+DatabaseConstants.IS_LOCATION_REQUIRED
			+" "
			+ DatabaseConstants.SQLITE_INTEGER
			+ DatabaseConstants.SQLITE_COMMA
			+ DatabaseConstants.AXMSERVER_UPDATED_ON
			+ " "
			+ DatabaseConstants.SQLITE_TEXT
			+" , UNIQUE ("
			+DatabaseConstants.AXMSERVER_URL
			+","
			+DatabaseConstants.AXMSERVER_PROJECT_NAME
			+ "));";
	        
	public DataAccessLayer(Context mCtx) {
		this.mCtx = mCtx;
	}

	/**
	 * Returns this so the call can be chained, e.g. new DataAccessLayer(ctx).open().
	 */
	public DataAccessLayer open() throws SQLException {
		mDbHelper = DatabaseHelper.getInstance(this.mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Relies on open having set mDbHelper; before that the field is null.
	 */
	public static void close() {
		mDbHelper.close();
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper sInstance;

		public static synchronized DatabaseHelper getInstance(Context context) {

			// Use the application context, which will ensure that you
			// don't accidentally leak an Activity's context.
			if (sInstance == null) {
				sInstance = new DatabaseHelper(context.getApplicationContext());
			}
			return sInstance;
		}

		private DatabaseHelper(Context context) {
			super(context, DatabaseConstants.DATABASE_NAME, null,
					DatabaseConstants.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_QUERY_AXMSERVER);
			db.execSQL(TRN_NOTIFICATION);
			db.execSQL(CREATE_QUERY_DEVICE_KEY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only axmserver is dropped and rebuilt, losing its rows; the notification and device
			// key tables keep their data because onCreate recreates them with IF NOT EXISTS.
			db.execSQL(DROPQUERY + DatabaseConstants.DB_TABLE_AXMSERVER);
			onCreate(db);
		}
	}



}
