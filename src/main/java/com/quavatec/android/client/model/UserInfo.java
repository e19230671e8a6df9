/*
 * Bare data holder for one user ID and two boolean flags, with no methods or checks.
 */
package com.quavatec.android.client.model;

/**
 * 锁上的用户 "isLast|userID|isAdmin"
 */
public class UserInfo {
    public boolean mIsLast;
    public String mUserID;
    public boolean mIsAdmin;
}
