/*
 * Formats timestamps and birth-date strings for display in the feed, dialogs and message views. A
 * server clock offset, obtained by setTimeCorrection and stored in DisplayMetrics, is subtracted
 * in the Long constructor so that server times line up with the device clock. The Long-based
 * formatters compare a time with local midnight to pick a format, and the String constructor
 * serves only userInfoDateParse. setTimeCorrection must finish before TimeFormatter(Long) is built
 * for the offset to take effect; until then the stored offset is used as it stands.
 */
package com.app.vfeed.utils;

import android.os.Handler;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class TimeFormatter {
    /**
     * Unix seconds already shifted to the device clock; null when built from a String, so the time
     * methods need the Long constructor.
     */
    private Long date;
    private String dateStr;

    public TimeFormatter(String date) {
        this.dateStr = date;
    }

    public TimeFormatter(Long date) {
        // Example: with an offset of -3 (server 3 s behind the device), a server time of 2000
        // becomes 2003 on the device clock.
        this.date = date - DisplayMetrics.getTimeCorrect();
    }

    /**
     * Fetches the server's time and stores server seconds minus device seconds as the offset; any
     * unexpected result sets the offset to 0.
     */
    public void setTimeCorrection(){
        VKRequest request = new VKRequest("utils.getServerTime",
                VKParameters.from());
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if (!response.json.isNull("response")){
                        long vkTime = response.json.getLong("response");
                        long currentTime = 0L;
                        long x = new Date().getTime();
                        currentTime = x/1000L;
                        // Example: server 1000, device clock 1003 s, so the stored offset is -3.
                        DisplayMetrics.setTimeCorrect(vkTime - currentTime);
                    }else {DisplayMetrics.setTimeCorrect(0L);}
                } catch (JSONException e) {
                    e.printStackTrace();
                    DisplayMetrics.setTimeCorrect(0L);
                }
            }

            @Override
            public void onError(VKError error) {
                // An error whose text contains "code: 6" repeats the request after one second on
                // the current thread's looper; any other error resets the offset to 0.
                if (error.toString().contains("code: 6")){
                    new Handler().postDelayed(()->setTimeCorrection(),1000);

                }else {DisplayMetrics.setTimeCorrect(0L);}
                super.onError(error);
            }
        });
    }

    /**
     * Needs the String constructor; returns an empty string when the text does not parse. Month
     * names follow the device's default locale.
     */
    public String userInfoDateParse(){
        SimpleDateFormat parser = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        // Strings shorter than 7 characters are treated as day and month only, e.g. "15.03" gives
        // "15 March", while "15.03.1990" gives "15 March 1990".
        if (dateStr.length() < 7){
            formatter = new SimpleDateFormat("dd MMMM");
            parser = new SimpleDateFormat("dd.MM");
        }
        String date = "";
        try {
            date = formatter.format(parser.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns null for times at or after today's local midnight, so callers show no date bubble
     * for today; earlier times give day and month.
     */
    public String getTimeStringBubble() {
        String res = null;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Long startDay = cal.getTimeInMillis() / 1000;

        if (date < startDay) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
            res = formatter.format(new Date(date * 1000));
        }
        return res;
    }

    /**
     * Times before today's local midnight show day, month and year; anything from midnight on,
     * including future times, shows only the hour and minute.
     */
    public String getTimeStringMessage() {
        String res;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Long startDay = cal.getTimeInMillis() / 1000;

        if (date < startDay) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
            res = formatter.format(new Date(date * 1000));
        }
        else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            res = formatter.format(new Date(date * 1000)); // 01:43
        }
        return res;
    }

    /**
     * Always gives hour and minute, whatever day the time falls on.
     */
    public String getTimeStringDialogsList() {
        String res;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        res = formatter.format(new Date(date * 1000)); // 01:43


        return res;
    }

    public String getYear() {
        String res;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The word "год" (year) is a literal suffix appended after the four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy год");
        res = formatter.format(new Date(date * 1000));

        return res;
    }

    /**
     * Gives "сегодня в" (today at) or "вчера в" (yesterday at) followed by HH:mm, or day and month
     * followed by " в " and HH:mm for any other time.
     */
    public String getTimeStringFeed() {
        String res;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Long startDay = cal.getTimeInMillis() / 1000;
        cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Both bounds use fixed 86400-second days from local midnight.
        Long startYesterday = (cal.getTimeInMillis() / 1000) - 86400;
        Long startTomorrow = (cal.getTimeInMillis() / 1000) + 86400;

        if (date >= startDay && date < startTomorrow) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            res = "сегодня в " + formatter.format(new Date(date * 1000)); // 01:43
        }
        else if (date >= startYesterday && date < startTomorrow) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            res = "вчера в " + formatter.format(new Date(date * 1000)); // 01:43
        }
        else {
            SimpleDateFormat mmmm = new SimpleDateFormat("dd MMMM");
            SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
            res = mmmm.format(new Date(date * 1000)) + " в " + hhmm.format(new Date(date * 1000));
        }
        return res;
    }
    public interface TimeCorrectionResult{
        void onResult(long time);
        void onError(String e);
    }

}
