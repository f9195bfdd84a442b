/*
 * A screen that lists saved devices, reads NFC tags that name a device by MAC, and either controls
 * a known device or starts Wi-Fi provisioning for a new one. onCreate loads the device table into
 * a list and a MAC-keyed map, wires the list to the adapter, and handles the launching intent. A
 * tag either opens the control dialog, where toggling the switch sends an encoded JSON command
 * over UDP, or opens the provisioning dialog that leads to the Wi-Fi credential sheet. Every
 * dialog shares the one bottomSheet slot. onDestroy undoes the listening, the multicast lock,
 * handler posts and the UDP client.
 */
package com.quaverel.nfc;

import app.nfc.callbacks.ActionClickListener;
import app.nfc.callbacks.ConnectClickListener;
import app.nfc.callbacks.DebouncedCheckListener;
import app.nfc.callbacks.Device;
import app.nfc.callbacks.DeviceDatabase;
import app.nfc.callbacks.FragmentTask;
import app.nfc.callbacks.ItemClickListener;
import app.nfc.callbacks.NfcClickHandler;
import app.nfc.callbacks.PasswordToggleListener;
import app.nfc.callbacks.ResponseHandler;
import app.nfc.callbacks.StateListener;
import app.radar.model.DispatchTask;
import app.click.ActivityCallbackDispatcher;
import app.click.RadarTaskRunnable;
import androidx.activity.result.contract.ActivityResultContracts;
import util.MessageUtils;
import util.NfcNotifier;
import app.nfc.registry.DeviceRegistry;
import app.nfc.registry.UdpClient;
import prefs.PrefsUtils;

import com.quaverel.assistant.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * As a StateListener it receives select-mode changes in onChanged and passes them on to the host
 * activity as well.
 */
public class NfcFragment extends Fragment implements StateListener {
    public StatusHolder statusHolder;
    public FragmentActivity hostContext;
    public ViewGroup rootView;
    /**
     * Rows in table order; the adapter holds this same list instance, so changes to it show only
     * after the adapter is notified.
     */
    public ArrayList<Device> deviceList;
    /**
     * Built once from deviceList in onCreate; if two rows share a MAC, the later row replaces the
     * earlier one here while the list keeps both.
     */
    public HashMap<String, Device> devices;
    public ArrayList itemList;
    public DeviceDatabase devicesHelper;
    public DeviceListAdapter deviceAdapter;
    public TextView removeText;
    public Handler mainHandler;
    /**
     * Position of the row last opened, set by a row tap or by a tag whose MAC matches a saved
     * device.
     */
    public int selectedIndex;
    /**
     * Created on the first switch command and shut down in onDestroy.
     */
    public UdpClient udpClient;
    public android.net.wifi.WifiManager.MulticastLock multicastLock;
    /**
     * These four one-shot flags drive checkPermissionsAndService. Each is set before its step
     * runs, so a later call skips a step already taken; this class never clears them.
     */
    public boolean permissionChecked = false;
    public boolean nfcStateChecked = false;
    public boolean rationaleShown = false;
    public boolean locationChecked = false;
    public ActivityResultLauncher permissionLauncher;
    /**
     * The single sheet slot: every method here that shows a sheet first dismisses the one already
     * held, so at most one is on screen.
     */
    public BottomSheetDialog bottomSheet;
    /**
     * Runs at most once, on the next onStart, and is then dropped.
     */
    public DispatchTask pendingRunnable;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch controlSwitch;
    public View emptyView;
    /**
     * removeWifiConfigs removes this from mainHandler and clears it, and onDestroy's
     * removeCallbacksAndMessages drops it as well.
     */
    public RadarTaskRunnable provisionTimeout;

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();

        Log.e("NfcFragment", "onResume: ");


    }

    @Override
    public final void onStart() {
        super.onStart();
        if (pendingRunnable != null) {
            // 执行挂起的任务
            pendingRunnable.run();
            // 清空，防止重复执行
            pendingRunnable = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化数据
        hostContext = requireActivity();
        devicesHelper = new DeviceDatabase(hostContext.getApplicationContext());
        deviceList = new ArrayList<>();
        // Only the mac and name columns are copied into each Device; its other fields keep their
        // defaults.
        String sql = "select * from device";
        //cursor对象是执行查询的结果集对象
        Cursor cursor = devicesHelper.getWritableDatabase().rawQuery(sql, null);
        //循环判断条件是游标Cursor是否移动到了下一个位置
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Device device = new Device();
                String mac = cursor.getString(cursor.getColumnIndex("mac"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                device.mac = mac;
                device.name = name;

                deviceList.add(device);
            }
        }
        cursor.close();
        devices = new HashMap<>();
        for (Device device : deviceList) {
            devices.put(device.mac, device);
        }
        // Posts go to the UI thread; onDestroy removes everything still queued on it.
        mainHandler = new Handler(Looper.getMainLooper());
        deviceAdapter = new DeviceListAdapter(deviceList);
        deviceAdapter.listener = new DeviceItemListener(this);
        itemList = new ArrayList<>(10);
        // Handles the intent that launched the activity, so a tag that opened the app is acted on
        // as soon as the fragment is created.
        readNfcIntent(hostContext.getIntent());
        ActivityResultContracts.RequestMultiplePermissions contract = new ActivityResultContracts.RequestMultiplePermissions();
        // Registered during onCreate, before the fragment starts, as the activity result API
        // requires; the permission results go to the dispatcher with code 1.
        permissionLauncher = registerForActivityResult(contract, new ActivityCallbackDispatcher(1, this));
        // The multicast lock lets Wi-Fi multicast packets reach the app while this fragment is
        // alive.
        WifiManager wm = hostContext.getSystemService(WifiManager.class);
        // Acquired once per creation and released in onDestroy(); the acquire and release must stay
        // paired.
        multicastLock = wm.createMulticastLock(hostContext.getPackageName());
        multicastLock.acquire();
        // Registered with listening on; onDestroy() turns it off with a null callback.
        DeviceRegistry.getInstance().setListening(hostContext, true, new NfcScanCallback(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built earlier is returned as is, so the list, the remove text and any empty view
        // stay as they were.
        if (rootView != null) return rootView;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_nfc, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv);
        removeText = rootView.findViewById(R.id.tvRemove);

        recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));
        recyclerView.setAdapter(deviceAdapter);
        removeText.setOnClickListener(new NfcClickHandler(this,1));
        // Shown only when the list is empty at view creation; onChanged repeats this check when
        // leaving select mode.
        if(deviceList.size() == 0){
            showEmptyView();
        }
        return rootView;
    }

    @SuppressLint("InflateParams")
    public final void showEmptyView() {
        // The first call inflates a full-size overlay and adds it to rootView, so this needs
        // onCreateView to have run; later calls only unhide the same view.
        if(emptyView == null){
            emptyView = getLayoutInflater().inflate(R.layout.empty_device, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.addView(emptyView);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A chain of four one-shot steps: NFC hardware present, NFC turned on, location permission,
     * location service on. A step that shows a sheet or launches the request returns, and the next
     * step waits for a later call. Example: on a phone with NFC switched off, the first call
     * passes the hardware step, marks nfcStateChecked and shows the enable-NFC sheet; the second
     * call skips both and goes to the permission step.
     */
    public final void checkPermissionsAndService() {
        if (!permissionChecked) {
            permissionChecked = true;
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(hostContext);
            // With no adapter the device has no NFC, so nfcStateChecked is set as well and the
            // enabled check never runs; the next call goes on to the permission step.
            if (adapter == null) {
                Log.e("NfcFragment", "checkPermissionsAndService: 不支持NFC");
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                bottomSheet = new BottomSheetDialog(hostContext, R.style.NfcBottomSheetBgNullTheme);
                View view = LayoutInflater.from(hostContext).inflate(R.layout.pop_txt, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                tvTitle.setText(R.string.not_support_nfc_title);
                TextView tvContent = view.findViewById(R.id.tvContent);
                tvContent.setText(R.string.not_support_nfc);
                TextView btnLeft = view.findViewById(R.id.btnLeft);
                btnLeft.setOnClickListener(new NfcClickHandler(this,6));
                btnLeft.setText(R.string.i_got_it);
                view.findViewById(R.id.btnRight).setVisibility(View.GONE);
                bottomSheet.setContentView(view);
                bottomSheet.show();
                nfcStateChecked = true;
                return;
            }
        }
        if (!nfcStateChecked) {
            nfcStateChecked = true;
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(hostContext);
            // The adapter null check matters here because this step can be reached on a call after
            // the hardware step has already been passed.
            if (adapter != null && !adapter.isEnabled()) {
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                bottomSheet = new BottomSheetDialog(hostContext, R.style.NfcBottomSheetBgNullTheme);
                View view = LayoutInflater.from(hostContext).inflate(R.layout.pop_txt_img, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                tvTitle.setText(R.string.not_enable_nfc_title);
                TextView tvContent = view.findViewById(R.id.tvContent);
                tvContent.setText(R.string.not_enable_nfc);
                ImageView iv = view.findViewById(R.id.iv);
                iv.setImageResource(R.drawable.notification_bar_nfc);
                TextView btnLeft = view.findViewById(R.id.btnLeft);
                btnLeft.setOnClickListener(new ActionClickListener(this,3));
                btnLeft.setText(R.string.i_got_it);
                view.findViewById(R.id.btnRight).setVisibility(View.GONE);
                bottomSheet.setContentView(view);
                bottomSheet.show();
                return;
            }
        }
        if (!rationaleShown) {
            rationaleShown = true;
            FragmentManager fragmentManager = this.s;
            Log.e("NfcFragment", "shouldShowRequestPermissionRationale: " + (fragmentManager != null ? fragmentManager.q() : false));
            // The request is launched only when neither location permission is held; a device with
            // coarse access alone skips it.
            if (hostContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    hostContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                return;
            }
        }
        if (!locationChecked) {
            locationChecked = true;
            LocationManager locationManager = hostContext.getSystemService(LocationManager.class);
            boolean isLocationEnabled;
            // API 28 and later ask the location service directly; older versions count location as
            // on when either the GPS or the network provider is enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isLocationEnabled = locationManager.isLocationEnabled();
            } else {
                isLocationEnabled = locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            if (!isLocationEnabled) {
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                bottomSheet = new BottomSheetDialog(hostContext, R.style.NfcBottomSheetBgNullTheme);
                View view = LayoutInflater.from(hostContext).inflate(R.layout.pop_txt_img, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                tvTitle.setText(R.string.not_enable_location_title);
                TextView tvContent = view.findViewById(R.id.tvContent);
                tvContent.setText(R.string.not_enable_location);
                ImageView iv = view.findViewById(R.id.iv);
                iv.setImageResource(R.drawable.notification_bar_location);
                TextView btnLeft = view.findViewById(R.id.btnLeft);
                // Like the other two sheets here, it hides the right button and leaves one
                // acknowledge button, whose handler code tells the listener which sheet it closes.
                btnLeft.setOnClickListener(new ActionClickListener(this,5));
                btnLeft.setText(R.string.i_got_it);
                view.findViewById(R.id.btnRight).setVisibility(View.GONE);
                bottomSheet.setContentView(view);
                bottomSheet.show();
                return;
            }
        }
    }



    /**
     * The mac query parameter of the last tag read, in the raw form it had on the tag, colons
     * included.
     */
    public String macAddress;
    public final Object lock = new Object();
    /**
     * While true, readNfcIntent ignores new tags; this class only reads the flag.
     */
    public volatile boolean reading = false;
    /**
     * Macs (12 upper-case hex) being provisioned; guarded by {@link #lock}.
     */
    public final Set<String> pendingList = new HashSet<>();

    /**
     * A row tap outside select mode: remembers the row and opens its control dialog.
     */
    public final void onDeviceClick(int position, Device device) {
        selectedIndex = position;
        showControlDialog(position, device);
    }

    /**
     * The adapter's row listener: rows reach this fragment through it.
     */
    public static final class DeviceItemListener implements DeviceListAdapter.ItemClickListener<Device> {
        public final NfcFragment fragment;

        public DeviceItemListener(NfcFragment fragment) {
            this.fragment = fragment;
        }
    }


    /**
     * Acts only on NDEF_DISCOVERED intents, and only after the stored privacy-agreement preference
     * is true. Messages are scanned in order, each through its first record only, and the scan
     * stops after the first message that yields a non-empty MAC.
     */
    public final void readNfcIntent(Intent intent) {

        String action = intent.getAction();
        if ("android.nfc.action.NDEF_DISCOVERED".equals(action) && PrefsUtils.getPreferences(requireActivity()).
                getBoolean("UserAgreedToPrivacyPolicy", false)) {
            // 发现了NDEF标签
            Log.e("NfcFragment", "readNfc: " + reading);
            if (reading) {
                return;
            }
            Parcelable[] rawMsgs =
                    intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs == null) {
                return;
            }
            for (Parcelable raw : rawMsgs) {
                NdefMessage message = (NdefMessage) raw;
                NdefRecord[] records = message.getRecords();
                if (records == null || records.length == 0) {
                    continue;
                }
                NdefRecord record = records[0];
                // The record is read as a URI and the device identity comes from its query string.
                Uri uri = record.toUri();
                // Overwritten for every message scanned, even when the parameter is missing.
                macAddress = uri.getQueryParameter("mac");
                Log.e("NfcFragment", "onNewIntent uri: " + uri);
                Log.e("NfcFragment", "onNewIntent mac: " + uri.getQueryParameter("mac"));
                Log.e("NfcFragment", "onNewIntent product: " + uri.getQueryParameter("product"));
                Log.e("NfcFragment", "onNewIntent MimeType: " + record.toMimeType());
                Log.e("NfcFragment", "onNewIntent Tnf: " + record.getTnf());
                Log.e("NfcFragment", "onNewIntent Type: " + new String(record.getType()));
                Log.e("NfcFragment", "onNewIntent Payload: " + new String(record.getPayload()));
                Log.e("NfcFragment", "onNewIntent Id: " + new String(record.getId()));
                if (!TextUtils.isEmpty(macAddress)) {
                    // Normalised to the stored form, e.g. "aa:bb:cc:dd:ee:ff" becomes
                    // "AABBCCDDEEFF", so it can be compared with Device.mac.
                    String mac = macAddress.replace(":", "").toUpperCase();
                    int index = -1;
                    Device device = null;
                    // A linear search of the list; device keeps the last row inspected, but it is
                    // only used when index shows a match.
                    for (int i = 0, size = deviceList.size(); i < size; i++) {
                        device = deviceList.get(i);
                        if (device.mac.equals(mac)) {
                            selectedIndex = index = i;
                            break;
                        }
                    }
                    if (index > -1) {
                        // 已经添加过了，弹出控制对话框
                        showControlDialog(index, device);
                    } else {
                        // 弹出连接配网对话框
                        if (bottomSheet != null) {
                            bottomSheet.dismiss();
                        }
                        bottomSheet = new BottomSheetDialog(hostContext, R.style.NfcBottomSheetBgNullTheme);
                        View view = LayoutInflater.from(hostContext).inflate(R.layout.device_info, null, false);
                        view.findViewById(R.id.btnLeft).setOnClickListener(new NfcClickHandler(this,0));
                        // The provisioning sheet: its left button is handled by NfcClickHandler
                        // code 0 and its right by ActionClickListener code 0.
                        view.findViewById(R.id.btnRight).setOnClickListener(new ActionClickListener(this,0));
                        bottomSheet.setContentView(view);
                        bottomSheet.show();
                    }
                    break;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    public final void showWifiDialog() {
        WifiManager wm = hostContext.getSystemService(WifiManager.class);
        // With Wi-Fi off the user only gets a toast and the sheet still opens; a scan is started
        // only when Wi-Fi is on.
        if (!wm.isWifiEnabled()) {
            Toast.makeText(hostContext, R.string.wifi_disable, Toast.LENGTH_LONG).show();
        } else {
            wm.startScan();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        SharedPreferences preferences = PrefsUtils.getPreferences(hostContext);
        // The SSID of the current connection wins; the saved "ssid" preference fills in only when
        // it is empty, while the password always comes from preferences.
        String ssid = NfcNotifier.getCurrentSsid(hostContext);
        if (TextUtils.isEmpty(ssid)) {
            ssid = preferences.getString("ssid", "");
        }
        String password = preferences.getString("password", "");
        bottomSheet = new BottomSheetDialog(hostContext, R.style.NfcBottomSheetBgNullTheme);
        View view = LayoutInflater.from(hostContext).inflate(R.layout.wlan_info, null, false);
        EditText tietSsid = view.findViewById(R.id.etSsid);
        EditText tietPwd = view.findViewById(R.id.etPwd);
        View btnWifi = view.findViewById(R.id.btnWiFi);
        ImageView btnPwd = view.findViewById(R.id.btnPwd);
        tietSsid.setText(ssid);
        tietPwd.setText(password);
        Context appContext = hostContext.getApplicationContext();
        btnWifi.setOnClickListener(new app.click.ActionClickListener(this,appContext,tietSsid,1));
        btnPwd.setOnClickListener(new PasswordToggleListener(tietPwd, btnPwd));
        CheckBox cb = view.findViewById(R.id.cb);
        // Pre-checked only when a saved password exists.
        cb.setChecked(!TextUtils.isEmpty(password));
        view.findViewById(R.id.btnLeft).setOnClickListener(new NfcClickHandler(this,4));
        // The connect listener gets both fields, the checkbox and the preferences, so it reads the
        // values as edited when the button is pressed.
        view.findViewById(R.id.btnRight).setOnClickListener(new ConnectClickListener(this,tietSsid,tietPwd,cb,preferences));
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Cancels any pending provisioning timeout first. Below API 29 it also deletes Wi-Fi configurations: the
     * recorded networkId when it is positive, otherwise entries picked by the SSID test. The
     * configuration is saved only if something was removed, and networkId is reset to -1.
     * NfcNotifier is reset on every API level.
     */
    public final void removeWifiConfigs() {
        if (provisionTimeout != null) {
            mainHandler.removeCallbacks(provisionTimeout);
            provisionTimeout = null;
        }
        Context context = hostContext;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WifiManager wifiManager = context.getSystemService(WifiManager.class);
            if (wifiManager != null) {
                boolean removed = false;
                int id = NfcNotifier.networkId;
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                // A networkId of 0 or less, such as the -1 set below, triggers the sweep; a
                // recorded id such as 5 removes just that one entry.
                if (id <= 0) {
                    for (WifiConfiguration config : list) {
                        if ("null".equalsIgnoreCase(config.BSSID) || "\"null\"".equals(config.SSID)) {
                            // removeNetwork is placed left of the || so it runs for every matching
                            // entry, even after an earlier removal already set removed.
                            removed = wifiManager.removeNetwork(config.networkId) || removed;
                        }
                    }
                } else {
                    removed = wifiManager.removeNetwork(id);
                }
                if (removed) {
                    wifiManager.saveConfiguration();
                }
                NfcNotifier.networkId = -1;
            }
        }
        NfcNotifier.reset();
    }

    @SuppressLint({"InflateParams", "UseSwitchCompatOrMaterialCode"})
    public final void showControlDialog(final int position, final Device device) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        bottomSheet = new BottomSheetDialog(hostContext, R.style.NfcBottomSheetBgNullTheme);
        View view = LayoutInflater.from(hostContext).inflate(R.layout.device_control, null, false);
        Switch swc = view.findViewById(R.id.swc);
        // Only state 1 shows as on; the listener is attached after setChecked, so this initial
        // value does not fire it.
        swc.setChecked(device.state == 1);
        if (selectedIndex >= 0) {
            controlSwitch = swc;
        }
        swc.setOnCheckedChangeListener(new DebouncedCheckListener(this,device, position));
        // The dialog's button is handled by NfcClickHandler code 2.
        view.findViewById(R.id.btn).setOnClickListener(new NfcClickHandler(this,2));
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Flips the device's state before sending: 1 becomes 0, and any other value becomes 1, e.g. 0
     * or 2 both give 1. The row update is posted to the UI thread before any network step.
     */
    public final void sendSwitchCommand(int position, Device device) {
        // 获取消息id
        int tid = MessageUtils.nextId();
        int state;
        if (device.state == 1) {
            device.state = state = 0;
        } else {
            device.state = state = 1;
        }
        mainHandler.post(new FragmentTask(this,position, 0));
        // The client is made once; if its constructor throws, the error is logged and the method
        // returns with the local state already flipped and no packet sent.
        if (udpClient == null) {
            try {
                udpClient = new UdpClient();
            } catch (IOException e) {
                Log.e("NfcFragment", "sendData: ", e);
            }
        }
        UdpClient client = udpClient;
        if (client == null) {
            return;
        }
        // Builds {"id": tid, "method": "control", "params": {"switch": state}}.
        HashMap<String,Object> map = new HashMap<>(3);
        map.put("id", tid);
        map.put("method", "control");
        HashMap<String,Object> params = new HashMap<>(1);
        params.put("switch",state);
        map.put("params", params);
        Log.e("DataUtils", "getSwitchData: " + map );
        JSONObject jsonObject = new JSONObject(map);
        // Every backslash is stripped from the JSON text, e.g. the "\/" that org.json writes for a
        // slash becomes "/"; the UTF-8 bytes are then encoded with MessageUtils.key.
        byte[] bytesOfMessage  = jsonObject.toString().replace("\\","").getBytes(StandardCharsets.UTF_8);
        byte[] data = MessageUtils.encode(bytesOfMessage, MessageUtils.key);

        // The same tid that is in the message body is also passed to send, with the device's MAC
        // and a handler for the reply.
        client.send(data,tid,device.mac, new ResponseHandler(this));
    }




    /**
     * Views of the provisioning result screen; all of them must be assigned before either show
     * method runs.
     */
    public static final class StatusHolder {
        public View rootLayout;
        public ImageView statusIcon;
        public TextView statusTitle;
        public View buttonBar;
        public TextView leftButton;
        public TextView rightButton;


        /**
         * Hides the progress layout and shows the failure icon, title and buttons; only the right
         * button gets the given listener, while the left button only has its text changed.
         */
        public final void showFailState(View.OnClickListener listener) {
            rootLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.fail);
            statusTitle.setText(R.string.network_configing_fail);
            buttonBar.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.close);
            rightButton.setText(R.string.re_config_network);
            rightButton.setOnClickListener(listener);
        }

        /**
         * Mirrors showFailState with the success icon and texts; the right button gets the given
         * listener.
         */
        public final void showSuccessState(ItemClickListener listener) {
            rootLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_checked);
            statusTitle.setText(R.string.network_configing_success);
            buttonBar.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.enter_first_page);
            rightButton.setText(R.string.ctrl_device);
            rightButton.setOnClickListener(listener);
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public final void onChanged(boolean mode) {
        ((StateListener) hostContext).onChanged(mode);
        // Entering select mode only flips the adapter flag and shows the remove text; leaving it
        // also clears every selection, redraws the list and shows the empty view if no devices
        // remain.
        if (mode) {
            deviceAdapter.selectMode = true;
            removeText.setVisibility(View.VISIBLE);
        } else {
            deviceAdapter.selectMode = false;
            removeText.setVisibility(View.GONE);
            for (Device device : deviceList) {
                device.selected = false;
            }
            deviceAdapter.notifyDataSetChanged();
            if (deviceList.size() == 0) {
                showEmptyView();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Turns off the listening that onCreate turned on, passing no callback.
        DeviceRegistry.getInstance().setListening(hostContext, false, null);
        // 释放组播锁
        multicastLock.release();
        NfcNotifier.reset();
        // Drops every queued post, including provisionTimeout and the row updates from
        // sendSwitchCommand.
        mainHandler.removeCallbacksAndMessages(null);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        // The listener is detached before the adapter reference is dropped.
        deviceAdapter.listener = null;
        deviceAdapter = null;
        UdpClient client = udpClient;
        if (client != null) {
            // The client is marked closed before its socket is closed; its executor is shut down
            // and its pending callbacks and timeouts are cleared.
            client.closed = true;
            DatagramSocket socket = client.socket;
            if (socket != null && !socket.isClosed()) {
                client.socket.close();
            }
            client.executor.shutdown();
            client.callbacks.clear();
            client.timeouts.clear();
        }
        // From here on, methods that use hostContext can no longer run.
        hostContext = null;
    }

}
