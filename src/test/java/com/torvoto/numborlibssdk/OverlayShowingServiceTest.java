/*
 * Checks each way the overlay can end, using OverlayExample's helpers and a fresh ReportServer
 * that every test opens and closes on the fixed port. When the ring is held or the overlay is
 * clicked, the test expects the events "triggered completed applaunched", a fresh install time, an
 * empty uninstall time and a launch of PACKAGE. A tap and release that leaves the ring to drain is
 * expected to give "triggered interrupted incomplete", keep the stored install time, stamp the
 * uninstall time and launch nothing. Without a time row, no report is expected. events() also
 * requires every event to carry the three ids that prepareHost stored.
 */
package com.torvoto.numborlibssdk;

import static com.torvoto.numborlibssdk.OverlayExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torvoto.numborlibssdk.Database.AppDetails;
import com.torvoto.numborlibssdk.Services.OverlayShowingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class OverlayShowingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;

    @Before
    public void startReportServer() throws Exception {
        // The port matches AppConfig's REPORT_URL. If a server is not stopped in @After, the next
        // test's bind fails.
        server = new ReportServer(ReportServer.DEFAULT_PORT);
    }

    @After
    public void stopReportServer() {
        server.stop();
    }

    /** The report's SyncTypes, each event checked for the stored ids. */
    private String events() throws Exception {
        // Only the first POST is examined. A later report in the same test is not checked.
        JSONArray report = new JSONArray(report(server));
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < report.length(); i++) {
            JSONObject event = report.getJSONObject(i);
            // The preference keys adversing_id and app_gcmtoken map to advertisingId and appUUID,
            // and the app-list regid maps to appMasterId.
            assertEquals("ad-123", event.getString("advertisingId"));
            assertEquals("uuid-456", event.getString("appUUID"));
            assertEquals("master-42", event.getString("appMasterId"));
            // Types are joined with single spaces, so three events give, for example, "triggered
            // completed applaunched".
            types.append(i > 0 ? " " : "").append(event.getString("SyncType"));
        }
        return types.toString();
    }

    /** The time row's install and uninstall times. */
    private String[] timeRow() {
        // rows gives "com.example.game:<install>|<uninstall>". The substring drops the
        // 16-character package and its colon. Splitting with -1 keeps a trailing empty part, so
        // "X|" becomes ["X", ""]. A NULL uninstall time would make the whole expression NULL,
        // giving "null" with no bar, and row[1] would then throw.
        return StoresTest.rows(new AppDetails(app), AppDetails.DATABASE_NAME, "app_installtime || '|' || app_uninstalltime")
                .substring(PACKAGE.length() + 1).split("\\|", -1);
    }

    private static void assertNow(String time) throws Exception {
        long stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        // The pattern matches AppConfig.getCurrentTime, and both use the default time zone. The
        // stamp must lie within 10 seconds of now.
        assertTrue(time, Math.abs(System.currentTimeMillis() - stamp) < 10000);
    }

    private void assertClosedAndLaunched(OverlayShowingService service) throws Exception {
        assertEquals("triggered completed applaunched", events());
        String[] row = timeRow();
        assertNow(row[0]);
        assertEquals("", row[1]);
        assertNull(overlay(app));
        // True only if the service called stopSelf itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(PACKAGE, launched.getComponent().getPackageName());
    }

    @Test
    public void heldRingFillsThenReportsStampsAndLaunches() throws Exception {
        prepareHost(app, true);
        OverlayShowingService service = startOverlay(app);
        holdUntilClosed(app);
        assertClosedAndLaunched(service);
    }

    @Test
    public void clickClosesAsCompleted() throws Exception {
        prepareHost(app, true);
        OverlayShowingService service = startOverlay(app);
        // The click goes to the overlay's root view rather than to the ring's finger image.
        overlay(app).performClick();
        assertClosedAndLaunched(service);
    }

    @Test
    public void ringLeftAloneAfterATouchReportsInterruptedAndStampsUninstallTime() throws Exception {
        prepareHost(app, true);
        OverlayShowingService service = startOverlay(app);
        View overlay = overlay(app);
        idleUntil(() -> progress(overlay) > 0 && progress(overlay) <= 30);
        // A quick tap: only the drain that the release starts runs on, at one step per 100 ms.
        touch(overlay, MotionEvent.ACTION_DOWN);
        touch(overlay, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        // After about one second of drain, the drop may be at most the elapsed tenths of a second
        // plus 2. For example, 1000 ms allows at most 12 steps, so any faster drain fails.
        int before = progress(overlay);
        long start = System.nanoTime();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before - progress(overlay) <= (System.nanoTime() - start) / 100_000_000 + 2);
        idleUntil(() -> overlay(app) == null);
        assertEquals("triggered interrupted incomplete", events());
        String[] row = timeRow();
        // The install time stored by prepareHost is expected to stay unchanged on this path.
        assertEquals("2026-01-01 10:00:00", row[0]);
        assertNow(row[1]);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ringLeftAloneWithoutTimeRowSendsNoReport() throws Exception {
        prepareHost(app, false);
        OverlayShowingService service = startOverlay(app);
        // A null intent with start id 2 mimics a sticky restart. The test still expects the
        // overlay to close and the service to stop, with nothing reported.
        service.onStartCommand(null, 0, 2); // as a sticky restart does
        idleUntil(() -> overlay(app) == null);
        // This wait gives any late report POST time to arrive before the empty check.
        Thread.sleep(1000);
        assertTrue(server.reports.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
