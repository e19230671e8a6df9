package com.quavatec.android.client.command;

import android.content.Context;
import android.util.Log;

import com.quavatec.android.client.SCAFApplication;
import com.quavatec.android.client.Utils;
import com.quavatec.android.client.service.Mylog;
import com.quavatec.android.client.service.Tools;

import java.util.Arrays;
import java.util.Date;

public class CommandUtils {

	private static String TAG = "commandutils";
	
	private static boolean DEBUG = false;

	public static void initializationCheck(boolean bInitialization, byte commandLength) {
		switch (commandLength) {
		case 1:
			Command initializationCommand = new Command((byte) 1);
			byte[] parameter = new byte[1];
			initializationCommand.setCommand((byte) 69);
			if (bInitialization) {
				parameter[0] = (byte) 0x01;
			} else {
				parameter[0] = (byte) 0x00;
			}

			initializationCommand.setData(parameter);

			Mylog.e("XTC","发送获取版本号指令V1", true);
			if (DEBUG) {
				Log.i(TAG, "SEND E，data:" + initializationCommand.toString());
			}
			
			Mylog.i("XTC","E指令"+Arrays.toString(initializationCommand.buildCommand()), true);
			
			
			SCAFApplication.getService().sendCommand(
					initializationCommand.buildCommand());

			
			break;
		case 2:

			Command czInitializationCommand = new Command((byte) 2);
			byte[] czParameter = new byte[6];

			czInitializationCommand.setCommand((byte) 69);

			Mylog.e("XTC","发送获取版本号指令SWITCHER_V1", true);
			czInitializationCommand.setData(czParameter);

			if (DEBUG) {
				Log.i(TAG, "SEND E，data:" + czInitializationCommand.toString());
			}

			SCAFApplication.getService().sendCommand(
					czInitializationCommand.buildCommand());
			break;
		case 3:

			Command napV2InitializationCommand = new Command((byte) 1);
			byte[] napV2parameter = new byte[1];
			napV2InitializationCommand.setCommand((byte) 69);
			if (bInitialization) {
				napV2parameter[0] = (byte) 0x01;
			} else {
				napV2parameter[0] = (byte) 0x00;
			}

			napV2InitializationCommand.setData(napV2parameter);
			
			Mylog.e("XTC","发送获取版本号指令V2", true);
			if (DEBUG) {
				Log.i(TAG, "SEND E，data:" + napV2InitializationCommand.toString());
			}

			SCAFApplication.getService().sendCommand(
					napV2InitializationCommand.buildCommand());
			break;

		}

	}

	public static void setManualLock(boolean bManualLock, byte commandLength) {
		Command lockCommand = new Command(commandLength);
		byte[] parameter = new byte[1];
		lockCommand.setCommand((byte) 77);
		if (bManualLock) {
			parameter[0] = (byte) 0x01;
		} else {
			parameter[0] = (byte) 0x00;
		}

		lockCommand.setData(parameter);
		if (DEBUG) {
			Log.i(TAG, "SEND M");
		}

		SCAFApplication.getService().sendCommand(lockCommand.buildCommand());
	}

	public static void setAutomaticLock(boolean bAutomaticLock,
			byte commandLength) {
		Command lockCommand = new Command(commandLength);
		byte[] parameter = new byte[1];
		lockCommand.setCommand((byte) 83);
		if (bAutomaticLock) {
			parameter[0] = (byte) 0x01;
		} else {
			parameter[0] = (byte) 0x00;
		}

		lockCommand.setData(parameter);
		if (DEBUG) {
			Log.i(TAG, "SEND S");
		}

		SCAFApplication.getService().sendCommand(lockCommand.buildCommand());
	}

	public static void setManualLockPassword(String password, byte commandLength) {
		Command commandPassword = new Command(commandLength);
		byte[] parameter = password.getBytes();
		commandPassword.setCommand((byte) 80);
		commandPassword.setData(parameter);
		if (DEBUG) {
			Log.i(TAG, "SEND P");
		}

		SCAFApplication.getService()
				.sendCommand(commandPassword.buildCommand());
	}

	public static void updateBluetoothInfo(String lockName, String adminPassword, byte commandLength) {
		Command commandPassword = new Command(commandLength);
		byte[] parameter = new byte[20];
		System.arraycopy(lockName.getBytes(), 0, parameter, 0, lockName.getBytes().length);
		System.arraycopy(adminPassword.getBytes(), 0, parameter, 16,adminPassword.getBytes().length);
		commandPassword.setCommand((byte) 78);
		commandPassword.setData(parameter);
		if (DEBUG) {
			Log.i(TAG, "SEND N");
		}
		SCAFApplication.getService()
				.sendCommand(commandPassword.buildCommand());
	}

	public static void addUser(String userId, String password,String lockMacAddress, boolean isAdmin, byte commandLength) {

		if (DEBUG) {
			Log.e(TAG, "---添加用户:"+userId+"ps:"+password);
		}
		Command commandAddUser = new Command(commandLength);
		byte[] parameter = new byte[28];
		if (isAdmin) {
			if (DEBUG) {
				Log.e(TAG, "---diaoyong??-COMM_ADD_ADMIN--");
			}
			commandAddUser.setCommand((byte) 86);
		}else{
			if (DEBUG) {
				Log.e(TAG, "---diaoyong??-user--");
			}
			commandAddUser.setCommand((byte) 65);
		}

		System.arraycopy(userId.getBytes(), 0, parameter, 0, userId.getBytes().length);
		System.arraycopy(password.getBytes(), 0, parameter, 16, password.getBytes().length);
		byte[] macBytes = Utils.getMacBytes(lockMacAddress);
		System.arraycopy(macBytes, 0, parameter, 22, macBytes.length);
		
		commandAddUser.setData(parameter);

		
		SCAFApplication.getService().sendCommand(commandAddUser.buildCommand());
	}

	public static void verifyAdmin(String adminId, byte[] adminPassword,String lockMacAddress, byte commandLength) {
		if (DEBUG) {
			Log.e(TAG, "---登录--:"+lockMacAddress);
		}
		if (DEBUG) {
			Log.e(TAG, "-登录--id--:"+adminId);
		}
		if (DEBUG) {
			Log.e(TAG, "--password--:"+new String(adminPassword));
		}
		Command commandVerifyAdmin = new Command(commandLength);
		byte[] parameter = new byte[28];
		commandVerifyAdmin.setCommand((byte) 70);

		System.arraycopy(adminId.getBytes(), 0, parameter, 0, adminId.getBytes().length);
		System.arraycopy(adminPassword, 0, parameter, 16, adminPassword.length);
		byte[] macBytes = Utils.getMacBytes(lockMacAddress);
		System.arraycopy(macBytes, 0, parameter, 22, macBytes.length);
		commandVerifyAdmin.setData(parameter);

		if (DEBUG) {
			Log.i(TAG, "SEND F");
		}

		SCAFApplication.getService().sendCommand(
				commandVerifyAdmin.buildCommand());
	}

	public static void requestUnlock(String userId, byte[] mPassword, long random,
			long random2, byte commandLength) {


		mPassword = Tools.decodeDefaultPassword(mPassword);
		Command command8500mG = new Command(commandLength);
		byte[] parameter = new byte[10];
		command8500mG.setCommand((byte) 71);

		String result = getUnlockPassword(random,random2);
		System.arraycopy(result.getBytes(), 0, parameter, 0, result.length());

		
		if (DEBUG) {
			Log.i(TAG, random+ "----FROM-LOCK######---LOCAL--"+random2+"---result----"+result);
		}
		command8500mG.setData(parameter);

		if (DEBUG) {
			Log.i(TAG, "SEND G");
		}

		SCAFApplication.getService().sendCommand(command8500mG.buildCommand());
	}
	
	public static String getUnlockPassword(long random,long random2){


		if (DEBUG) {
			Log.i(TAG, "----passwordFromLock:"+random+"----localPassword:"+random2+"----sum:"+(random+random2));
		}
		long result = (random + random2) % 2000000000L;
		String s_result = String.valueOf(result);
		return s_result;
	}

	public static void sendDynamicPassword(byte[] params, byte commandLength) {
		Command commandVerifyAdmin = new Command(commandLength);
		commandVerifyAdmin.setCommand((byte) 74);
		commandVerifyAdmin.setData(params);
		if (DEBUG) {
			Log.i(TAG, "SEND J");
		}
		SCAFApplication.getService().sendCommand(
				commandVerifyAdmin.buildCommand());
	}

	public static void deleteUser(String userId, byte commandLength) {

		Command commandAddUser = new Command(commandLength);
		byte[] parameter = new byte[16];
		System.arraycopy(userId.getBytes(), 0, parameter, 0, userId.getBytes().length);
		commandAddUser.setCommand((byte) 68);

		commandAddUser.setData(parameter);
		if (DEBUG) {
			Log.i(TAG, "SEND D");
		}
		SCAFApplication.getService().sendCommand(commandAddUser.buildCommand());
	}

	public static void getUserList(byte commandLength) {

		Command commandGetUserList = new Command(commandLength);
		commandGetUserList.setCommand((byte) 87);

		SCAFApplication.getService().sendCommand(
				commandGetUserList.buildCommand());
	}

	public static void lockBluetoothShutDownFeedback(Context context,byte commandLength) {

		Command commandFeedBack = new Command(commandLength);
		commandFeedBack.setCommand((byte) 66);

		SCAFApplication.getService()
				.sendCommand(commandFeedBack.buildCommand());
	}

	public static void unlockFeedback(Context context, boolean bDone, byte commandLength) {
		if (DEBUG) {
			Log.i(TAG, "SEND U 这里被注释掉了");
		}

	}

	public static void readUnlockRecordCount(byte commandLength) {
		Command command8500mH = new Command(commandLength);
		command8500mH.setCommand((byte) 72);
		if (DEBUG) {
			Log.i(TAG, "SEND H");
		}
		SCAFApplication.getService().sendCommand(command8500mH.buildCommand());
	}

	public static void getUnlockRecords(byte commandLength) {
		Command command8500mR = new Command(commandLength);
		command8500mR.setCommand((byte) 82);
		if (DEBUG) {
			Log.i(TAG, "SEND R");
		}
		SCAFApplication.getService().sendCommand(command8500mR.buildCommand());
	}

	public static void clearUnlockRecords(byte commandLength) {
		Command command8500mC = new Command(commandLength);
		command8500mC.setCommand((byte) 67);
		if (DEBUG) {
			Log.i(TAG, "SEND C");
		}
		SCAFApplication.getService().sendCommand(command8500mC.buildCommand());
	}

	public static void getLockSettings(byte commandLength) {
		Command command8500mZ = new Command(commandLength);
		command8500mZ.setCommand((byte) 90);
		if (DEBUG) {
			Log.i(TAG, "SEND Z");
		}

		SCAFApplication.getService().sendCommand(command8500mZ.buildCommand());
	}

	public static void sendResponse(byte command,boolean state,byte errorCode, byte commandLength) {
		Command command8500mT = new Command(commandLength);
		byte[] parameter = new byte[3];
		command8500mT.setCommand((byte) 84);
		parameter[0]=command;
		parameter[1]=state?(byte)0x01:(byte)0x00;
		parameter[2]=errorCode;
		
		
		command8500mT.setData(parameter);
		if (DEBUG) {
			Log.i(TAG, "SEND T");
		}
		SCAFApplication.getService().sendCommand(command8500mT.buildCommand());
	}

	public static void switcherClose(byte commandLength) {
		Command command = new Command(commandLength);
		byte[] parameter = new byte[6];
		command.setCommand((byte) 67);

		command.setData(parameter);

		SCAFApplication.getService().sendCommand(command.buildCommand());
	}

	public static void switcherOpen(byte commandLength) {
		Command command = new Command(commandLength);
		byte[] parameter = new byte[6];
		command.setCommand((byte) 79);

		command.setData(parameter);

		SCAFApplication.getService().sendCommand(command.buildCommand());
	}

	public static void switcherGetPin(byte commandLength) {
		Command command = new Command(commandLength);
		byte[] parameter = new byte[6];
		command.setCommand((byte) 82);

		command.setData(parameter);

		SCAFApplication.getService().sendCommand(command.buildCommand());
	}

	public static void switcherSetPin(String pin, byte commandLength) {
		Command command = new Command(commandLength);
		byte[] parameter = new byte[6];
		byte[] bPassword = pin.getBytes();

		int length = bPassword.length;

		for (int i = 0; i < length; i++) {
			parameter[i] = bPassword[i];
		}
		if (length < 6) {
			for (int i = length; i < 6; i++) {
				parameter[i] = 0x00;
			}
		}
		command.setCommand((byte) 77);

		command.setData(parameter);

		SCAFApplication.getService().sendCommand(command.buildCommand());
	}
	
	public static void V2_AddAdmin(String pwd,String newAddAdminId,byte commandLength){
		Mylog.e("XTC","V2_AddAdmin", true);
		Command commandAddAdmin = new Command(commandLength);
		byte[] parameter = new byte[21];
		commandAddAdmin.setCommand((byte) 86);
		System.arraycopy(pwd.getBytes(), 0, parameter, 0, pwd.getBytes().length);
		// space separator between password and id
		parameter[10]= (byte) 0x20;
		System.arraycopy(newAddAdminId.getBytes(), 0, parameter, 11, newAddAdminId.getBytes().length);
		commandAddAdmin.setData(parameter);
		SCAFApplication.getService().sendCommand(commandAddAdmin.buildCommand());
	}
	
	public static void V2_Check_Admin(byte[] adminPassword,byte commandLength){
		Mylog.e("XTC","V2_Check_Admin", true);
		Command commandCheckAdmin = new Command(commandLength);
		byte[] parameter = new byte[10];
		commandCheckAdmin.setCommand((byte) 65);

		// right-align the password in 10 bytes, padding the left with '0'
		int j=adminPassword.length - 1;
		int i=9;
		Mylog.i("XTC", "password.length:"+adminPassword.length, true);
		while(j>=0){
	    	  parameter[i--]=adminPassword[j--];
	    	  
	      }
		while(i>=0){
			parameter[i--]= 48;
		}
		commandCheckAdmin.setData(parameter);

		SCAFApplication.getService().sendCommand(commandCheckAdmin.buildCommand());
	}
	
	public static void V2_Unlock(String sum,String flag,byte commandLength){
		Mylog.i(TAG, "sum:"+sum+"/flag:"+flag, DEBUG);
		Command command8500mG = new Command(commandLength);
		byte[] parameter = new byte[12];
		command8500mG.setCommand((byte) 71);
		System.arraycopy(sum.getBytes(), 0, parameter, 0, sum.getBytes().length);
		parameter[10]=(byte) 0x20;
		System.arraycopy(flag.getBytes(), 0, parameter, 11, flag.getBytes().length);
		command8500mG.setData(parameter);

		SCAFApplication.getService().sendCommand(command8500mG.buildCommand());
	}
	
	public static void V2_Calibrate_Time(byte commandLength){
		Command commandCalibrateTime = new Command(commandLength);
		byte[] parameter = new byte[10];
		commandCalibrateTime.setCommand((byte) 67);
		String currentTime = Tools.getDateString(new Date(), "yyMMddHHmm");
		System.arraycopy(currentTime .getBytes(), 0, parameter, 0,currentTime.getBytes().length);
		commandCalibrateTime.setData(parameter);
		SCAFApplication.getService().sendCommand(commandCalibrateTime.buildCommand());
	}
	
	public static void V2_Set_Admin_Ps(String noKeyPassword,byte commandLength){
		Command commandSetAdminPs = new Command(commandLength);
		byte[] parameter = new byte[noKeyPassword.length()];
		commandSetAdminPs.setCommand((byte) 83);
		System.arraycopy(noKeyPassword.getBytes(), 0, parameter, 0, noKeyPassword.getBytes().length);
		commandSetAdminPs.setData(parameter);
		SCAFApplication.getService().sendCommand(commandSetAdminPs.buildCommand());
	}
	
	public static void V2_Set_User_Ps(String noKeyPassword,byte commandLength){
		Command command = new Command(commandLength);
		byte[] parameter = new byte[noKeyPassword.length()];
		command.setCommand((byte) 80);
		System.arraycopy(noKeyPassword.getBytes(), 0, parameter, 0, noKeyPassword.getBytes().length);
		command.setData(parameter);
		SCAFApplication.getService().sendCommand(command.buildCommand());
	}
	
	public static void V2_Check_User_Time(String startDate,String endDate, byte commandLength){
		Log.e("XTC",startDate+"----"+endDate);
		Command command = new Command(commandLength);
		byte[] parameter = new byte[21];
		command.setCommand((byte) 85);

		Mylog.e("XTC","开始时间："+Arrays.toString(startDate.getBytes()), true);
		Mylog.e("XTC","结束时间："+Arrays.toString(endDate.getBytes()), true);
		
		System.arraycopy(startDate.getBytes(), 0, parameter, 0, startDate.getBytes().length);
		parameter[10]= (byte) 0x20;
		System.arraycopy(endDate.getBytes(), 0, parameter, 11, endDate.getBytes().length);
		
		command.setData(parameter);

		SCAFApplication.getService().sendCommand(command.buildCommand());
	}


}
