package com.fenvato.vo;

/**
 * A backend reply read by Gson: status, message and the typed data.
 */
public class ResultDate<T> {

    public int ret_status;
    public String ret_msg;
    public T ret_data;
}
