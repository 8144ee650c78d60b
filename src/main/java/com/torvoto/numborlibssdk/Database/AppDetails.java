/*
 * Keeps one SQLite table of timing records per app package, holding install, update and uninstall
 * times as text. A record is created with insertAppDetails and found by package with
 * CheckAppDetails. The update methods then change it by id, each writing a different subset of the
 * time columns. The overlay service uses the lookup and two of these updates when its countdown
 * ends.
 */
package com.torvoto.numborlibssdk.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvoto.numborlibssdk.Models.AppDatasModels;

public class AppDetails extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop the table, losing all timing rows.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "AppDetailsTable";
    public static final String APP_ID = "app_id";
    public static final String APP_PACKAGENAME = "app_packagename";
    public static final String APP_INSTALLTIME = "app_installtime";
    public static final String APP_UNINSTALLTIME = "app_uninstalltime";
    public static final String App_UpdateTime = "app_updatetime";

    private Context _context;

    public AppDetails(Context context) {
        // As in the settings helper, the database is opened through a DatabaseContext with a label
        // of its own, and DATABASE_NAME names both the database and its one table.
        super(new DatabaseContext(context, "AppDetails"), DATABASE_NAME, null, DATABASE_VERSION);
        this._context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, package, install, update, uninstall; CheckAppDetails relies on the
        // id being column 0.
        db.execSQL("create table " + DATABASE_NAME + " ( "+ APP_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                +APP_PACKAGENAME + " VARCHAR, "
                +APP_INSTALLTIME + " VARCHAR, "
                +App_UpdateTime + " VARCHAR, "+	 APP_UNINSTALLTIME + " VARCHAR)");

        System.out.println("TableCreated Successfully");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
        onCreate(db);
    }


    public void insertAppDetails( String appPackageName, String appIntallTime) {
        ContentValues values = new ContentValues();
        values.put(APP_PACKAGENAME, appPackageName);
        values.put(APP_INSTALLTIME, appIntallTime);
        // A new record gets the same value for install and update time; uninstall time is not set
        // and stays null.
        values.put(App_UpdateTime, appIntallTime);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DATABASE_NAME, null, values);
        System.out.println("Values Added Successfully "+values);
    }

    /**
     * Same matching as the settings table: the first row for the package gives its id and a true
     * flag, otherwise an empty id and a false flag.
     */
    public AppDatasModels CheckAppDetails( String pkgname){
        AppDatasModels appDatasModels=new AppDatasModels();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = null;
        String queries = "SELECT * FROM "+DATABASE_NAME+" WHERE "+APP_PACKAGENAME+" = ?";
        Log.e("queries", "quereis:" + queries);
        mCursor = db.rawQuery(queries, new String[]{String.valueOf(pkgname)});
        Log.e("mCursor", "mCursor:" + mCursor.getCount());
        if (mCursor != null &&mCursor.moveToFirst() ) {
            appDatasModels.setId(""+mCursor.getInt(0));
            appDatasModels.setFlag(true);
            mCursor.close();
        }else {
            appDatasModels.setId("");
            appDatasModels.setFlag(false);
            mCursor.close();
        }
        return appDatasModels;
    }

    public void UpdateAppDetails(int id, String appPackageName, String appIntallTime){
        String uninstalltime="";
        SQLiteDatabase db = this.getWritableDatabase();
        // Resets the record: install time is replaced and uninstall time becomes an empty string
        // rather than null.
        db.execSQL("UPDATE " + DATABASE_NAME+ " Set "+APP_INSTALLTIME+"=? , "+APP_UNINSTALLTIME+"=? where "+APP_ID+"="+id,
                new Object[]{String.valueOf(appIntallTime), uninstalltime});
    }

    public void RemoveDuplicateRows(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Keeps the lowest id per package; for example ids 2, 5 and 9 for one package leave only
        // 2.
        db.execSQL("delete from "+ DATABASE_NAME +" where "+ APP_ID +" not in (select min("+ APP_ID +") from "+ DATABASE_NAME +" group by "+APP_PACKAGENAME+")");
    }

    public void UpdateCircleTimeDetails(int id, String appPackageName, String appUninstallTime){
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes only the uninstall column; the overlay calls this with the current time when its
        // countdown drains to zero.
        db.execSQL("UPDATE " + DATABASE_NAME+ " Set "+APP_UNINSTALLTIME+"=? where "+APP_ID+"="+id,
                new Object[]{String.valueOf(appUninstallTime)});
    }
    public void UpdateCircleAppTimeDetails(int id, String appPackageName, String appIntallTime,String appUninstallTime){
        SQLiteDatabase db = this.getWritableDatabase();
        // Arguments bind in SQL order: the uninstall time first, then the install time.
        db.execSQL("UPDATE " + DATABASE_NAME+ " Set "+APP_UNINSTALLTIME+"=? , "+APP_INSTALLTIME+"=? where "+APP_ID+"="+id,
                new Object[]{String.valueOf(appUninstallTime), String.valueOf(appIntallTime)});
    }

    public void DeleteAppDetails(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no row deletes nothing.
        db.delete(DATABASE_NAME, APP_ID + "=" + id, null);
    }
    public void UpdateServiceTimeDetails(int id, String appPackageName, String appUpdateTime){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the update-time column changes; install and uninstall times are left as they are.
        db.execSQL("UPDATE " + DATABASE_NAME+ " Set "+App_UpdateTime+"=? where "+APP_ID+"="+id,
                new Object[]{String.valueOf(appUpdateTime)});

    }
}
