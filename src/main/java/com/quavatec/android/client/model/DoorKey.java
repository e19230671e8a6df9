/*
 * Plain mutable holder for one lock key: each field has a getter and setter with no checks, and
 * DBOperatorService copies every field to and from one doorkey row keyed by lockName. The flags
 * and times are primitives, so a new DoorKey starts with false and 0. The strings and byte arrays
 * start as null.
 */
package com.quavatec.android.client.model;

/**
 * 钥匙: 锁名, 用户和密码, 动态密码, 无钥匙密码, AES密钥, 开锁方式和提示音, 共享钥匙的有效期
 */
public class DoorKey {
    private String lockName;
    private String username;
    /**
     * The byte[] setters keep the caller's array, and the getters return that same array, so later
     * changes to it on either side show up in this key.
     */
    private byte[] password;
    private byte[] dynamicPasswordFromLock;
    private byte[] dynamicPasswordFromPhone;
    private byte[] nokeyPassword;
    private byte[] aesKey;
    /**
     * The four flags are stored in the database as 1 or 0 and come back as true for any nonzero
     * value.
     */
    private boolean admin;
    private boolean pushMsg;
    private boolean backUp;
    private boolean shared;
    /**
     * Stored and read back as a plain integer column with no range check.
     */
    private int openType;
    private String soundForConnect;
    private String soundForUnlock;
    private long startTime;
    private long endTime;
    /** 共享钥匙的发送者 */
    private String adminName;

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public byte[] getDynamicPasswordFromLock() {
        return dynamicPasswordFromLock;
    }

    public void setDynamicPasswordFromLock(byte[] dynamicPasswordFromLock) {
        this.dynamicPasswordFromLock = dynamicPasswordFromLock;
    }

    public byte[] getDynamicPasswordFromPhone() {
        return dynamicPasswordFromPhone;
    }

    public void setDynamicPasswordFromPhone(byte[] dynamicPasswordFromPhone) {
        this.dynamicPasswordFromPhone = dynamicPasswordFromPhone;
    }

    public byte[] getNokeyPassword() {
        return nokeyPassword;
    }

    public void setNokeyPassword(byte[] nokeyPassword) {
        this.nokeyPassword = nokeyPassword;
    }

    public byte[] getAesKey() {
        return aesKey;
    }

    public void setAesKey(byte[] aesKey) {
        this.aesKey = aesKey;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(boolean pushMsg) {
        this.pushMsg = pushMsg;
    }

    public boolean isBackUp() {
        return backUp;
    }

    public void setBackUp(boolean backUp) {
        this.backUp = backUp;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getSoundForConnect() {
        return soundForConnect;
    }

    public void setSoundForConnect(String soundForConnect) {
        this.soundForConnect = soundForConnect;
    }

    public String getSoundForUnlock() {
        return soundForUnlock;
    }

    public void setSoundForUnlock(String soundForUnlock) {
        this.soundForUnlock = soundForUnlock;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the sender name held in adminName, not the admin flag, which isAdmin reads.
     * DBOperatorService fills the adminName column from this getter.
     */
    public String getAdmin() {
        return adminName;
    }

    /**
     * Paired with getAdmin above, because there is no getAdminName.
     */
    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }
}
