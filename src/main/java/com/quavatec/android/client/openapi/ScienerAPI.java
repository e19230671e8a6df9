/*
 * Drives a request-and-reply exchange with a Bluetooth lock. Each public operation stores an
 * operation code in operateCommand, keeps the parameters it needs in fields, and first sends only
 * the version query 'E'. processCommandResponse parses each reply frame and, from the reply's
 * command byte and the stored operation code, either sends the next frame (admin check, unlock,
 * keyboard password, time calibration, password chunks) or reports success or a negative error
 * code through the static callback. The singleton, callback and service are static so the static
 * Handler and the service can reach them. Starting a new operation overwrites the fields of one
 * still waiting for replies.
 */
package com.quavatec.android.client.openapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.quavatec.android.client.CodecUtils;
import com.quavatec.android.client.Utils;
import com.quavatec.android.client.command.Command;
import com.quavatec.android.client.command.CommandUtils;
import com.quavatec.android.client.model.LockVersion;
import com.quavatec.android.client.service.Mylog;
import com.quavatec.android.client.service.ScanedBluetoothDevice;
import com.quavatec.android.client.service.ScienerBLEService;
import com.quavatec.android.client.service.Tools;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 门锁操作API
 */
public class ScienerAPI{
	/**
	 * Copied into debug and passed to each Mylog call in isBleSupported.
	 */
	private static boolean DEBUG = true;
	private Context context;
	/**
	 * 主要的回调接口 所有的结果都从这个接口里返回
	 */
	public static ScienerCallBack scienerCallBack;
	/**
	 * 公共类单例
	 */
	public static ScienerAPI scienerAPI;
	/**
	 * Never assigned in this class, yet sendCommand, BleScan, stopBleScan and connect dereference
	 * it, so it has to be set before any of them runs.
	 */
	public static ScienerBLEService scienerBLEService;
	/**
	 * 这两个状态代表BLE的连接状态
	 */
	public static final int LOCK_CONNECTED = 1; // 门锁蓝牙连接状态
	/**
	 * Used as Message.what values in mHandler; REQUEST_ENABLE_BT shares the value 1 but belongs to
	 * an activity request code, not to the handler.
	 */
	public static final int LOCK_DISCONNECTED = 2; // 门锁蓝牙连接状态
	public static final int REQUEST_ENABLE_BT = 1; // 开启蓝牙requestcode
	//当前操作指令 收到锁的返回后据此决定下一步操作
	private int operateCommand;
	/**
	 * Operation codes kept in operateCommand; they pick the next step when a reply arrives and are
	 * never sent to the lock.
	 */
	private static final int OP_GET_LOCK_VERSION=1;
	private static final int OP_ADD_ADMIN=2;
	private static final int OP_UNLOCK_ADMIN=3;
	private static final int OP_UNLOCK_EKEY=4;
	private static final int OP_SET_KEYBOARD_PASSWORD=5;
	private static final int OP_CALIBRATE_TIME=6;
	private static final int OP_SYN_PWD=7;
	static final String TAG = "ScienerAPI";
	static boolean debug = DEBUG;
	//同步键盘密码: 上传到服务器用的参数 (UploadKeyboardPwdTask)
	String clientId;
	String accessToken;
	String lockId;
	JSONArray fourKeyboardPwdList;
	StringBuilder timeControlTbBuilder;
	StringBuilder positionBuilder;
	StringBuilder checkDigitBuilder;
	//四位键盘密码的每个数字, 每包28个
	private byte[] synPwdBytes;
	/**
	 * Index of the next 28-byte chunk of synPwdBytes to send; it advances on each successful 'I'
	 * reply.
	 */
	private int synPwdSeq;

	private String adminPs;
	private String keyboardPassword;
	private String unlockKey;
	private String startDate;
	private String endDate;
	private Toast toast;
	private byte[] name;
	private byte[] ps;
	private byte[] unlockkey;
	 /**
	   * 带回调参数的构造方法
	 
	 * @param context
	 * @param scienerCallBack
	 */
	public ScienerAPI(Context context, ScienerCallBack scienerCallBack) {
	    this.context=context;
		// Each construction replaces the static singleton and callback, so mHandler and later
		// replies report to the newest callback.
		scienerAPI = this;
		this.scienerCallBack = scienerCallBack;
		new CodecUtils();
	}
	
	/**
	 * Hands the frame to ScienerBLEService.sendCommand, which appends CR LF and writes it in
	 * 20-byte chunks.
	 */
	private void sendCommand(byte[] commandSrc){
		scienerBLEService.sendCommand(commandSrc);
	}
	/**
	 * 获取锁版本信息
	 */
	public void getLockVersion() {
		// Set before sending so the branch chosen on the 'E' reply matches this request.
		operateCommand=OP_GET_LOCK_VERSION;
		E_getLockVersion();

	}
	/**
	 * 设置管理员键盘密码
	 */
    public void setAdminKeyBoardPassword(String keyboardPassword,String adminPs){
    	operateCommand=OP_SET_KEYBOARD_PASSWORD;
    	this.adminPs = adminPs;
    	this.keyboardPassword=keyboardPassword;
    	// Like the other operations, only the version query is sent here; the real work starts
    	// when its reply reaches processCommandResponse.
    	E_getLockVersion();
	 
	 	 }
    /**
     * 添加管理员
     */
    public void addAdmin(){
    	operateCommand=OP_ADD_ADMIN;
    	// No admin check here: the 'E' reply leads straight to V_addAdmin, which makes new
    	// credentials.
    	E_getLockVersion();
    }
    /**
     * 管理员解锁  要传入管理员密码和开锁密钥
     */
    public void unlockAdmin(String adminPs, String unlockKey){
    	operateCommand=OP_UNLOCK_ADMIN;
    	this.adminPs = adminPs;
    	this.unlockKey = unlockKey;
    	E_getLockVersion();
    }
    public void  calibationTime(String adminPs){
    	operateCommand=OP_CALIBRATE_TIME;
    	this.adminPs = adminPs;
    	E_getLockVersion();
    }
    /**
     * 同步键盘密码: 校验管理员后把四位键盘密码的数字分包发给锁, 完成后上传到服务器
     */
    public void synKeyboardPwd(String adminPs, String clientId, String accessToken, String lockId,
            List<String> fourKeyboardPwds, String timeControlTb, String position, String checkDigit) {
    	operateCommand=OP_SYN_PWD;
    	this.adminPs = adminPs;
    	this.clientId = clientId;
    	this.accessToken = accessToken;
    	this.lockId = lockId;
    	this.fourKeyboardPwdList = new JSONArray(fourKeyboardPwds);
    	this.timeControlTbBuilder = new StringBuilder(timeControlTb);
    	this.positionBuilder = new StringBuilder(position);
    	this.checkDigitBuilder = new StringBuilder(checkDigit);
    	// Rounds the digit count up to a whole number of 28-byte chunks. Example: 10 passwords
    	// give 40 digits, (40+27)/28*28 = 56 bytes, two chunks, with the last 16 bytes left zero.
    	synPwdBytes = new byte[(fourKeyboardPwds.size() * 4 + 27) / 28 * 28];
    	int i = 0;
    	for (String pwd : fourKeyboardPwds) {
    		for (char ch : pwd.toCharArray()) {
    			// Subtracting 48 turns '0'..'9' into 0..9; each entry must hold exactly four digit
    			// characters, since the buffer is sized for four per entry.
    			synPwdBytes[i++] = (byte) (ch - 48);
    		}
    	}
    	// Resets the chunk index so a new sync starts from the first chunk.
    	synPwdSeq = 0;
    	E_getLockVersion();
    }
    /**
     * Ekey开锁
     * @param unlockKey
     */
    public void unlockEKey(String unlockKey, String startDate, String endDate){
    	operateCommand=OP_UNLOCK_EKEY;
    	this.unlockKey=unlockKey;
    	this.startDate=startDate;
    	this.endDate=endDate;
    	E_getLockVersion();
    }
    
	/**
	 * 
	 * 所有的返回数据从这里进行解析 为了传参 将需要的数据在参数表中列出来
	 * @param datas
	 */
	public void processCommandResponse(byte[] datas, BluetoothDevice mConnectedDevice, Context mContext, BluetoothGattCharacteristic mWriteCharacteristic, BluetoothGatt mBluetoothGatt) {
		Command command = new Command(datas);

		// 只处理保留位为3或4的返回包
		if (command.reserved == 3 || command.reserved == 4) {
			switch (command.getCommand()) {
			case Command.COMM_RESPONSE: {// 'T' 当收到返回包的时候

				byte[] data = command.getData();
				// The checks below read data[0] (the command being answered) and data[1] (the
				// success flag), so shorter frames are ignored.
				if (data == null || data.length < 2) {
					break;
				}
				// data[1]为1表示执行成功
				
				if (data[1] == 1) {
					switch (data[0]) {
					// 'E' 获取锁版本
					case Command.COMM_INITIALIZATION:
						switch (operateCommand) {
						case OP_CALIBRATE_TIME:
							A_adminVerify(adminPs);
							break;

						case OP_UNLOCK_ADMIN:
							A_adminVerify(adminPs);
							break;
						 
						case OP_SET_KEYBOARD_PASSWORD:
							A_adminVerify(adminPs);
							break;

						case OP_SYN_PWD:
							A_adminVerify(adminPs);
							break;
							
						// 获得锁版本号是点按钮获得 不执行接下来的操作
						case OP_GET_LOCK_VERSION:
							// command.reserved is 3 or 4 here because of the filter above, and
							// that value is what gets reported as the version.
							scienerCallBack.getLockVersionCallBack(command.reserved);
							break;
						//添加管理员
						case OP_ADD_ADMIN: 
							V_addAdmin();
							break;
						case OP_UNLOCK_EKEY:
							// Sends the 'U' date check; falling into default only breaks.
							U_userExpirationVerify(startDate,endDate);
						default:
							break;
						}
						break;

					case Command.V2_COMM_CHECK_ADMIN:// 'A' 管理员校验完成后进行下一步操作
						switch (operateCommand) {
						case OP_UNLOCK_ADMIN:// 校验完成之后执行开锁操作
							// The lock returns a 10-character number in data[2..11], which
							// G_unlock combines with the stored unlock key.
							if (data.length < 2 + 10) {
								break;
							}
							String psFromLock_bytes=new String(data,2,10);
					    	G_unlock(psFromLock_bytes,unlockKey);
							break;
						case OP_SET_KEYBOARD_PASSWORD:// keyboardpassword
							S_setKeyboardPassword(keyboardPassword);
							break;
						case OP_CALIBRATE_TIME:// 校准时间
							C_calibrateTime();
							break;
						case OP_SYN_PWD:// 同步键盘密码
							I_synPwd();
							break;

						default:
							break;
						}

						break;
					case Command.V2_COMM_ADD_ADMIN: // 'V' add user 命令返回结果
						scienerCallBack.addAdminSuccessCallBack(mConnectedDevice.getAddress(),mConnectedDevice,unlockKey,mConnectedDevice.getName(),adminPs.getBytes(),null);
						break;
						
					case Command.V2_COMM_UNLOCK: // 'G' 开锁
						// Battery level comes from the scan record of the connected address; -1 is
						// passed when that address is not in the map.
						ScanedBluetoothDevice scaned = ScienerBLEService.lockMapVersion.get(mConnectedDevice.getAddress());
						scienerCallBack.unlockSuccessCallBack(mConnectedDevice, scaned == null ? -1 : scaned.getBatteryVolumn());
						break;
						
					case Command.V2_COMM_CHECK_USER_TIME://'U' Ekey有效期校验成功后开锁
						if (data.length < 2 + 10) {
							break;
						}
						String psFromLock=new String(data,2,10);
				    	G_unlock(psFromLock,unlockKey);
						break;
					case Command.V2_COMM_SET_ADMIN_PS:// 'S' set user password
						scienerCallBack.setAdminKeyboardPasswordSuccessCallBack(mConnectedDevice,keyboardPassword);
						break;
					case Command.V2_COMM_TIME_CALIBRATE:// 'C' 校准时间
						scienerCallBack.calibationTimeSuccessCallBack();
						break;
					case 73:// 'I' 同步密码, 一包完成
						// Example with two chunks: the first reply makes seq 1 and progress 50 and
						// sends chunk 1; the second makes progress 100 and reports the whole
						// padded buffer as Base64.
						synPwdSeq++;
						int chunks = synPwdBytes.length / 28;
						scienerCallBack.synPwdProgressCallBack(synPwdSeq * 100 / chunks);
						if (synPwdSeq < chunks) {
							I_synPwd();
						} else {
							scienerCallBack.synPwdSuccessCallBack(mConnectedDevice, Base64.encodeToString(synPwdBytes, Base64.NO_WRAP));
							// The upload task gets this instance, whose clientId, accessToken,
							// lockId and builders were set in synKeyboardPwd, and runs on its own
							// thread.
							new Thread(new UploadKeyboardPwdTask(this)).start();
						}
						break;

					default:
						break;
					}
				} else {
					// Failure mapping: A gives -5, S -8, G -9, C -10, U -4, I -11, V gives -3 only
					// when data[2] is 6, and a failed E is silent.
					switch (data[0]) {
					case Command.V2_COMM_ADD_ADMIN: // add user 命令返回结果
						if (data.length > 2 && data[2] == 6)
							scienerCallBack.errorCallBack(-3);
						break;
					case Command.V2_COMM_CHECK_ADMIN:

						scienerCallBack.errorCallBack(-5);

						break;
					case Command.V2_COMM_SET_ADMIN_PS:

						scienerCallBack.errorCallBack(-8);

						break;
					case Command.V2_COMM_UNLOCK:

						scienerCallBack.errorCallBack(-9);

						break;
					case Command.V2_COMM_TIME_CALIBRATE:

						scienerCallBack.errorCallBack(-10);

						break;
					case Command.COMM_INITIALIZATION:
						break;
					case Command.V2_COMM_CHECK_USER_TIME:
						scienerCallBack.errorCallBack(-4);
						break;
					case 73:
						scienerCallBack.errorCallBack(-11);
						break;

					default:
						
						break;
					}
				}

				break;
			}
			default:
				break;
			}
		}

	}

	/**
 * 判断是否支持ble设备
 * */
public static boolean isBleSupported(Context context){
	// Stays false when the feature is absent or the package manager call throws.
	boolean support = false;
	 try {
	   PackageManager pm = context.getPackageManager();
	  if( pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)==true){
		  Mylog.i("tag", "##########\u652f\u6301ble\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03", DEBUG);
		  support = true;
	  }else{
		  Mylog.i("tag", "##########\u4e0d\u652f\u6301ble\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03\uff03", DEBUG);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
	 return support;
	}
/**
 * 启动库服务
 * */
public void setUp(Context mContext){	
	// Only starts the service; scienerBLEService still has to be set before scanning or
	// connecting.
	Intent bLEServiceIntent = new Intent(mContext, ScienerBLEService.class);
		mContext.startService(bLEServiceIntent);
}


/**
 * 扫描周围设备
 *  */
public void BleScan(){
	scienerBLEService.startScanBluetooth();
}

/**
 * 停止扫描周围设备 */
public void stopBleScan() {
	scienerBLEService.cancelDiscovery();
}

/** 
 * 连接指定设备 正在连接中时提示稍后再试
 *  */
public void connect(BluetoothDevice mConnectedDevice){
	// A request made while already connected or connecting is dropped and a toast is shown
	// instead.
	if (ScienerBLEService.mState != ScienerBLEService.STATE_CONNECTED && ScienerBLEService.mState != ScienerBLEService.STATE_CONNECTING) {
		scienerBLEService.connect(mConnectedDevice, true);
	}
	else{
		showTextToast("\u8bf7\u7a0d\u540e");

	}
}

/**断开指定设备
 * */
public void disconnect(BluetoothDevice mDevice) {
	// Works on the shared static GATT and ignores the mDevice argument; the state is marked
	// disconnected at once and the GATT is closed and cleared.
	if (ScienerBLEService.mBluetoothGatt != null){
							
	ScienerBLEService.mBluetoothGatt.disconnect();
	ScienerBLEService.mState = ScienerBLEService.STATE_DISCONNECTED;
	if (ScienerBLEService.mBluetoothGatt != null) {
		ScienerBLEService.mBluetoothGatt.close();
		ScienerBLEService.mBluetoothGatt = null;
							}
						}
					}

    private void E_getLockVersion() {
    	Command command = new Command((byte) 1);
    	byte [] values = new byte[1];
    	// Version query frame whose data is the single byte 1.
    	command.setCommand(Command.COMM_INITIALIZATION);
    	values[0] = 1;
    	command.setData(values);
    	sendCommand(command.buildCommand());
    }
    private void V_addAdmin(){
    	Command command = new Command((byte) 1);
    	command.setCommand(Command.V2_COMM_ADD_ADMIN);
    	// Two fresh 10-byte values are kept as strings so the 'V' success report can pass them on.
    	// Frame data is 21 bytes: admin password in 0..9, a space at 10, unlock key in 11..20.
    	byte[] adminPs_bytes = Utils.generateDynamicPassword(10);
    	byte[] unlockKey_bytes = Utils.generateDynamicPassword(10);
    	this.adminPs = new String(adminPs_bytes);
    	this.unlockKey = new String(unlockKey_bytes);
    	// 管理员密码 + 空格 + 开锁密钥
    	byte [] data = new  byte [ 10 * 2 + 1];
    	System.arraycopy(adminPs_bytes, 0, data, 0, 10);
    	data[10]=' ';
    	System.arraycopy(unlockKey_bytes, 0,data , 10 + 1, 10);
    	command.setData(data);
    	sendCommand(command.buildCommand());
    }
    
    /**校验管理员密码*/
    private void A_adminVerify(String adminPs ) {
    	Command command = new Command((byte) 1);
    	command.setCommand(Command.V2_COMM_CHECK_ADMIN);
    	// Sends the password bytes in the platform default charset with no length check.
    	command.setData(adminPs.getBytes());
    	sendCommand(command.buildCommand());
	}
    /**	校验Ekey有效期 开始日期 + 空格 + 结束日期
     * */
    private void U_userExpirationVerify(String startDate,String endDate){
    	Command command = new Command((byte) 1);
    	// Start date fills bytes 0..9, a space sits at 10, end date fills 11..20; each date must
    	// fit in 10 bytes, and shorter ones leave zero bytes.
    	byte [] data=new byte[10+11];
    	command.setCommand(Command.V2_COMM_CHECK_USER_TIME);
    	System.arraycopy(startDate.getBytes(), 0, data, 0, startDate.getBytes().length);
    	data[10] = ' ';
    	System.arraycopy(endDate.getBytes(), 0, data, 0+11, endDate.getBytes().length);
    	
    	command.setData(data);
    	sendCommand(command.buildCommand());	
    }
    
    
private void G_unlock(String psFromLock ,String unlockKey) {
		Command command = new Command((byte) 1);
		command.setCommand(Command.V2_COMM_UNLOCK);
		
    	// Both strings must be decimal numbers, or Long.valueOf throws NumberFormatException.
    	long passwordFromLock = Long.valueOf(psFromLock);
    	long localPassword = Long.valueOf(unlockKey);
    	String sum=CommandUtils.getUnlockPassword(passwordFromLock, localPassword);
    	byte [] data = new byte [10 + 2];
    	// The combined password must fit in 10 bytes; it is followed by a space and the character
    	// '1'.
    	System.arraycopy(sum.getBytes(), 0, data, 0, sum.length());
    	data[10] = ' ';
    	data[10 + 1] = '1';
    	command.setData(data);
    	sendCommand(command.buildCommand());
	}

	private void S_setKeyboardPassword(String keyboardPassword) {
		Command command = new Command((byte) 1);
	    command.setCommand(Command.V2_COMM_SET_ADMIN_PS);
	    command.setData(keyboardPassword.getBytes());
	    sendCommand(command.buildCommand());
	}
	private void I_synPwd() {
		// The connected lock must appear in the scan map, because its protocol fields build the
		// LockVersion for this frame.
		ScanedBluetoothDevice scaned = ScienerBLEService.lockMapVersion.get(ScienerBLEService.mConnectedDevice.getAddress());
		LockVersion lockVersion = new LockVersion(scaned.getProtocol_type(), scaned.getProtocol_version(),
				scaned.getScene(), scaned.getGroup_id(), scaned.getOrg_id());
		// Passes the chunk for the current index and the index itself to CommandUtils.V4_SYN_PWD;
		// for index 1 the chunk is bytes 28..55.
		CommandUtils.V4_SYN_PWD(lockVersion, Arrays.copyOfRange(synPwdBytes, synPwdSeq * 28, synPwdSeq * 28 + 28), synPwdSeq);
	}
	private void C_calibrateTime() {
		Command command = new Command((byte) 1);
		command.setCommand(Command.V2_COMM_TIME_CALIBRATE);
		byte[] data=new byte[10];
		// yyMMddHHmm gives ten digits, two each for year, month, day, hour and minute, which fill
		// the 10-byte data exactly.
		String d = Tools.getDateString(new Date(), "yyMMddHHmm");
		System.arraycopy(d.getBytes(), 0, data, 0, d.getBytes().length);
		command.setData(data);
		sendCommand(command.buildCommand());
		
	}
	
	private void showTextToast(String msg) {
		// One Toast is reused, so a repeated message replaces the shown text instead of making a
		// new toast.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
    /**
     * Built when the class loads with no explicit Looper, so it binds to the Looper of the loading
     * thread. LOCK_CONNECTED carries the device in msg.obj.
     */
    public static Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOCK_CONNECTED:
				scienerCallBack.connectCallBack((BluetoothDevice)msg.obj);
				break;
				
			// Reports the disconnect, then falls into default, which only breaks.
			case LOCK_DISCONNECTED:
				scienerCallBack.disconnectCallBack();
			default:
				break;
			}
			return false;
		}
	});

}
