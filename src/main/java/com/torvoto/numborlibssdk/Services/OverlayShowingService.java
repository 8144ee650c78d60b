/*
 * Shows a floating circular progress overlay in the bottom-right corner that drains while left
 * alone and fills while the finger image is held. Reaching 0, reaching 100, or a click removes the
 * overlay, collects status events into jarr and sends them through AppConfig. It also updates the
 * package's timing row in AppDetails and stops the service; the fill and click paths then launch
 * the package from the start intent. The two worker threads share pStatus and the worker field,
 * and every progress-bar update is posted through handler to the thread that created the service.
 */
package com.torvoto.numborlibssdk.Services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvoto.numborlibssdk.Config.AppConfig;
import com.torvoto.numborlibssdk.Database.AppDetails;
import com.torvoto.numborlibssdk.Models.AppDatasModels;
import com.torvoto.numborlibssdk.Models.DbAppDetails;
import com.torvoto.numborlibssdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverlayShowingService extends Service implements View.OnTouchListener,View.OnClickListener {


    private View overlayedButton;
    private View topLeftView;
    private float offsetX;
    private float offsetY;
    private int originalXPos;
    private int originalYPos;
    private boolean moving;
    private WindowManager wm;

    /**
     * Progress is shared by both worker threads. It counts down while idle and up while held, so
     * both loops stay within 0 to 100. Only the newest thread, worker, steps it.
     */
    private int pStatus = 100;
    private volatile Thread worker;

    /**
     * Created during construction, which happens on the main thread, so posted runnables can touch
     * the progress bar.
     */
    private Handler handler = new Handler();
    private ProgressBar mProgress;
    private String packagename="";
    private String appMasterId="";
    /**
     * The drain loop runs only while this is true; ACTION_DOWN clears it to stop draining.
     */
    private boolean isStoppable=true;
    /**
     * The fill loop runs only while this is true; releasing or cancelling the touch clears it.
     */
    private boolean isTouchStoppable=true;
    /**
     * Set on the first touch and never cleared, so a later drain to zero reports "interrupted"
     * before "incomplete".
     */
    private boolean fingerState=false;
    private AppDetails appDetails;
    /**
     * Collects the events of the one close; it is sent whole, so "triggered" always comes first.
     */
    private JSONArray jarr = new JSONArray();
    private DbAppDetails dbAppDetails;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Whichever start intent arrives last sets the package that gets reported and launched.
        // A sticky restart hands in no intent.
        if(intent != null) {
            packagename=intent.getStringExtra("packagename");
        }
        Log.e("OverlayShowingService","packagename:"+packagename);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        appDetails=new AppDetails(OverlayShowingService.this);
        Log.e("service","overlay service called");
        wm=(WindowManager)getSystemService(WINDOW_SERVICE);
        //this is the view we will add to the window manager - notice the onClick and onTouch
        //including the xml file we wish to display
        LayoutInflater inflater = LayoutInflater.from(this);
        overlayedButton = inflater.inflate(R.layout.overlayview,null, false);
        mProgress = overlayedButton.findViewById(R.id.circularProgressbar);
        // The bar shows 0 while pStatus is already 100; the first drain step posts 99.
        mProgress.setProgress(0);   // Main Progress
        mProgress.setSecondaryProgress(100); // Secondary Progress
        mProgress.setMax(100); // Maximum Progress
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.circular);

        mProgress.setProgressDrawable(drawable);
        overlayedButton.setOnClickListener(this);

        ImageView circularfingerimg= overlayedButton.findViewById(R.id.circularfingerimg);
        circularfingerimg.setOnTouchListener(this);

        //params to be passed to the window manager
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Anchors the overlay to the bottom-right corner of the screen.
        params.gravity = (  Gravity.RIGHT|Gravity.BOTTOM);

        wm.addView(overlayedButton, params);

        //displaying a notification for the user
        Toast.makeText(OverlayShowingService.this, "Overlay button event enabled", Toast.LENGTH_SHORT).show();

        // Starts the first drain: one step per 100 ms, so 100 reaches 0 after about 10 seconds
        // unless a touch takes over.
        circleAction();
        Log.e("main","overlayshowingservice called1");
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e("destroy","destroy overlay btn called");
    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        final int maskedAction = motionEvent.getActionMasked();
        switch (maskedAction) {
            // DOWN has no break, so it falls into POINTER_DOWN: the drain flag is cleared and a
            // fill thread is started.
            case MotionEvent.ACTION_DOWN:
                {
                    Log.e("maskedAction","ACTION_DOWN called");
                    isStoppable=false;
                }
            case MotionEvent.ACTION_POINTER_DOWN:
                {
                    Log.e("maskedAction","ACTION_POINTER_DOWN called");
                    isTouchStoppable=true;
                    fingerState=true;
                    // The new fill thread becomes worker, so the drain thread leaves at its next
                    // check even if it is between steps.
                    TouchCircleAction();

                }
                break;
            // UP falls through POINTER_UP and CANCEL. Releasing, or a cancel, stops the fill and
            // restarts the drain from the current value.
            case MotionEvent.ACTION_UP:
                {
                    Log.e("maskedAction","ACTION_UP called");
                }
            case MotionEvent.ACTION_POINTER_UP:
                {
                    Log.e("maskedAction","ACTION_POINTER_UP called");
                }
            case MotionEvent.ACTION_CANCEL:
                {
                    Log.e("maskedAction","ACTION_CANCEL called");
                    isTouchStoppable=false;
                    isStoppable=true;
                    circleAction();
                }
                break;
            // MOVE keeps the fill going without starting another thread.
            case MotionEvent.ACTION_MOVE:
                {
                    Log.e("maskedAction","ACTION_MOVE called");
                    isTouchStoppable=true;
                    fingerState=true;
                }
                break;
        }
        //touch behavior set here
        return true;
    }

    @Override
    public void onClick(View v) {
        //displaying a notification for the user
        Toast.makeText(OverlayShowingService.this, "Overlay button click event", Toast.LENGTH_SHORT).show();
        overlayClose("TouchCircleAction");

    }
    /**
     * Starts a drain thread from the current pStatus and makes it the worker, superseding any fill
     * thread. Example: released at 60, the drain reaches 0 in about 6 seconds.
     */
    private void circleAction(){
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.circular);
        mProgress.setProgressDrawable(drawable);
        (worker = new Thread(new Runnable() {
            public void run() {
                while (isStoppable && pStatus >0) {
                    synchronized (OverlayShowingService.this) {
                        // Checking worker and the bound inside the lock lets a superseded thread
                        // exit and keeps the two loops from stepping pStatus at the same time.
                        if (worker != Thread.currentThread() || pStatus <= 0) break;
                        pStatus -= 1;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            mProgress.setProgress(pStatus);
                            // The runnable reads pStatus when it runs, not when posted, so several
                            // posts may see 0; overlayClose acts only on the first.
                            if (pStatus ==0) {
                                Log.e("thread","thread completely");
                                overlayClose("circleAction");
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        })).start();
    }

    /**
     * Same as circleAction in reverse: a red drawable, pStatus rises by one every 100 ms, and
     * reaching 100 closes the overlay as a completed touch.
     */
    private void TouchCircleAction(){
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.circularred);
        mProgress.setProgressDrawable(drawable);
        (worker = new Thread(new Runnable() {
            public void run() {
                while (isTouchStoppable && pStatus < 100 ) {
                    synchronized (OverlayShowingService.this) {
                        if (worker != Thread.currentThread() || pStatus >= 100) break;
                        pStatus += 1;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            mProgress.setProgress(pStatus);
                            if (pStatus ==100) {
                                Log.e("thread","touch thread completely");
                                overlayClose("TouchCircleAction");
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        })).start();

    }
    private void overlayClose(String actions){
        // Closing happens once: the view is nulled here, so later posts or clicks that reach this
        // method do nothing.
        if(overlayedButton != null) {
            wm.removeView(overlayedButton);
            overlayedButton = null;
            topLeftView = null;
            // Must be loaded before any getTriggeredData call, which reads its app master id;
            // without it each event would be skipped by the caught exception.
            dbAppDetails=new AppConfig().funcGetAlllistDbApps(OverlayShowingService.this,packagename);
            getTriggeredData("triggered");

            AppDatasModels appDatasModels=appDetails.CheckAppDetails(packagename);
                // Fill or click path: the report is sent whether or not a timing row exists, and
                // an existing row gets the current time as install time and an empty uninstall
                // time.
                if(actions.equalsIgnoreCase("TouchCircleAction")){
                    getTriggeredData("completed");
                    getTriggeredData("applaunched");
                    new AppConfig().getReportServiceResponse(OverlayShowingService.this, String.valueOf(jarr));
                    if(appDatasModels.getFlag()){
                        appDetails.UpdateCircleAppTimeDetails(Integer.parseInt(appDatasModels.getId()),packagename,AppConfig.getCurrentTime(),"");
                    }
                }else{
                    // Drain path: events are recorded and sent only when the package has a timing
                    // row; that row's uninstall column then gets the current time.
                    if(appDatasModels.getFlag()){
                        if(fingerState){
                            getTriggeredData("interrupted");
                        }
                        getTriggeredData("incomplete");
                        new AppConfig().getReportServiceResponse(OverlayShowingService.this, String.valueOf(jarr));
                        // getId holds digits only when the flag is true, which is why parsing sits
                        // inside the flag check.
                        appDetails.UpdateCircleTimeDetails(Integer.parseInt(appDatasModels.getId()),packagename,AppConfig.getCurrentTime());
                    }
                }
            // stopSelf only asks for the stop; this method still runs to the end, so the launch
            // below happens.
            stopSelf();
            if(actions.equalsIgnoreCase("TouchCircleAction")){
                openInActiveApp(packagename);
            }
        }
    }
    public  void openInActiveApp(String packagename) {
        try {
            // Returns null when the package has no launchable activity; startActivity then throws,
            // and the exception is only printed.
            Intent i = getPackageManager().getLaunchIntentForPackage(packagename);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Builds one event object from two stored preferences, the app master id and the sync type,
     * and appends it to jarr; any exception drops just that event.
     */
    public void getTriggeredData(String SyncType) {
        try
        {
            JSONObject json= new JSONObject();
            Log.e("id","AppConfig.adversing_id:"+ AppConfig.loadPreferences(OverlayShowingService.this,"adversing_id")+"appMasterId:"+dbAppDetails.getAppMasterId());
            json.put("advertisingId", AppConfig.loadPreferences(OverlayShowingService.this,"adversing_id"));
            json.put("appUUID", AppConfig.loadPreferences(OverlayShowingService.this,"app_gcmtoken"));
            json.put("appMasterId", ""+dbAppDetails.getAppMasterId());
            json.put("SyncType",SyncType );
            jarr.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
