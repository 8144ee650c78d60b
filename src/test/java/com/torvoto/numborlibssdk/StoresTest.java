/*
 * Tests the two SQLite stores directly: AllAppsListDetails, which holds the app list with its
 * regid and insert id, and AppDetails, which holds per-package install, update and uninstall
 * times. rows() flattens a table to space-separated "package:value" pairs ordered by app_id, and
 * every assertion compares against that text. The tests show that ids count up from 1 in insertion
 * order, and that a lookup returns the id as text with a found flag. RemoveDuplicateRows keeps the
 * lowest id for each package, and a missing package gives an empty id. Each store's file lies in a
 * subfolder named after it under the app's databases folder.
 */
package com.torvoto.numborlibssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvoto.numborlibssdk.Database.AllAppsListDetails;
import com.torvoto.numborlibssdk.Database.AppDetails;
import com.torvoto.numborlibssdk.Models.AppDatasModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The rows of a table as "package:column" text, ordered by app_id. */
    static String rows(SQLiteOpenHelper helper, String table, String column) {
        // column is pasted into the SQL, so callers pass expressions such as "a || '|' || b". A
        // NULL result is appended as the text "null".
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT app_packagename, " + column + " FROM " + table + " ORDER BY app_id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            // For example, two rows give "a.one:r1 b.two:r2".
            rows.append(rows.length() > 0 ? " " : "").append(c.getString(0)).append(':').append(c.getString(1));
        }
        c.close();
        return rows.toString();
    }

    private static void insertApp(AllAppsListDetails list, String regId, String pkg) {
        // Only the regid and the package differ between calls. The other values are fixed.
        list.insertAppDetails(regId, pkg, "3", "text", "60", "min", "10", "on", "off", "1", "t0", "t0");
    }

    @Test
    public void appListStoreAddsFindsUpdatesDedupesDeletesAndClears() {
        AllAppsListDetails list = new AllAppsListDetails(app);
        insertApp(list, "r1", "a.one");
        insertApp(list, "r2", "b.two");
        // A second a.one row, id 3, which RemoveDuplicateRows is expected to drop.
        insertApp(list, "r3", "a.one");
        insertApp(list, "r4", "c.three");
        AppDatasModels found = list.CheckAppDetails("b.two");
        assertTrue(found.getFlag());
        // Ids follow insertion order from 1, so b.two's id is 2.
        assertEquals("2", found.getId());
        list.UpdateAppIdDetails(Integer.parseInt(found.getId()), "b.two", "ins-7");
        // Only row 2 gets an insert id. The other rows show nothing after the colon.
        assertEquals("a.one: b.two:ins-7 a.one: c.three:", rows(list, AllAppsListDetails.DATABASE_NAME, "app_insertid"));

        list.RemoveDuplicateRows();
        // The later a.one row (r3) is gone, and the first one for the package is kept.
        assertEquals("a.one:r1 b.two:r2 c.three:r4", rows(list, AllAppsListDetails.DATABASE_NAME, "app_regid"));
        list.DeleteAppDetails(2);
        assertFalse(list.CheckAppDetails("b.two").getFlag());
        assertEquals("a.one:r1 c.three:r4", rows(list, AllAppsListDetails.DATABASE_NAME, "app_regid"));
        list.clearTable();
        assertEquals("", rows(list, AllAppsListDetails.DATABASE_NAME, "app_regid"));
    }

    @Test
    public void timeStoreAddsFindsUpdatesDedupesAndDeletes() {
        AppDetails times = new AppDetails(app);
        times.insertAppDetails("a.one", "i1");
        times.insertAppDetails("b.two", "i2");
        times.insertAppDetails("a.one", "i3");
        AppDatasModels found = times.CheckAppDetails("b.two");
        assertTrue(found.getFlag());
        assertEquals("2", found.getId());
        // ifnull shows a NULL uninstall time as 'null' instead of letting it turn the whole
        // concatenation NULL.
        String columns = "app_installtime || '|' || app_updatetime || '|' || ifnull(app_uninstalltime, 'null')";

        // The insert sets the update time equal to the install time. This call fills only row 1's
        // uninstall time, giving i1|i1|u1.
        times.UpdateCircleTimeDetails(1, "a.one", "u1");
        // This call changes only row 2's update time. Its uninstall time stays NULL.
        times.UpdateServiceTimeDetails(2, "b.two", "s2");
        assertEquals("a.one:i1|i1|u1 b.two:i2|s2|null a.one:i3|i3|null", rows(times, AppDetails.DATABASE_NAME, columns));
        // The install time becomes n1 and the uninstall time becomes an empty string. The update
        // time is left unchanged.
        times.UpdateAppDetails(1, "a.one", "n1");
        // Sets both the install time and the uninstall time, and leaves the update time s2.
        times.UpdateCircleAppTimeDetails(2, "b.two", "n2", "u2");
        assertEquals("a.one:n1|i1| b.two:n2|s2|u2 a.one:i3|i3|null", rows(times, AppDetails.DATABASE_NAME, columns));

        // Dedupe drops row 3, the later a.one row. Deleting id 2 then leaves only row 1.
        times.RemoveDuplicateRows();
        times.DeleteAppDetails(2);
        assertEquals("a.one:n1|i1|", rows(times, AppDetails.DATABASE_NAME, columns));
    }

    @Test
    public void missingPackageGivesNoIdAndEachStoreHasItsOwnFolder() {
        AllAppsListDetails list = new AllAppsListDetails(app);
        AppDetails times = new AppDetails(app);
        insertApp(list, "r1", "a.one");
        times.insertAppDetails("a.one", "i1");
        for (AppDatasModels missing : new AppDatasModels[]{list.CheckAppDetails("x.none"), times.CheckAppDetails("x.none")}) {
            assertFalse(missing.getFlag());
            // A missing package gives an empty id, not null, and the flag is false.
            assertEquals("", missing.getId());
        }

        // The parent folder of any database name's default path is the app's databases folder.
        File databases = app.getDatabasePath("any").getParentFile();
        // The store's file sits in a subfolder named after the store, not directly in the
        // databases folder.
        assertEquals(new File(databases, "AllAppsListDetails/AllAppsListDetailsTable").getPath(),
                list.getReadableDatabase().getPath());
        assertEquals(new File(databases, "AppDetails/AppDetailsTable").getPath(), times.getReadableDatabase().getPath());
    }
}
