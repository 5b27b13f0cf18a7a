package com.fenvato.vo;

/**
 * Outcome of a parse.
 */
public class Result {
    public boolean IsSuccess = false;
    public String Description = "";
}
