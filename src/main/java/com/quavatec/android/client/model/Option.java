/*
 * Immutable list entry: the constructor sets all four final fields once, in the order title,
 * summary, value, state.
 */
package com.quavatec.android.client.model;

/**
 * 列表中的一项: 标题, 说明, 附加值, 右侧显示的状态
 */
public class Option {
    public final String mTitle;
    public final String mSummary;
    public final String mValue;
    public final String mState;

    public Option(String title, String summary, String value, String state) {
        mTitle = title;
        mSummary = summary;
        mValue = value;
        mState = state;
    }
}
