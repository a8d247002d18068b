/*
 * Formats a Unix time given in seconds (scaled by 1000 to milliseconds) as day, month name, a
 * fixed word and hour:minute.
 */
package com.app.vfeed.post.util;

import android.text.format.DateFormat;

import java.util.Date;

public class DateChange {
    public String get(long millisecond){
        return DateFormat.format("dd MMMM", new Date(millisecond*1000)).toString()
                +" в "+DateFormat.format("HH:mm", new Date(millisecond*1000)).toString();
    }
}
