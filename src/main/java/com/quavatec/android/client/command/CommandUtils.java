/*
 * Builds lock command frames and sends them. Most methods create a Command, set a one-byte command
 * code, fill a fixed-layout payload and pass the result of buildCommand() to
 * SCAFApplication.getService().sendCommand. The Command header comes from one of three sources: a
 * single protocol byte, a LockVersion, or an explicit five-part header (version, sub-version,
 * scene and two 2-byte organization arrays). Across the protocol variants, the payloads differ
 * mainly in one choice: digits travel either as ASCII characters or as 0–9 values, padded with
 * '0', 0x00 or 0xFF. Apart from the TAG and DEBUG logging fields no state is kept, so calls need
 * no order, and no reply is read here. getUnlockPassword and getUnlockPwd only compute a code
 * string.
 */
package com.quavatec.android.client.command;

import android.content.Context;
import android.util.Log;

import com.quavatec.android.client.SCAFApplication;
import com.quavatec.android.client.Utils;
import com.quavatec.android.client.model.LockVersion;
import com.quavatec.android.client.service.Mylog;
import com.quavatec.android.client.service.ScanedBluetoothDevice;
import com.quavatec.android.client.service.Tools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

public class CommandUtils {
    private static String TAG = "commandutils";
    /**
     * When true, the log lines guarded by it are written. Nothing in this class assigns it, so
     * those guarded lines always run.
     */
    private static boolean DEBUG = true;

    /**
     * 0x19
     *
     * @param scanedBluetoothDevice
     */
    public static void getAESKey(ScanedBluetoothDevice scanedBluetoothDevice) {
        // The header is copied field by field from the scanned device object. The key request
        // therefore carries the protocol type, version, scene, group and organization values that
        // object holds.
        byte protocol_type = scanedBluetoothDevice.getProtocol_type();
        byte protocol_version = scanedBluetoothDevice.getProtocol_version();
        byte scene = scanedBluetoothDevice.getScene();
        short group_id = scanedBluetoothDevice.getGroup_id();
        short org_id = scanedBluetoothDevice.getOrg_id();
        LockVersion lockVersion = new LockVersion(protocol_type, protocol_version, scene, group_id, org_id);

        Command command = new Command(lockVersion);
        command.setCommand((byte) 0x19);
        // The payload is a zero-length array. Throughout this file, commands built from a
        // LockVersion pass 2 to setData. Commands built from a protocol byte or the five-part
        // header use the one-argument form.
        command.setData(2, "".getBytes());
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /***
     * 0x45
     *
     * @param isset
     */
    public static void initializationCheck(boolean isset, byte flag) {

        Command command;
        // Only flags 1, 2, 3 and 5 send anything. Any other flag returns without sending. Flags 1
        // and 3 build the header from their own value.
        switch (flag) {
            case 1:
                command = new Command((byte) 1);
                byte[] INITIALIZATIONdata1 = new byte[1];
                command.setCommand((byte) 0x45);
                // The single payload byte is 1 when isset is true and 0 otherwise. Cases 3 and 5
                // encode it the same way.
                if (isset) {
                    INITIALIZATIONdata1[0] = 1;
                } else {
                    INITIALIZATIONdata1[0] = 0;
                }
                command.setData(INITIALIZATIONdata1);
                if (DEBUG) {
                    Log.i(TAG, "SEND E，data:" + command.toString());
                }
                SCAFApplication.getService().sendCommand(command.buildCommand());
                break;
            case 2:
                // Case 2 uses command 69, which is 0x45 written in decimal. It always sends six
                // zero bytes, whatever isset is.
                Command czInitializationCommand = new Command((byte) 2);
                byte[] czParameter = new byte[6];
                czInitializationCommand.setCommand((byte) 69);
                czInitializationCommand.setData(czParameter);
                SCAFApplication.getService().sendCommand(
                        czInitializationCommand.buildCommand());
                break;
            case 3:
                command = new Command((byte) 3);
                byte[] INITIALIZATIONdata2 = new byte[1];
                command.setCommand((byte) 0x45);
                if (isset) {
                    INITIALIZATIONdata2[0] = 1;
                } else {
                    INITIALIZATIONdata2[0] = 0;
                }
                command.setData(INITIALIZATIONdata2);
                if (DEBUG) {
                    Log.i(TAG, "SEND E，data:" + command.toString());
                }
                SCAFApplication.getService().sendCommand(command.buildCommand());
                break;
            case 5:
                // Both organization arrays here are {0x00, 0x01}. Several helpers below build the
                // same five-part header with sub-version 1 and scene 1.
                byte[] organization = new byte[2];
                organization[1] = 0x01;
                byte[] sub_organization = new byte[2];
                sub_organization[1] = 0x01;
                command = new Command((byte) 5, (byte) 0x01, (byte) 0x01, organization, sub_organization);
                byte[] INITIALIZATIONdata = new byte[1];
                command.setCommand((byte) 0x45);
                if (isset) {
                    INITIALIZATIONdata[0] = 1;
                } else {
                    INITIALIZATIONdata[0] = 0;
                }
                command.setData(INITIALIZATIONdata);
                if (DEBUG) {
                    Log.i(TAG, "SEND E，data:" + command.toString());
                }
                SCAFApplication.getService().sendCommand(command.buildCommand());
                break;
            default:
                break;
        }
    }

    /***
     * 0x4D
     *
     * @param isUnlock
     */
    public static void setManualLock(boolean isUnlock, byte flag) {
        // The payload is one byte under command 0x4D: 1 for unlock and 0 otherwise. switcherSetPin
        // reuses 0x4D with a six-byte PIN payload instead.
        Command command = new Command(flag);
        byte[] setManualLockdata = new byte[1];
        command.setCommand((byte) 0x4D);

        if (isUnlock) {
            setManualLockdata[0] = 1;
        } else
            setManualLockdata[0] = 0;

        command.setData(setManualLockdata);
        if (DEBUG) {
            Log.i(TAG, "SEND M");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());

    }

    /***
     * 0x53
     *
     * @param isAuto
     */
    public static void setAutomaticLock(boolean isAuto, byte flag) {
        // The payload is one byte under command 0x53: 1 when isAuto is true and 0 otherwise. The
        // admin-password helpers further down also send 0x53, but with ten-byte or variable
        // payloads.
        Command command = new Command(flag);
        byte[] setAutomaticLockdata = new byte[1];
        command.setCommand((byte) 0x53);

        if (isAuto) {
            setAutomaticLockdata[0] = 1;
        } else
            setAutomaticLockdata[0] = 0;

        command.setData(setAutomaticLockdata);
        if (DEBUG) {
            Log.i(TAG, "SEND S");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());

    }

    /***
     * 0x50
     *
     * @param
     */
    public static void setManualLockPassword(String newpassword, byte flag) {
        Command command = new Command(flag);
        // The payload is the password's bytes in the platform default charset. There is no padding
        // or length prefix, so the payload is as long as the encoded string.
        byte[] setManualLockdata = newpassword.getBytes();
        command.setCommand((byte) 0x50);
        command.setData(setManualLockdata);
        if (DEBUG) {
            Log.i(TAG, "SEND P");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x4E
     */
    public static void updateBluetoothInfo(String newModelName, String newPwd, byte flag) {
        Command command = new Command(flag);
        // The 20 zero-filled bytes hold the model name from offset 0 and the password from offset
        // 16. The name is copied first, so any name bytes past 16 are overwritten by the password.
        // Data that runs past byte 19 makes arraycopy throw before anything is sent.
        byte[] setAutomaticLockdata = new byte[20];
        System.arraycopy(newModelName.getBytes(), 0, setAutomaticLockdata, 0, newModelName.getBytes().length);
        System.arraycopy(newPwd.getBytes(), 0, setAutomaticLockdata, 16, newPwd.getBytes().length);

        command.setCommand((byte) 0x4E);

        command.setData(setAutomaticLockdata);
        if (DEBUG) {
            Log.i(TAG, "SEND N");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());

    }

    /***
     * 0x41
     */
    public static void addUser(String username, String newpassword, String macAddr, boolean isSupper, byte flag) {
        Log.d(TAG, "添加用户" + username + "是否设置管理员" + isSupper);
        Command command = new Command(flag);
        // The 28 zero-filled bytes are laid out as the username at 0, the password at 16 and the
        // MAC at 22. Copying in that order means a later field overwrites any spill from an
        // earlier one. Only data running past byte 27 throws.
        byte[] setAutomaticLockdata = new byte[28];
        // A super user is sent as command 0x56 instead of 0x41. The payload layout is the same in
        // both cases.
        if (isSupper) {
            command.setCommand((byte) 0x56);
        } else {
            command.setCommand((byte) 0x41);
        }

        System.arraycopy(username.getBytes(), 0, setAutomaticLockdata, 0, username.getBytes().length);
        System.arraycopy(newpassword.getBytes(), 0, setAutomaticLockdata, 16, newpassword.getBytes().length);
        // Utils.getMacBytes converts the address text. Whatever length it returns is copied from
        // offset 22, so more than six bytes would run past the 28-byte buffer and throw.
        byte[] macAddrBytes = Utils.getMacBytes(macAddr);
        System.arraycopy(macAddrBytes, 0, setAutomaticLockdata, 22, macAddrBytes.length);
        command.setData(setAutomaticLockdata);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x46
     */
    public static void verifyAdmin(String username, byte[] password, String macLockAddress, byte flag) {
        if (DEBUG) {
            Log.d(TAG, "---登录--:" + macLockAddress);
        }
        if (DEBUG) {
            Log.d(TAG, "-登录--id--:" + username);
        }
        Command command = new Command(flag);
        // The layout is the same as in addUser: username at 0, password at 16 and MAC at 22. The
        // password is copied as the caller's raw bytes rather than from a string.
        byte[] setAutomaticLockdata = new byte[28];
        command.setCommand((byte) 0x46);

        System.arraycopy(username.getBytes(), 0, setAutomaticLockdata, 0, username.getBytes().length);
        System.arraycopy(password, 0, setAutomaticLockdata, 16, password.length);
        byte[] macAddrBytes = Utils.getMacBytes(macLockAddress);
        System.arraycopy(macAddrBytes, 0, setAutomaticLockdata, 22, macAddrBytes.length);
        command.setData(setAutomaticLockdata);

        if (DEBUG) {
            Log.d(TAG, "SEND F");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x47
     */
    public static void requestUnlock(String username, byte[] password, long seed, long code, byte flag) {

        password = Tools.decodeDefaultPassword(password);
        Command command = new Command(flag);
        byte[] setAutomaticLockdata = new byte[10];
        command.setCommand((byte) 0x47);

        // The payload is the ASCII decimal form of getUnlockPassword(seed, code), left-aligned in
        // 10 zero-filled bytes. For example, seed 1,999,999,990 and code 15 sum to 2,000,000,005,
        // which reduces to "5". That gives '5' followed by nine zero bytes.
        String result = getUnlockPassword(seed, code);

        // result.length() counts chars. For digits and a minus sign this equals the byte count, so
        // all of the encoded text is copied.
        System.arraycopy(result.getBytes(), 0, setAutomaticLockdata, 0, result.length());

        command.setData(setAutomaticLockdata);


        if (DEBUG) {
            Log.d(TAG, "SEND G");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /**
     * Adds the two longs and keeps the remainder modulo 2,000,000,000. For example, seed
     * 1,999,999,999 and code 3 give "2". Java's % keeps the sign of the sum, so a negative sum
     * produces a negative string.
     */
    public static String getUnlockPassword(long seed, long code) {
        long sum = (seed + code) % 2000000000;
        return String.valueOf(sum);
    }

    /**
     * Unlike getUnlockPassword, the sum is not reduced. It is narrowed to int by keeping its low
     * 32 bits, so a sum of 3,000,000,000 becomes "-1294967296".
     */
    public static String getUnlockPwd(long seed, long code) {
        int sum = (int) (seed + code);
        return String.valueOf(sum);
    }

    /***
     * 0x4A
     */
    public static void sendDynamicPassword(byte[] buffer, byte flag) {

        Command command = new Command(flag);
        command.setCommand((byte) 0x4A);
        // The caller's buffer is used as the payload unchanged, so its layout is set entirely by
        // the caller.
        command.setData(buffer);

        if (DEBUG) {
            Log.d(TAG, "SEND J");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());

    }

    /***
     * 0x44
     */
    public static void deleteUser(String username, byte flag) {
        Command command = new Command(flag);
        // The username is left-aligned in 16 zero-filled bytes. A username whose default-charset
        // bytes exceed 16 makes arraycopy throw.
        byte[] setAutomaticLockdata = new byte[16];
        System.arraycopy(username.getBytes(), 0, setAutomaticLockdata, 0, username.getBytes().length);
        command.setCommand((byte) 0x44);
        command.setData(setAutomaticLockdata);
        if (DEBUG) {
            Log.d(TAG, "SEND D");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x57
     */
    public static void getUserList(byte flag) {
        Command command = new Command(flag);
        // Only the command byte is set and setData is not called. The same 0x57 code is sent by
        // Va_Get_Lockcar_Alarm.
        command.setCommand((byte) 0x57);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x42
     */
    public static void lockBluetoothShutDownFeedback(Context context, byte flag) {
        Command command = new Command(flag);
        // Command 0x42 with no payload. Va_Get_Lock_Status sends the same code.
        command.setCommand((byte) 0x42);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x55
     */

    public static void unlockFeedback(Context context, boolean success, byte flag) {
        if (DEBUG) {
            Log.i(TAG, "SEND U 这里被注释掉了");
        }
    }

    /***
     * 0x48
     */
    public static void readUnlockRecordCount(byte flag) {
        Command command = new Command(flag);
        command.setCommand((byte) 0x48);

        if (DEBUG) {
            Log.i(TAG, "SEND H");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());

    }

    /***
     * 0x52
     */
    public static void getUnlockRecords(byte flag) {
        Command command = new Command(flag);
        // 0x52 is also sent by switcherGetPin and by both restore-factory helpers, each with a
        // different payload or header.
        command.setCommand((byte) 0x52);

        if (DEBUG) {
            Log.i(TAG, "SEND R");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x43
     */
    public static void clearUnlockRecords(byte flag) {
        Command command = new Command(flag);
        // 0x43 is shared with switcherClose and the calibrate-time helpers, which attach six zero
        // bytes or a time payload.
        command.setCommand((byte) 0x43);

        if (DEBUG) {
            Log.i(TAG, "SEND C");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 0x5A
     */
    public static void getLockSettings(byte flag) {
        Command command = new Command(flag);
        command.setCommand((byte) 0x5A);

        if (DEBUG) {
            Log.i(TAG, "SEND Z");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /***
     * 0x54
     */
    public static void sendResponse(byte command_id, boolean isSuccess, byte reason, byte flag) {
        Command command = new Command(flag);
        // The three payload bytes are the command id being answered, 1 or 0 for success, and the
        // reason byte as given.
        byte[] data = new byte[3];
        command.setCommand((byte) 0x54);

        data[0] = command_id;
        if (isSuccess) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }
        data[2] = reason;

        command.setData(data);

        if (DEBUG) {
            Log.i(TAG, "SEND T");
        }
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    public static void switcherClose(byte flag) {
        Command stopScanDevice = new Command(flag);
        // The payload is six zero bytes. switcherOpen and switcherGetPin send the same empty six
        // bytes under 0x4F and 0x52.
        byte[] data = new byte[6];
        stopScanDevice.setCommand((byte) 0x43);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    public static void switcherOpen(byte flag) {
        Command stopScanDevice = new Command(flag);
        byte[] data = new byte[6];
        stopScanDevice.setCommand((byte) 0x4F);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * read the pin state
     */
    public static void switcherGetPin(byte flag) {
        Command stopScanDevice = new Command(flag);
        byte[] data = new byte[6];
        stopScanDevice.setCommand((byte) 0x52);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    public static void switcherSetPin(String pin, byte flag) {
        Command stopScanDevice = new Command(flag);
        byte[] data = new byte[6];

        // The PIN's default-charset bytes fill data from index 0, and shorter PINs leave a zero
        // tail. For example, "1234" becomes 31 32 33 34 00 00. A PIN longer than six bytes throws
        // ArrayIndexOutOfBoundsException in the copy loop.
        byte[] pinByte = pin.getBytes();
        int len = pinByte.length;
        for (int i = 0; i < len; i++) {
            data[i] = pinByte[i];
        }

        if (len < 6) {
            for (int i = len; i < 6; i++) {
                data[i] = 0x00;
            }
        }

        stopScanDevice.setCommand((byte) 0x4D);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * 配置V2版本密码
     *
     * @param password   密码
     * @param unlockCode 开锁码
     * @param flag       协议版本
     */
    public static void V2_AddAdmin(String password, String unlockCode, byte flag) {
        Mylog.e(TAG, "V2_AddAdmin", true);
        Command addAdmin = new Command(flag);
        // The 21 bytes hold three parts. The password's ASCII bytes start at offset 0, in a
        // 10-byte slot. An ASCII space (0x20) sits at offset 10. The unlock code follows from
        // offset 11. For example, "123456" and "888" give "123456", four zero bytes, a space, then
        // "888" and seven zero bytes.
        byte[] addAdminData = new byte[21];
        addAdmin.setCommand((byte) 0x56);
        System.arraycopy(password.getBytes(), 0, addAdminData, 0, password.getBytes().length);
        addAdminData[10] = 0x20;
        System.arraycopy(unlockCode.getBytes(), 0, addAdminData, 11, unlockCode.getBytes().length);
        addAdmin.setData(addAdminData);
        SCAFApplication.getService().sendCommand(addAdmin.buildCommand());

    }

    /***
     * 配置V3版本密码
     *
     * @param adminPassword  管理员密码
     * @param unlockPassword 开锁码
     */
    public static void V3_AddAdmin(LockVersion lockVersion, String adminPassword, String unlockPassword) {
        Command addAdmin = new Command(lockVersion);
        addAdmin.setCommand((byte) 0x56);

        // Both strings are parsed as decimal ints. A non-numeric value or one beyond int range
        // throws NumberFormatException before anything is sent.
        byte[] OtaData = new byte[8];
        int adminPwd = Integer.valueOf(adminPassword);
        int unlockValue = Integer.valueOf(unlockPassword);


        byte[] adminPwd_byte = Tools.integerToByte(adminPwd);
        byte[] unlockPwd_byte = Tools.integerToByte(unlockValue);
        System.arraycopy(adminPwd_byte, 0, OtaData, 0, adminPwd_byte.length);
        // The admin value's bytes from Tools.integerToByte go at offset 0 and the unlock value's
        // at offset 4 of the 8-byte payload.
        System.arraycopy(unlockPwd_byte, 0, OtaData, 4, unlockPwd_byte.length);

        addAdmin.setData(2, OtaData);

        SCAFApplication.getService().sendCommand(addAdmin.buildCommand());

    }


    /**
     * 木纹掌静脉设置管理员密码
     *
     * @param lockVersion
     * @param adminPassword
     * @param unlockPassword
     */
    public static void V4__AddAdmin(LockVersion lockVersion, String adminPassword, String unlockPassword) {
        Command addAdmin = new Command(lockVersion);
        byte[] OtaData = new byte[14];
        addAdmin.setCommand((byte) 0x56);

        // The admin password is written as digit values (char minus '0'), right-aligned in bytes
        // 0–9, with leading zeros filled by the while loop. For example, "1234" gives 0 0 0 0 0 0
        // 1 2 3 4. More than 10 characters drives postion below 0 and throws.
        int postion = 9;
        for (int i = adminPassword.length() - 1; i >= 0; i--) {
            char ch = adminPassword.charAt(i);
            OtaData[postion--] = (byte) (ch - 48);
        }
        while (postion >= 0) {
            OtaData[postion--] = 0x00;
        }
        int unlock_number = Integer.valueOf(unlockPassword);
        // Exactly four bytes of the integerToByte result are copied into bytes 10–13. The helper
        // must therefore return at least four.
        System.arraycopy(Tools.integerToByte(unlock_number), 0, OtaData, 10, 4);

        addAdmin.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(addAdmin.buildCommand());
    }


    /**
     * 4.0协议 设置管理员密码
     */
    public static void V4_AddAdmin(String adminPassword, String unlockPassword, byte flag, byte sub_version, byte scene, byte[] org, byte[] sub_org) {
        Mylog.e(TAG, "V2_AddAdmin", true);

        // Same 21-byte layout as V2_AddAdmin, space separator included. Only the header differs:
        // it is built from the five given parts.
        Command addAdmin = new Command(flag, sub_version, scene, org, sub_org);
        byte[] addAdminData = new byte[21];
        addAdmin.setCommand((byte) 0x56);
        System.arraycopy(adminPassword.getBytes(), 0, addAdminData, 0, adminPassword.getBytes().length);
        addAdminData[10] = 0x20;
        System.arraycopy(unlockPassword.getBytes(), 0, addAdminData, 11, unlockPassword.getBytes().length);
        addAdmin.setData(addAdminData);
        SCAFApplication.getService().sendCommand(addAdmin.buildCommand());

    }

    /**
     * 木纹掌静脉 设置管理员密码
     */
    public static void V4_WC_AddAdmin(String adminPassword, String unlockPassword, byte flag, byte sub_version, byte scene, byte[] org, byte[] sub_org) {
        // Same 14-byte digit-value payload as V4__AddAdmin. Here the header comes from explicit
        // parts and the one-argument setData is used.
        Command addAdmin = new Command(flag, sub_version, scene, org, sub_org);
        byte[] OtaData = new byte[14];
        addAdmin.setCommand((byte) 0x56);

        int postion = 9;
        for (int i = adminPassword.length() - 1; i >= 0; i--) {
            char ch = adminPassword.charAt(i);
            OtaData[postion--] = (byte) (ch - 48);
        }
        while (postion >= 0) {
            OtaData[postion--] = 0x00;
        }
        int unlock_number = Integer.valueOf(unlockPassword);
        System.arraycopy(Tools.integerToByte(unlock_number), 0, OtaData, 10, 4);

        addAdmin.setData(OtaData);
        SCAFApplication.getService().sendCommand(addAdmin.buildCommand());

    }


    /**
     * 配置V3版本校验管理员
     *
     * @param lockVersion 锁版本
     */
    public static void V3_Check_Admin(LockVersion lockVersion, byte[] admin, int lockFlagPos) {
        Command checkadmin = new Command(lockVersion);
        checkadmin.setCommand((byte) 0x41);
        // The admin bytes are decoded with the default charset and parsed as a decimal int, so
        // non-numeric input throws. The payload is that int's bytes at offset 0, then the first
        // three bytes of integerToByte(lockFlagPos) at offset 4.
        String adminStr = new String(admin);
        byte[] adminPwd_byteArray = Tools.integerToByte(Integer.valueOf(adminStr));
        byte[] lockFlagPos_byteArray = Tools.integerToByte(lockFlagPos);
        byte[] OtaData = new byte[7];
        System.arraycopy(adminPwd_byteArray, 0, OtaData, 0, adminPwd_byteArray.length);
        System.arraycopy(lockFlagPos_byteArray, 0, OtaData, 4, 3);
        checkadmin.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());
    }

    /**
     * 校验管理员指令
     *
     * @param admin 密码
     * @param flag  协议版本
     */
    public static void V2_Check_Admin(byte[] admin, byte flag) {
        Mylog.e(TAG, "校验管理员指令", true);
        Command check_admin = new Command(flag);
        byte[] check_adminData = new byte[10];

        check_admin.setCommand((byte) 0x41);

        // right-align the password in 10 bytes, padding with '0'
        int validity = 9;
        int contentLength = admin.length - 1;
        Mylog.i(TAG, "password.length:" + admin.length, true);
        // For example, "1234" becomes the ASCII text "0000001234". An admin array longer than 10
        // bytes drives validity below 0 and throws.
        while (contentLength >= 0) {
            check_adminData[validity--] = admin[contentLength--];
        }
        while (validity >= 0) {
            check_adminData[validity--] = 0x30;
        }

        check_admin.setData(check_adminData);

        SCAFApplication.getService().sendCommand(check_admin.buildCommand());

    }


    /**
     * 配置V4版本校验管理员
     *
     * @param lockVersion 锁版本
     */
    public static void V4_Check_Admin(LockVersion lockVersion, byte[] admin, int lockFlagPos) {

        Command checkadmin = new Command(lockVersion);
        byte[] OtaData = new byte[13];
        checkadmin.setCommand((byte) 0x41);

        // Digits are converted to values (byte minus '0') and right-aligned in bytes 0–9, with
        // 0x00 padding. For example, "1234" gives six zero bytes, then 1 2 3 4.
        int validity = 9;
        int contentLength = admin.length - 1;
        while (contentLength >= 0) {
            OtaData[validity--] = (byte) (admin[contentLength--] - 48);
        }
        while (validity >= 0) {
            OtaData[validity--] = 0x00;
        }
        // The low 24 bits of lockFlagPos go into bytes 10–12, high byte first. For example,
        // 0x012345 gives 01 23 45, and any bits above 24 are dropped.
        OtaData[10] = (byte) (lockFlagPos >> 16);
        OtaData[11] = (byte) (lockFlagPos >> 8);
        OtaData[12] = (byte) (lockFlagPos);
        checkadmin.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());
    }


    /**
     * 木纹掌静脉 版本校验管理员
     *
     * @param admin       密码
     * @param flag
     * @param lockFlagPos
     */
    public static void V4_WC_Check_Admin(byte[] admin, byte flag, int lockFlagPos) {
        byte[] organization = new byte[2];
        organization[1] = 0x01;
        byte[] sub_organization = new byte[2];
        sub_organization[1] = 0x01;
        // The fixed header uses {0x00, 0x01} organizations with sub-version and scene 1. The
        // 13-byte payload is built exactly as in V4_Check_Admin(LockVersion, ...), but sent with
        // the one-argument setData.
        Command checkadmin = new Command(flag, (byte) 0x01, (byte) 0x01, organization, sub_organization);
        byte[] OtaData = new byte[13];
        checkadmin.setCommand((byte) 0x41);

        int validity = 9;
        int contentLength = admin.length - 1;
        while (contentLength >= 0) {
            OtaData[validity--] = (byte) (admin[contentLength--] - 48);
        }
        while (validity >= 0) {
            OtaData[validity--] = 0x00;
        }
        OtaData[10] = (byte) (lockFlagPos >> 16);
        OtaData[11] = (byte) (lockFlagPos >> 8);
        OtaData[12] = (byte) (lockFlagPos);
        checkadmin.setData(OtaData);

        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());

    }


    /**
     * 校验管理员V4协议
     *
     * @param admin 密码
     * @param flag  协议版本
     */
    public static void V4_Check_Admin(byte[] admin, byte flag) {
        Mylog.i(TAG, "校验管理员指令 : V4_Check_Admin", true);
        byte[] organization = new byte[2];
        organization[1] = 0x01;
        byte[] sub_organization = new byte[2];
        sub_organization[1] = 0x01;
        // The payload matches V2_Check_Admin: raw ASCII right-aligned in 10 bytes and padded with
        // '0'. Only the fixed five-part header differs.
        Command check_admin = new Command(flag, (byte) 0x01, (byte) 0x01, organization, sub_organization);
        byte[] check_adminData = new byte[10];

        check_admin.setCommand((byte) 0x41);

        int validity = 9;
        int contentLength = admin.length - 1;
        while (contentLength >= 0) {
            check_adminData[validity--] = admin[contentLength--];
        }
        while (validity >= 0) {

            check_adminData[validity--] = 0x30;
        }
        check_admin.setData(check_adminData);
        SCAFApplication.getService().sendCommand(check_admin.buildCommand());

    }


    /***
     * 发送开锁指令
     *
     * @param sum   求和
     * @param flag  标志
     * @param bytes 协议版本
     */
    public static void V2_Unlock(String sum, String flag, byte bytes) {
        Mylog.e(TAG, "发送开锁指令", true);
        Mylog.i(TAG, "/flag:" + flag, DEBUG);
        Command stopScanDevice = new Command(bytes);
        // The 12 bytes hold the sum's ASCII at offset 0 (10-byte slot), a space at 10 and the flag
        // string at 11. Only one byte remains for the flag, so a longer flag string throws.
        byte[] data = new byte[12];
        stopScanDevice.setCommand((byte) 0x47);
        System.arraycopy(sum.getBytes(), 0, data, 0, sum.getBytes().length);
        data[10] = 0x20;
        System.arraycopy(flag.getBytes(), 0, data, 11, flag.getBytes().length);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }


    /**
     * 发送开锁指令 V3协议
     *
     * @param sum
     * @param flag
     */
    public static void V3_Unlock(LockVersion lockVersion, String sum, byte flag) {
        Command stopScanDevice = new Command(lockVersion);
        stopScanDevice.setCommand((byte) 0x47);

        byte[] OtaData = new byte[5];
        // The sum is parsed as a decimal int, and non-numeric text throws NumberFormatException.
        // Its integerToByte bytes fill offsets 0–3 and the flag byte goes at offset 4.
        int sum_int = Integer.valueOf(sum);
        byte[] sum_byteArray = Tools.integerToByte(sum_int);
        System.arraycopy(sum_byteArray, 0, OtaData, 0, sum_byteArray.length);
        OtaData[4] = flag;
        stopScanDevice.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }


    /**
     * 发送开锁指令4.0协议
     *
     * @param lockVersion
     * @param sum
     * @param flag
     */
    public static void V4_Unlock(LockVersion lockVersion, String sum, byte flag) {
        Command stopScanDevice = new Command(lockVersion);
        stopScanDevice.setCommand((byte) 0x47);
        // The payload is identical to V3_Unlock: the sum's int bytes, then the flag at offset 4.
        byte[] OtaData = new byte[5];
        int sum_int = Integer.valueOf(sum);
        byte[] sum_byteArray = Tools.integerToByte(sum_int);
        System.arraycopy(sum_byteArray, 0, OtaData, 0, sum_byteArray.length);
        OtaData[4] = flag;
        stopScanDevice.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }


    /**
     * 发送开锁指令4.0协议
     *
     * @param sum
     * @param flag
     * @param version
     */
    public static void V4_WC_Unlock(String sum, byte flag, byte version, byte commandType, byte organizationType, byte[] org, byte[] sub_org) {
        // Same five-byte payload as V4_Unlock, with the header built from the given parts.
        Command stopScanDevice = new Command(version, commandType, organizationType, org, sub_org);
        stopScanDevice.setCommand((byte) 0x47);
        byte[] OtaData = new byte[5];
        int sum_int = Integer.valueOf(sum);
        byte[] sum_byteArray = Tools.integerToByte(sum_int);
        System.arraycopy(sum_byteArray, 0, OtaData, 0, sum_byteArray.length);
        OtaData[4] = flag;
        stopScanDevice.setData(OtaData);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }


    /**
     * 校准时间
     *
     * @param flag 版本协议版本号
     */
    public static void V2_Calibrate_Time(byte flag) {
        Command checkadmin = new Command(flag);
        byte[] checkadminData = new byte[10];

        checkadmin.setCommand((byte) 0x43);
        // The clock at call time is formatted as ten ASCII digits, two each for year, month, day,
        // hour and minute. These fill the 10-byte payload exactly. Va, V3 and V4 calibration
        // instead pass the same string through Utils.convertTimeToBytes.
        String result = Tools.getDateString(new Date(), "yyMMddHHmm");
        System.arraycopy(result.getBytes(), 0, checkadminData, 0, result.getBytes().length);
        checkadmin.setData(checkadminData);
        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());

    }


    /**
     * 发送管理员超级密码指令V4协议
     *
     * @param lockVersion
     * @param password
     */
    public static void V4_Set__Admin_ps(LockVersion lockVersion, String password) {
        Mylog.i(TAG, "木门V4_Set_Admin_ps-管理员超级密码", true);
        Command setAdmin = new Command(lockVersion);
        byte[] setAdminData = new byte[10];
        setAdmin.setCommand((byte) 0x53);

        // Each character becomes its digit value, left-aligned. The unused tail is set to -1, that
        // is 0xFF. For example, "1234" gives 1 2 3 4 then six 0xFF bytes. More than 10 characters
        // throws in the first loop.
        int length = password.length();
        for (int i = 0; i < length; i++) {
            setAdminData[i] = (byte) (password.charAt(i) - 48);

        }
        for (int j = length; j < 10; j++) {
            setAdminData[j] = -1;
        }
        setAdmin.setData(2, setAdminData);
        SCAFApplication.getService().sendCommand(setAdmin.buildCommand());

    }

    /**
     * V4设置超级密码 木纹掌静脉
     *
     * @param password
     * @param flag     版本
     */
    public static void V4_Set_WC_Admin_ps(String password, byte flag) {
        Mylog.i(TAG, "V4_Set_WC_Admin_ps-管理员超级密码", true);
        byte[] organization = new byte[2];
        organization[1] = 0x01;
        byte[] sub_organization = new byte[2];
        sub_organization[1] = 0x01;
        Command setAdmin = new Command(flag, (byte) 0x01, (byte) 0x01, organization,
                sub_organization);
        // Same 0xFF-padded digit-value layout as V4_Set__Admin_ps, with the fixed {0x00, 0x01}
        // header.
        byte[] setAdminData = new byte[10];
        setAdmin.setCommand((byte) 0x53);

        int length = password.length();
        for (int i = 0; i < length; i++) {
            setAdminData[i] = (byte) (password.charAt(i) - 48);

        }
        for (int j = length; j < 10; j++) {
            setAdminData[j] = -1;
        }
        setAdmin.setData(setAdminData);

        SCAFApplication.getService().sendCommand(setAdmin.buildCommand());
    }


    public static void V3_Set_Super_Keyboard_Pwd(LockVersion lockVersion, String noKeyPassword) {
        Mylog.i(TAG, "超级键盘密码指令", true);
        Command setAdmin = new Command(lockVersion);
        setAdmin.setCommand((byte) 0x53);
        // The payload is the password's raw default-charset bytes, so its length follows the
        // string.
        byte[] setAdminData = noKeyPassword.getBytes();
        setAdmin.setData(2, setAdminData);
        SCAFApplication.getService().sendCommand(setAdmin.buildCommand());
    }


    /**
     * 设置V2管理员密码
     *
     * @param noKeyPassword
     * @param lockVersion   锁版本协议号
     */
    public static void V2_Set_Admin_Ps(String noKeyPassword, byte lockVersion) {
        Mylog.i(TAG, "设置键盘密码", true);

        Command setAdmin = new Command(lockVersion);
        // The buffer is sized by char count but filled by byte count. This holds only when every
        // character encodes to one byte, as digits do; a multi-byte character makes arraycopy
        // throw.
        byte[] setAdminData = new byte[noKeyPassword.length()];
        setAdmin.setCommand((byte) 0x53);
        System.arraycopy(noKeyPassword.getBytes(), 0, setAdminData, 0, noKeyPassword.getBytes().length);
        setAdmin.setData(setAdminData);
        SCAFApplication.getService().sendCommand(setAdmin.buildCommand());

    }

    /**
     * 设置V2用户密码
     *
     * @param noKeyPassword 用户密码
     * @param flag          协议版本
     */
    public static void V2_Set_User_Ps(String noKeyPassword, byte flag) {

        Command setAdmin = new Command(flag);
        // Same sizing rule as V2_Set_Admin_Ps, under 0x50, the code setManualLockPassword also
        // sends.
        byte[] setAdminData = new byte[noKeyPassword.length()];

        setAdmin.setCommand((byte) 0x50);

        System.arraycopy(noKeyPassword.getBytes(), 0, setAdminData, 0, noKeyPassword.getBytes().length);

        setAdmin.setData(setAdminData);
        SCAFApplication.getService().sendCommand(setAdmin.buildCommand());

    }

    /**
     * 设置v2版本用户时效
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param flag      协议版本
     */
    public static void V2_Check_User_Time(String startDate, String endDate, byte flag) {
        Log.e(TAG, startDate + "----" + endDate);
        Mylog.i(TAG, "U : commandType :" + flag, true);
        Command check_user_time = new Command(flag);
        // The 21 bytes hold the start date's bytes at offset 0, a space at 10 and the end date at
        // 11. The space is written after the start date, so it overwrites any eleventh start byte.
        byte[] check_user_timeData = new byte[21];

        check_user_time.setCommand((byte) 0x55);
        Mylog.e(TAG, "开始时间：" + Arrays.toString(startDate.getBytes()), true);
        Mylog.e(TAG, "结束时间：" + Arrays.toString(endDate.getBytes()), true);
        System.arraycopy(startDate.getBytes(), 0, check_user_timeData, 0, startDate.getBytes().length);
        check_user_timeData[10] = 0x20;
        System.arraycopy(endDate.getBytes(), 0, check_user_timeData, 11, endDate.getBytes().length);

        check_user_time.setData(check_user_timeData);
        SCAFApplication.getService().sendCommand(check_user_time.buildCommand());
    }

    /**
     * 用户时效V4协议
     */
    public static void V4_Check_User_Time(LockVersion lockVersion, String sDate, String eDate, int user) {
        Mylog.i(TAG, "木门V4_Check_User_Time sDate ：" + sDate, true);
        Command v4_check_timeCommand = new Command(lockVersion);
        v4_check_timeCommand.setCommand((byte) 0x55);
        byte[] OtaData = new byte[13];
        // The two date strings are joined and converted by Utils.convertTimeToBytes. Exactly its
        // first 10 bytes are copied, so a shorter result throws. The user number's low 24 bits
        // then go into bytes 10–12, high byte first.
        byte[] sTime = Utils.convertTimeToBytes(sDate + eDate);
        System.arraycopy(sTime, 0, OtaData, 0, 10);
        OtaData[10] = (byte) ((user >> 16) & 0xFF);
        OtaData[11] = (byte) ((user >> 8) & 0xFF);
        OtaData[12] = (byte) (user & 0xFF);
        v4_check_timeCommand.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(v4_check_timeCommand.buildCommand());

    }

    /**
     * 用户时效V4协议 木纹掌静脉
     */
    public static void V4_WC_Check_User_Time(String sDate, String eDate, byte mFlag, int user) {
        Mylog.i(TAG, "V4_WC_Check_User_Time sDate ：" + sDate, true);
        byte[] organization = new byte[2];
        organization[1] = 0x01;
        byte[] sub_organization = new byte[2];
        sub_organization[1] = 0x01;
        Command v4_check_timeCommand = new Command(mFlag, (byte) 0x01, (byte) 0x01, organization,
                sub_organization);
        v4_check_timeCommand.setCommand((byte) 0x55);
        byte[] OtaData = new byte[13];
        // Same 13-byte time-plus-user payload as the LockVersion overload above, with the fixed
        // five-part header.
        byte[] sTime = Utils.convertTimeToBytes(sDate + eDate);
        System.arraycopy(sTime, 0, OtaData, 0, 10);
        OtaData[10] = (byte) ((user >> 16) & 0xFF);
        OtaData[11] = (byte) ((user >> 8) & 0xFF);
        OtaData[12] = (byte) (user & 0xFF);
        v4_check_timeCommand.setData(OtaData);
        SCAFApplication.getService().sendCommand(v4_check_timeCommand.buildCommand());

    }


    /**
     * 用户时效V3协议
     */
    public static void V3_Check_User_Time(LockVersion lockVersion, String sDate, String eDate, int user) {
        Command sscommand = new Command(lockVersion);
        sscommand.setCommand((byte) 0x55);

        byte[] OtaData = new byte[13];
        byte[] sTime = Utils.convertTimeToBytes(sDate + eDate);
        byte[] userbyteArray = Tools.integerToByte(user);

        // All of sTime is copied, then three user bytes from integerToByte are written at 10–12,
        // replacing any time bytes beyond the tenth. More than 13 time bytes makes arraycopy
        // throw.
        System.arraycopy(sTime, 0, OtaData, 0, sTime.length);
        System.arraycopy(userbyteArray, 0, OtaData, 10, 3);
        sscommand.setData(2, OtaData);
        SCAFApplication.getService().sendCommand(sscommand.buildCommand());
    }


    /**
     * V4查看用户权限
     *
     * @param sDate
     * @param eDate
     * @param flage
     */
    public static void V4_Check_User_Time(String sDate, String eDate, byte flage) {

        byte[] organization = new byte[2];
        organization[1] = 0x01;
        byte[] sub_organization = new byte[2];
        sub_organization[1] = 0x01;
        // Scene is 0x00 here, while the other fixed headers in this file use 0x01. The payload is
        // only the converted time, with no user number.
        Command checktime = new Command(flage, (byte) 0x01, (byte) 0x00, organization, sub_organization);
        checktime.setCommand((byte) 0x55);
        byte[] result = Utils.convertTimeToBytes(sDate + eDate);
        Mylog.i(TAG, "U-V4_Check_User_Time : " + Arrays.toString(result), true);
        checktime.setData(result);
        SCAFApplication.getService().sendCommand(checktime.buildCommand());
    }


    /***
     * V3版本恢复出厂设置
     *
     * @param lockVersion
     */
    public static void V3_Restore_Factory_Settings(LockVersion lockVersion) {
        Command stopScanDevice = new Command(lockVersion);
        stopScanDevice.setCommand((byte) 0x52);
        // An explicit zero-length payload is set. The V4 helper below sends no setData call at
        // all.
        byte[] resetolddata = new byte[0];
        stopScanDevice.setData(2, resetolddata);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * V4版本恢复出厂设置
     *
     * @param flag
     */
    public static void V4_Restore_Factory_Settings(byte flag) {
        // Despite its name, this builds the header from a protocol byte rather than a LockVersion,
        // and attaches no payload.
        Command stopScanDevice = new Command(flag);
        stopScanDevice.setCommand((byte) 0x52);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * 获取锁状态
     */
    public static void Va_Get_Lock_Status(byte flag) {
        Command stopScanDevice = new Command(flag);
        stopScanDevice.setCommand((byte) 0x42);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * 发送关锁指令
     */

    public static void Va_Lock(String sum, String flag, byte bytes) {
        Mylog.i(TAG, "发送关锁指令", true);
        Command stopScanDevice = new Command(bytes);
        // Same 12-byte layout as V2_Unlock: sum at 0, space at 10, flag string at 11. It is sent
        // under command 0x4C instead of 0x47.
        byte[] data = new byte[12];
        stopScanDevice.setCommand((byte) 0x4C);
        System.arraycopy(sum.getBytes(), 0, data, 0, sum.getBytes().length);
        data[10] = 0x20;
        System.arraycopy(flag.getBytes(), 0, data, 11, flag.getBytes().length);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * 修改锁的名/0x4E
     *
     * @param lockVersion
     * @param name
     */
    public static void V3_Modify_Lock_name(LockVersion lockVersion, String name) {
        Command command = new Command(lockVersion);
        command.setCommand((byte) 0x4E);
        byte[] result = null;
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run. If it did, result would stay null and be passed to setData.
        try {
            result = name.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        command.setData(2, result);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /***
     * 修改锁的名 /0x4E
     *
     * @param name
     * @param flag
     */
    public static void Va_Modify_Lock_Name(String name, byte flag) {
        Command stopScanDevice = new Command(flag);
        byte[] data = null;
        try {
            data = name.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stopScanDevice.setCommand((byte) 0x4E);
        stopScanDevice.setData(data);
        SCAFApplication.getService().sendCommand(stopScanDevice.buildCommand());
    }

    /***
     * 修改用户的时间 0x55
     */
    public static void Va_Check_User_Time(String startDate, String endDate, byte flag) {
        Command check_user_time = new Command(flag);
        // The converted time bytes are sent whole, at whatever length Utils.convertTimeToBytes
        // returns. That length is what the log line reports.
        byte[] check_user_timeData = Utils.convertTimeToBytes(startDate + endDate);
        Mylog.i(TAG, "values length : " + check_user_timeData.length, true);
        check_user_time.setCommand((byte) 0x55);
        check_user_time.setData(check_user_timeData);
        SCAFApplication.getService().sendCommand(check_user_time.buildCommand());
    }

    /**
     * 获取锁车的电压（0x57）
     *
     * @param flag 锁的协议版本号
     */


    public static void Va_Get_Lockcar_Alarm(byte flag) {
        Command checkadmin = new Command(flag);
        // Command 0x57 with no payload, the same code getUserList sends.
        checkadmin.setCommand((byte) 0x57);
        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());
    }

    /**
     * 锁车校准时间
     *
     * @param flag
     */
    public static void Va_Calibrate_Time(byte flag) {
        Command checkadmin = new Command(flag);
        // The ten-digit time string is converted by Utils.convertTimeToBytes, unlike
        // V2_Calibrate_Time, which sends the ASCII digits.
        String time = Tools.getDateString(new Date(), "yyMMddHHmm");
        byte[] result = Utils.convertTimeToBytes(time);
        checkadmin.setCommand((byte) 0x43);
        checkadmin.setData(result);
        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());
    }

    /**
     * 锁车校准时间 V3
     *
     * @param lockVersion
     */
    public static void V3_Calibrate_Time(LockVersion lockVersion) {
        Command checkadmin = new Command(lockVersion);
        checkadmin.setCommand((byte) 0x43);
        String result = Tools.getDateString(new Date(), "yyMMddHHmm");
        Mylog.i(TAG, "V3_Calibrate_Time : " + result, true);
        byte[] resultBytes = Utils.convertTimeToBytes(result);
        Mylog.i(TAG, "V3_Calibrate_Time : " + Arrays.toString(resultBytes), true);
        checkadmin.setData(2, resultBytes);
        SCAFApplication.getService().sendCommand(checkadmin.buildCommand());
    }

    public static void V4_Calibrate_Time(LockVersion lockVersion) {
        // Same steps as V3_Calibrate_Time, without the log lines.
        Command command = new Command(lockVersion);
        String result = Tools.getDateString(new Date(), "yyMMddHHmm");
        byte[] resultBytes = Utils.convertTimeToBytes(result);
        command.setCommand((byte) 0x43);
        command.setData(2, resultBytes);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    public static void V4_Calibrate_Time(byte version, byte commandsVersion, byte organize, byte[] organization, byte[] unit) {
        // The header is built from the given parts, and the converted time goes through the
        // one-argument setData.
        Command command = new Command(version, commandsVersion, organize, organization, unit);
        String result = Tools.getDateString(new Date(), "yyMMddHHmm");
        byte[] resultBytes = Utils.convertTimeToBytes(result);
        command.setCommand((byte) 0x43);
        command.setData(resultBytes);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /**
     * 删除密码指令V4协议
     */
    public static void V4_Delete_Pwd(LockVersion version, String password) {
        Command command = new Command(version);
        command.setCommand((byte) 0x44);
        // Same layout as V4_Set__Admin_ps: digit values left-aligned and the tail set to 0xFF. It
        // is sent under command 0x44, and more than 10 characters throws.
        byte[] deleteKeyData = new byte[10];
        int length = password.length();
        for (int i = 0; i < length; i++) {
            deleteKeyData[i] = (byte) (password.charAt(i) - 48);
        }

        if (length < 10) {
            for (int i = length; i < 10; i++) {
                deleteKeyData[i] = -0x01;
            }
        }
        command.setData(2, deleteKeyData);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }

    /**
     * 删除密码指令V4协议 木纹掌静脉
     */
    public static void V4_WC_Delete_Pwd(byte mFlag, byte currentVersion, byte flag, byte[] organization, byte[] sub_organization, String password) {
        // Same 0xFF-padded digit payload as V4_Delete_Pwd, with the header built from the given
        // parts.
        Command command = new Command(mFlag, currentVersion, flag, organization, sub_organization);
        command.setCommand((byte) 0x44);
        byte[] deleteKeyData = new byte[10];
        int length = password.length();
        for (int i = 0; i < length; i++) {
            deleteKeyData[i] = (byte) (password.charAt(i) - 48);
        }

        if (length < 10) {
            for (int i = length; i < 10; i++) {
                deleteKeyData[i] = -0x01;
            }
        }
        command.setData(deleteKeyData);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /**
     * @param lockVersion
     * @param list
     * @param seq
     */
    public static void V4_SYN_PWD(LockVersion lockVersion, byte[] list, int seq) {
        Command command = new Command(lockVersion);
        command.setCommand((byte) 0x49);

        // The first 28 bytes of list are copied as given, so a shorter list throws
        // ArrayIndexOutOfBoundsException. The seq number's low byte goes at offset 28 and its high
        // byte at 29. For example, seq 258 (0x0102) ends the payload with 02 01.
        byte[] deleteKeyData = new byte[30];
        for (int i = 0; i < (deleteKeyData.length - 2); i++) {
            deleteKeyData[i] = list[i];
        }
        deleteKeyData[deleteKeyData.length - 2] = (byte) (seq);
        deleteKeyData[deleteKeyData.length - 1] = (byte) (seq >> 8);

        command.setData(2, deleteKeyData);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /**
     * V4协议 木纹掌静脉同步密码
     *
     * @param mFlag
     * @param currentVersion
     * @param flag
     * @param organization
     * @param sub_organization
     * @param pwd
     * @param seq
     */
    public static void V4_WC_SYN_PWD(byte mFlag, byte currentVersion, byte flag, byte[] organization, byte[] sub_organization, String pwd, int seq) {
        Command command = new Command(mFlag, currentVersion, flag, organization,
                sub_organization);
        command.setCommand((byte) 0x49);
        // The first 30 characters of pwd become digit values, so a shorter string throws
        // StringIndexOutOfBoundsException. Here seq is written high byte first at 30 and 31, so
        // 258 gives 01 02, the reverse of V4_SYN_PWD.
        byte[] deleteKeyData = new byte[32];
        for (int i = 0; i < (deleteKeyData.length - 2); i++) {
            deleteKeyData[i] = (byte) (pwd.charAt(i) - 48);
        }
        deleteKeyData[deleteKeyData.length - 2] = (byte) (seq >> 8 & 0xff);
        deleteKeyData[deleteKeyData.length - 1] = (byte) (seq & 0xff);
        command.setData(deleteKeyData);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /**
     * V4协议 木纹掌静脉同步
     *
     * @param mFlag
     * @param currentVersion
     * @param flag
     * @param organization
     * @param sub_organization
     * @param password_type
     * @param seq
     */
    public static void V4_WC_SYN_SEQ(byte mFlag, byte currentVersion, byte flag, byte[] organization, byte[] sub_organization, int password_type, int seq) {
        Command command = new Command(mFlag, currentVersion, flag, organization,
                sub_organization);
        command.setCommand((byte) 0x4A);

        // The payload is three bytes: the low byte of password_type, then seq's high and low
        // bytes. For example, type 2 with seq 300 gives 02 01 2C.
        byte[] dataVo = new byte[3];
        dataVo[0] = (byte) password_type;
        dataVo[1] = (byte) (seq >> 8);
        dataVo[2] = (byte) (seq);
        Mylog.e(TAG, "SYN_SEQ : " + Arrays.toString(dataVo), true);
        command.setData(dataVo);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /**
     * V4 read keyboard password info
     */
    public static void adminReadKeyboardPwd(LockVersion lockVersion) {
        Command command = new Command(lockVersion);
        // The command's readAESFromDb flag is set before buildCommand. This method and
        // adminManageKeyboardPwd are the only places here that set it.
        command.readAESFromDb = true;
        command.setCommand((byte) 0x04);
        command.setData(2, "".getBytes());
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }


    /**
     * V4 管理键盘密码指令
     *
     * @param lockVersion
     * @param
     */
    public static void adminManageKeyboardPwd(LockVersion lockVersion, byte operateType, byte keyboardPwdType, String strPwd, int orgiPwd, String start, String end) {

        Command command = new Command(lockVersion);
        command.readAESFromDb = true;
        command.setCommand((byte) 0x03);
        byte[] pwdByte = null;
        // The payload starts with operate type, password type and password length, followed by the
        // password bytes. Some cases then append an extra field.
        switch (operateType) {
            case 1:
                // Operate type 1 sends the single byte 1. keyboardPwdType, strPwd, orgiPwd, start
                // and end are ignored.
                pwdByte = new byte[1];
                pwdByte[pwdByte.length - 1] = operateType;
                break;
            case 2:
                // The length is cast to byte, so strings over 127 chars wrap to a negative size
                // and new byte[] throws. Exactly that many default-charset bytes are copied, which
                // assumes one byte per char.
                byte strPwdLen = (byte) strPwd.length();
                switch (keyboardPwdType) {
                    case 1:
                        pwdByte = new byte[3 + strPwdLen];
                        pwdByte[0] = operateType;
                        pwdByte[1] = keyboardPwdType;
                        pwdByte[2] = strPwdLen;
                        System.arraycopy(strPwd.getBytes(), 0, pwdByte, 3, strPwdLen);
                        command.setData(2, pwdByte);
                        SCAFApplication.getService().sendCommand(command.buildCommand());
                        // Each inner case sends and returns on its own. Case 2 therefore never
                        // reaches the shared send after the switch and never falls into case 3.
                        return;
                    case 2:
                        // A 4-byte field from integerToByte(orgiPwd) follows the password. For
                        // example, operate 2, type 2 and "123456" give a 13-byte payload: 02 02
                        // 06, "123456", then orgiPwd's four bytes.
                        pwdByte = new byte[3 + strPwdLen + 4];
                        pwdByte[0] = operateType;
                        pwdByte[1] = keyboardPwdType;
                        pwdByte[2] = strPwdLen;
                        System.arraycopy(strPwd.getBytes(), 0, pwdByte, 3, strPwdLen);

                        byte[] orgiPwdByte = Tools.integerToByte(orgiPwd);
                        System.arraycopy(orgiPwdByte, 0, pwdByte, 3 + strPwdLen, orgiPwdByte.length);
                        command.setData(2, pwdByte);
                        SCAFApplication.getService().sendCommand(command.buildCommand());
                        return;
                    case 3:
                        // Ten bytes are reserved for the converted start-plus-end time after the
                        // password. time.length bytes are copied, so a longer result throws.
                        pwdByte = new byte[3 + strPwdLen + 10];
                        pwdByte[0] = operateType;
                        pwdByte[1] = keyboardPwdType;
                        pwdByte[2] = strPwdLen;
                        System.arraycopy(strPwd.getBytes(), 0, pwdByte, 3, strPwdLen);

                        byte[] time = Utils.convertTimeToBytes(start + end);
                        System.arraycopy(time, 0, pwdByte, 3 + strPwdLen, time.length);
                        command.setData(2, pwdByte);
                        SCAFApplication.getService().sendCommand(command.buildCommand());
                        return;
                    default:
                        // For any other password type, pwdByte is still null when it is passed to
                        // setData.
                        command.setData(2, pwdByte);
                        SCAFApplication.getService().sendCommand(command.buildCommand());
                        return;
                }
            case 3:
                // Operate type 3 uses the same header-plus-password form as type 1 of case 2, with
                // no trailing field. Its break leads to the shared send below.
                byte pswLen = (byte) strPwd.length();
                pwdByte = new byte[3 + pswLen];
                pwdByte[0] = operateType;
                pwdByte[1] = keyboardPwdType;
                pwdByte[2] = pswLen;
                System.arraycopy(strPwd.getBytes(), 0, pwdByte, 3, pswLen);
                break;
        }
        // Only operate types 1 and 3 reach this point, plus any other value, for which pwdByte is
        // still null.
        command.setData(2, pwdByte);
        SCAFApplication.getService().sendCommand(command.buildCommand());
    }
}
