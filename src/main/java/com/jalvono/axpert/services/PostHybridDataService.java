/*
 * A started foreground service that reads a target URL, an id and a GPS flag from its start
 * intent, shows an ongoing notification, and, when the flag is 1, registers for high-accuracy
 * fused location updates. Further members convert a Location into a nested JSON payload and send
 * hybrid info or a logout event through AxmIo. Before sending, they reset the Retrofit client and
 * overwrite the static Const.BASE_URL. Two separate sets of location fields exist:
 * fusedLocationProviderClient with new_locationCallback serves startLocation and onDestroy, while
 * mFusedLocationClient with locationCallback serves initialiseLocation, getLocation and
 * stopFetchingLocation. A Handler-driven runnable repeats itself every TIME_INTERVAL milliseconds
 * until its callbacks are removed.
 */
package com.jalvono.axpert.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalvono.axpert.Network.RetroFitClient;
import com.jalvono.axpert.Network.RetrofitResultInterface;
import com.jalvono.axpert.R;
import com.jalvono.axpert.View.NotificationHandlerActivity;
import com.jalvono.axpert.utils.AxmIo;
import com.jalvono.axpert.utils.Const;
import com.jalvono.axpert.utils.GpsUtils;
import com.jalvono.axpert.utils.Util;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PostHybridDataService extends Service {

    /**
     * Keys for the start intent's extras; onStartCommand reads all three on each start that
     * carries an intent.
     */
    public static final String FINAL_URL = "FINAL_URL";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * Read as an int, and updates start only for the value 1, so a missing extra (default 0)
     * leaves location off.
     */
    public static final String IS_GPS_NEEDED = "IS_GPS_NEEDED";

    private final static String TAG = "PostHybridDataService";
    /**
     * Built with the no-argument Handler constructor in onStartCommand, so it posts to the looper
     * of the thread running that method; each start command replaces the previous instance.
     */
    private Handler shortIntervalHandler;

    private String finalUrl;
    private String uniqueId;
    /**
     * Keeps its last value when the system restarts the service with a null intent.
     */
    private int isGpsNeeded;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // Extras are read on every start command, so a later start overwrites the values from an
        // earlier one. A restart by the system after the process was killed has no intent.
        if (intent != null) {
            finalUrl = intent.getStringExtra(FINAL_URL);
            uniqueId = intent.getStringExtra(UNIQUE_ID);
            isGpsNeeded = intent.getIntExtra(IS_GPS_NEEDED, 0);
        }
        // Tapping the notification opens NotificationHandlerActivity with its parent stack
        // synthesized, so Back leads to the declared parent. FLAG_UPDATE_CURRENT refreshes the
        // existing request-code-0 PendingIntent, and FLAG_IMMUTABLE states mutability explicitly,
        // which Android 12 and later require.
        Intent i = new Intent(PostHybridDataService.this, NotificationHandlerActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(i);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flag);

        // On Android 8 and later this channel id must name a channel that already exists, or the
        // notification is not shown, so it is created first.
        String channelId = "com.jalvono.axpert.PostHybridDataService";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, "Connection service", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentIntent(pendingIntent)
                .setContentTitle("View Connection List")
                .setSmallIcon(R.drawable.ic_notificatio_new).build();
        // Moves the service into the foreground with notification id 1; a repeated start reuses
        // the id and so updates the same notification instead of adding another.
        startForeground(1, notification);

        shortIntervalHandler = new Handler();
        // Only the exact value 1 starts updates; any other number, including the default 0, skips
        // them.
        if(isGpsNeeded == 1)
        {
          startLocation();
        }

        // Service's default result for current targets is START_STICKY, which is why a restart can
        // arrive with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reassigned by startLocation, runTheFunction and getCurrentLocation; onDestroy removes
     * new_locationCallback through whichever client this field holds at that moment.
     */
    FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback new_locationCallback;
    private LocationRequest new_locationRequest;


    /**
     * Each call builds and registers a new callback in place of the one an earlier call
     * registered; fixes are only printed, not stored in mLocation.
     */
    private void startLocation() {
        // Unregisters the previous callback first so that repeated start commands do not stack
        // several registrations. On the first call both fields are still null and this step is
        // skipped.
        if (new_locationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(new_locationCallback);
        new_locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    try {

                        if (locationResult.getLastLocation() != null) {
                            // These are locals that shadow the fields of the same name, so the
                            // fields keep their previous values.
                            double wayLatitude = locationResult.getLastLocation().getLatitude();
                            double wayLongitude = locationResult.getLastLocation().getLongitude();
                            Location location = locationResult.getLastLocation();
                            System.out.println("c_location:: "+location.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        new_locationRequest = new LocationRequest();
        // Asks for a fix about every 5000 ms, but accepts one as often as every 2000 ms when other
        // requests produce them sooner.
        new_locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        new_locationRequest.setInterval(5000);
        new_locationRequest.setFastestInterval(2000);
        fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);
        // Results are delivered on the main thread. Location permission must already be granted,
        // because the fused client throws SecurityException without it.
        fusedLocationProviderClient.requestLocationUpdates(new_locationRequest, new_locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        // Stops deliveries to a destroyed service; the null check covers a service that never
        // started location.
        if (new_locationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(new_locationCallback);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        // Returning null makes the service start-only, so a bindService call receives no binder.
        return null;
    }

    /**
     * Each run asks for the last known location and then, in finally, reposts itself after
     * TIME_INTERVAL (10000 ms), so the loop continues even if the body throws. If
     * shortIntervalHandler is still null, postDelayed throws, the inner catch prints the error,
     * and the loop ends without reposting.
     */
    Runnable runTheFunction = new Runnable() {
        @Override
        public void run() {
            try {
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(PostHybridDataService.this);
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            double wayLatitude = location.getLatitude();
                            double wayLongitude = location.getLongitude();
                        }
                    }
                });

                // mLocation is written only by the callback from initialiseLocation and by
                // getLocation.
                if (mLocation == null)
                    Log.d(TAG, "Location_Details_while_send_To_Server: mLocation is null");
            } finally {
                try {
                    shortIntervalHandler.postDelayed(runTheFunction, TIME_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The first run executes directly on the calling thread; later runs happen on
     * shortIntervalHandler's looper.
     */
    void startRepeatingTaskForLocationService() {
        runTheFunction.run();
    }

    /**
     * Removes only pending posts on the current handler instance; the null check covers a call
     * made before any start command.
     */
    void stopRepeatingTaskForLocationService() {
        if (shortIntervalHandler != null)
            shortIntervalHandler.removeCallbacks(runTheFunction);
    }

    /**
     * Drops the cached Retrofit instance and sets the static Const.BASE_URL before the request is
     * issued. The new base URL therefore also stays in effect for any later code that reads
     * Const.BASE_URL.
     */
    private void postHybridInfoToServer(String finalURL, JsonObject hybridInfoJson) {
        final AxmIo axmIo = new AxmIo(this);
        RetroFitClient.resetRetrofitInstance();
        Const.BASE_URL = getBaseUrl(finalURL);

        // Uses a 24-hour clock and the default locale's month abbreviation; the file log gets this
        // timestamp line first, then the payload and URL.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        String today = sdf.format(new Date(System.currentTimeMillis()));

        Util.writeLog(today, this);
        Util.writeLog("\n\nSENDING DATA TO SERVER: \n\nJSON DATA: " + hybridInfoJson.toString() + "\n\nWEB-URL:" +
                Const.BASE_URL + "Webservice.asmx/SetHybridInfo", this);

        Log.d(TAG, "postHybridInfoToServer: ");
        try {
            Log.d(TAG, "Location_Details_To_Server: " + hybridInfoJson.toString());

            // On success the reply is parsed as JSON and logged; a reply that is not JSON lands in
            // the JSONException branch, which logs the parser message instead. On failure the
            // message goes to the file log and errorMsg goes to logcat.
            axmIo.postHybridInfo(hybridInfoJson, new RetrofitResultInterface() {
                @Override
                public void onGetSuccess(String message) {
                    try {
                        JSONObject responseJson = new JSONObject(message);
                        Util.writeLog("\nON SUCCESS RESPONSE: \n" + responseJson.toString(), PostHybridDataService.this);
                        Log.d(TAG, "onGetSuccess: " + responseJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.writeLog("\n\nON EXCEPTION IN SUCCESS RESPONSE: \n" + e.getMessage(), PostHybridDataService.this);
                    }
                }

                @Override
                public void onGetFailed(String message, String errorMsg) {
                    Log.d(TAG, "onGetFailed: " + errorMsg);
                    Util.writeLog("ON FAILED RESPONSE: \n" + message, PostHybridDataService.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finalURL must be non-null. The search runs on a lowercase copy, so "/aspx" matches in any
     * case. For example, ".../app/AspX/home.aspx" is cut to ".../app" with no trailing slash,
     * ".../app" becomes ".../app/", and ".../app/" is returned unchanged.
     */
    private String getBaseUrl(String finalURL) {
        if (finalURL.toLowerCase().contains("/aspx"))
            return finalURL.substring(0, finalURL.toLowerCase().indexOf("/aspx"));
        else if (!finalURL.endsWith("/"))
            return finalURL + "/";
        else
            return finalURL;
    }

    /**
     * Uses the same Retrofit reset and base-URL setup as postHybridInfoToServer, but sends no
     * payload and writes nothing to the file log.
     */
    private void postLogoutEventToServer(String finalURL) {
        final AxmIo axmIo = new AxmIo(this);
        RetroFitClient.resetRetrofitInstance();
        Const.BASE_URL = getBaseUrl(finalURL);

        try {
            axmIo.logoutinfo(new RetrofitResultInterface() {
                @Override
                public void onGetSuccess(String message) {
                    try {
                        JSONObject responseJson = new JSONObject(message);
                        Log.d(TAG, "onLogout: " + responseJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onGetFailed(String message, String errorMsg) {
                    Log.d(TAG, "onGetFailed: " + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Also the repost delay used by runTheFunction.
     */
    private final int TIME_INTERVAL = 10000; // # milisecond, desired time passed between two executions..
    private LocationRequest locationRequest;
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private boolean isGPS = false;
    /**
     * While true, getLocation takes the continuous-updates branch; nothing in the class sets it to
     * false.
     */
    private boolean isContinue = true;
    private Location mLocation = null;

    /**
     * Must run before getLocation, which uses mFusedLocationClient, locationRequest and
     * locationCallback without null checks. Both intervals are 2000 ms, so fixes are wanted every
     * 2 seconds.
     */
    void initialiseLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(2000); // desired interval in milliseconds
        locationRequest.setFastestInterval(2000); // fastest interval in milliseconds

        new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                // Records the outcome reported by GpsUtils once the GPS request finishes.
                isGPS = isGPSEnable;
            }
        });

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A result can batch several fixes; the loop visits them in order, so the fields
                // and mLocation end up holding the last non-null one, while a toast appears for
                // each.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        mLocation = location;
                        Toast.makeText(PostHybridDataService.this, "LATITUDE: " + wayLatitude + " LONGITUDE: " + wayLongitude, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onLocationResult: " + wayLatitude + ":" + wayLongitude);
                    }
                }
            }
        };
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        getCurrentLocation();
        // Continues if either fine or coarse permission is granted and only logs when both are
        // missing. getCurrentLocation has already run before this check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "getLocation: Permission not granted");
        } else {
            if (isContinue) {
                // Continuous updates go to locationCallback on the main thread until
                // stopFetchingLocation removes them.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            } else {
                mFusedLocationClient.getLastLocation().addOnSuccessListener((Executor) this, location -> {
                    // With no cached fix, the code falls back to continuous updates, which later
                    // fill mLocation through locationCallback.
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        Log.d(TAG, "getLocation: " + wayLatitude + ":" + wayLongitude);
                        mLocation = location;
                    } else {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }


    private void getCurrentLocation() {
        try {
            CurrentLocationRequest currentLocationRequest =
                    new CurrentLocationRequest.Builder()
                            .setGranularity(Granularity.GRANULARITY_FINE)
                            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                            .setDurationMillis(3000)
                            .setMaxUpdateAgeMillis(0)
                            .build();


            CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

            fusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(this);
            // The last-known-location task succeeds with a null result when no fix is cached, and
            // then nothing is shown. A failed task prints its exception.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {

                    if (task.isSuccessful()) {
                        Location location = task.getResult();
                        if (location != null) {
                            Toast.makeText(PostHybridDataService.this, "LATITUDE: " + location.getLatitude() + " LONGITUDE: " + location.getLongitude(), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        task.getException().printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds {"hybridinfo":{"GUID":uniqueId,"location":{"coords":{...}}},"timestamp":time}. The
     * timestamp is the fix time in milliseconds since the Unix epoch, and speed is in metres per
     * second. If uniqueId is null, Gson stores GUID as JSON null.
     */
    private JsonObject getLocationInJson(Location location) {

        JsonObject outerJson = new JsonObject();
        JsonObject coordsJson = new JsonObject();

        coordsJson.addProperty("latitude", location.getLatitude());
        coordsJson.addProperty("longitude", location.getLongitude());
        coordsJson.addProperty("altitude", location.getAltitude());
        coordsJson.addProperty("accuracy", location.getAccuracy());
        // Gson turns a null element into JsonNull, so these keys appear in the output with null
        // values rather than being omitted.
        coordsJson.add("altitudeAccuracy", null);
        coordsJson.add("heading", null);
        coordsJson.addProperty("speed", location.getSpeed());

        JsonObject locationJson = new JsonObject();
        locationJson.add("coords", coordsJson);

        JsonObject hybridInfoJson = new JsonObject();
        hybridInfoJson.addProperty("GUID", uniqueId);
        hybridInfoJson.add("location", locationJson);

        outerJson.add("hybridinfo", hybridInfoJson);
        outerJson.addProperty("timestamp", location.getTime());

        return outerJson;
    }

    /**
     * Affects only the initialiseLocation/getLocation registration; the callback from
     * startLocation is removed only in startLocation and onDestroy.
     */
    void stopFetchingLocation() {
        if (mFusedLocationClient != null && locationCallback != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Only the first entry of the running-process list is compared. The result is true when that
     * process name matches this package, ignoring case, and its importance is
     * IMPORTANCE_FOREGROUND.
     */
    private boolean applicationInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        return processes.get(0).processName.equalsIgnoreCase(getPackageName())
                && processes.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
