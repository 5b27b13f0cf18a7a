package com.fenvato.vo;

import org.json.JSONObject;

/**
 * A successful reply handed to updateUI: the request's what and its ret_data.
 */
public class JsonMsg {
    public int what;
    public JSONObject jsonData;
}
