/*
 * Collects a server connection in one of three ways: scanning a QR code, entering a client ID that
 * is looked up on the cloud service, or typing a URL and project name. Each path builds a
 * ConnectionDetailsModel and passes it to ConnectionListActivity, and this screen then finishes. A
 * radio group switches which of three panels is visible. The camera scanner runs only while the QR
 * panel shows, and the lifecycle methods release and restart it. When this screen is opened from
 * the connection list with an existing entry, the URL panel is prefilled and that entry's project
 * ID is kept.
 */
package com.jalvono.axpert.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalvono.axpert.Model.ConnectionDetailsModel;
import com.jalvono.axpert.Network.RetroFitClient;
import com.jalvono.axpert.Network.RetrofitResultInterface;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.AxmIo;
import com.jalvono.axpert.utils.CommonUtils;
import com.jalvono.axpert.utils.Const;
import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToAppActivity extends AppCompatActivity {

    private RelativeLayout lyt_ScanQR, lyt_ConnectCode, lyt_URL_Details;
    private RadioButton rd_URL_Details;
    private CodeScanner mCodeScanner;
    private CodeScannerView qr_CodeScanner_View;
    private TextInputEditText edt_ConnectCode, edt_URL, edt_SchemaName,edt_project_cap;
    Switch switch_location;
    private Button btn_OK_ConnectCode, btn_OK_URLDetails;
    private ProgressDialog pDialog;
    ConstraintLayout promt_root_layout;
    /**
     * Stays 0 for new entries; when an entry is being edited it is set from the incoming model, so
     * all three paths build their model with the same ID.
     */
    int project_ID=0;
    private boolean isLocationEnabled=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_app);
        getViews();
        AssignAndGet_CodeScannerValues();
       //Call if Coming from Connection list activity
        Bundle bundle = getIntent().getExtras();
        // Both checks are needed: the bundle is null when the Intent has no extras, and without
        // the key getString would return null before equalsIgnoreCase.
        if (bundle != null&&bundle.containsKey("FROM_ACTIVITY")) {
            // Only the "C_ACTIVITY" marker triggers prefill; it is the same value this class puts
            // on the Intent it sends to ConnectionListActivity.
            if(bundle.getString("FROM_ACTIVITY").equalsIgnoreCase("C_ACTIVITY")){
                ConnectionDetailsModel connectDetails_Model = (ConnectionDetailsModel) getIntent().getSerializableExtra("CONNECTION_DETAILS");
                project_ID=connectDetails_Model.getProjectID();
                edt_URL.setText(connectDetails_Model.getWeb_URL().toString());
                edt_SchemaName.setText(connectDetails_Model.getProjectName());
                edt_project_cap.setText(connectDetails_Model.getProjectCaption());
                switch_location.setChecked(connectDetails_Model.isLocationEnabled());
                // Clicking the URL-details button in code checks it, as a user tap would, so the
                // prefilled form is the selected option.
                rd_URL_Details.performClick();
            }
        }

        btn_OK_ConnectCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty client ID only shows a field error; no request is sent.
                if (!TextUtils.isEmpty(edt_ConnectCode.getText().toString())) {
                    CommonUtils.hideSoftKeyboard(ConnectToAppActivity.this);
                    CALL_getchoice_ConnectCode();
                }else{
                    edt_ConnectCode.setError("Please enter the ClientID");
                }
            }
        });

        btn_OK_URLDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CommonUtils.hideSoftKeyboard(ConnectToAppActivity.this);
                    String serverURL = edt_URL.getText().toString().trim();
                    String projectName = edt_SchemaName.getText().toString().trim();
                    String projectCaption = edt_project_cap.getText().toString().trim();
                    boolean locationChecked=switch_location.isChecked();
                    // A blank caption falls back to the project name. That name has been trimmed
                    // but still has its inner spaces, so "My Proj" gives caption "My Proj" while
                    // the stored name becomes "MyProj".
                    projectCaption=projectCaption.length()>0?projectCaption:projectName;
                   if(serverURL.length()>7&&projectName.length()>0) {
                       // All whitespace is removed from the URL and project name before
                       // validation, while the caption keeps its spaces.
                       String finalServerURL = serverURL.replaceAll("\\s", "");
                       String finalprojectName = projectName.replaceAll("\\s", "");
                       // Manual entry supplies no scripts URI, unlike the QR and client-ID paths,
                       // which read one from their data.
                       String scriptsuri = "";

                       // A string that fails Android's WEB_URL pattern gets an "Invalid url" toast
                       // and no navigation.
                       if (Patterns.WEB_URL.matcher(finalServerURL).matches()) {

                           ConnectionDetailsModel connectionDetailsModel = new ConnectionDetailsModel(project_ID, finalServerURL, finalprojectName, projectCaption, scriptsuri, locationChecked);
                           CALL_ConnectionListActivity("FROM_URL_DETAILS", connectionDetailsModel);
                       } else {
                           CommonUtils.showAlertToast("Invalid url", ConnectToAppActivity.this, promt_root_layout);

                       }
                   }else{
                       CommonUtils.showAlertToast("Please enter server ip address and project name", ConnectToAppActivity.this,promt_root_layout);
                   }
                }catch (Exception e){
                    System.out.println("exceptionInServerIp:: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Reads which button the group now has checked, not the tapped view, then shows that option's
     * panel and hides the other two.
     */
    public void onRadioButtonClick(View view) {
        RadioGroup radioButtonGroup = findViewById(R.id.rdgroup);
        RadioButton radioBtnChecked = findViewById(radioButtonGroup.getCheckedRadioButtonId());
        switch (radioBtnChecked.getId()) {
            case R.id.rdbt_scanqr:
                CommonUtils.hideSoftKeyboardBtn(this, view);
                lyt_ScanQR.setVisibility(View.VISIBLE);
                lyt_ConnectCode.setVisibility(View.GONE);
                lyt_URL_Details.setVisibility(View.GONE);
                // The preview restarts because switching to another option, or onPause, releases
                // the camera.
                mCodeScanner.startPreview();
                break;
            case R.id.rdbt_connectcode:
                lyt_ScanQR.setVisibility(View.GONE);
                lyt_ConnectCode.setVisibility(View.VISIBLE);
                lyt_URL_Details.setVisibility(View.GONE);
                // The release is posted to this thread's message queue, so it runs after the click
                // handler returns.
                scannerReleaseResources();

                break;
            case R.id.rdbt_url_dtl:
                lyt_ScanQR.setVisibility(View.GONE);
                lyt_ConnectCode.setVisibility(View.GONE);
                lyt_URL_Details.setVisibility(View.VISIBLE);
                scannerReleaseResources();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the QR panel needs the camera, so the preview resumes only when that panel is
        // showing; onPause releases it whichever panel is visible.
        if (lyt_ScanQR.getVisibility() == View.VISIBLE) {
            mCodeScanner.startPreview();
        }
    }

    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }

    private void scannerReleaseResources(){
        // new Handler() binds to the looper of the thread that creates it, which for these click
        // handlers is the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mCodeScanner.releaseResources();
            }
        });
    }

    private void getViews() {
        promt_root_layout = findViewById(R.id.lyt_root);
        lyt_ScanQR = findViewById(R.id.lyt_scanqrcode);
        lyt_ConnectCode = findViewById(R.id.lyt_connect_code);
        lyt_URL_Details = findViewById(R.id.lyt_url_details);
        edt_ConnectCode = findViewById(R.id.edt_connectcode);
        edt_URL = findViewById(R.id.edt_url);
        // Prefills the scheme so the user types only the rest; the length check on OK counts this
        // 7-character prefix.
        edt_URL.setText("http://");
        edt_SchemaName = findViewById(R.id.edt_schema_name);
        edt_project_cap=findViewById(R.id.edt_project_cap);
        btn_OK_ConnectCode = findViewById(R.id.btn_ok_connect_code);
        btn_OK_URLDetails = findViewById(R.id.btn_ok_url_details);
        qr_CodeScanner_View = findViewById(R.id.code_scannerview);
        switch_location = findViewById(R.id.switch_location);
        rd_URL_Details = findViewById(R.id.rdbt_url_dtl);
    }

    /**
     * Configures the back camera to decode all barcode formats, with autofocus on and flash off,
     * and starts the preview at once.
     */
    private void AssignAndGet_CodeScannerValues() {
        mCodeScanner = new CodeScanner(this, qr_CodeScanner_View);
        // In continuous mode the scanner keeps decoding after a hit, so the callback can fire more
        // than once for one code.
        mCodeScanner.setScanMode(ScanMode.CONTINUOUS);
        mCodeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        mCodeScanner.setFormats(CodeScanner.ALL_FORMATS);
        mCodeScanner.setCamera(CodeScanner.CAMERA_BACK);
        mCodeScanner.setAutoFocusEnabled(true);
        mCodeScanner.setFlashEnabled(false);
        mCodeScanner.startPreview();
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {

                // Parsing, starting the next activity and finishing are run through runOnUiThread,
                // so they happen on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later decode queued before the first one finished this screen is dropped.
                        if (result.getText().length() > 0 && !isFinishing()) {
                            try {
                                // The payload must be a JSON object with string keys p_url, pname
                                // and spath. If one is missing or the text isn't JSON, the
                                // JSONException is caught and logged, and scanning carries on.
                                JSONObject jsonRootObject = new JSONObject(result.getText());
                                String p_url = jsonRootObject.getString("p_url");
                                String pname = jsonRootObject.getString("pname");
                                String spath = jsonRootObject.getString("spath");
                                String project_cap = "";
                                // pcaption is optional; when it is absent or empty, the caption
                                // falls back to pname.
                                if(jsonRootObject.has("pcaption")){
                                    project_cap= jsonRootObject.getString("pcaption");}
                                project_cap=project_cap.length()>0?project_cap:pname;

                                // Entries from a QR code always start with location turned off.
                                ConnectionDetailsModel connectionDetailsModel=new ConnectionDetailsModel(project_ID,p_url,pname,project_cap,spath,false);
                                CALL_ConnectionListActivity("FROM_SCAN_QR",connectionDetailsModel);
                                mCodeScanner.releaseResources();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        qr_CodeScanner_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the scanner view lets the user start the preview again.
                mCodeScanner.startPreview();
            }
        });
    }

    /**
     * Looks up the entered client ID on the cloud project with Const's DUMMY_USER and
     * DUMMYUSER_PWD values, showing a non-cancelable progress dialog until one of the callbacks
     * hides it.
     */
    private void CALL_getchoice_ConnectCode() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.msg_progress));
        pDialog.setCancelable(false);
        // The Retrofit instance is reset, and the static Const.BASE_URL and Const.PROJECT_NAME are
        // switched to the cloud values, before AxmIo is created and called. These static values
        // stay changed after the request for any later code that reads them.
        RetroFitClient.resetRetrofitInstance();
        String str_sql = Const.getSQLforClientID(edt_ConnectCode.getText().toString());
        CommonUtils.showProgressDialog(pDialog);
        Const.BASE_URL = Const.CLOUD_URL;
        AxmIo axmIo = new AxmIo(this);
        Const.PROJECT_NAME = Const.CLOUD_PROJECT;
        axmIo.getChoice_CLientID(Const.DUMMY_USER, Const.DUMMYUSER_PWD, str_sql, "false", this, new RetrofitResultInterface() {
            @Override
            public void onGetSuccess(String response) {
                CommonUtils.hideProgressDialog(pDialog);
                try {
                    // If the response text is not valid JSON, the exception is only logged and the
                    // user sees no message.
                    JSONObject obj_connect = new JSONObject(response);
                    parseConnectCode_response(obj_connect);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onGetFailed(String errorjsonErrormsg,String errormsg) {
                CommonUtils.hideProgressDialog(pDialog);
                // The first argument wins when non-empty, else the second, else an empty string,
                // so the toast can be blank when both are missing.
                String errorMsg="";
                if(errorjsonErrormsg!=null&&errorjsonErrormsg.length()>0){
                    errorMsg=errorjsonErrormsg;
                }else{
                    if(errormsg!=null&&errormsg.length()>0){
                        errorMsg=errormsg;
                    }else{
                        errorMsg="";
                    }
                }
                CommonUtils.showAlertToast(errorMsg,ConnectToAppActivity.this,promt_root_layout);
            }

        });
    }

    /**
     * Expects {"result":[...]}, where each item holds either an "error" object with msg and
     * status, which is shown as a toast, or a nested "result" object whose "row" array lists the
     * matching projects.
     */
    private void parseConnectCode_response(JSONObject obj_response) {
        try {
            JSONArray resultArray = obj_response.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj_row = (JSONObject) resultArray.get(i);
                if (obj_row.has("error")) {
                    CommonUtils.hideProgressDialog(pDialog);
                    JSONObject errorOBj = obj_row.getJSONObject("error");
                    String errorMsg = errorOBj.getString("msg");
                    // The discarded getString calls here and on expirydate, dbtype and notify_uri
                    // below still throw JSONException when the key is absent, which jumps to the
                    // catch block; they work as presence checks.
                    errorOBj.getString("status");
                    CommonUtils.showAlertToast(errorMsg, this, promt_root_layout);
                } else {
                    CommonUtils.hideProgressDialog(pDialog);
                    JSONObject jsonOBJ_Result = obj_row.getJSONObject("result");
                    JSONArray jArray_Row = jsonOBJ_Result.getJSONArray("row");
                    // An empty row array means the client ID matched nothing, so only the field
                    // error is shown.
                    if (jArray_Row.length() == 0) {
                        edt_ConnectCode.setError("Entered ClientID is not registered");
                    }
                    for (int j = 0; j < jArray_Row.length(); j++) {
                        JSONObject obj_Row = (JSONObject) jArray_Row.get(j);
                        String str_p_url = obj_Row.getString("web_url").trim();
                        String str_spath = obj_Row.getString("scripts_uri").trim();
                        String str_projectName = obj_Row.getString("projectname").trim();
                        String str_projCap = obj_Row.getString("project_cap").trim();
                        obj_Row.getString("expirydate");
                        obj_Row.getString("dbtype");
                        obj_Row.getString("notify_uri").trim();
                        // A blank caption falls back to the project name; client-ID entries also
                        // start with location off.
                        str_projCap=str_projCap.length()>0?str_projCap:str_projectName;
                        ConnectionDetailsModel connectionDetailsModel=new ConnectionDetailsModel(project_ID,str_p_url,str_projectName,str_projCap,str_spath,false);
                        CALL_ConnectionListActivity("FROM_CONNECT_CODE",connectionDetailsModel);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure, including one of the missing-key checks above, is reported to the
            // user as an unregistered client ID.
            e.printStackTrace();
            edt_ConnectCode.setError("Entered ClientID is not registered");
        }
    }

    /**
     * Sends the model as a serializable extra with FROM_ACTIVITY set to "C_ACTIVITY", then
     * finishes so that pressing back doesn't return to this screen.
     */
    private void CALL_ConnectionListActivity(String fromActivity,ConnectionDetailsModel connectionDetailsModel){
        Intent intent=new Intent(ConnectToAppActivity.this,ConnectionListActivity.class);
        intent.putExtra("FROM_ACTIVITY","C_ACTIVITY");
        intent.putExtra("CONNECTION_DETAILS",connectionDetailsModel);
        startActivity(intent);
        finish();
    }


}
