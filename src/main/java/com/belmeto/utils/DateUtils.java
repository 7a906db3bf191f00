package com.belmeto.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formatting and parsing with SimpleDateFormat patterns, in English month names. */
public class DateUtils {

    public static String getCurrentDate(String pattern) {
        return format(pattern, new Date());
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String format(String pattern, long millis) {
        return format(pattern, new Date(millis));
    }

    public static String formatMillis(String pattern, long millis) {
        return format(pattern, millis);
    }

    /** Parses the text, or returns null when it does not match the pattern. */
    public static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date parseDate(String pattern, String text) {
        return parse(pattern, text);
    }

    public static Date parseLenient(String pattern, String text) {
        return parse(pattern, text);
    }

    /** Rewrites a date from one pattern to another; text that does not parse comes back as it is. */
    public static String reformatDate(String inPattern, String text, String outPattern) {
        Date date = parse(inPattern, text);
        return date == null ? text : format(outPattern, date);
    }

    public static String formatDate(String inPattern, String text, String outPattern) {
        return reformatDate(inPattern, text, outPattern);
    }

    public static String formatDateTime(String inPattern, String text, String outPattern) {
        return reformatDate(inPattern, text, outPattern);
    }

    public static String convertDate(String inPattern, String text, String outPattern) {
        return reformatDate(inPattern, text, outPattern);
    }

    public static String convertDateTime(String inPattern, String text, String outPattern) {
        return reformatDate(inPattern, text, outPattern);
    }
}
