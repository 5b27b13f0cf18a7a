/*
 * Holds integer result codes for requests, plus a mutable static error code and description shared
 * across the program.
 */
package com.fenvato.constant;

public class Constants {
	
	public static final int SUCCESS = 0;
	public static final int ERR_JSON = 1;
	public static final int ERR_JSONMSG = 2;
	public static final int ERR_WEB = 3;
	public static final int MSG_SENDCODE = 0x04;
	public static final int ERR_MSG = 5;
	
	public static int err_code;
	public static String err_desc = "";

}
