package com.obvato.enhancedcalendar;

/**
 * Gregorian calendar arithmetic for the date wheels: leap years and the length of a month.
 */
public class SpecialCalendar {

    /** A year divisible by 4 is a leap year, except centuries not divisible by 400. */
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** Days in the month (1 = January); February has 29 days in a leap year. */
    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
