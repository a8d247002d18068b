/*
 * Formats a duration in seconds as h:mm:ss, or as mm:ss under an hour; for example 3725 gives 1, 2
 * and 5, so "1:02:05".
 */
package com.app.vfeed.post.util;

public class DurationChange {
    public String get(int duration){
        String time;

        int hours = duration / 3600, minutes =  (duration - hours*3600) / 60;
        int seconds = duration - hours*3600 - minutes*60;


        time = hours > 0 ? hours+":" : "";
        if(minutes >= 0) time += minutes < 10 ? "0"+minutes+":" : minutes+":";
        time += seconds < 10 ? "0"+seconds : String.valueOf(seconds);

        return time;
    }
}
