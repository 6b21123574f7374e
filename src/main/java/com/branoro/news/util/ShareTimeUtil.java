/*
 * Turns share timestamps into Chinese display text. prettyTime takes epoch milliseconds and
 * returns relative text for times on the current calendar day, or a "yyyy-MM-dd HH:mm" stamp for
 * any other day. getShareTime and getShareDetailTime parse "yy-MM-dd HH:mm:ss" strings and return
 * "" if parsing throws. getShareTime returns a day label and uses getChineseMonth to turn a
 * zero-based month index into a Chinese numeral. The formatters are static instances shared by
 * every caller.
 */
package com.branoro.news.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShareTimeUtil {

    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat strFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat lastDayFormat = new SimpleDateFormat("昨天 HH:mm");

    /**
     * monthDayFormat has no zero padding, so March 5 renders as "3月5日".
     */
    public static String  getMonthDayFormat(long time){
        return monthDayFormat.format(new Date(time));
    }
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日");
    /**
     * 仿朋友圈分享时间
     */
    public static String prettyTime(long time) {
        long now = System.currentTimeMillis();
        // One Calendar is reused: the current date fields must be read before setTime(date)
        // overwrites them with the share time.
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(now));
        int nowYear = instance.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added for both dates.
        int nowMonth = instance.get(Calendar.MONTH) + 1;
        int nowDay = instance.get(Calendar.DAY_OF_MONTH);
        System.err.println(nowYear + " " + nowMonth + "  " + nowDay);

        Date date = new Date(time);
        instance.setTime(date);
        int shareYear = instance.get(Calendar.YEAR);
        int shareMonth = instance.get(Calendar.MONTH) + 1;
        int shareDay = instance.get(Calendar.DAY_OF_MONTH);
        System.err.println(shareYear + " " + shareMonth + "  " + shareDay);
        // A time in the future gives a negative delta, which falls into the under-one-minute
        // branch.
        long delta = now - time;


        if (nowYear == shareYear) {
            if (nowMonth == shareMonth) {

                if (nowDay == shareDay) {
                    System.err.println(delta);
                    // Worked example: a delta of 150000 is not under 60000 but is under 3600000,
                    // so 150000 / 60 / 1000 = 2 gives "2分钟前".
                    if (delta < 1 * 60 * 1000) {//1分钟内
                        return "刚刚";
                    } else if (delta < 60 * 60 * 1000) {//一小时内
                        return delta / 60l / 1000l + "分钟前";
                    } else {
                        // Integer division truncates, so a delta of 7,500,000 gives 2 hours.
                        return delta / 60l / 60l / 1000l + "小时前";
                    }
                }
            }
            // The same year with a different month or day also gets the full stamp, so this result
            // matches the different-year result.
            return strFormat.format(date);
        }else
        return strFormat.format(date);
    }


    public static String getShareTime(String str){
        try{
            // The two-digit year pattern accepts input such as "24-03-05 10:20:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = sdf.parse(str);
            sdf = new SimpleDateFormat("yy-MM-dd");
            Date topubDate = new Date();
            // Equality of the formatted yy-MM-dd strings decides "today".
            String day = sdf.format(date);
            String topubday = sdf.format(topubDate);
            int datedd = date.getDate();
            int datemm = date.getMonth()+1;
            // Date.getYear returns the year minus 1900 for both dates, so comparing them still
            // works.
            int dateyear = date.getYear();
            int nowdd = topubDate.getDate();
            int nowmm = topubDate.getMonth()+1;
            int nowyear = topubDate.getYear();
            if(day.equals(topubday)){
                return "今天";
            }else if(dateyear==nowyear&&datemm==nowmm&&(nowdd-1)==datedd){
                return "昨天";
            }else{
                // Otherwise the result is the day number followed by the Chinese month wrapped in
                // nested small tags. For example, March 5 has getMonth() 2, which gives "5" plus
                // "三月".
                return  (date.getDate()+"<small><small><small>"+getChineseMonth(date.getMonth())+"月</small></small></small>");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Valid indices are 0 to 11; any other value returns "".
     */
    public static String getChineseMonth(int month){
        List<String> monthList = new ArrayList<String>();
        monthList.add("一");
        monthList.add("二");
        monthList.add("三");
        monthList.add("四");
        monthList.add("五");
        monthList.add("六");
        monthList.add("七");
        monthList.add("八");
        monthList.add("九");
        monthList.add("十");
        monthList.add("十一");
        monthList.add("十二");
        if (month >= 0&&month < 12)
            return monthList.get(month);
        return "";
    }

    public static String getShareDetailTime(String str){
        try{

            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = sdf.parse(str);
            // The "aa" AM/PM marker comes before the 24-hour HH field, and its text depends on the
            // default locale.
            sdf = new SimpleDateFormat("MM月dd日 aaHH:mm");
            String result = sdf.format(date);
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
