/*
 * Parses strictly with an ISO offset pattern that accepts both Z and +02:00. It returns null for
 * null input, unparseable text or trailing characters, such as ".000Z" after the seconds.
 */
package com.galvera.Galvera;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the ISO 8601 times the API sends: "2014-03-12T10:20:30Z" or "2014-03-12T10:20:30+02:00".
 */
public final class DateParser {
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date result = format.parse(value, position);
        // Requires the whole string to be consumed; on failure the position stays 0 and parse
        // returns null.
        return (position.getIndex() == value.length()) ? result : null;
    }
}
