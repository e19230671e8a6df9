package com.quavatec.android.client.openapi;

import android.bluetooth.BluetoothDevice;

public interface ScienerCallBack {
	/**锁的版本号回调
	 * @param lockVersion
	 */
	public void getLockVersionCallBack(int lockVersion);
	/**添加管理员成功回调
	 * @param lockMac
	 * @param device
	 * @param defaultPassword
	 * @param lockName
	 * @param lockPwd
	 * @param aesKeyArr
	 */
	public void addAdminSuccessCallBack(String lockMac,BluetoothDevice device,String defaultPassword,String lockName,byte[] lockPwd,byte[] aesKeyArr);
	/**开锁成功回调
	 * @param device
	 * @param powerPercentage
	 */
	public void unlockSuccessCallBack(BluetoothDevice device,int powerPercentage);
	public void errorCallBack(int errorCode);
	/**设置管理员键盘密码成功回调
	 * @param device
	 * @param newPskString
	 */
	public void setAdminKeyboardPasswordSuccessCallBack(BluetoothDevice device,String newPskString);
	/**校验日历时间成功回调
	 */
	public void calibationTimeSuccessCallBack();
	/**搜索蓝牙设备回调
	 * @param device
	 * @param rssi
	 */
	public void foundDeviceCallBack(BluetoothDevice device,int rssi);
	/**连接成功回调
	 * @param device
	 */
	public void connectCallBack(BluetoothDevice device);
	/**蓝牙断开连接回调
	 */
	public void disconnectCallBack();
	/**设置普通用户密码成功回调
	 */
	public void setNormalUserPasswordSuccessCallBack();
	/**成功清空普通用户密码回调
	 */
	public void clearNormalUserPasswordSuccessCallBack();
	/**读取普通用户密码成功回调
	 * @param string
	 */
	public void readNormalUserPasswordSuccessCallBack(String string);
	/**成功删除单个普通用户密码回调
	 */
	public void removeSingleNormalUserPasswordSuccessCallBack();
	/**同步密码进度回调
	 * @param progress
	 */
	public void synPwdProgressCallBack(int progress);
	/**同步密码成功回调
	 * @param device
	 * @param b64Password
	 */
	public void synPwdSuccessCallBack(BluetoothDevice device,String b64Password);
	/**设置删除密码成功回调
	 * @param attr
	 */
	public void setDeletePasswordSuccessCallBack(String attr);

}
