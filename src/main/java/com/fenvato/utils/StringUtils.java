package com.fenvato.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text checks and formats.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** An amount with two decimals, e.g. 1234.50. */
    public static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    /** An amount with two decimals and the yuan sign, e.g. 1234.50元. */
    public static String formatMoneyYuan(double money) {
        return formatMoney(money) + "元";
    }

    /** A quantity with at most two decimals and no trailing zeros, e.g. 12, 12.5. */
    public static String formatQuantity(double quantity) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(quantity);
    }

    /** A distance in metres: under 1000 as metres, else as kilometres with one decimal. */
    public static String formatDistance(double metres) {
        if (metres < 1000) {
            return Math.round(metres) + "米";
        }
        return String.format(Locale.US, "%.1f", metres / 1000) + "公里";
    }

    /** The city's name; the province's when the city is blank or a municipality's 市辖区/县. */
    public static String getCity(String province, String city) {
        if (isBlank(city) || "市辖区".equals(city) || "县".equals(city)) {
            return province == null ? "" : province;
        }
        return city;
    }
}
