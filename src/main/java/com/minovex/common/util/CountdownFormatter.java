/*
 * Turns an hour, minute and second of the day into the time remaining until 23:59:59, with each
 * field padded to two digits.
 */
package com.minovex.common.util;

public class CountdownFormatter {
    // Time left until the end of the day, as HH:mm:ss.
    public static StringBuilder formatCountdown(int hours,int minutes,int second){

        // For example, 14, 5 and 30 give 9, 54 and 29, written as 09:54:29; inputs must stay
        // within 0–23 and 0–59.
        int hour = 23 - hours;
        int minute = 59 - minutes ;
        int sec = 59 - second;

        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour);
        builder.append(":");

        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute);
        builder.append(":");

        if (sec < 10) {
            builder.append("0");
        }
        builder.append(sec);

        return  builder;
    }
}
