/*
 * Immutable record of one order waiting to be resent. DBOperatorService.saveRepeaterOrder writes
 * its five fields to a repeater_order row, and readRepeaterOrders rebuilds them in the same
 * constructor order.
 */
package com.quavatec.android.client.model;

/**
 * 未能发到服务器, 等待重发的指令
 */
public class RepeaterOrder {
    private int orderId;
    private String lockName;
    private String scienerAccount;
    private long date;
    private String content;

    /**
     * deleteRepeaterOrderByOrderId matches on orderId, which need not be unique.
     */
    public RepeaterOrder(int orderId, String lockName, String scienerAccount, long date, String content) {
        this.orderId = orderId;
        this.lockName = lockName;
        this.scienerAccount = scienerAccount;
        this.date = date;
        this.content = content;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getLockName() {
        return lockName;
    }

    public String getScienerAccount() {
        return scienerAccount;
    }

    public long getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
