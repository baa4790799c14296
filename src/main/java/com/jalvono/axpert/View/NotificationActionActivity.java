/*
 * Handles a tap on a notification or on one of its buttons. It clears the app's notifications and
 * reads the project details, plus the action's type and value, from JSON intent extras. It then
 * builds a sign-in URL on the project's stored web address and opens it in a Trusted Web Activity.
 * SplashActivity starts it with ACTION_TYPE set to MSG_ONCLICK_ACTION, while BUTTON_ACTION takes
 * the action from DATA_BUTTON_OBJ instead. A JSON parse failure, or a project with no stored web
 * URL, makes the tv_nonotification text visible instead of launching.
 */
package com.jalvono.axpert.View;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.CommonUtils;
import com.jalvono.axpert.utils.Const;
import com.google.androidbrowserhelper.trusted.TwaLauncher;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionActivity extends AppCompatActivity {
    /**
     * Extra keys and action-type values; senders such as SplashActivity must put these exact
     * strings.
     */
    public static final String DATA_BUTTON_OBJ = "DATA_BUTTON_OBJ";
    public static final String DATA_PROJECTNAME = "DATA_PROJECTNAME";
    public static final String DATA_MSG_ONCLICK ="DATA_MSG_ONCLICK";
    public static final String BUTTON_ACTION ="BUTTON_ACTION";
    public static final String MSG_ONCLICK_ACTION ="MSG_ONCLICK_ACTION";
    public static final String ACTION_TYPE ="ACTION_TYPE";
    /**
     * Made visible whenever the action cannot be opened.
     */
    TextView tv_nonotification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        tv_nonotification =findViewById(R.id.tv_nonotification);

        try {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the one that was
            // tapped.
            nMgr.cancelAll();
            Bundle data = getIntent().getExtras();
            String button_info="";
            String msg_info="";
            // ACTION_TYPE decides which extra holds type and value; a value matching neither
            // branch leaves both empty, and call_TWA still runs with them.
            String action_type = (String) data.get(ACTION_TYPE);
            String projectName="";

            String project_details = (String) data.get(DATA_PROJECTNAME);
            // DATA_PROJECTNAME carries a JSON object whose "projectname" member selects the web
            // URL looked up in call_TWA.
            JSONObject projectDetails = new JSONObject(project_details);
            projectName = projectDetails.getString("projectname");

            String type="";
            String value="";

            if(action_type.equalsIgnoreCase(BUTTON_ACTION)) {
                button_info = (String) data.get(DATA_BUTTON_OBJ);
                JSONObject ButtonCotent = new JSONObject(button_info);
                // Button JSON nests type and value under "action_dtl", whereas message-click JSON
                // holds them at the top level.
                JSONObject action_data = ButtonCotent.getJSONObject("action_dtl");
                type =action_data.getString("type");
                value =action_data.getString("value");
            }
            else if(action_type.equalsIgnoreCase(MSG_ONCLICK_ACTION)){
                msg_info =(String) data.get(DATA_MSG_ONCLICK);
                JSONObject msgActionInfo= new JSONObject(msg_info);
                type =msgActionInfo.getString("type");
                value =msgActionInfo.getString("value");
            }

            call_TWA(projectName,type,value);

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when an extra is not valid JSON or lacks a required member such as
            // "projectname", "type" or "value".
            tv_nonotification.setVisibility(View.VISIBLE);
        }
    }



    private void call_TWA(String projectName,String type, String value) {

        // A new random UUID is made for every launch and sent as hybridGUID.
        String uuid = UUID.randomUUID().toString();

        String web_URl = DatabaseConstants.getWEB_URL(this, projectName);
        // An empty stored URL means no web address is known for this project name, so the notice
        // is shown and nothing is launched.
        if (web_URl.length() > 0) {
            String url = CommonUtils.getBaseUrl(web_URl);
            // DEVICE_UNIQUE_KEY is assigned in SplashActivity. Example: base B, project P, type T,
            // value V gives (each of P, T and V URL-encoded)
            // B/aspx/Signin.aspx?hybridGUID=<uuid>&deviceid=<key>&projName=P&type=T&name=V.
            url = url + "/aspx/Signin.aspx?hybridGUID=" + uuid + "&deviceid=" + Const.DEVICE_UNIQUE_KEY + "&projName=" + Uri.encode(projectName);
            String data_url = url + "&type="+Uri.encode(type)+"&name="+Uri.encode(value) ;
            loadActualWebsite(data_url);
        } else {
            tv_nonotification.setVisibility(View.VISIBLE);
        }
    }

    public void loadActualWebsite(String  url) {
        Uri uriToLaunch = Uri.parse(url);

        // launching variant for android api 23 (6.0) and above
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // On API 23 and above the TWA builder also sets the primary color on the toolbar;
            // older versions launch the bare URI.
            TrustedWebActivityIntentBuilder twaIntent = new TrustedWebActivityIntentBuilder(uriToLaunch).setToolbarColor(getResources().getColor(R.color.colorPrimary));
            // This activity is not finished after launching, so it remains below the web content.
            new TwaLauncher(this).launch(twaIntent, null, null, null);
        }else
            new TwaLauncher(this).launch(uriToLaunch);
    }
}
