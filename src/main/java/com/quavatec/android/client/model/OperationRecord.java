/*
 * Public fields for one unlock record, in the order of the pipe-separated form above.
 */
package com.quavatec.android.client.model;

/**
 * 开锁记录 "isLast|userID|timestamp|unlock|unlockStatus"
 */
public class OperationRecord {
    public boolean mIsLast;
    public String mUserID;
    public long mTimestamp;
    public byte mUnlock;
    public byte mUnlockStatus;
}
