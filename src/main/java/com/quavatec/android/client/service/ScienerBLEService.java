/*
 * Runs a repeating timer that restarts a BLE scan on each tick while no connection is pending or
 * open. Each scan result is parsed into a ScanedBluetoothDevice, stored by address in
 * lockMapVersion and reported to ScienerAPI's callback. After connect opens a GATT client, the
 * callbacks discover services, remember the write characteristic and enable notifications on the
 * read characteristic; the descriptor write then reports LOCK_CONNECTED. Notification fragments
 * are joined into a 256-byte buffer until a frame ends, then passed through mHandler to
 * ScienerAPI.processCommandResponse. Outgoing commands go out in 20-byte chunks through the shared
 * static dataQueue, and a disconnect closes the GATT client and restarts scanning.
 */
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

import com.quavatec.android.client.openapi.ScienerAPI;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Scans for BLE devices periodically, manages the GATT connection and passes
 * received data on to ScienerAPI.
 */

@SuppressLint("NewApi")
public class ScienerBLEService extends Service {
	private static final String TAG = "ScienerBLEService";
	private static final boolean DEBUG = true;
	// The 20-byte chunks that sendCommand queues; the write callback sends them in order.
	public static Queue<byte[]> dataQueue = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Static application context, later handed to processCommandResponse with each response;
	 * onDestroy sets it to null.
	 */
	private static Context mContext;
	private String switcher_address_last_connected = "";

	// Name for the SDP record when creating server socket
	private static final String NAME_SECURE = "BluetoothServiceSecure";
	private static final String NAME_INSECURE = "BluetoothServiceInsecure";

	// Unique UUID for this application
	public static final UUID MY_UUID_SECURE = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID MY_UUID_INSECURE = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Joins notification fragments into one frame; mReadCount is the number of valid bytes in it.
	 * onCreate allocates 256 bytes, and a new array is allocated after every delivered or dropped
	 * frame.
	 */
	private byte[] mReadByteBuffer;
	private int mReadCount = 0;

	// 服务的uuid

	public static String UUID_SERVICE = "00001910-0000-1000-8000-00805f9b34fb";
	public static String UUID_READ = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static String UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this descriptor makes the device push values that
	 * arrive in onCharacteristicChanged.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * mConnectedDevice is set by connect and mWriteCharacteristic by onServicesDiscovered; the
	 * handler reads both, with mBluetoothGatt, when it forwards a response.
	 */
	public static BluetoothDevice mConnectedDevice; // 已连接的设备
	public static BluetoothGattCharacteristic mWriteCharacteristic;
	public static BluetoothGatt mBluetoothGatt;
	private static byte[] mPendingDynamicPassword;
	private static short mUserCount;

	public static boolean IS_ADDING_NEW_LOCK = false;
	public static boolean IS_ADDING_NEW_SWITCHER = false;

	// Message types for the handler

	public static final int COMMAND_STATE_CHANGE = 1;
	public static final int COMMAND_READ = 2;
	public static final int COMMAND_WRITE = 3;
	public static final int COMMAND_DEVICE_NAME = 4;
	public static final int COMMAND_TOAST = 5;
	public static final int COMMAND_UPLOAD_SINGLE_RECORD = 6;

	// Key names for handler message data
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	private static final int HANDLER_CONNECT_TO_DEVICE = 14;

	public Timer mTimer;
	public Timer timerForHeartBeat;

	private static String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The GATT callbacks and connect assign this static directly; the scan timer reads it and
	 * skips scanning while it is STATE_CONNECTING or STATE_CONNECTED.
	 */
	public static int mState; // 当前的状态

	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming
												// connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_DISCONNECTED = 4; // disconnect to a remote
													// device

	private boolean hasAlertForNoBlueTooth = false;
	
	File logFile;

	private SharedPreferences preference;
	/** 蓝牙操作类 */
	private BluetoothManager mBluetoothManager;
	/** 蓝牙扫描间隔(毫秒) */
	private static final long SCAN_PERIOD = 2000;
	/** 是否扫描 */
	private boolean mScanning;
	/** 蓝牙设备地址 */
	private String mBluetoothDeviceAddress;
	/**
	 * 连接到ble成功
	 */
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	/**
	 * 从ble断开
	 */
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	/**
	 * 发现ble服务
	 */
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	/**
	 * 接受到数据
	 */
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	/**
	 * 从ble接受数据
	 */
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/**
	 * Each advertisement replaces the entry for its MAC address, so the map holds the latest
	 * parsed scan record per device.
	 */
	public static Map<String, ScanedBluetoothDevice> lockMapVersion = new HashMap<String, ScanedBluetoothDevice>();

	@Override
	public void onCreate() {
		super.onCreate();
		Mylog.d(TAG, "create ble service", DEBUG);
		mState = STATE_NONE;
		mContext = getApplicationContext();
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		mReadByteBuffer = new byte[256];
		// Publishes this instance through a static field of ScienerAPI.
		ScienerAPI.scienerBLEService = this;
		initialize();
	}

	/**
	 * Creates each callback at most once, then resolves the adapter. It returns false when the
	 * manager or adapter is unavailable; onCreate ignores that result, and the timer task then
	 * falls back to BluetoothAdapter.getDefaultAdapter().
	 */
	private boolean initialize() {
		Mylog.i(TAG, "BLE init", DEBUG);
		if (mLeScanCallback == null) {
			mLeScanCallback = generateLeScanCallback();
		}
		if (mGattCallback == null) {

			mGattCallback = new BluetoothGattCallback() {

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
					// Each finished write sends the next queued chunk, so a multi-chunk command
					// goes out one chunk per callback; the chain stops when the queue is empty.
					if (dataQueue.size() > 0) {
						characteristic.setValue(dataQueue.poll());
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
					// The descriptor write is the last setup step: it reads the notify
					// characteristic and only then tells ScienerAPI the lock is connected, passing
					// the device.
					gatt.readCharacteristic(descriptor.getCharacteristic());
					if (ScienerAPI.mHandler != null) {
						Message msg = new Message();
						msg.what = ScienerAPI.LOCK_CONNECTED;
						msg.obj = mConnectedDevice;
						ScienerAPI.mHandler.sendMessage(msg);
					} else {
						Log.i(TAG, "Handler null");
					}
				}

				@Override
				public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
						int status) {
					super.onReadRemoteRssi(gatt, rssi, status);

				}

				@Override
				public void onReliableWriteCompleted(BluetoothGatt gatt,
						int status) {
					super.onReliableWriteCompleted(gatt, status);
				}

				@Override
				public void onConnectionStateChange(BluetoothGatt gatt,
						int status, int newState) {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						// Waits 100 ms, then starts discovery through the mBluetoothGatt field.
						// Cancelling mTimer stops the periodic rescans for as long as the link
						// stays up.
						mState = STATE_CONNECTED;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.i(TAG,
								"Attempting to start service discovery:"
										+ mBluetoothGatt.discoverServices());
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// Closing the GATT client sets mBluetoothGatt to null, so sendCommand
						// drops commands until a new connect; scanning then restarts.
						disconnectBle();
						mState = STATE_DISCONNECTED;
						if (ScienerAPI.mHandler != null) {
							ScienerAPI.mHandler.sendEmptyMessage(ScienerAPI.LOCK_DISCONNECTED);
						}
						startScanBluetooth();
					}
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					// When discovery fails or the service is missing, nothing is written, so
					// LOCK_CONNECTED is never sent for that connection.
					if (status == BluetoothGatt.GATT_SUCCESS) {

						if (mBluetoothGatt == null) {
							return;
						}
						BluetoothGattService gattService = mBluetoothGatt
								.getService(UUID.fromString(UUID_SERVICE)); // service
																			// uuid
																			// 得到要通信的service
						if (gattService == null) {
							return;
						}
						List<BluetoothGattCharacteristic> gattCharacteristics = gattService
								.getCharacteristics();
						// The two UUID checks are independent; the write characteristic is
						// remembered and notifications are enabled on the read one in the same
						// pass.
						for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
							if (gattCharacteristic.getUuid().toString()
									.equals(UUID_WRITE)) {
								mWriteCharacteristic = gattCharacteristic;
							}
							if (gattCharacteristic.getUuid().toString()
									.equals(UUID_READ)) {
								gatt.setCharacteristicNotification(
										gattCharacteristic, true);
								BluetoothGattDescriptor descriptor = gattCharacteristic
										.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
								descriptor
										.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								gatt.writeDescriptor(descriptor);
							}
						}
					}
				}

				public void onCharacteristicRead(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
				}

				// Length of the latest fragment; a field of this callback object rather than a
				// local.
				int bytesLen = 0;

				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic) {
					mState = STATE_CONNECTED;

					byte[] data = characteristic.getValue();
					if (data == null) {
						return;
					}
					bytesLen = data.length;

					Mylog.i(TAG, "获取的data:" + Arrays.toString(data), DEBUG);
					// If the fragment would overflow, the partial frame and the fragment are both
					// dropped. Example: 250 bytes stored plus 20 incoming gives 270, which exceeds
					// 256, so the count resets to 0.
					if (mReadCount + bytesLen <= mReadByteBuffer.length) {
						System.arraycopy(data, 0, mReadByteBuffer, mReadCount,
								bytesLen);
						mReadCount += bytesLen;
					} else {
						mReadCount = 0;
						mReadByteBuffer = new byte[256];
						return;
					}
					// At least two bytes are needed to test for a trailing CR LF.
					if (mReadCount >= 2) {

						byte lastSec = mReadByteBuffer[mReadCount - 2];
						byte last = mReadByteBuffer[mReadCount - 1];
						// a response ends with \r\n or is recognised as complete
						if (lastSec == '\r' && last == '\n') {
							// Removes CR LF from the count. The array is handed to the handler by
							// reference, so a fresh one is allocated and later fragments cannot
							// overwrite it.
							mReadCount -= 2;
							mHandler.obtainMessage(COMMAND_READ, mReadCount, -1,
									mReadByteBuffer).sendToTarget();
							mReadCount = 0;
							mReadByteBuffer = null;
							mReadByteBuffer = new byte[256];
						} else {
							// Tools.isDataReceiverFinished sees only the latest fragment, not the
							// whole buffer; the full count is delivered because there is no
							// terminator to strip.
							if (Tools.isDataReceiverFinished(data)) {
								mHandler.obtainMessage(COMMAND_READ, mReadCount,
										-1, mReadByteBuffer).sendToTarget();
								mReadCount = 0;
								mReadByteBuffer = null;
								mReadByteBuffer = new byte[256];
							}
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
	 * Replaces any running timer; the task runs at once and then every SCAN_PERIOD on the timer's
	 * own thread.
	 */
	public void startScanBluetooth() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		TimerTask task = new TimerTask() { // 开启一个新的定时器
			@Override
			public void run() {
				if (mBluetoothAdapter == null) {
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				}

				if (mBluetoothAdapter != null) {
					// With Bluetooth off the tick does nothing, but the timer keeps running and
					// retries next period.
					if (!mBluetoothAdapter.isEnabled()) {
						return;
					}
					if (mState != ScienerBLEService.STATE_CONNECTING
							&& mState != ScienerBLEService.STATE_CONNECTED) {
						doDiscovery();
					}
				}
			}
		};
		mTimer.schedule(task, 0, SCAN_PERIOD);// 每隔 SCAN_PERIOD 毫秒执行一次
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start request restarts the scan timer; START_STICKY asks the system to recreate
		// the service if it is killed.
		startScanBluetooth();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// This must run before mBluetoothAdapter is cleared below, because cancelDiscovery
		// stops the scan through the adapter.
		cancelDiscovery();
		// Timers are cancelled after the disconnect, and the static device fields are cleared
		// last.
		disconnectBle();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (timerForHeartBeat != null) {
			timerForHeartBeat.cancel();
			timerForHeartBeat = null;
		}

		mBluetoothAdapter = null;
		mConnectedDevice = null;
		mConnectedDeviceName = null;

		mContext = null;
	}

	/** 断开蓝牙 */
	public void disconnectBle() {
		// Disconnects and closes at once, so the state-change callback may not arrive for this
		// client.
		if (mBluetoothAdapter != null && mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			closeBle();
		}
	}

	/** 关闭蓝牙 */
	public void closeBle() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/** 重新开始BLE扫描 */
	private void doDiscovery() {
		if (mLeScanCallback == null) {
			mLeScanCallback = generateLeScanCallback();
		}
		// Stops any scan still running with the same callback before starting a new one, so each
		// tick begins a fresh scan.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	/**
	 * Stop the scan timer and the BLE scan
	 */
	public void cancelDiscovery() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mScanning = false;
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Created when the service is constructed; GATT callbacks post frames here so response
	 * processing runs on this handler's thread rather than the Bluetooth callback thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case COMMAND_READ:
				int responseLen = msg.arg1;
				byte[] readBuf = (byte[]) msg.obj;
				// skip leading zero bytes
				int arrayStartIndex = 0;
				// Finds the first non-zero byte. Example: responseLen 10 with readBuf starting 0,
				// 0, 5 gives start 2 and an 8-byte response. An all-zero frame keeps start 0.
				for (int i = 0; i < responseLen; i++) {
					if (readBuf[i] != 0) {
						arrayStartIndex = i;
						break;
					}
				}
				byte[] responseBytes = new byte[responseLen - arrayStartIndex];
				System.arraycopy(readBuf, arrayStartIndex, responseBytes, 0,
						responseBytes.length);

				// Frames shorter than 7 bytes after trimming are dropped without notice.
				if (responseBytes.length >= 7) {
					ScienerAPI.scienerAPI.processCommandResponse(responseBytes,
							mConnectedDevice, mContext, mWriteCharacteristic,
							mBluetoothGatt);
				}
				break;
			case HANDLER_CONNECT_TO_DEVICE:
				// Connects on the handler's thread; the secure flag is passed but connect does not
				// read it.
				BluetoothDevice deviceToConnect = (BluetoothDevice) msg.obj;
				connect(deviceToConnect, true);

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Synchronized, yet most writers assign mState directly rather than through this method.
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
	 * Return the user count.
	 */
	public short getUserCount() {
		return mUserCount;
	}

	public void readCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Appends CR LF, queues the frame in 20-byte chunks on dataQueue and writes the first one;
	 * onCharacteristicWrite sends the rest. With no GATT open, as after a disconnect, it sends
	 * nothing.
	 */
	public void sendCommand(byte[] commandSrc) {
		if (mBluetoothGatt == null) {
			return;
		}
		int length = commandSrc.length;
		//末尾追加\r\n
		byte[] command= new byte[commandSrc.length + 2];
		System.arraycopy(commandSrc, 0, command, 0, length);
		command[length] = 0x0D;
		command[length + 1] = 0x0A;
		length = length + 2;
		// Example: a 30-byte command becomes 32 bytes with CR LF and is queued as chunks of 20 and
		// 12 bytes.
		for (int i = 0; i < length; i += 20) {
			dataQueue.add(Arrays.copyOfRange(command, i, Math.min(i + 20, length)));
		}
		// poll takes the head of the shared queue, so chunks still left from an earlier command
		// are sent before this one's.
		mWriteCharacteristic.setValue(dataQueue.poll());
		mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {

		// connectGatt is called with autoConnect false, so it makes a single direct attempt;
		// setting STATE_CONNECTING makes later timer ticks skip scanning, but a scan already
		// running is not stopped.
		if (mBluetoothAdapter == null || device == null)
			return;
		// Connect to the GATT server on the device
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);

		Log.d(TAG, "Trying to create a new connection.mBluetoothGatt:"
				+ mBluetoothGatt);
		mBluetoothDeviceAddress = device.getAddress();
		mState = STATE_CONNECTING;
		mConnectedDevice = device;
	}

	/**
	 * getService is package-private, so only callers in this package can reach the service
	 * instance through the binder.
	 */
	public class LocalBinder extends Binder {
		ScienerBLEService getService() {
			return ScienerBLEService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private BluetoothGattCallback mGattCallback;

	private BluetoothAdapter.LeScanCallback generateLeScanCallback() {
		return new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Scan results are parsed and stored only while a ScienerAPI callback is
				// registered; otherwise they are ignored.
				if (ScienerAPI.scienerCallBack != null) {
					ScanedBluetoothDevice sbd = new ScanedBluetoothDevice(
							scanRecord);
					String address = device.getAddress();
					lockMapVersion.put(address, sbd);

					ScienerAPI.scienerCallBack.foundDeviceCallBack(device, rssi);

				}
			}
		};
	}

}
