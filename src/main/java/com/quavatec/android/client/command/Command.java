/*
 * Builds and parses the framed packets exchanged with locks and switch modules. A frame is the
 * 0x7F 0x5A header, a protocol-version byte (the reserved field), an optional six-byte
 * versionHeader, the command byte, a random encoding seed, a length byte, the payload and a CRC
 * byte from CodecUtils. To send, construct with a version, call setCommand and then setData (which
 * encodes the payload with the seed), and finish with buildCommand. To receive, the byte[]
 * constructor splits the fields, checks the CRC, and getData decodes the payload for the version.
 * Several command values repeat across protocol families, so a value's meaning depends on the
 * version byte.
 */
package com.quavatec.android.client.command;

import android.util.Log;

import com.quavatec.android.client.CodecUtils;
import com.quavatec.android.client.Utils;
import com.quavatec.android.client.SCAFApplication;
import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.LockVersion;
import com.quavatec.android.client.service.DBOperatorService;
import com.quavatec.android.client.service.ScienerBLEService;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Command {
	public static final byte COMM_INITIALIZATION = 0x45;
	public static final byte COMM_ADMIN_VERIFICATION = 0x46;
	public static final byte COMM_CHECK_UNLOCK_PERMISSION = 0x47;
	public static final byte COMM_SET_MANUAL_LOCK = 0x4D;
	public static final byte COMM_MANUAL_LOCK_PASSWAORD = 0x50;
	public static final byte COMM_UPDATE_BLUETOOTH_INFO = 0x4E;
	public static final byte COMM_ADD_USER = 0x41;
	public static final byte COMM_ADD_ADMIN = 0x56;
	public static final byte COMM_DELETE_USER = 0x44;
	public static final byte COMM_GET_USER = 0x57;
	public static final byte COMM_SET_AUTO_LOCK = 0x53;
	public static final byte COMM_REQUEST_UNLOCK = 0x4C;
	public static final byte COMM_UNLOCK_FEEDBACK = 0x55;
	public static final byte COMM_READ_RECORD_COUNT = 0x48;
	public static final byte COMM_READ_UNLOCK_RECORDS = 0x52;
	public static final byte COMM_CLEAR_RECORDS = 0x43;
	public static final byte COMM_UNLOCK_COMPLETED = 0x59;
	public static final byte COMM_SEND_DYNAMIC_PASSWORD = 0x4A;
	public static final byte COMM_RESPONSE = 0x54;
	public static final byte COMM_LOCK_SETTINGS = 0x5A;
	
	//模块化命令
	public static final byte COMM_LOCK_BLUETOOTH_SHUT_DOWN = 0x42;     //（关闭蓝牙）
    public static final byte COMM_SWITCHER_SET_PIN         = 0x4D;     //M设置密码 
    public static final byte COMM_SWITCHER_GET_PIN         = 0x52;     //读取密码
    public static final byte COMM_SWITCHER_OPEN            = 0x4F;     //O（自定义命令 开门）
    public static final byte COMM_SWITCHER_CLOSE           = 0x43;     //关门（自定义命令）
    
    //智能锁v2.0协议 命令字
    public static final byte V2_COMM_ADD_ADMIN      	   = 0x56;		//创建管理员命令字
    public static final byte V2_COMM_CHECK_ADMIN		   = 0x41;		//校验管理员命令字
    public static final byte V2_COMM_UNLOCK 	    	   = 0x47;      //开锁命令字
    public static final byte V2_COMM_TIME_CALIBRATE        = 0x43;      //时间校准命令字
    public static final byte V2_COMM_SET_ADMIN_PS	 	   = 0x53;      //设置管理员密码命令字
    public static final byte V2_COMM_SET_USER_PS	 	   = 0x50;      //设置用户密码命令字
    public static final byte V2_COMM_CHECK_USER_TIME	   = 0x55;      //查询所有用户命令字

    
    public static final byte VALUE_ON = 0x01;
    public static final byte VALUE_OFF = 0x00;
    
	public static final byte VERSION_LOCK_V1 			   = 0x01;  //老锁通信
	public static final byte VERSION_SWITCHER_V1 		   = 0x02;  //模块化智能开关通信
	
	public static final byte VERSION_LOCK_V2             = 0x03;
	public static final byte VERSION_LOCK_V3			   = 0x04;  // v3.0版本
	
	public byte[] header;
	public byte reserved;
	public byte command;
	public byte encrypt;
	public byte length;
	public byte[] data;
	public byte checksum;
	/** V3/V4 header after reserved: sub version, scene, organization (2), sub organization (2). */
	public byte[] versionHeader;
	/** Encrypt the payload with the AES key stored for the connected lock. */
	public boolean readAESFromDb;
	
	/**
	 * Prints the fields as signed decimals separated by commas; versionHeader is not included.
	 */
	public String toString(){
		StringBuffer str = new StringBuffer();
		str.append(header[0]);
		str.append(',');
		str.append(header[1]);
		str.append(',');
		str.append(reserved);
		str.append(',');
		str.append(command);
		str.append(',');
		str.append(encrypt);
		str.append(',');
		str.append(length);
		str.append(',');
		for (int i=0;i<data.length;i++){
			str.append(data[i]);
			str.append(',');
		}
		str.append(checksum);
		return str.toString();
	}
	
	/**
	 * Only the parsing constructor sets this, so commands built for sending report false.
	 */
	private boolean mIsChecksumValid = false;
	private static final boolean DEBUG  = true;//debug
	/**
	 * The argument is stored as the protocol version in reserved, not as the command byte. Each
	 * instance gets a fresh seed in 1..127.
	 */
	public Command(byte comm) {
		header = new byte[2];
		
		header[0] = 0x7F;
		header[1] = 0x5A;
		
		encrypt = Utils.generateRandomByte();
			
		this.reserved = comm;
		
		data = new byte[0];
		length = 0;
	}

	public Command(LockVersion lockVersion) {
		// The LockVersion's group id becomes the organization and its org id the sub organization,
		// each as two big-endian bytes.
		this(lockVersion.getProtocol_type(), lockVersion.getProtocol_version(), lockVersion.getScene(),
				Utils.shortToBytes(lockVersion.getGroup_id()), Utils.shortToBytes(lockVersion.getOrg_id()));
	}

	public Command(byte version, byte subVersion, byte scene, byte[] organization, byte[] subOrganization) {
		this(version);
		versionHeader = new byte[] {subVersion, scene, organization[0], organization[1],
				subOrganization[0], subOrganization[1]};
	}

	/**
	 * Fields are read at fixed offsets 0 to 5 and the payload follows at offset 6. The CRC covers
	 * every byte except the last. Any exception, such as a frame shorter than its length byte
	 * claims, is caught, leaving the remaining fields unset and mIsChecksumValid false.
	 */
	public Command(byte[] command) {
		try {
			header = new byte[2];
			
			header[0] = command[0];
			header[1] = command[1];
			
			reserved = command[2];
			this.command = command[3];
			encrypt = command[4];
			length = command[5];
			
			data = new byte[length];
			System.arraycopy(command, 6, data, 0, length);
			
			this.checksum = command[command.length-1];
			
			byte[] commandWithoutChecksum = new byte[command.length-1];
			System.arraycopy(command, 0, commandWithoutChecksum, 0, commandWithoutChecksum.length);
			byte checksum = CodecUtils.crccompute(commandWithoutChecksum);
			mIsChecksumValid = (checksum == this.checksum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isChecksumValid() {
		return mIsChecksumValid;
	}
	
	public void setCommand(byte comm) {
		command = comm;
	}
	
	public byte getCommand() {
		return command;
	}

	/**
	 * Switch-module payloads go out unencoded, while every other version is encoded with the
	 * current seed, so setEncrypt must come before this call. length keeps only the low eight bits
	 * of the encoded length.
	 */
	public void setData(byte[] dataArr) {
		switch (reserved) {
		case VERSION_SWITCHER_V1:
			data = dataArr;
			length = (byte)data.length;
			break;
		case VERSION_LOCK_V1:
		case VERSION_LOCK_V2:
			Log.i("tag", "set data");
			data = CodecUtils.encodeWithEncrypt(dataArr, encrypt);
			Log.i("tag", "jni finish");
			length = (byte)data.length;
			break;
		case   Command.VERSION_LOCK_V3://3.0版本
		default:
			data = CodecUtils.encodeWithEncrypt(dataArr, encrypt);
			length = (byte)data.length;
			break;
		}
		
	}

	/** Encodes as setData(byte[]) does for that version, then AES-encrypts when readAESFromDb is set. */
	public void setData(int version, byte[] dataArr) {
		// reserved is swapped only to choose the encoding and is restored, so the frame still
		// carries the instance's own version.
		byte ownVersion = reserved;
		reserved = (byte) version;
		setData(dataArr);
		reserved = ownVersion;
		if (readAESFromDb) {
			// The key is looked up by the currently connected device's address, so a device must
			// be connected and its key stored. AES/ECB/PKCS5Padding pads to the next multiple of
			// 16, for example 10 bytes become 16 and 16 become 32. Any failure is rethrown as
			// IllegalStateException.
			DoorKey doorKey = new DBOperatorService(SCAFApplication.getService())
					.getLockFromLockName(ScienerBLEService.mConnectedDevice.getAddress());
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(doorKey.getAesKey(), "AES"));
				data = cipher.doFinal(data);
				length = (byte) data.length;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public byte[] getData() {
		byte[] plainData = null;
		// Returns null for any version outside the four cases, and it does not undo AES applied by
		// setData(int, byte[]).
		switch (reserved) {
		case VERSION_SWITCHER_V1:
			plainData = data;
			break;
		case VERSION_LOCK_V1:
		case VERSION_LOCK_V2:
			plainData = CodecUtils.decodeWithEncrypt(data, encrypt);
			break;
		case   Command.VERSION_LOCK_V3://3.0版本
			plainData = CodecUtils.decodeWithEncrypt(data, encrypt);
			break;
		}
		
		return plainData;
	}

	public byte[] buildCommand() {
		// The size is 6 fixed bytes plus the version header plus length. For example, h = 6 with a
		// 5-byte payload gives 17 bytes before the CRC and 18 bytes returned. Sizing uses length
		// but copying uses data.length, and the two agree after setData.
		int h = versionHeader == null ? 0 : versionHeader.length;
		byte[] commandWithoutChecksum = new byte[6 + h + length];
		commandWithoutChecksum[0] = header[0];
		commandWithoutChecksum[1] = header[1];
		commandWithoutChecksum[2] = reserved;
		if (h > 0) {
			System.arraycopy(versionHeader, 0, commandWithoutChecksum, 3, h);
		}
		commandWithoutChecksum[3 + h] = command;
		commandWithoutChecksum[4 + h] = encrypt;
		commandWithoutChecksum[5 + h] = length;
		
		if (data.length > 0) {
			System.arraycopy(data, 0, commandWithoutChecksum, 6 + h, data.length);
		}

		byte[] commandWithChecksum = new byte[commandWithoutChecksum.length + 1];
		// The CRC is computed over the whole frame built so far and appended as the final byte,
		// which matches what the parsing constructor checks.
		byte checksumJava = CodecUtils.crccompute(commandWithoutChecksum);
		System.arraycopy(commandWithoutChecksum, 0, commandWithChecksum, 0, commandWithoutChecksum.length);
		
		commandWithChecksum[commandWithChecksum.length - 1] = checksumJava;
		
		return commandWithChecksum;
	}

	public byte getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(byte encrypt) {
		this.encrypt = encrypt;
	}

	public byte getChecksum() {
		return checksum;
	}

	public void setChecksum(byte checksum) {
		this.checksum = checksum;
	}
}
