/*
 * Stores recently viewed items and cached destination JSON in a local SQLite file, reached through
 * one shared instance. Construction finds the file in the context's database folder. If the file
 * is missing, getWritableDatabase runs onCreate to build both tables. openDataBase then keeps its
 * own read-write handle in myDataBase, and every query method uses that handle. Recent activities
 * are upserted by type plus id and trimmed by last_viewed after each insert, while destinations
 * are upserted by destination_id. Failures are swallowed and come back as false, a partial or
 * empty list, or null.
 */
package com.pelredor.tripigator.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.volley.toolbox.ImageLoader;
import com.pelredor.tripigator.model.RecentActivity;
import com.pelredor.tripigator.utility.CCUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CCDataBaseHelper extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private static String DB_PATH;

	private static String DB_NAME = "Tripigator.sqlite";

	private static final int DB_version = 1;

	private SQLiteDatabase myDataBase;

	private Context myContext = null;
	private ImageLoader imageLoader = null;

	public static CCDataBaseHelper singleInstance;

	/**
	 * Synchronized so two threads cannot both construct; the Context passed on the first call is
	 * the one kept for every later call.
	 */
	public static synchronized CCDataBaseHelper getInstance(Context context) {
		if (singleInstance == null) {
			singleInstance = new CCDataBaseHelper(context);
		}
		return singleInstance;
	}

	/**
	 * Keeps a reference of the passed context and creates or opens the
	 * database.
	 */
	public CCDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_version);
		// Any failure here is only printed, so the instance can exist with myDataBase still null;
		// later query calls then fail inside their own try blocks.
		try {
			this.myContext = context;
			createDataBase();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String path() {
		// Rebuilt from the context's database folder on each call, so path() must not be used
		// before myContext is set in the constructor.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
		return DB_PATH;
	}

	/**
	 * Creates the database if it does not exist yet and opens it.
	 * 
	 * */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase(DB_NAME);
		if (dbExist) {
			if (myDataBase == null)
				openDataBase();
		} else {
			// Creating the file through the helper makes SQLiteOpenHelper call onCreate, so both
			// tables exist before openDataBase opens the same path directly.
			this.getWritableDatabase();
			openDataBase();
		}
	}

	/**
	 * Checks whether the database file already exists.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(String dbname) {
		String dbpath = path();
		File db = new File(dbpath, dbname);
		return db.exists();
	}

	public void openDataBase() throws SQLException {
		try {
			// Open the database
			String myPath = path() + DB_NAME;
			// Repeated calls reuse the first handle instead of opening the file again.
			if (myDataBase == null)
				myDataBase = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);
		} catch (Throwable e) {
			CCUtility.CCDisplayLogError("Unable to open database ");
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void close() {
		// Two handles are open, the direct one and any the helper made in createDataBase, so both
		// are closed.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			// Column order matters: getRecentActivities and maintainMaxRecentActivities read by
			// index, with last_viewed at index 6.
			sqLiteDatabase
					.execSQL("CREATE TABLE tbl_recent_activities (id integer primary key autoincrement,recent_id varchar(255),recent_name varchar(255),recent_type varchar(255),destination_id varchar(255),destination_name varchar(255),last_viewed long );");
			sqLiteDatabase
					.execSQL("CREATE TABLE tbl_destinations (id integer primary key autoincrement,destination_id varchar(255),json_data text );");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	public boolean insertOrUpdateNewRecentActivity(RecentActivity recentActivityModel) {
		try {
			SQLiteDatabase db = myDataBase;
			ContentValues cv = new ContentValues();
			cv.put("recent_id", recentActivityModel.getId());
			cv.put("recent_name", recentActivityModel.getName());
			cv.put("recent_type", recentActivityModel.getType());
			cv.put("destination_id", recentActivityModel.getDestinationId());
			cv.put("destination_name", recentActivityModel.getDestinationName());
			cv.put("last_viewed", recentActivityModel.getLastAccessedTime());
			
			// An existing row with the same type and id decides between update and insert; only
			// inserts grow the table, so trimming runs only on that branch.
			Cursor cursor = db.rawQuery("SELECT * FROM tbl_recent_activities where recent_type=? and recent_id=?", new String[]{recentActivityModel.getType(),recentActivityModel.getId()});
			if(cursor != null){
				if(cursor.getCount() > 0){
					db.update("tbl_recent_activities", cv, " recent_id=? and recent_type=?", new String[]{recentActivityModel.getId(),recentActivityModel.getType()});
				}
				else{
					db.insert("tbl_recent_activities", null, cv);
					maintainMaxRecentActivities(7);
				}
				cursor.close();
			}

			return true;

		} catch (Throwable th) {
			return false;
		}
	}

	/**
	 * Keeps roughly the newest no rows. With no = 7 and 9 rows sorted newest first, it moves to
	 * position 6 (the seventh newest) and deletes rows strictly older than its last_viewed. Rows
	 * tied on that time survive, so more than 7 can remain; with 7 or fewer rows nothing is
	 * deleted.
	 */
	private void maintainMaxRecentActivities(int no) {
		SQLiteDatabase db = myDataBase;
		Cursor cursor = db.rawQuery("SELECT * FROM tbl_recent_activities order by last_viewed desc", null);
		if(cursor != null){
			
			if (cursor.getCount() > no) {
				cursor.moveToPosition(no-1);
				long timeValue = cursor.getLong(6);
				db.delete("tbl_recent_activities", " last_viewed< ?", new String[]{String.valueOf(timeValue)});
			}

			cursor.close();
		}
		
	}
	
	public ArrayList<RecentActivity> getRecentActivities(){
		ArrayList<RecentActivity> lstRecActivity = null;
		try{
			SQLiteDatabase db = myDataBase;
			lstRecActivity = new ArrayList<RecentActivity>();

			// Newest first; the fields are read by index starting at 1, skipping the autoincrement
			// id.
			Cursor cursor = db.rawQuery("SELECT * FROM tbl_recent_activities order by last_viewed desc", null);
			if(cursor != null){
				if(cursor.getCount() >0){
					if (cursor.moveToFirst()) {
						while (cursor.isAfterLast() == false) {

							RecentActivity recentActivityModel = new RecentActivity();
							recentActivityModel.setId(cursor
									.getString(1));
							recentActivityModel.setName(cursor.getString(2));
							recentActivityModel.setType(cursor.getString(3));
							recentActivityModel.setDestinationId(cursor.getString(4));
							recentActivityModel.setDestinationName(cursor.getString(5));
							recentActivityModel.setLastAccessedTime(cursor.getLong(6));
							lstRecActivity.add(recentActivityModel);
							cursor.moveToNext();

						}

					}
				}
				cursor.close();
			}

		}catch(Exception ex){
			
		}
		
		return lstRecActivity;
	}
	
	public boolean insertOrUpdateDestinations(String destinationID,String jsonText) {
		try {
			SQLiteDatabase db = myDataBase;
			ContentValues cv = new ContentValues();
			cv.put("destination_id", destinationID);
			cv.put("json_data", jsonText);
			
			// Same lookup-then-update-or-insert pattern as recent activities, keyed only by
			// destination_id.
			Cursor cursor = db.rawQuery("SELECT * FROM tbl_destinations where destination_id=? ", new String[]{destinationID});
			if(cursor != null){
				if(cursor.getCount() > 0){
					db.update("tbl_destinations", cv, " destination_id=? ", new String[]{destinationID});
				}
				else{
					db.insert("tbl_destinations", null, cv);
				}
				cursor.close();
			}

			return true;

		} catch (Exception ex) {
			return false;
		}
	}

	public String getDestinationById(String destinationId){
		String destinationdata = null;
		try{
			SQLiteDatabase db = myDataBase;
			Cursor cursor = db.rawQuery("SELECT * FROM tbl_destinations where destination_id=? ",new String[]{destinationId});
			if(cursor != null){
				if(cursor.getCount() >0){
					if (cursor.moveToFirst()) {
						// With several matching rows the last one read wins; the result stays null
						// when no row matches or the query fails.
						while (cursor.isAfterLast() == false) {

							destinationdata = cursor.getString(2);
							cursor.moveToNext();
						}
					}
				}
				
				cursor.close();
			}

		}catch(Exception ex){
			
		}
		return destinationdata;
	}
	

}
