/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. Paired devices are
 * listed at once in onCreate. A scan started by the button adds newly found unpaired devices
 * through the broadcast receiver, which is registered in onCreate and unregistered in onDestroy.
 * Picking an entry stops discovery, sets RESULT_OK with EXTRA_DEVICE_ADDRESS and finishes.
 */
package org.sytavik.wbpalmstar.plugin.uexbluechat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.sytavik.wbpalmstar.plugin.R;

/**
 * 设备列表：列出已配对的设备与扫描到的设备，选中的设备地址以 EXTRA_DEVICE_ADDRESS 随 RESULT_OK 返回。
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_uex_bluechat_device_list);
        // Set first so that leaving with the back key reports RESULT_CANCELED with no address.
        setResult(Activity.RESULT_CANCELED);

        findViewById(R.id.plugin_uex_bluechat_button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView devices = (ListView) findViewById(R.id.plugin_uex_bluechat_devices);
        devices.setAdapter(mDevicesArrayAdapter);
        devices.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            // Each entry is the name, a newline, then the address; the click handler relies on the
            // address being the last part.
            mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            // Stops any scan this screen started, since discovery would otherwise continue after
            // it closes.
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        setTitle(R.string.plugin_uex_bluechat_scanning);
        // A scan that is already running is cancelled, so startDiscovery begins a fresh one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mBtAdapter.cancelDiscovery();
            // 每一项的最后 17 个字符是设备的 MAC 地址
            String info = mDevicesArrayAdapter.getItem(position);
            // An address in the form XX:XX:XX:XX:XX:XX is 6 pairs plus 5 colons, which is 17
            // characters. A null name still works because string concatenation writes it as
            // "null".
            String address = info.substring(info.length() - 17);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices were already listed in onCreate, so only unpaired ones are added
                // here.
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Restores the title that doDiscovery replaced with the scanning text.
                setTitle(R.string.plugin_uex_bluechat_select_device);
            }
        }
    };
}
