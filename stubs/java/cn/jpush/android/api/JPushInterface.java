/*
 * Stand-in for the push SDK's JPushInterface, which no registry here serves. It sends nothing:
 * it keeps the alias and tags it was last given, so that the caller's choice can be seen.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static String alias;
    public static Set<String> tags;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
    }
}
