/*
 * Turns timestamps into human-readable relative labels. getTimeAgo accepts epoch seconds or
 * milliseconds and picks a string resource by elapsed-time bucket, falling back to a "day de
 * Month" form beyond a week. fechaCategoria parses a fixed-format date string and groups it into
 * one of four Spanish section labels by whole days apart. Both compare against the current clock.
 */
package com.zaldatec.unicages.commons.utils;

import android.content.Context;
import android.util.Log;

import com.zaldatec.unicages.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.text.WordUtils;

public class DateUtils {

    private static final Long SECOND_MILLIS = 1_000L;
    private static final Long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final Long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final Long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final Long WEEK_MILLIS = 7 * DAY_MILLIS;
    /**
     * A month is approximated as four weeks, that is 28 days.
     */
    private static final Long MONTH_MILLIS = 4 * WEEK_MILLIS;

    public static String getTimeAgo(long time, Context ctx) {
        // Values below 1e12 are taken as seconds and scaled by 1000; for example, 1_700_000_000
        // becomes 1_700_000_000_000.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null, so callers must handle a null label.
        if (time > now || time <= 0) {
            return null;
        }

        // TODO: localize
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return ctx.getResources().getString(R.string.ahora_mismo);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return ctx.getResources().getString(R.string.hace_un_minuto);
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates: a difference of 45.9 minutes gives 45. Anything from 50
            // up to 90 minutes falls into the next branch as "one hour".
            long timeAgo = diff / MINUTE_MILLIS;
            return ctx.getResources().getString(R.string.hace_x_minutos, timeAgo);
        } else if (diff < 90 * MINUTE_MILLIS) {
            return ctx.getResources().getString(R.string.hace_una_hora);
        } else if (diff < DAY_MILLIS) {
            // 3.5 hours gives 3; from 24 up to 48 hours is reported as yesterday.
            long timeAgo = diff / HOUR_MILLIS;
            return ctx.getResources().getString(R.string.hace_x_horas, timeAgo);
        } else if (diff < 48 * HOUR_MILLIS) {
            return ctx.getResources().getString(R.string.ayer);
        } else if (diff < WEEK_MILLIS) {
            long timeAgo = diff / DAY_MILLIS;
            return ctx.getResources().getString(R.string.hace_x_dias, timeAgo);
        }else{
            // Uses the default locale. The month is lowercased, then each word is capitalised, so
            // March in a Spanish locale yields "05 de Marzo " with padding spaces.
            String day = new SimpleDateFormat ("dd 'de'").format(new Date(time));
            String month = new SimpleDateFormat (" MMMM ").format(new Date(time));
            return day+ WordUtils.capitalize(month.toLowerCase());
        }
    }

    public static String fechaCategoria (String fecha){
        try{
            Date hoy = new Date();
            // The input must match "yyyy-MM-dd HH:mm:ss"; a parse failure lands in the catch and
            // returns "".
            Date diaNot = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fecha);
            // The absolute value makes future dates fall into the same buckets as past ones.
            long diffInMillies = Math.abs(hoy.getTime() - diaNot.getTime());
            // The conversion truncates to whole days: 36 hours becomes 1, giving "Ayer", while 7.9
            // days becomes 7, giving "Esta semana".
            long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);

            if ( diff < 1 )
                return "Recientes";
            else if ( diff < 2 )
                return "Ayer";
            else if ( diff < 8 )
                return "Esta semana";
            else
                return "Anteriores";

        }catch(Exception ex){
            Log.e("ERROR:", ex.getMessage());
            return "";
        }
    }
}
