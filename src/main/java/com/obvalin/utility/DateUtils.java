package com.obvalin.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final DateUtils INSTANCE = new DateUtils();

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    public String getFormattedDate(Date date, String pattern) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // digits and month names independent of the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The date read with one pattern and written with another; the input as it is when it does not parse. */
    public String parseDateAs(String date, String inPattern, String outPattern) {
        try {
            // parse reads from the start of the string and ignores trailing text.
            return getFormattedDate(new SimpleDateFormat(inPattern, Locale.US).parse(date), outPattern);
        } catch (ParseException e) {
            return date;
        }
    }

    public String getTodaysDate(String pattern) {
        return getFormattedDate(new Date(), pattern);
    }
}
