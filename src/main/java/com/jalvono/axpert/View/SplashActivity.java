/*
 * Shows the app version on the start screen, loads the first-run flag, and stores the device key
 * in Const.DEVICE_UNIQUE_KEY before routing. Any launch that carries extras skips the splash.
 * Extras holding both msg_onclick and project_details go to NotificationActionActivity, and all
 * other extras go to ConnectionListActivity. A plain launch spins the logo for two seconds and
 * then requests any missing runtime permissions. callNextActivity is then reached either directly
 * or from onRequestPermissionsResult, and it opens NewConnectionActivity on first run, otherwise
 * ConnectionListActivity.
 */
package com.jalvono.axpert.View;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.Const;
import com.jalvono.axpert.utils.PermissionUtility;

public class SplashActivity extends AppCompatActivity {

    /**
     * Read once in onCreate, then used by callNextActivity after the delay or the permission
     * dialog.
     */
    boolean isAppFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set full screen flag
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView tv_version = findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // append adds the version name after whatever text the layout already gives the view.
            tv_version.append(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        isAppFirstTime = DatabaseConstants.isAppFirstTime(SplashActivity.this);
        // Set before any branch, so NotificationActionActivity can put the key in its sign-in URL
        // even when the splash is skipped.
        Const.DEVICE_UNIQUE_KEY = DatabaseConstants.getDeviceUniqueKey(SplashActivity.this);

        Bundle data = getIntent().getExtras();

        // Any extras at all, even without notification keys, skip the animation, delay and
        // permission request.
        if(data !=null) {
            if (data.keySet().contains("msg_onclick") &&  data.keySet().contains("project_details")) {

                Bundle bundle = new Bundle();
                // The extras are renamed to NotificationActionActivity's DATA_* keys, as a message
                // click.
                bundle.putString(NotificationActionActivity.ACTION_TYPE, NotificationActionActivity.MSG_ONCLICK_ACTION);
                bundle.putString("DATA_MSG_ONCLICK", data.get("msg_onclick").toString());
                // The project details are forwarded as a string; NotificationActionActivity parses
                // it as a JSON object.
                bundle.putString("DATA_PROJECTNAME", data.get("project_details").toString());
                Intent intent = new Intent(this, NotificationActionActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }else {

                Intent intent = new Intent(this, ConnectionListActivity.class);
                intent.putExtra("FROM_ACTIVITY", "EMPTY_ACTIVITY");
                startActivity(intent);
                finish();
            }
        }else {
            ImageView rotateImage = findViewById(R.id.splash_Rotate);

            // One full turn about the image's centre, 0.5 of its own width and height, over 2000
            // ms, which matches the 2000 ms delay below.
            RotateAnimation r = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(2000);
            rotateImage.startAnimation(r);


            // Handler() binds to the looper of the thread running onCreate, so run executes there
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // only for Marshmallow and newer versions
                        String[] permissions = {Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.POST_NOTIFICATIONS,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.BLUETOOTH_CONNECT};

                        // If all permissions are held, the next screen opens at once; otherwise
                        // the request dialog appears and the flow resumes in
                        // onRequestPermissionsResult.
                        if (!hasPermissions(SplashActivity.this, permissions)) {
                            PermissionUtility.checkPermissions(SplashActivity.this, permissions);
                        } else {
                            callNextActivity();
                        }
                    } else {
                        callNextActivity();
                    }
                }
            }, 2000L);
        }
    }

    /**
     * Returns false at the first permission not granted. It returns true when all are granted, and
     * also below API 23 or with a null context or array, where nothing is checked.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored, which leaves the splash open.
        if (requestCode == PermissionUtility.PERMISSIONS_REQUEST_CODE) {
            // The next screen opens whatever was granted; a refused permission only keeps its
            // feature (camera, location, ...) from working.
            callNextActivity();
        }
    }

    private void callNextActivity() {
        if (isAppFirstTime) {
            // First run opens NewConnectionActivity with no FROM_ACTIVITY extra; otherwise the
            // list gets "S_ACTIVITY".
            Intent intent = new Intent(SplashActivity.this, NewConnectionActivity.class);
            startActivity(intent);
        } else {
            Intent intentAddConn = new Intent(SplashActivity.this, ConnectionListActivity.class);
            intentAddConn.putExtra("FROM_ACTIVITY", "S_ACTIVITY");
            startActivity(intentAddConn);
        }

        // Finishing in both cases keeps the splash off the back stack.
        finish();

    }
}
