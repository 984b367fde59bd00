package com.obvetix.catchme.catchme_common.my_af_data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts dates between the screen (dd-MM-yyyy), the database and server (yyyy-MM-dd) and the
 * row timestamps (yyyy-MM-dd HH:mm:ss). Text that is neither form is handed back unchanged.
 */
public class MyDateFormatter {

    private static final String DISPLAY_DATE = "dd-MM-yyyy";
    private static final String BIRTH_DATE = "dd/MM/yyyy";
    private static final String DB_DATE = "yyyy-MM-dd";
    private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String MONTH_YEAR = "MM/yyyy";

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setLenient(false);
        return dateFormat;
    }

    /**
     * Reads yyyy-MM-dd (any time part after it is dropped) or a day-first date with '-', '/' or
     * '.' between the parts, e.g. "5/03/1980". Returns null for anything else.
     */
    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        try {
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}([ T].*)?")) {
                return format(DB_DATE).parse(text.split("[ T]")[0]);
            }
            if (text.matches("\\d{1,2}[-/.]\\d{1,2}[-/.]\\d{4}")) {
                return format(DISPLAY_DATE).parse(text.replace('/', '-').replace('.', '-'));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convert(String date, String pattern) {
        Date parsed = parse(date);
        return parsed == null ? date : format(pattern).format(parsed);
    }

    public static String getDateTime() {
        return getDateTime(new Date());
    }

    public static String getDateTime(Date date) {
        return format(DISPLAY_DATE).format(date);
    }

    public static String getBirthDateFormat(Date date) {
        return format(BIRTH_DATE).format(date);
    }

    public static String getCurrentDateTimeYYYYMMDD() {
        return format(DB_DATE_TIME).format(new Date());
    }

    public static String getYyyyMmDdFromDdMmYyyy(String date) {
        return convert(date, DB_DATE);
    }

    public static String getDdMmYyyyFromYyyyMmDd(String date) {
        return convert(date, DISPLAY_DATE);
    }

    public static String getDateFromTimeStamp(String timeStamp) {
        return convert(timeStamp, DISPLAY_DATE);
    }

    public static String getDateStringFromServerDate(String serverDate) {
        return convert(serverDate, DISPLAY_DATE);
    }

    public static String getDisplayDateFromLastUpdateTimestamp(String timeStamp) {
        return convert(timeStamp, DISPLAY_DATE);
    }

    public static String getMonthYear(String date) {
        return convert(date, MONTH_YEAR);
    }

    /**
     * A date that cannot be read gives the current time.
     */
    public static Date convertToDate(String date) {
        Date parsed = parse(date);
        return parsed == null ? new Date() : parsed;
    }
}
