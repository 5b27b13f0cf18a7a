/*
 * Holds one rating's full detail as Gson fills it from a reply's ret_data: the average, the four
 * part scores, the text, and the evaluate_user_bei name and phone.
 */
package com.fenvato.vo;

/**
 * One rating in full (Gson bean of ret_data).
 */
public class PingJiaAllitem {

    private int average_score;
    private String evaluate_content;
    private String evaluate_user_bei_name;
    private long evaluate_user_bei_phone;
    private int complete_score;
    private int manner_score;
    private int satisfaction_score;
    private int speed_score;

    public int getAverage_score() {
        return average_score;
    }

    public String getEvaluate_content() {
        return evaluate_content;
    }

    public String getEvaluate_user_bei_name() {
        return evaluate_user_bei_name;
    }

    public long getEvaluate_user_bei_phone() {
        return evaluate_user_bei_phone;
    }

    public int getComplete_score() {
        return complete_score;
    }

    public int getManner_score() {
        return manner_score;
    }

    public int getSatisfaction_score() {
        return satisfaction_score;
    }

    public int getSpeed_score() {
        return speed_score;
    }
}
