/*
 * Repeatedly scans for nearby Bluetooth devices and keeps the names seen recently, publishing them
 * as BluetoothVo entries in the app helper's Bluetooth map and as a comma-joined string. On API 18
 * and later, startScan runs a cycle: a 5 second BLE scan, then a message to scanHandler, which
 * folds the results into nameCounts, calls updateDeviceList and schedules the next scan 10 seconds
 * later. Older versions use classic discovery through discoveryReceiver instead. stateReceiver
 * restarts scanning on adapter state changes, and reset clears the shared state when the adapter
 * is off.
 */
package com.norvizo.watchfield.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.norvizo.drarivik.client.vo.hjapp.BluetoothVo;
import com.norvizo.watchfield.app.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扫描周围满足要求的蓝牙设备
 */
@SuppressLint("NewApi")
public class BluetoothFindService extends Service {
    /**
     * Names reported in the current round; updateDeviceList treats any counted name absent from
     * this list as missed.
     */
    private List<String> recentNames = new ArrayList<>();
    /**
     * Per-name presence score: it rises by 1 for each round the name is seen, capped at 2, and
     * falls by 1 for each round it is missed, with the entry dropped once it would go below zero.
     */
    private ConcurrentHashMap<String, Integer> nameCounts = new ConcurrentHashMap<>();
    /**
     * BLE results of the current scan, keyed by MAC address with the advertised name as value;
     * emptied after each round is processed.
     */
    private HashMap<String, String> scanResults = new HashMap<>();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when a scan starts and cleared only when the adapter is found disabled or the service is
     * destroyed, so startScan ignores calls while a cycle is running.
     */
    private boolean scanning = false;
    /**
     * Comma-separated names with a score of at least 1 that are not in timestamps or
     * lockedDevices, with no trailing comma.
     */
    private String deviceNames;

    private HashMap<String, Long> timestamps = new HashMap<>();
    private HashMap<String, String> lockedDevices = new HashMap<>();

    @SuppressLint("HandlerLeak")
    Handler scanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                recentNames.clear();
                for (String mac : scanResults.keySet()) {
                    if (scanResults.get(mac) == null) {
                        continue;
                    }

                    if (nameCounts.get(scanResults.get(mac)) != null) {
                        // Two MACs advertising the same name each count, so that name can reach
                        // the cap of 2 in a single round.
                        if (nameCounts.get(scanResults.get(mac)) < 2) {
                            nameCounts.put(scanResults.get(mac),
                                    nameCounts.get(scanResults.get(mac)) + 1);
                        }
                    } else {
                        nameCounts.put(scanResults.get(mac), 1);
                    }
                    recentNames.add(scanResults.get(mac));
                }
                updateDeviceList();
                scanResults.clear();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecking isEnabled here ends the cycle through scanLeDevices(false) if
                        // the adapter was switched off during the pause.
                        scanLeDevices(bluetoothAdapter.isEnabled());
                    }
                }, 10000);
            }
        }
    };

    /**
     * 新的添加方式
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Any advertising device is recorded here with no name filter; when the same MAC is
            // seen again, its entry is simply overwritten.
            scanResults.put(device.getAddress(), device.getName());
        }
    };

    /**
     * 旧的扫描方法
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("Bluetooth", device.getName() + "\n" + device.getAddress());
                if (device.getName() == null) {
                    return;
                }

                // Classic discovery only counts names starting with LS, unlike the BLE path.
                if (!device.getName().startsWith("LS")) {
                    return;
                }

                if (nameCounts.get(device.getName()) != null) {
                    if (nameCounts.get(device.getName()) < 2) {
                        nameCounts.put(device.getName(),
                                nameCounts.get(device.getName()) + 1);
                    }
                } else {
                    nameCounts.put(device.getName(), 1);
                }
                recentNames.add(device.getName());
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i("Bluetooth", "Finished");
                // Discovery results are folded into the list only once discovery reports that it
                // has finished.
                updateDeviceList();
            }
        }
    };


    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Runs on every state change, on or off. startScan returns at once while scanning
                // is set, and the scan itself checks isEnabled to decide whether to start or
                // reset.
                startScan();
            }
        }
    };

    static {
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Clears the helper's Bluetooth map and all counters so stale devices from an earlier run
        // are not listed.
        reset();

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // enable returns before the adapter is on, so the first scan can find it disabled;
            // stateReceiver, registered below, then calls startScan again when the state changes.
            bluetoothAdapter.enable();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        startScan();

        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, stateFilter);
    }

    @Override
    public void onDestroy() {
        // Drops the pending stop runnable and the 10 second restart, so no scan starts after the
        // service is gone.
        scanHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        scanning = false;

        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
        }

        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scanLeDevices(final boolean enable) {
        // A disabled adapter ends the cycle here: nothing in this method reschedules, and reset
        // wipes the counts and the published map.
        if (enable) {
            prepareScan();

            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    Message msg = scanHandler.obtainMessage();
                    msg.what = 1;
                    scanHandler.sendMessage(msg);
                }
            }, 5000);

            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            reset();
        }
    }

    private void startScan() {
        if (scanning) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanHandler.post(new Runnable() {
                public void run() {
                    scanLeDevices(bluetoothAdapter.isEnabled());
                }
            });
        } else {
            setDiscovering(bluetoothAdapter.isEnabled());
        }
    }

    public void setDiscovering(boolean discovering) {

        if (discovering) {
            prepareScan();
            scanning = true;
            recentNames.clear();
            bluetoothAdapter.startDiscovery();
        } else {
            scanning = false;
            bluetoothAdapter.cancelDiscovery();
            reset();
        }
    }

    /**
     * Worked example: a name with score 2 that is missed in one round becomes 1 and is still
     * listed. Missed again, it becomes 0 and drops out of deviceNames but stays in the helper map.
     * Missed a third time, its score would be -1, so it is removed from nameCounts and from the
     * map. A name seen in the round keeps the score the caller already raised.
     */
    private void updateDeviceList() {
        Set<String> keys = nameCounts.keySet();
        deviceNames = "";
        List<String> nameToRemove = new ArrayList<>();
        nameToRemove.clear();

        Map<String, Integer> output = new HashMap<>();
        output.clear();

        for (String mac : keys) {
            boolean exist = false;
            for (String name : recentNames) {
                if (mac.equals(name)) {
                    exist = true;
                    break;
                }
            }

            BluetoothVo bluetooth = new BluetoothVo();
            bluetooth.setBluetoothId(mac);
            // Every tracked name gets a fresh BluetoothVo each round, replacing the previous one,
            // including names whose score is 0.
            App.getInstance().getHelper().getBluetoothMap().put(mac, bluetooth);

            if (nameCounts.get(mac) >= 1) {
                if (!timestamps.containsKey(mac) && !lockedDevices.containsKey(mac)) {
                    deviceNames += mac + ",";
                }
            }

            if (!exist) {
                // New scores are collected in output and written back after the loop, rather than
                // while iterating over nameCounts' key set.
                output.put(mac, nameCounts.get(mac) - 1);
                if (output.get(mac) < 0) {
                    nameToRemove.add(mac);
                    if (App.getInstance().getHelper().getBluetoothMap().get(mac) != null) {
                        App.getInstance().getHelper().getBluetoothMap().remove(mac);
                    }
                }
            }
        }

        if (output.size() > 0) {
            for (String nameEntry : output.keySet()) {
                nameCounts.put(nameEntry, output.get(nameEntry));
            }
        }

        if (nameToRemove.size() > 0) {
            for (String item : nameToRemove) {
                nameCounts.remove(item);
            }
        }

        Set<String> timestampssets = timestamps.keySet();
        List<String> timeToRemove = new ArrayList<>();
        if (timeToRemove.size() > 0) {
            for (String item : timeToRemove) {
                timestamps.remove(item);
            }
        }
        if (deviceNames.length() > 0) {
            // Cuts the trailing comma, turning for example LS1,LS2, into LS1,LS2.
            deviceNames = deviceNames.substring(0, deviceNames.lastIndexOf(","));
        }
    }

    private void prepareScan() {
    }

    private void reset() {
        timestamps.clear();
        lockedDevices.clear();
        nameCounts.clear();
        App.getInstance().getHelper().getBluetoothMap().clear();
    }
}
