/*
 * Mutable holder for a driver's profile and certification data, with one plain getter and setter
 * per field and no checks, so every setter accepts any value, null included. There is no
 * constructor, so until set the int fields read 0 and the String fields read null, unlike
 * DriverItem, whose strings start empty and whose ID starts at -1. Field names are snake_case,
 * matching keys such as certification_status and certification_info that DriverItem reads from
 * JSON.
 */
package com.fenvato.vo;

public class DriverBean {
    /**
     * id defaults to 0 here, so a caller cannot tell a stored 0 from a bean whose id was never
     * set.
     */
    private  int id;
    /**
     * Kept as text, as DriverItem keeps it: an eleven-digit number does not fit an int. The same
     * holds for emergency_mobile.
     */
    private  String mobile;
    private  int status;
    /**
     * certification_time is the one time field kept as an int; create_time and update_time are
     * Strings, so they are copied as text and never converted.
     */
    private  int certification_time;
    private  String emergency_mobile;
    private  String update_time;
    private  String username;
    private  String create_time;
    private  String emergency_contact;
    /**
     * The six pic_ fields and idcard_number are plain Strings with no format check; the matching
     * getter returns whatever was set, unchanged.
     */
    private  String pic_idcard_positive;
    private  String pic_idcard_negative;
    private  String pic_idcard_handheld;
    private  String carrier_id;
    private  String certification_info;
    /**
     * certification_status is set separately from certification_info; the bean does not tie the
     * two together, so updating one leaves the other as it was.
     */
    private  int certification_status;
    private  String pic_diverlicense_positive;
    private String pic_diverlicense_negative;
    private String pic_qua_certificate;
    private String idcard_number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Because mobile is text, leading zeros or a plus sign are kept exactly as given.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getEmergency_contact() {
        return emergency_contact;
    }

    public void setEmergency_contact(String emergency_contact) {
        this.emergency_contact = emergency_contact;
    }

    public String getEmergency_mobile() {
        return emergency_mobile;
    }

    public void setEmergency_mobile(String emergency_mobile) {
        this.emergency_mobile = emergency_mobile;
    }

    public String getPic_idcard_positive() {
        return pic_idcard_positive;
    }

    public void setPic_idcard_positive(String pic_idcard_positive) {
        this.pic_idcard_positive = pic_idcard_positive;
    }

    public String getPic_idcard_negative() {
        return pic_idcard_negative;
    }

    public void setPic_idcard_negative(String pic_idcard_negative) {
        this.pic_idcard_negative = pic_idcard_negative;
    }

    public String getPic_idcard_handheld() {
        return pic_idcard_handheld;
    }

    public void setPic_idcard_handheld(String pic_idcard_handheld) {
        this.pic_idcard_handheld = pic_idcard_handheld;
    }

    public String getCarrier_id() {
        return carrier_id;
    }

    public void setCarrier_id(String carrier_id) {
        this.carrier_id = carrier_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public  int getCertification_status() {
        return certification_status;
    }

    public void setCertification_status( int certification_status) {
        this.certification_status = certification_status;
    }

    public String getCertification_info() {
        return certification_info;
    }

    public void setCertification_info(String certification_info) {
        this.certification_info = certification_info;
    }

    public int getCertification_time() {
        return certification_time;
    }

    public void setCertification_time(int certification_time) {
        this.certification_time = certification_time;
    }

    public String getPic_diverlicense_positive() {
        return pic_diverlicense_positive;
    }

    public void setPic_diverlicense_positive(String pic_diverlicense_positive) {
        this.pic_diverlicense_positive = pic_diverlicense_positive;
    }

    public String getPic_diverlicense_negative() {
        return pic_diverlicense_negative;
    }

    public void setPic_diverlicense_negative(String pic_diverlicense_negative) {
        this.pic_diverlicense_negative = pic_diverlicense_negative;
    }

    public String getPic_qua_certificate() {
        return pic_qua_certificate;
    }

    public void setPic_qua_certificate(String pic_qua_certificate) {
        this.pic_qua_certificate = pic_qua_certificate;
    }

    public String getIdcard_number() {
        return idcard_number;
    }

    public void setIdcard_number(String idcard_number) {
        this.idcard_number = idcard_number;
    }
}
