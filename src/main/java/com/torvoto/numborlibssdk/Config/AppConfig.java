/*
 * Shared helpers: reading a string from the app's default shared preferences, stamping the current
 * time, looking up a package's master id in the app-list store, and posting a JSON report to
 * REPORT_URL. The report is sent on a new thread, so getReportServiceResponse returns at once and
 * gives the caller no result. The outcome is only logged. REPORT_URL is a mutable static that is
 * read inside that thread, so a change made before the thread runs is the address it uses.
 */
package com.torvoto.numborlibssdk.Config;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvoto.numborlibssdk.Database.AllAppsListDetails;
import com.torvoto.numborlibssdk.Models.DbAppDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConfig {
    /** Where the overlay's events are reported: this machine's loopback by default. */
    public static String REPORT_URL = "http://localhost:8089/report";

    /** The text saved under the key in the app's shared preferences, "" when nothing is. */
    public static String loadPreferences(Context context, String key) {
        // A missing key and a stored empty string both come back as "", so callers cannot tell
        // them apart.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getCurrentTime() {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps the digits ASCII, the hours run 0 to 23, and the time is in the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The package's app-list row, with its app_regid as master id; an empty id without a row. */
    public DbAppDetails funcGetAlllistDbApps(Context context, String packagename) {
        DbAppDetails dbAppDetails = new DbAppDetails();
        AllAppsListDetails allAppsListDetails = new AllAppsListDetails(context);
        // Only the regid column is read, for rows whose package matches, ordered by App_ID. When a
        // package has duplicate rows, moveToFirst therefore picks the regid of the lowest id.
        Cursor mCursor = allAppsListDetails.getReadableDatabase().query(AllAppsListDetails.DATABASE_NAME,
                new String[]{AllAppsListDetails.App_RegId}, AllAppsListDetails.App_PACKAGENAME + " = ?",
                new String[]{packagename}, null, null, AllAppsListDetails.App_ID);
        // With no row, the model keeps its default empty id rather than null.
        if (mCursor.moveToFirst()) {
            dbAppDetails.setAppMasterId(mCursor.getString(0));
        }
        // The cursor is closed before its helper's database is closed.
        mCursor.close();
        allAppsListDetails.close();
        return dbAppDetails;
    }

    /** Posts the JSON array text to the report server on a thread of its own, and logs the answer. */
    public void getReportServiceResponse(Context context, final String json) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(REPORT_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // The body is written before the response is read. For an error status,
                    // getInputStream throws an IOException, so the log line below is reached only
                    // on success.
                    OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder answer = new StringBuilder();
                    for (String line; (line = reader.readLine()) != null; ) {
                        answer.append(line);
                    }
                    reader.close();
                    Log.e("report", "response " + connection.getResponseCode() + ": " + answer);
                    connection.disconnect();
                } catch (Exception e) {
                    // Failures, including an unreachable server, only print a stack trace on this
                    // thread and never reach the caller.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
