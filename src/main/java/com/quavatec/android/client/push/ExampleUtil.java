/*
 * Accepts a push tag or alias only if it is nonempty and contains only letters, digits and _.
 */
package com.quavatec.android.client.push;

/**
 * 推送的工具方法
 */
public class ExampleUtil {

	/** tag和alias只能是字母, 数字和_ */
	public static boolean isValidTagAndAlias(String s) {
		return s.matches("[A-Za-z0-9_]+");
	}
}
