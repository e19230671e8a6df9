package com.quavatec.android.client.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quavatec.android.client.command.ScienerAPI;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint({ "NewApi", "NewApi" })
public class ScienerBLEService extends Service {

	private static final String TAG = "XTC";
	private static final boolean DEBUG = true;
	
	public static boolean hasLeftData = false;
	public static byte[] leftData;
	private String switcher_address_last_connected = "";
	
	
	// SDP record name
	private static final String NAME_SECURE = "BluetoothServiceSecure";
	private static final String NAME_INSECURE = "BluetoothServiceInsecure";

	// Unique UUID for this application
	public static final UUID MY_UUID_SECURE = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID MY_UUID_INSECURE = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static String UUID_SERVICE = "00001910-0000-1000-8000-00805f9b34fb";
	public static String UUID_READ = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static String UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";

	public final static UUID UUID_HEART_RATE_MEASUREMENT = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static BluetoothGattCharacteristic mNotifyCharacteristic;

	public static BluetoothGatt mBluetoothGatt;

	public static boolean IS_ADDING_NEW_LOCK = false;

	public static boolean IS_ADDING_NEW_SWITCHER = false;

	// Message types sent from the BluetoothService Handler
	public static final int COMMAND_STATE_CHANGE = 1;
	public static final int COMMAND_READ = 2;
	public static final int COMMAND_WRITE = 3;
	public static final int COMMAND_DEVICE_NAME = 4;
	public static final int COMMAND_TOAST = 5;
	public static final int COMMAND_UPLOAD_SINGLE_RECORD = 6;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Name of the connected device
	private static String mConnectedDeviceName = null;
	
	public static BluetoothDevice mConnectedDevice;

	// Pending dynamic password
	private static byte[] mPendingDynamicPassword;

	// Member fields
	private BluetoothAdapter mBluetoothAdapter;

	private static short mUserCount;

	// Member fields
	private byte[] mReadByteBuffer;
	private int mReadCount = 0;

	private static final int HANDLER_CONNECT_TO_DEVICE = 14;

	public Timer mTimer;

	public Timer timerForHeartBeat;

	public static int mState;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming
												// connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_DISCONNECTED = 4; // now disconnected from the
													// remote device

	private boolean hasAlertForNoBlueTooth = false;

	
	private SharedPreferences preference;

	File logFile;

	public void onCreate() {
		super.onCreate();
		mState = STATE_NONE;
		mContext = getApplicationContext();
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		mReadByteBuffer = new byte[256];
		ScienerAPI.scienerBLEService = this;
		initialize();
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback;

	private boolean initialize() {
		if (mLeScanCallback == null){
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					if(ScienerAPI.scienerCallBack != null) {
						ScienerAPI.scienerCallBack.foundDeviceCallBack(device,rssi);
					}
				}
			};
		}
		if (mGattCallback == null) {
			mGattCallback = new BluetoothGattCallback() {

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
					byte[] bytes = characteristic.getValue();
					int len = bytes.length;
					//大于20字节的数据,在onCharacteristicWrite中继续发送剩下的数据
					if(hasLeftData) {
						hasLeftData = false;
						characteristic.setValue(leftData);
						gatt.writeCharacteristic(characteristic);
					}

					super.onCharacteristicWrite(gatt, characteristic, status);
				}

				@Override
				public void onDescriptorRead(BluetoothGatt gatt,
						BluetoothGattDescriptor descriptor, int status) {
					super.onDescriptorRead(gatt, descriptor, status);
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt gatt,
						BluetoothGattDescriptor descriptor, int status) {
					super.onDescriptorWrite(gatt, descriptor, status);
					gatt.readCharacteristic(descriptor.getCharacteristic());
					if(ScienerAPI.mHandler != null) {
					    Message msg = new Message();
					    msg.what = 1;
					    msg.obj = mConnectedDevice;
					    ScienerAPI.mHandler.sendMessage(msg);
				    } else {
				    	Log.i(TAG, "Handler null");
				    }
				}

				@Override
				public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
					super.onReadRemoteRssi(gatt, rssi, status);
				}

				@Override
				public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
					super.onReliableWriteCompleted(gatt, status);
				}

				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mState = STATE_CONNECTED;
						/**
						 * Attempts to discover services after successful connection.
						 */
						Log.i(TAG, "Attempting to start service discovery:"
								+ mBluetoothGatt.discoverServices());
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						disconnectBle();
						mState = STATE_DISCONNECTED;

						if(ScienerAPI.mHandler != null) {
							ScienerAPI.mHandler.sendEmptyMessage(2);
						}
										
						/**
						 * 重发timer
						 */
						
						startScanBluetooth();

					}
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					if (status == BluetoothGatt.GATT_SUCCESS) {

						if (mBluetoothGatt == null) {
							return;
						}
						BluetoothGattService gattService = mBluetoothGatt
								.getService(UUID.fromString(UUID_SERVICE));

						List<BluetoothGattCharacteristic> gattCharacteristics = gattService
								.getCharacteristics();

						// Loops through available Characteristics.
						for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

							if (gattCharacteristic.getUuid().toString()
									.equals(UUID_WRITE)) {
								mNotifyCharacteristic = gattCharacteristic;
							}
							if (gattCharacteristic.getUuid().toString()
									.equals(UUID_READ)) {
								
								gatt.setCharacteristicNotification(
										gattCharacteristic, true);
								BluetoothGattDescriptor bluetoothGattDescriptor = gattCharacteristic
										.getDescriptor(UUID_HEART_RATE_MEASUREMENT);
								bluetoothGattDescriptor
										.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

								gatt.writeDescriptor(bluetoothGattDescriptor);

							}
						}
					}
				}

				@Override
				public void onCharacteristicRead(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
				}
				
				int bytesLen = 0;
				@Override
				public void onCharacteristicChanged(
						BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
					
					mState = STATE_CONNECTED;
					byte[] data =  characteristic.getValue();
					if (data == null) {
						return;
					}
					bytesLen = data.length;
					
					if(bytesLen <= mReadByteBuffer.length - mReadCount) {
						System.arraycopy(data, 0, mReadByteBuffer, mReadCount, bytesLen);
						mReadCount = mReadCount + bytesLen;
					} else {
						//数据超出缓冲区长度，丢弃当前未完成的数据
						mReadCount = 0;
						return;
					}
					
					if(mReadCount >= 2) {
						byte lastSec = mReadByteBuffer[mReadCount-2];
						byte last = mReadByteBuffer[mReadCount-1];
						
						if(lastSec == (byte)0x0d && last==(byte)0x0a) {
							//remove \r\n
							mReadCount = mReadCount - 2;
							mHandler.obtainMessage(COMMAND_READ, mReadCount, -1, mReadByteBuffer)
	                		.sendToTarget();	
							
							mReadCount = 0;
							mReadByteBuffer = null;
							mReadByteBuffer = new byte[256];
							
						}
					}

				}
			};
		}
		 if (mBluetoothManager == null) {
			 mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			 if (mBluetoothManager == null) {
				 return false;
			 }
		 }
		 mBluetoothAdapter = mBluetoothManager.getAdapter();
		 if (mBluetoothAdapter == null) {
			return false;
		 }

		return true;
	}

	/**
	 * 开启蓝牙搜索定时器，此定时器每间隔SCAN_PERIOD搜索一次设备。
	 */
	public void startScanBluetooth() {
		if (mTimer != null) {
			 mTimer.cancel();
			 mTimer = null;
		}

		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				if(mBluetoothAdapter == null) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				}
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() &&
						mState != STATE_CONNECTING && mState != STATE_CONNECTED) {
					// If we're already discovering, stop it
					doDiscovery();
				}
			}
		};
		mTimer.schedule(task, 0, SCAN_PERIOD);
		
	}
	
	
	
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
		  startScanBluetooth();

		  return START_STICKY;
   }

public void onDestroy() {
	
	super.onDestroy();
	cancelDiscovery();
	if (mTimer != null) {
		mTimer.cancel();
		mTimer = null;
	}
	
	if (timerForHeartBeat != null) {
		timerForHeartBeat.cancel();
		timerForHeartBeat = null;
	}
	// We're done with the SDK
	mBluetoothAdapter = null;
	mConnectedDevice = null;
	mConnectedDeviceName = null;
	mContext = null;
}

/**
 * Disconnect current BLE
 */
public void disconnectBle() {

	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
		return;
	}
	mBluetoothGatt.disconnect();
	closeBle();
}

/**
 * After using a given BLE device, the app must call this method to ensure
 * resources are released properly.
 */
public void closeBle() {
	if (mBluetoothGatt == null) {
		return;
	}
	mBluetoothGatt.close();
	mBluetoothGatt = null;
}

/**
 * Start device discover with the BluetoothAdapter
 */
private void doDiscovery() {

	if (mLeScanCallback == null){
		  mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				ScienerAPI.scienerCallBack.foundDeviceCallBack(device,rssi);
			}
		};
	}
	mBluetoothAdapter.stopLeScan(mLeScanCallback);
	mBluetoothAdapter.startLeScan(mLeScanCallback);
}
/**
 * Stop device discover with the BluetoothAdapter
 */
public void cancelDiscovery() {
	if (mTimer != null) {
		mTimer.cancel();
		mTimer = null;
	}
	mScanning = false;
	mBluetoothAdapter.stopLeScan(mLeScanCallback);
}
/**
 * The Handler that gets information back from the BluetoothService
 */
@SuppressLint({ "HandlerLeak", "HandlerLeak" })
private final Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case COMMAND_READ:
			int dataLen = msg.arg1;
	        byte[] readBuf = (byte[]) msg.obj;
	        int startIndex = 0;
	        for(int i=0;i<dataLen;i++) {
	        	if(readBuf[i] != (byte)0x00) {
	        		startIndex = i;
	        		break;
	        	}
	        }
	        //取出一条完整的数据
	        byte[] datas = new byte[dataLen - startIndex];
	        System.arraycopy(readBuf, startIndex, datas, 0, datas.length);
	        
	        if(datas.length >= 7) {
	        	 ScienerAPI.scienerAPI.processCommandResponse(datas,mConnectedDevice,mContext,mNotifyCharacteristic,mBluetoothGatt);
	        }

	        break;
		
		// Connect to the device passed in the message
		case HANDLER_CONNECT_TO_DEVICE:
			final BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;	
			connect(bluetoothDevice,true);
			break;
		}
	}
};
private BluetoothGattCallback mGattCallback;

/**
 * 
 * Set current state
 */
private synchronized void setState(int state) {
	mState = state;
}

/**
 * Return the current connection state.
 */
public synchronized int getState() {
	return mState;
}

/**
 * Return number of current users
 * 
 * @return number of current users
 */
public short getUserCount() {
	return mUserCount;
}

/**
 * Request a read on a given BluetoothGattCharacteristic. The read result is
 * reported asynchronously through the BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt,
 * android.bluetooth.BluetoothGattCharacteristic, int) callback.
 * 
 * @param characteristic
 *            The characteristic to read from.
 */
public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
		return;
	}

	mBluetoothGatt.readCharacteristic(characteristic);
}

/**
 * Initiate a GATT connection to a remote device.
 * 
 * @param device
 *            The BluetoothDevice to connect
 * @param secure
 *            Socket Security type - Secure (true) , Insecure (false)
 */
public synchronized void connect(BluetoothDevice device, boolean secure) {
	if (mBluetoothAdapter == null || device == null) {
	    return;
	} else {

		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection." + "mBluetoothGatt:" + mBluetoothGatt);
		mBluetoothDeviceAddress = device.getAddress();
		mState = STATE_CONNECTING;
		mConnectedDevice = device;
	}
}


public class LocalBinder extends Binder {
	ScienerBLEService getService() {
         return ScienerBLEService.this;
     }
}

// Binder given to clients
private final IBinder mBinder = new LocalBinder();
private BluetoothManager mBluetoothManager;
private static Context mContext;

public IBinder onBind(Intent intent) {
	return mBinder;
}

private static final long SCAN_PERIOD = 2000;
private String mBluetoothDeviceAddress;
private boolean mScanning;
public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
}
