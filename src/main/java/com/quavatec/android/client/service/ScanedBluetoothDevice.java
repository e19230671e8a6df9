package com.quavatec.android.client.service;

import com.quavatec.android.client.Utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Parses a BLE advertising record once, in the constructor; fields whose structure is absent keep
 * their Java defaults, and address stays null.
 */
public class ScanedBluetoothDevice implements Serializable {

	/** Flags */
	public final static byte GAP_ADTYPE_FLAGS = 0x01;
	/** Incomplete list of 16-bit UUIDs available */
	public final static byte GAP_ADTYPE_16BIT_MORE = 0x02;
	/** Complete list of 16-bit UUIDs available */
	public final static byte GAP_ADTYPE_16BIT_COMPLETE = 0x03;
	/** Incomplete list of 32-bit UUIDs available */
	public final static byte GAP_ADTYPE_32BIT_MORE = 0x04;
	/** Complete list of 32-bit UUIDs available */
	public final static byte GAP_ADTYPE_32BIT_COMPLETE = 0x05;
	/** Incomplete list of 128-bit UUIDs available */
	public final static byte GAP_ADTYPE_128BIT_MORE = 0x06;
	/** Complete list of 128-bit UUIDs available */
	public final static byte GAP_ADTYPE_128BIT_COMPLETE = 0x07;
	/** Shortened local name */
	public final static byte GAP_ADTYPE_LOCAL_NAME_SHORT = 0x08;
	/** Complete local name */
	public final static byte GAP_ADTYPE_LOCAL_NAME_COMPLETE = 0x09;
	/** TX Power Level */
	public final static byte GAP_ADTYPE_POWER_LEVEL = 0x0A;
	/** Class of Device */
	public final static byte GAP_ADTYPE_OOB_CLASS_OF_DEVICE = 0x0D;
	/** Simple Pairing Hash C */
	public final static byte GAP_ADTYPE_OOB_SIMPLE_PAIRING_HASHC = 0x0E;
	/** Simple Pairing Randomizer R */
	public final static byte GAP_ADTYPE_OOB_SIMPLE_PAIRING_RANDR = 0x0F;
	/** Security Manager TK Value */
	public final static byte GAP_ADTYPE_SM_TK = 0x10;
	/** Security Manager Out of Band Flags */
	public final static byte GAP_ADTYPE_SM_OOB_FLAG = 0x11;
	/** Slave Connection Interval Range */
	public final static byte GAP_ADTYPE_SLAVE_CONN_INTERVAL_RANGE = 0x12;
	/** Signed Data field */
	public final static byte GAP_ADTYPE_SIGNED_DATA = 0x13;
	/** List of 16-bit service UUIDs */
	public final static byte GAP_ADTYPE_SERVICES_LIST_16BIT = 0x14;
	/** List of 128-bit service UUIDs */
	public final static byte GAP_ADTYPE_SERVICES_LIST_128BIT = 0x15;
	/** Service Data - 16-bit UUID */
	public final static byte GAP_ADTYPE_SERVICE_DATA = 0x16;
	/** Manufacturer Specific Data */
	public final static byte GAP_ADTYPE_MANUFACTURER_SPECIFIC = (byte) 0xFF;

	private byte[] scanRecord;
	private String address;
	private String completeName;
	private byte protocol_type;
	private byte protocol_version;

	private byte scene;
	private short group_id;
	private short org_id;
	private boolean isUnlock;
	private boolean adminExist = false;
	private byte batteryVolumn;

	/**
	 * scanRecord must be non-null, because parsing reads its length right away.
	 */
	public ScanedBluetoothDevice(byte[] scanRecord) {
		super();
		this.scanRecord = scanRecord;
		initial();
	}

	private void initial() {
		int len;
		byte type;
		byte[] bufData = scanRecord;
		int i = 0;
		int j = bufData.length;
		// Each AD structure is a length byte, a type byte and then len - 1 data bytes, so len
		// counts the type byte but not itself.
		while (i < j) {
			len = bufData[i] & 0xFF;
			// A zero length marks trailing padding. The second test stops on a structure whose
			// last byte, at i + len, would lie past the array.
			if (len == 0 || i + len >= j)
				break;

			type = bufData[i + 1];

			switch (type) {
			case GAP_ADTYPE_LOCAL_NAME_COMPLETE:
				// len includes the type byte, so the name is len - 1 bytes
				byte[] devNames = new byte[len - 1];
				System.arraycopy(bufData, i + 2, devNames, 0, devNames.length);
				// The name bytes are decoded with the platform default charset. A later name
				// structure overwrites an earlier one.
				setCompleteName(new String(devNames));
				break;
			case GAP_ADTYPE_MANUFACTURER_SPECIFIC:
				// The reads below go up to offset i + 19, so at least 20 bytes from the length
				// byte must exist.
				if (i + 20 > j)
					break;
				protocol_type = bufData[i + 6];
				protocol_version = bufData[i + 7];
				scene = bufData[i + 9];
				
				// Bit 0 set means unlocked. The admin flag is inverted: adminExist is true only
				// when bit 2 is clear.
				isUnlock = ((bufData[i + 10] & 0x01) == 1);
				adminExist = ((bufData[i + 10] & 0x04)==0);
				// This is the raw byte, so values above 127 read as negative.
				batteryVolumn = bufData[i+11];
				// copyOfRange's end is exclusive, so this takes the 6 bytes i + 14 through i + 19.
				setAddress(Utils.getMacString(Arrays.copyOfRange(bufData, i + 14, i
						+ 20)));
				break;

			default:
				break;
			}

			// This skips the length byte plus len bytes. For example, a structure at i = 0 with
			// len = 2 puts the next one at i = 3.
			i += (len + 1);
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the completeName
	 */
	public String getCompleteName() {
		return completeName;
	}

	/**
	 * @param completeName
	 *            the completeName to set
	 */
	public void setCompleteName(String completeName) {
		this.completeName = completeName;
	}

	/**
	 * @return the protocol_type
	 */
	public byte getProtocol_type() {
		return protocol_type;
	}

	/**
	 * @param protocol_type
	 *            the protocol_type to set
	 */
	public void setProtocol_type(byte protocol_type) {
		this.protocol_type = protocol_type;
	}

	/**
	 * @return the protocol_version
	 */
	public byte getProtocol_version() {
		return protocol_version;
	}

	/**
	 * @param protocol_version
	 *            the protocol_version to set
	 */
	public void setProtocol_version(byte protocol_version) {
		this.protocol_version = protocol_version;
	}

	/**
	 * @return the scene
	 */
	public byte getScene() {
		return scene;
	}

	/**
	 * @param scene
	 *            the scene to set
	 */
	public void setScene(byte scene) {
		this.scene = scene;
	}

	/**
	 * @return the group_id
	 */
	public short getGroup_id() {
		// initial() never assigns group_id or org_id; they stay 0 unless a setter is called.
		return group_id;
	}

	/**
	 * @param group_id
	 *            the group_id to set
	 */
	public void setGroup_id(byte group_id) {
		this.group_id = group_id;
	}

	/**
	 * @return the org_id
	 */
	public short getOrg_id() {
		return org_id;
	}

	/**
	 * @param org_id
	 *            the org_id to set
	 */
	public void setOrg_id(byte org_id) {
		this.org_id = org_id;
	}

	/**
	 * @return the isUnlock
	 */
	public boolean isUnlock() {
		return isUnlock;
	}

	/**
	 * @param isUnlock
	 *            the isUnlock to set
	 */
	public void setUnlock(boolean isUnlock) {
		this.isUnlock = isUnlock;
	}

	/**
	 * @return the adminExist
	 */
	public boolean isAdminExist() {
		return adminExist;
	}

	/**
	 * @param adminExist
	 *            the adminExist to set
	 */
	public void setAdminExist(boolean adminExist) {
		this.adminExist = adminExist;
	}

	/**
	 * @return the batteryVolumn
	 */
	public byte getBatteryVolumn() {
		return batteryVolumn;
	}

	/**
	 * @param batteryVolumn the batteryVolumn to set
	 */
	public void setBatteryVolumn(byte batteryVolumn) {
		this.batteryVolumn = batteryVolumn;
	}

}
