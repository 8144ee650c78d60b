package com.torvoto.numborlibssdk.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvoto.numborlibssdk.Models.AppDatasModels;

public class AllAppsListDetails extends SQLiteOpenHelper {
    /**
     * Changing this number makes onUpgrade drop and recreate the table, so every stored row is
     * lost on that version change.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "AllAppsListDetailsTable";
    public static final String App_ID = "app_id";
    public static final String App_RegId = "app_regid";
    public static final String App_InsertId = "app_insertid";
    public static final String App_PACKAGENAME = "app_packagename";
    public static final String App_daysToTrigger = "app_daysToTrigger";
    public static final String App_defaultText = "app_defaultText";
    public static final String App_timeGap = "app_timeGap";
    public static final String App_gapMode = "app_gapMode";
    public static final String App_circleSecond = "app_circleSecond";
    public static final String App_sound = "app_sound";
    public static final String App_vibrate = "app_vibrate";
    public static final String App_priority = "app_priority";
    public static final String App_createdAt = "app_createdAt";
    public static final String App_updatedAt = "app_updatedAt";

    private Context _context;

    public AllAppsListDetails(Context context) {
        // The helper is opened through a DatabaseContext built from the caller's context and this
        // label, not through the context itself; DATABASE_NAME serves both as the database name
        // and as the table name.
        super(new DatabaseContext(context, "AllAppsListDetails"), DATABASE_NAME, null, DATABASE_VERSION);
        this._context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // app_id is the first column, so getInt(0) in CheckAppDetails reads it; every other column
        // is VARCHAR, which gives text affinity in SQLite, so settings such as timeGap or priority
        // come back as strings.
        db.execSQL("create table " + DATABASE_NAME + " ( "+ App_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +App_RegId + " VARCHAR, "
                +App_InsertId +" VARCHAR, "
                +App_PACKAGENAME + " VARCHAR, "
                +App_daysToTrigger + " VARCHAR, "
                +App_defaultText + " VARCHAR, "
                +App_timeGap + " VARCHAR, "
                +App_gapMode + " VARCHAR, "
                +App_circleSecond + " VARCHAR, "
                +App_sound + " VARCHAR, "
                +App_vibrate + " VARCHAR, "
                +App_priority + " VARCHAR, "
                +App_createdAt + " VARCHAR, "+	 App_updatedAt + " VARCHAR )");

        System.out.println("TableCreated Successfully");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){
        // There is no migration: the old table is dropped with its data, then onCreate rebuilds it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
        onCreate(db);
    }


    public void insertAppDetails(String appid,  String appPackageName, String daysToTrigger,String defaultText,
                                 String timeGap, String gapMode,String circleSecond,String sound,
                                 String vibrate, String priority,String createdAt,String updatedAt) {
        ContentValues values = new ContentValues();
        values.put(App_RegId, appid);
        // The insert id starts as an empty string and is only filled in later by
        // UpdateAppIdDetails.
        values.put(App_InsertId, "");
        values.put(App_PACKAGENAME, appPackageName);
        values.put(App_daysToTrigger, daysToTrigger);
        values.put(App_defaultText, defaultText);
        values.put(App_timeGap, timeGap);
        values.put(App_gapMode, gapMode);
        values.put(App_circleSecond, circleSecond);
        values.put(App_sound, sound);
        values.put(App_vibrate, vibrate);
        values.put(App_priority, priority);
        values.put(App_createdAt, createdAt);
        values.put(App_updatedAt, updatedAt);
        SQLiteDatabase db = this.getWritableDatabase();
        // Nothing makes the package column unique, so inserting the same package twice gives two
        // rows; RemoveDuplicateRows later keeps the older one.
        db.insert(DATABASE_NAME, null, values);
        System.out.println("Values Added Successfully "+values);
    }

    /**
     * Returns the id of the first row whose package matches, as text, with the flag true; with no
     * match the id is empty and the flag false, so callers must check the flag before parsing the
     * id. A null pkgname becomes the text "null" through String.valueOf and matches only a row
     * stored with that text.
     */
    public AppDatasModels CheckAppDetails( String pkgname){
        AppDatasModels appDatasModels=new AppDatasModels();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = null;
        String queries = "SELECT * FROM "+DATABASE_NAME+" WHERE "+App_PACKAGENAME+" = ?";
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

    public void UpdateAppIdDetails(int id, String appPackageName, String app_InsertId){
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is chosen by id alone; the new value is bound as a parameter, and String.valueOf
        // stores a null argument as the text "null".
        db.execSQL("UPDATE " + DATABASE_NAME+ " Set "+App_InsertId+"=? where "+App_ID+"="+id,
                new Object[]{String.valueOf(app_InsertId)});
    }

    public void RemoveDuplicateRows(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Keeps the row with the smallest id in each package group. Example: ids 3 and 7 both hold
        // one package, so 3 survives and 7 is deleted. Rows with a null package form a single
        // group in SQLite, so only one of them is kept.
        db.execSQL("delete from "+ DATABASE_NAME +" where "+App_ID+" not in (select min("+App_ID+") from "+ DATABASE_NAME +" group by "+App_PACKAGENAME+")");
    }

    public void DeleteAppDetails(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no matching row deletes nothing and raises no error.
        db.delete(DATABASE_NAME, App_ID + "=" + id, null);
    }

    public void clearTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row, but with AUTOINCREMENT new ids keep counting up from the highest id
        // ever used instead of restarting at 1.
        db.delete(DATABASE_NAME, null, null);
    }


}
