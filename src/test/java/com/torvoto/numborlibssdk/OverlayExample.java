/*
 * Robolectric test that plays the host app's part for one package and drives OverlayShowingService
 * from start to close, with a ReportServer listening on the report port. prepareHost registers a
 * launcher activity for PACKAGE. It also writes the app-list row whose regid becomes appMasterId,
 * optionally a time row, and the two preference ids that every report carries. startOverlay then
 * builds and starts the service with the package as an extra. holdUntilClosed waits for the ring
 * to start draining, presses on the finger image without releasing, and polls until the window
 * manager has no views left. report waits for the first POST. OverlayShowingServiceTest reuses
 * these static helpers in that same order: prepare, start, then touch or hold.
 */
package com.torvoto.numborlibssdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.torvoto.numborlibssdk.Database.AllAppsListDetails;
import com.torvoto.numborlibssdk.Database.AppDetails;
import com.torvoto.numborlibssdk.Services.OverlayShowingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ReportServer;

/**
 * The start: does the host's part for one package, starts OverlayShowingService for it, holds a
 * finger on the ring until it closes and prints what came of it. Run: mvn -B test -Dtest=OverlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
    /**
     * Used as the intent extra, the launcher's package and the package of every stored row.
     */
    static final String PACKAGE = "com.example.game";

    /** Makes the package launchable and stores what the rest of the SDK would: its rows and preferences. */
    static void prepareHost(Application app, boolean withTimeRow) throws Exception {
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The MAIN/LAUNCHER filter lets a launch intent for PACKAGE resolve inside Robolectric,
        // which the tests need when they check the next started activity.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        AllAppsListDetails list = new AllAppsListDetails(app);
        // The regid "master-42" is what the tests expect as appMasterId in each event. The other
        // arguments are fixed fixture values.
        list.insertAppDetails("master-42", PACKAGE, "3", "Hold the ring", "60", "min",
                "10", "on", "off", "1", "2026-01-01 10:00:00", "2026-01-01 10:00:00");
        list.close();
        AppDetails times = new AppDetails(app);
        // Without this time row, the tests expect the service to send no report at all.
        if (withTimeRow) {
            times.insertAppDetails(PACKAGE, "2026-01-01 10:00:00");
        }
        times.close();
        // commit writes synchronously, so both ids are stored before the service starts and reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("adversing_id", "ad-123").putString("app_gcmtoken", "uuid-456").commit();
    }

    static OverlayShowingService startOverlay(Application app) {
        Intent intent = new Intent(app, OverlayShowingService.class).putExtra("packagename", PACKAGE);
        // startCommand passes flags 0 and start id 1. get returns the service instance, so tests
        // can check through its shadow whether it stopped itself.
        return Robolectric.buildService(OverlayShowingService.class, intent).create().startCommand(0, 1).get();
    }

    /** The overlay in the window manager, or null once it is gone. */
    static View overlay(Application app) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Takes the first view, assuming the overlay is the only window the code under test has
        // added.
        return views.isEmpty() ? null : views.get(0);
    }

    static int progress(View overlay) {
        return ((ProgressBar) overlay.findViewById(R.id.circularProgressbar)).getProgress();
    }

    static void touch(View overlay, int action) {
        // The single-pointer event at (0, 0) with times of 0 is sent to the finger image, not to
        // the overlay's root view.
        overlay.findViewById(R.id.circularfingerimg).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms sleep give about 20 seconds. idle runs the main looper's pending
        // tasks, and the sleep lets real time pass so delayed work and the background report
        // thread can advance.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the last round, so a condition met on the final idle still
        // passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets the ring drain a little, then holds a finger on it until the overlay closes. */
    static void holdUntilClosed(Application app) throws InterruptedException {
        View overlay = overlay(app);
        // The wait ends once the progress has dropped to 90 or below, and before it reaches 0, so
        // the press comes while the ring is part-way drained.
        idleUntil(() -> progress(overlay) > 0 && progress(overlay) <= 90);
        // Only ACTION_DOWN is sent and no ACTION_UP, so the finger counts as held until the
        // overlay closes.
        touch(overlay, MotionEvent.ACTION_DOWN);
        idleUntil(() -> overlay(app) == null);
    }

    static String report(ReportServer server) throws InterruptedException {
        // The server adds reports on its own handler thread. The main looper keeps idling while
        // this loop waits for the first one.
        idleUntil(() -> !server.reports.isEmpty());
        return server.reports.get(0);
    }

    @Test
    public void holdTheRingUntilItCloses() throws Exception {
        // The server is bound before the service starts so that the report's POST finds it. It is
        // stopped in finally so the fixed port is free for the next test.
        ReportServer server = new ReportServer(ReportServer.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            prepareHost(app, true);
            startOverlay(app);
            holdUntilClosed(app);
            System.out.println("report received: " + report(server));
            System.out.println("time row: " + StoresTest.rows(new AppDetails(app), AppDetails.DATABASE_NAME,
                    "app_installtime || ' | ' || app_updatetime || ' | ' || app_uninstalltime"));
            // Prints null if nothing was launched.
            System.out.println("launched: " + shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
