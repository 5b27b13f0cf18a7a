/*
 * Holds a reply that lists ratings: Gson fills avg_score and the ret_data list, with one
 * RetDataBean per rating. Both classes are Serializable, so the whole object, list included, can
 * be put into an Intent or Bundle. Each element must also be Serializable, or writing the object
 * fails.
 */
package com.fenvato.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The ratings a user received (Gson bean of the whole reply): the average and each rating.
 */
public class PingJiaItem implements Serializable {

    private double avg_score;
    /**
     * This is null when the reply has no ret_data key; otherwise Gson builds it as a list of
     * RetDataBean.
     */
    private List<RetDataBean> ret_data;

    public double getAvg_score() {
        return avg_score;
    }

    public List<RetDataBean> getRet_data() {
        return ret_data;
    }

    public static class RetDataBean implements Serializable {
        private int id;
        private String username;
        private int waybill_id;
        private String evaluate_content;
        /**
         * The time stays as the reply's text; nothing here parses it.
         */
        private String evaluate_time;
        /**
         * The scores are doubles, so fractional values parse.
         */
        private double score;
        private double speed_score;
        private double complete_score;
        private double manner_score;
        private double satisfaction_score;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public int getWaybill_id() {
            return waybill_id;
        }

        public String getEvaluate_content() {
            return evaluate_content;
        }

        public String getEvaluate_time() {
            return evaluate_time;
        }

        public double getScore() {
            return score;
        }

        public double getSpeed_score() {
            return speed_score;
        }

        public double getComplete_score() {
            return complete_score;
        }

        public double getManner_score() {
            return manner_score;
        }

        public double getSatisfaction_score() {
            return satisfaction_score;
        }
    }
}
