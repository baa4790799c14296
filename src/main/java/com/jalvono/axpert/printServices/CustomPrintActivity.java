/*
 * Shows a PDF and prints its pages on a paired Bluetooth label printer, and can also queue a URL
 * for the system download manager. onCreate reads the extras and finds the saved printer through
 * the preferences, which sets bluetoothDevice_connected and B_DeviceName. It then asks for storage
 * permission, which starts the download once granted, and if a file path was given it shows and
 * prints that file. startPrinting opens a fresh RFCOMM socket, picks the Bixolon or TSC path by
 * device-name prefix and posts one delayed run per page to customHandler. A print that succeeds
 * schedules finishPrintActivity, which closes the streams and socket and ends the screen; the
 * static Bixolon printer is released in onDestroy.
 */
package com.jalvono.axpert.printServices;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.R;
import com.jalvono.axpert.preference.AxpertHybridSharedPreference;
import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevices;
import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevicesListAdapter;
import com.jalvono.axpert.utils.PermissionUtility;
import com.jalvono.axpert.utils.Util;
import com.airbnb.lottie.LottieAnimationView;
import com.bixolon.labelprinter.BixolonLabelPrinter;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Also receives the user's pick from the paired-device dialog through onItemClickListener, which
 * is the only place a new printer choice is saved.
 */
public class CustomPrintActivity extends AppCompatActivity implements PairedDevicesListAdapter.OnItemClickInterface {

    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket bluetoothSocket;
    /**
     * Set only by connectToBtDevice when a bonded device's name matches the chosen one;
     * openBluetoothPrinter and the Bixolon run read its address, so a device must be found before
     * printing.
     */
    BluetoothDevice bluetoothDevice_connected;

     /**
      * Streams of the current bluetoothSocket, replaced on every openBluetoothPrinter call and
      * closed by disconnectBT.
      */
     OutputStream outputStream;
     InputStream inputStream;
    /**
     * Name of the chosen printer; its "SPP-L310" prefix decides both how the printer is opened and
     * which print runnable is posted.
     */
    private String B_DeviceName;
    /**
     * Created in onCreate on the main thread, so every page run and the finish step execute on the
     * UI thread in posting order.
     */
    private Handler customHandler;
    private AxpertHybridSharedPreference pref;
    private static final String TAG = "CustomPrintActivity";
    public static final String FILE_PATH="filePath";
    private PDFView pdfView;
    private Dialog btDialog;
    /**
     * Static, so it outlives a single instance; it is created in openBluetoothPrinter for SPP-L310
     * names and disconnected and cleared in onDestroy.
     */
    static BixolonLabelPrinter mBixolonLabelPrinter;
    /**
     * Only set on the non-SPP-L310 path; it stays null if that path never opened, which makes the
     * TSC run show a connection toast.
     */
    private TSCPrinter TscDll;
    /**
     * Page shared between printPage and the print runnables; it is only meaningful during a run
     * that printPage started.
     */
    Bitmap current_bitmap;

   /**
    * Static so the permission result callback, which runs later, can still reach the URL given in
    * the launching intent.
    */
   public static String downloadUrl;
    private String filePath;
    private LottieAnimationView downloadAnimation;
    private TextView printProgressTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.writeLog("CustomPrintActivity Started",this);
        Util.writeLog("CustomPrintActivityApp Build.VERSION: "+ Build.VERSION.SDK_INT,this);
        setContentView(R.layout.activity_custom_print);
        setUpViews();
        // A Handler built without a looper binds to the current thread's looper, here the main one
        // because onCreate runs on the UI thread.
        customHandler=new Handler();
        pref=new AxpertHybridSharedPreference(CustomPrintActivity.this);
        try{
            // Must run before startPrinting so the device and its name are known; a failure is
            // only logged so the screen still opens and a device can be chosen from the menu.
            FindBluetoothDevice();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Util.writeLog("CustomPrintActivity Error: CustomPrintActivity-create "+e.getMessage(),this);

        }
        Intent intent =getIntent();
        String download_url =intent.getStringExtra("download_url");
        filePath =intent.getStringExtra(FILE_PATH);
        downloadUrl =download_url;
        Util.writeLog("CustomPrintActivitydownloadUrl: "+downloadUrl,this);
        // Downloads at once when storage access is already granted, otherwise only after
        // onRequestPermissionsResult reports a grant.
        askStoragePermission();
        // A null or empty path skips display and printing; the screen then only serves the
        // download started above.
        if(filePath!=null&&!filePath.isEmpty()){
            try{
                downloadAnimation.setVisibility(View.GONE);
                pdfView.setVisibility(View.VISIBLE);
                File file=new File(filePath);
                pdfView.fromFile(file).load();
                startPrinting(filePath);
                Util.writeLog("CustomPrintActivity filePath "+filePath,this);
            }
            catch (Exception e){
                e.printStackTrace();
                Util.writeLog("CustomPrintActivityerror: filePath "+e.getMessage(),this);
            }
        }
    }

    /**
     * Opens a new socket, connects it synchronously on the calling thread, renders the file to
     * bitmaps and queues one print run per bitmap; any exception after the connect step is only
     * logged.
     */
    private void startPrinting(String filePath){

        try{
        // Closes any previous socket first and leaves the new one unconnected, which is why the
        // loop below connects it.
        openBluetoothPrinter();
        File file=new File(filePath);
        // connect() blocks until it succeeds or throws, so the loop body normally runs once; a
        // throw ends printing with a toast and nothing is queued.
        while (!bluetoothSocket.isConnected()){
            try {
                bluetoothSocket.connect();
            } catch (IOException e) {
               e.printStackTrace();
               // A failed connect closes the socket, so it is not tried again here; retry from
               // the menu opens a new one.
               Toast.makeText(this, "Check bluetooth/printer connection.", Toast.LENGTH_SHORT).show();
               return;
            }
        }

            Util.writeLog("CustomPrintActivityisbluetoothSocket Connected "+bluetoothSocket.isConnected(),this);
        // The loop treats each bitmap in this list as one page, in list order.
        ArrayList<Bitmap> bitmapArrayList=Util.getBitmap(file, this);
        for(Bitmap bitmap:bitmapArrayList){
            // The printer model is chosen by name prefix. Names starting with "SPP-L310" use the
            // Bixolon path and every other name uses the TSC path. Both are posted to the main
            // handler, so they run after this method returns, one run per page in page order.
            if (B_DeviceName.startsWith("SPP-L310")) {
                // Every page gets the same delay, so the runs fire back to back rather than spaced
                // out: three pages posted now all run about 1000 ms later, in posting order.
                customHandler.postDelayed(printPage(BixolonPrintThread, bitmap), 1000);
            }
            else {
                // Same as above with 2000 ms, so on the TSC path all pages start printing about
                // two seconds after this method returns.
                customHandler.postDelayed(printPage(TSCPrintThread, bitmap), 2000);
            }
        }}
        catch (Exception e){
            e.printStackTrace();
            Util.writeLog("CustomPrintActivityError: Bitmap "+e.getMessage(),this);
        }

    }
    /**
     * A run of printThread for this page: current_bitmap is set to the page just before it prints.
     */
    private Runnable printPage(final Runnable printThread, final Bitmap page) {
        return new Runnable() {
            @Override
            public void run() {
                // The page is written at run time, not at post time; because all runs share one
                // field, this keeps each run printing its own page.
                current_bitmap = page;
                printThread.run();
            }
        };
    }

    /**
     * Prints current_bitmap, the page that printPage set for this run.
     */
    private Runnable BixolonPrintThread = new Runnable() {
        @Override
        public void run() {
            if (mBixolonLabelPrinter != null) {
                Util.writeLog("CustomPrintActivity Bixolon Started Printing - current_bitmap"+current_bitmap.getHeight(),CustomPrintActivity.this);
                        try {
                            String macAddress = bluetoothDevice_connected.getAddress();
                            // The connection made in openBluetoothPrinter may have dropped by now,
                            // so it is checked again; the one-argument connect is tried only when
                            // the two-argument call left it unconnected.
                            if(!mBixolonLabelPrinter.isConnected()){
                                mBixolonLabelPrinter.connect(macAddress, 0);
                                if (!mBixolonLabelPrinter.isConnected()){
                                    mBixolonLabelPrinter.connect(macAddress);
                                }
                            }
                            Util.writeLog("CustomPrintActivity Bixolon isConnected "+mBixolonLabelPrinter.isConnected(),CustomPrintActivity.this);
                            mBixolonLabelPrinter.beginTransactionPrint();
                            // Label length follows the page: a bitmap 800 px high gives a length
                            // of 900.
                            mBixolonLabelPrinter.setLength(current_bitmap.getHeight()+100, 0, 67, 0);
                            mBixolonLabelPrinter.drawBitmap(current_bitmap,0,0,600,50, true);
                            mBixolonLabelPrinter.print(1, 1);
                            mBixolonLabelPrinter.endTransactionPrint();
                            // Each page schedules finishing one second later; since all pages run
                            // together, they all print before the first finish runs, and that
                            // finish closes the socket and ends the screen.
                            customHandler.postDelayed(finishPrintActivity,1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.writeLog("CustomPrintActivityError: Bixolon Printing "+e.getMessage(),CustomPrintActivity.this);
                        }
            }
        }
    };

    /**
     * TSC counterpart of the Bixolon run: it saves current_bitmap as a JPEG file and sends that
     * file path to the printer wrapper.
     */
    private Runnable TSCPrintThread = new Runnable() {
        @Override
        public void run() {
            if(TscDll!=null){
                try {
                    printProgressTv.setText("Printing Invoice...");
                    // The bitmap height scaled to the screen metrics is passed with the millimetre
                    // unit to Util.applyDimension and cut to int; checkDisplayDensity turns that
                    // into the density value given to setup.
                    int dpmm =  (int)Util.applyDimension(TypedValue.COMPLEX_UNIT_MM, current_bitmap.getScaledHeight(getResources().getDisplayMetrics()), getResources().getDisplayMetrics());
                    int density = checkDisplayDensity(dpmm);
                    // sendpicture takes a file path, so the page is written to storage first.
                    File file= Util.saveImageToStorage(current_bitmap, CustomPrintActivity.this,"jpg");
                    TscDll.setup(75,density,4,15,0,0,0);
                    TscDll.clearbuffer();
                    TscDll.sendcommand("DIRECTION 0,0\r\n");
                    TscDll.sendpicture(5,5,file.getAbsolutePath());
                    TscDll.printlabel(1,1);
                    // Finishing is scheduled only when the status string is not "-1"; with "-1"
                    // the screen stays open so printing can be retried from the menu, and a null
                    // status throws into the catch below.
                    String status=TscDll.printer_completestatus();
                    if(!status.equalsIgnoreCase("-1"))
                    {
                        customHandler.postDelayed(finishPrintActivity,1000);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(CustomPrintActivity.this, "Check bluetooth/printer connection.", Toast.LENGTH_SHORT).show();
                }
            }
            else
                Toast.makeText(CustomPrintActivity.this, "Check bluetooth/printer connection.", Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * Closes the streams and socket before leaving, so the next screen starts without an open
     * connection; the Bixolon printer is released separately in onDestroy.
     */
    private Runnable finishPrintActivity = new Runnable() {
        @Override
        public void run() {
            try{
                disconnectBT();
                finish();
            }
            catch (Exception e){
            }
        }
    };

    /**
     * Looks up the Bluetooth adapter, asks to enable it if it is off, and resolves the printer
     * saved in the preferences, opening the picker when no MAC address is saved.
     */
    void FindBluetoothDevice() {

        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // After this toast a null adapter fails on the next line, which lands in the catch at
            // the end of the method.
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "No Bluetooth Adapter found", Toast.LENGTH_SHORT).show();
            }

            if (!bluetoothAdapter.isEnabled()) {

                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request is only started; the method does not wait for its result and
                // carries on with the lookup.
                startActivityForResult(enableBT, 0);

            }

            String btMac = pref.getBtMacAddress();
            PairedDevices pairedDevices = pref.getSelectedPairedDevice();
            // With no saved address the picker opens; the choice comes back in
            // onItemClickListener, which saves it and resolves the device.
            if(btMac==null||btMac.isEmpty()){
                showPairedBtDeviceDialog();
            }

            // A saved device is matched to a bonded device by name in connectToBtDevice.
            if (pairedDevices != null)
                connectToBtDevice(pairedDevices);

        } catch (Exception ex) {
            ex.printStackTrace();
            Util.writeLog("CustomPrintActivity Error: CustomPrintActivity-FindBluetoothDevice "+ex.getMessage(),this);
        }
    }

    /**
     * Matches by name, not by MAC address, and the first bonded device with an equal name wins;
     * with no match the previously set device and name stay unchanged.
     */
    private void connectToBtDevice(PairedDevices deviceSuppliedByUser) {

        final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {

            for (BluetoothDevice pairedDevice : pairedDevices) {

                if (pairedDevice.getName().equals(deviceSuppliedByUser.getDeviceName())) {

                    bluetoothDevice_connected = pairedDevice;
                    B_DeviceName=deviceSuppliedByUser.getDeviceName();
                        Util.writeLog("CustomPrintActivity Bluetooth Printer Attached: " + B_DeviceName,this);
                    Log.d(TAG,"FindBluetoothDevice: Bluetooth Printer Attached: " + pairedDevice.getName());
                    Toast.makeText(this, "Bluetooth Printer Attached", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

    }

    //Open Bluetooth Printer
    void openBluetoothPrinter() throws IOException {
        // Any exception here is only logged, so callers cannot tell a failed open from a
        // successful one; startPrinting then finds out when it connects the socket.
        try {

            //Standard uuid from string //
            final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            try {
                // Closes the previous socket and streams so only one connection is held at a time.
                disconnectBT();
            } catch (Exception e) {
            }

            // The socket is created unconnected; startPrinting connects it before any page is
            // sent.
            bluetoothSocket = bluetoothDevice_connected.createInsecureRfcommSocketToServiceRecord(uuid);
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            try {
                if (B_DeviceName.startsWith("SPP-L310")) {
                    // The Bixolon library connects by MAC address on its own and reports status
                    // through mHandler on the main looper; the one-argument connect is a fallback
                    // when the two-argument call fails to connect.
                    mBixolonLabelPrinter = new BixolonLabelPrinter(this, mHandler, Looper.getMainLooper());
                    String macAddress = bluetoothDevice_connected.getAddress();
                     mBixolonLabelPrinter.connect(macAddress, 0);
                    if (!mBixolonLabelPrinter.isConnected()){
                        mBixolonLabelPrinter.connect(macAddress);
                    }
                }
                else {
                    // The TSC wrapper is handed the adapter, the still-unconnected socket and its
                    // streams, so it relies on startPrinting connecting that socket before a print
                    // run.
                    TscDll=new TSCPrinter(this,bluetoothAdapter,bluetoothSocket,outputStream,inputStream);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Util.writeLog("CustomPrintActivity Error: Connecting mBixolonLabelPrinter "+ e.getMessage(),this);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Util.writeLog("CustomPrintActivity : openBluetoothPrinter - connect0 " ,this);
        }
    }
    /**
     * Closes the output stream, then the input stream, then the socket, skipping any that are
     * null; the fields keep their references, so a later call closes the same objects again.
     */
    void disconnectBT() throws IOException {
        try {
            if (outputStream != null) {
                outputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * NEW_TASK lets a caller that is not an activity start this screen, and CLEAR_TOP brings an
     * existing instance in the task to the top; only the file path is passed, so no download
     * starts from this entry.
     */
    public static void newIntentToActivity(final Context context, final String filePath) {
        Intent intent = new Intent(context, CustomPrintActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CustomPrintActivity.FILE_PATH, filePath);
        context.startActivity(intent);
    }

    /**
     * Prints one bitmap on the TSC path in the same steps as TSCPrintThread, but saves it with the
     * two-argument saveImageToStorage and neither reads the printer status nor schedules
     * finishing.
     */
    void sendFile(Bitmap bitmap){

        if(TscDll!=null){
            try {
                printProgressTv.setText("Printing Invoice...");
                int dpmm =  (int)Util.applyDimension(TypedValue.COMPLEX_UNIT_MM, bitmap.getScaledHeight(getResources().getDisplayMetrics()), getResources().getDisplayMetrics());
                int density = checkDisplayDensity(dpmm);
                File file= Util.saveImageToStorage(bitmap, CustomPrintActivity.this);
                TscDll.setup(75,density,4,15,0,0,0);
                TscDll.clearbuffer();
                TscDll.sendcommand("DIRECTION 0,0\r\n");
                TscDll.sendpicture(5,5,file.getAbsolutePath());
                TscDll.printlabel(1,1);
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(CustomPrintActivity.this, "Check bluetooth/printer connection.", Toast.LENGTH_SHORT).show();
            }
        }
        else
            Toast.makeText(CustomPrintActivity.this, "Check bluetooth/printer connection.", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty URL does nothing; otherwise the file is queued with the system
     * DownloadManager into the public Downloads folder, named from the URL, and the returned id is
     * only logged.
     */
    void downloadFile(String url){
        Util.writeLog("CustomPrintActivitydownloadFile ",this);
        if(url!=null&&!url.isEmpty()){
            printProgressTv.setText("Downloading file...");
            pdfView.setVisibility(View.GONE);
            downloadAnimation.setVisibility(View.VISIBLE);
            String filename = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setDescription("Downloading " + filename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downloadId = downloadManager.enqueue(request);
            Log.d(TAG,"downloadId: "+downloadId);
        }

    }

    /**
     * On API 33 and above the media read permissions replace external-storage read and write;
     * below API 23 permissions are granted at install, so the download starts directly.
     */
    private void askStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String [] p={Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                p=new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO};
            }
            if (!hasPermissions(CustomPrintActivity.this, p)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The request's answer arrives in onRequestPermissionsResult, which starts the
                    // download only when the storage request code matches.
                    PermissionUtility.checkStoragePermission_Greater33(CustomPrintActivity.this, p);
                }
                else
                    PermissionUtility.checkStoragePermission(CustomPrintActivity.this, p);
            } else {
                downloadFile(downloadUrl);
            }
        } else {
            downloadFile( downloadUrl);
        }

    }

    /**
     * Returns true below API 23 or when the context or the list is null, and returns false at the
     * first permission not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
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
        // Only the first result is checked: on API 33 and above a granted READ_MEDIA_IMAGES starts
        // the download even if the audio and video permissions were denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if this is the result of the storage permission request.
        if (requestCode == PermissionUtility.STORAGE_REQUEST_CODE) {
            // Verify whether permission was granted or not.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile( downloadUrl);

            }

        }
    }
    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The printer is static; it is let go with the screen that opened it.
        if (mBixolonLabelPrinter != null) {
            mBixolonLabelPrinter.disconnect();
            mBixolonLabelPrinter = null;
        }
        super.onDestroy();
    }

    /**
     * Must run right after setContentView; onCreate and the print and download methods use these
     * views.
     */
    private void setUpViews(){
        Toolbar toolbar = findViewById(R.id.toolbar_urlAccess);
        toolbar.setTitle("Custom Print");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        pdfView=findViewById(R.id.pdf_view);
        printProgressTv=findViewById(R.id.textView2);
        downloadAnimation=findViewById(R.id.download_animation_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.custom_printer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Lets the user pick another printer; the new choice is saved and resolved, but printing
        // does not restart until retry is chosen.
        if (id == R.id.add_new_device) {
            showPairedBtDeviceDialog();
            return true;
        }
        // Retry reruns the whole startPrinting sequence with a new socket; it does nothing when
        // the screen was opened without a file path.
        if (id == R.id.retry_print) {
            if(filePath!=null&&!filePath.isEmpty()){
                startPrinting(filePath);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new picker each time; it cannot be dismissed by touching outside, so the user picks
     * a device or presses back.
     */
    void showPairedBtDeviceDialog() {
        btDialog=new Dialog(this);
        btDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btDialog.setCanceledOnTouchOutside(false);
        btDialog.setContentView(R.layout.paired_device_dialog);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The dialog takes six sevenths of the screen width: 1080 px gives 6480 / 7, cut to 925
        // px.
        Objects.requireNonNull(btDialog.getWindow()).setLayout((6 * width) / 7, RecyclerView.LayoutParams.WRAP_CONTENT);
        ArrayList<PairedDevices> pairedDevicesArrayList=getPairedDevices();
        RecyclerView recyclerView=btDialog.findViewById(R.id.bt_device_recycler);
        PairedDevicesListAdapter listAdapter=new PairedDevicesListAdapter(pairedDevicesArrayList,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        btDialog.show();
    }
    /**
     * Lists the name and address of every bonded device; returns an empty list when there is no
     * adapter.
     */
    private ArrayList<PairedDevices> getPairedDevices() {
        ArrayList<PairedDevices> arrayList=new ArrayList<>();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                arrayList.add(new PairedDevices(device.getName(),device.getAddress()));
            }
        }
        return arrayList;
    }

    @Override
    public void onItemClickListener(PairedDevices pairedDevice) {
        pref.saveBtPrinterMacAddress("");
        pref.saveSelectedDevice(null);
        pref.saveBtPrinterMacAddress(pairedDevice.getMacAddress());
        pref.saveSelectedDevice(pairedDevice);
        connectToBtDevice(pairedDevice);
        btDialog.dismiss();

    }
    /**
     * Scales the value by a factor chosen from the screen's density bucket; density / 100 is
     * integer division and happens before the multiply.
     */
    private int checkDisplayDensity(int density){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int densityDpi = displaymetrics.densityDpi;
        double finalDensity=0;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            // Only an exact DENSITY_LOW match takes this branch; lower densities fall through to
            // the final else.
            finalDensity=(density/100)*1.5;
        }
        else if(densityDpi <=DisplayMetrics.DENSITY_MEDIUM && densityDpi>DisplayMetrics.DENSITY_LOW){
            finalDensity=(density/100)*1.33;
        }
        else if(densityDpi <=DisplayMetrics.DENSITY_HIGH && densityDpi>DisplayMetrics.DENSITY_MEDIUM){
            finalDensity=(density/100)*1.45;
        }
        else if(densityDpi <=DisplayMetrics.DENSITY_XHIGH && densityDpi>DisplayMetrics.DENSITY_HIGH){
            // Example: a value of 250 on a 320 dpi screen gives 250 / 100 = 2, then 2 × 1.15 =
            // 2.3, returned as 2; any value below 100 returns 0.
            finalDensity=(density/100)*1.15;
        }
        else if(densityDpi <=DisplayMetrics.DENSITY_XXHIGH && densityDpi>DisplayMetrics.DENSITY_XHIGH){
            finalDensity=(density/100)*0.85;
        }
        else if(densityDpi <=DisplayMetrics.DENSITY_XXXHIGH && densityDpi>DisplayMetrics.DENSITY_XXHIGH){
            finalDensity=(density/100)*0.65;
        }
        else {
            // Screens below DENSITY_LOW or above DENSITY_XXXHIGH use the same factor as the medium
            // bucket.
            finalDensity=(density/100)*1.33;
        }
        return (int)finalDensity;
    }

    // Receives status messages from the Bixolon label printer
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("log"), Toast.LENGTH_SHORT).show();
                    break;

                case 7:
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 12:
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 10:
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No connected device", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the screen without running finishPrintActivity, so the socket is not closed here;
        // onDestroy still releases the Bixolon printer.
        finish();
    }
}
