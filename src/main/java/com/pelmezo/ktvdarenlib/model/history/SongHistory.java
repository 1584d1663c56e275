/*
 * Carries one entry of a singing history, with its list of SongItem records and a cover image, and
 * turns its stored time text into a short Chinese label for display. formatTime is the only logic;
 * every other member is a plain accessor.
 */
package com.pelmezo.ktvdarenlib.model.history;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SongHistory implements Serializable {
    private int category;
    private int count;
    private String title;
    private String artist;
    private String album;
    /**
     * Expected as yyyy/MM/dd HH:mm:ss text, or as the literal 刚刚, which formatTime passes through
     * unchanged.
     */
    private String time;
    private int rank;

    private ArrayList<SongItem> songs;
    private ImageSource song;

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ArrayList<SongItem> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SongItem> songs) {
        this.songs = songs;
    }

    public ImageSource getSong() {
        return song;
    }

    public void setSong(ImageSource song) {
        this.song = song;
    }


    /**
     * Builds a label of up to three parts: a day prefix (month and day, 昨天, or nothing for today),
     * a six-hour period word, and the 24-hour clock time. A null, unparsable or epoch-zero time
     * yields an empty string.
     */
    public String formatTime(){
        if (time == null) return "";
        else if (time.equals("刚刚")) return time;
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String ret = "";
        if (date == null) return ret;
        long mins = date.getTime();
        if (mins != 0){
            // Today's start is found by subtracting the elapsed local hours, minutes and seconds
            // from the current time in seconds, and yesterday's start is one day before that.
            Calendar now = Calendar.getInstance();
            //当天起始时间
            long startSeconds = now.getTimeInMillis()/1000-now.get(Calendar.HOUR_OF_DAY)*3600-now.get(Calendar.MINUTE)*60-now.get(Calendar.SECOND);
            //　昨天起始时间
            long yestoday_start = startSeconds-3600*24;
            // 发送时间(秒)
            long timeSend = mins/1000;
            //早于昨天显示　00月00日, 昨天显示 昨天, 今天不显示日期
            if (timeSend < yestoday_start) {
                // The prefix later becomes part of a SimpleDateFormat pattern, so MM and dd are
                // filled in with the month and day, while 月 and 日 are not pattern letters and stay
                // literal.
                ret = "MM月dd日";
            }else if(timeSend > yestoday_start && timeSend < startSeconds) {
                ret = "昨天";
            }else if (timeSend > yestoday_start && timeSend > startSeconds) {
                // A time exactly equal to either day boundary matches none of these branches and
                // keeps the empty prefix.
                ret = "";
            }
            // This gives the seconds since local midnight, and the double modulo keeps the value
            // in 0..86399 even for times before yesterday. The result is split into six-hour bands
            // 0 to 3; for example 14:30 is 52200 s, and 52200 / 21600 = 2 selects 下午.
            int period = (int)(((timeSend-yestoday_start)%86400+86400)%86400/21600);
            //时段 (每六小时一段)
            switch (period){
                case 0: ret = (ret.equals("") ? "" : ret+" ")+"凌晨";
                    break;
                case 1:ret = (ret.equals("") ? "" : ret+" ")+"上午";
                    break;
                case 2:ret = (ret.equals("") ? "" : ret+" ")+"下午";
                    break;
                case 3: ret = (ret.equals("") ? "" : ret+" ")+"晚上";
                    break;
            }

            // For an older time at 14:30 the pattern is MM月dd日 下午 HH:mm, so the output is the
            // two-digit month and day followed by 下午 14:30; for today the pattern is just 下午
            // HH:mm.
            SimpleDateFormat sdf_time = new SimpleDateFormat((ret.equals("") ? "" : ret+" ")+"HH:mm",Locale.CHINA);
            // The date is rebuilt from whole seconds, so any milliseconds are dropped before
            // formatting.
            Date date1 = new Date(timeSend*1000);
            return sdf_time.format(date1);
        }else{
            return "";
        }
    }
}
