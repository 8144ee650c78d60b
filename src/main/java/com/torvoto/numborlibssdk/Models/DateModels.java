/*
 * Holds one date split into six text parts, from seconds up to year, set once in the constructor
 * and read back through getters; nothing here parses or checks the values.
 */
package com.torvoto.numborlibssdk.Models;

public class DateModels {
   /**
    * There are no setters, so an instance never changes after construction.
    */
   private  String sec,min,hour,days,month,year;
    public DateModels(String sec, String min, String hour, String days, String month, String year) {
        this.sec = sec;
        this.min = min;
        this.hour = hour;
        this.days = days;
        this.month = month;
        this.year = year;
    }

    public String get_sec() {
        return sec;
    }
    public String get_min() {
        return min;
    }
    public String get_hour() {
        return hour;
    }
    public String get_days() {
        return days;
    }
    public String get_month() {
        return month;
    }
    public String get_year() {
        return year;
    }

}
