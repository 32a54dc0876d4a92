/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.zaldara.improvehexampoints;

public final class Manifest {
	// <!--自定义权限-->
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.zaldara.improvehexampoints.permission.JPUSH_MESSAGE";
	}
}
