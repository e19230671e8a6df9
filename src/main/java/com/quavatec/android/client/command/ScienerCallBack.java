package com.quavatec.android.client.command;

import android.bluetooth.BluetoothDevice;

/**
 * 该回调方法暴露给用户，用于接收返回的结果，然后根据结果进行相应的处理。
 */
public interface ScienerCallBack  {
	/**
	 * 扫描到的设备回调
	 * 
	 * @param device
	 *            设备对象
	 * @param rssi
	 *            门锁的信号强度
	 */
	public void foundDeviceCallBack(BluetoothDevice device, int rssi);

	/**
	 * 门锁连接回调
	 * 
	 * @param theDevice
	 *            device对象
	 */
	public void connectCallBack(BluetoothDevice theDevice);

	/**
	 * 获取门锁版本回调
	 */
	public void getLockVersionCallBack(int version);

	/**
	 * 开锁成功回调
	 */
	public void unlockSuccessCallBack(BluetoothDevice device);

	/**
	 * 执行错误的回调
	 * 
	 * @param error
	 *            错误代码
	 */
	public void errorCallBack(int error);

	/**
	 * 设置键盘密码回调
	 * 
	 * @param device
	 *            device对象
	 * @param keyboardPassword
	 *            设置的键盘密码
	 */
	public void setAdminKeyboardPasswordSuccessCallBack(BluetoothDevice device, String keyboardPassword);
	
	/**
	 * adminPs and unlockKey are the 10-character values generated for the new admin. unlockAdmin
	 * needs both later.
	 */
	public void addAdminSuccessCallBack(BluetoothDevice device, String adminPs, String unlockKey);
	/**
	 * 校准时间回调
	 */
	public void calibationTimeSuccessCallBack();
	
	/**
	 * Called from ScienerAPI.mHandler when it receives message 2.
	 */
	public void disconnectCallBack();
}
