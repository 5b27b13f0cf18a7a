/*
 * Holds error codes and plugin status codes. The non-final statics err_code and err_desc are
 * shared mutable state that starts at SUCCESS and empty.
 */
package com.fenvato.vo;

public class Constant {
	
	public static final int SUCCESS = 0;
	public static final int ERR_WEB = 1;
	public static final int ERR_MSG = 2;
	public static final int ERR_RESULT = 3;
	public static int err_code = SUCCESS;
	public static String err_desc = "";

	public static final int PLUGIN_NOT_INSTALLED 			= -1;
	public static final int PLUGIN_VALID 					= 0;
	public static final int PLUGIN_NEED_UPGRADE 			= 2;
}
