/*
 * Reads numbers leniently and gives the present year, month, day and hour, and the present date,
 * date-time and time as text in the layouts SQL uses, each call asking the clock anew.
 */
package com.zalrirel.common.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Number and current date formats for the services.
 */
public class FormatManager extends ErrorManager {

    public double getDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            // Text that won't parse, null included, yields 0.0 rather than an error.
            return 0.0;
        }
    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int getCurrentMonth() {
        // Calendar counts months from 0, so the 1 makes January 1 and December 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public String getCurrentSQLDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public String getCurrentSQLDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String getCurrentSQLTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
