/*
 * Static helpers that turn seconds-based timestamps and millisecond durations into display text,
 * and map a day to Monday=1 through Sunday=7. They also track the current date and cached house
 * ids through ConfigCache, and open the right screen for a news item. The news path runs from
 * openNewsDetail through getNewsActivityClass, which maps the item's type string to an activity
 * class. The date and id helpers share state only through the ConfigCache keys current_time and
 * house_id_list.
 */
package com.tencent.qqhouse.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.live.ui.LiveDetailActivity;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.ui.main.NewsDetailActivity;
import com.tencent.qqhouse.ui.main.NewsGalleryActivity;
import com.tencent.qqhouse.ui.main.SpecialNewsListActivity;
import com.tencent.qqhouse.webview.ui.DiscoverySharedActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * A set of omnibus common utility methods for Android applications.
 */
public class CommonUtil {

    /**
     * 格式化时间戳为 HH:mm
     * @param timeStamp 传入的时间戳
     * @return 如 10:12
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatClockTime(long timeStamp) {
        // A future timestamp gives a negative difference, which is below dayDeltaTime, so it also
        // prints as HH:mm; anything before the previous local day prints as month and day.
        long currentTime = System.currentTimeMillis();
        // timeStamp is in seconds. This value is milliseconds since local midnight: at 02:00
        // local time it is 7,200,000.
        long dayDeltaTime = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % (1000 * 60 * 60 * 24);
        //1天内
        if (currentTime - timeStamp * 1000 < dayDeltaTime) {
            // Later than that local midnight: shown as local HH:mm.
            return new SimpleDateFormat("HH:mm").format(new Date(timeStamp * 1000));
        } else if (currentTime - timeStamp * 1000 > dayDeltaTime &&
                currentTime - timeStamp * 1000 < dayDeltaTime + (1000 * 60 * 60 * 24)){
            // Within the previous local day. A difference exactly equal to dayDeltaTime falls
            // through to the date format.
            return "昨天";
        } else
            return new SimpleDateFormat("MM月dd日").format(new Date(timeStamp * 1000));
    }

    /**
     * 格式化时间戳为相对时间
     * @param timeStamp 传入的时间戳
     * @return 如 10分钟前
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeTime(long timeStamp){
        // The difference is in milliseconds and each unit is cut down by integer division: 150,000
        // ms gives 2分钟前 and 7,199,999 ms gives 1小时前.
        long deltaTime = System.currentTimeMillis() - timeStamp * 1000;
        // A future timestamp makes deltaTime negative and lands here as well.
        if (deltaTime < 60 * 1000) {
            return "刚刚";
        } else if (deltaTime < 60 * 60 * 1000) {
            return (deltaTime / (60 * 1000)) + "分钟前";
        } else if (deltaTime < 24 * 60 * 60 * 1000) {
            return (deltaTime / (60 * 60 * 1000)) + "小时前";
        } else {
            // Days count whole 24-hour spans back from now, not calendar days, so 47 hours ago
            // gives 1天前.
            return (deltaTime / (60 * 60 * 1000 * 24)) + "天前";
        }
    }

    /**
     * 判断当天日期是否已记录，未记录时保存当前日期
     *
     * @return true:已记录 false:未记录
     */
    public static boolean isDateChanged() {
        String currentTime = StringUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
        boolean isChanged = false;
        // The first call on a new local date stores that date and returns false; every later call
        // on the same date returns true.
        if (ConfigCache.getString("current_time").equals(currentTime)) {
            isChanged = true;
        } else {
            ConfigCache.putString("current_time", currentTime);
        }
        return isChanged;
    }

    /**
     * 拼接缓存的楼盘id，以_分隔
     *
     * @return houseIds
     */
    public static String joinHouseIds() {
        StringBuilder builder = new StringBuilder();
        LinkedList<String> ids = ConfigCache.getList("house_id_list");
        // With no cached list the result is an empty string.
        if (ids == null) {
            return builder.toString();
        }
        int i = 0;
        for (String id : ids) {
            // The counter only marks the first element, so the list [12, 34, 56] becomes 12_34_56
            // and an empty list gives an empty string.
            if (i == 0) {
                builder.append(id);
                i++;
            } else {
                builder.append("_").append(id);
            }
        }
        return builder.toString();
    }

    public static void openNewsDetail(Context context, NewsData newsData) {
        // Types 5 and 6 go to the discovery screen. Every other type is looked up in
        // getNewsActivityClass and receives the item under the extra key
        // param_news_data_from_news_list.
        if ("5".equals(newsData.getType()) || "6".equals(newsData.getType())) {
            DiscoverySharedActivity.startWithNews(context, newsData);
        } else {
            Intent intent = new Intent(context, getNewsActivityClass(newsData.getType()));
            intent.putExtra("param_news_data_from_news_list", newsData);
            context.startActivity(intent);
        }
    }

    /**
     * Unknown types, null included, are logged and fall back to NewsDetailActivity, so a class is
     * always returned.
     */
    private static Class<?> getNewsActivityClass(String type) {
        Class<?> cls;
        if ("0".equals(type)) {
            cls = NewsDetailActivity.class;
        } else if ("1".equals(type)) {
            cls = NewsGalleryActivity.class;
        } else if ("100".equals(type)) {
            cls = SpecialNewsListActivity.class;
        } else if ("102".equals(type)) {
            cls = LiveDetailActivity.class;
        } else {
            LogUtils.logError("资讯类型不对 : type = " + type);
            cls = NewsDetailActivity.class;
        }
        return cls;
    }

    /**
     * 获取今天星期数 1表示星期一...7表示星期日
     */
    public static int getTodayWeekday() {
        // Unlike the formatting methods above, getWeekday takes milliseconds, so the current time
        // is passed unchanged.
        return CommonUtil.getWeekday(System.currentTimeMillis());
    }

    /**
     * 根据时间戳获取其星期数 1表示星期一...7表示星期日
     *
     * @param timeStamp 毫秒时间戳
     */
    public static int getWeekday(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeStamp));
        // Calendar numbers Sunday 1 through Saturday 7; subtracting one and mapping 1 to 7 turns
        // Wednesday 4 into 3 and Sunday 1 into 7.
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        if (weekday != 1) {
            weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        } else {
            weekday = 7;
        }
        return weekday;
    }

    /**
     * 时间格式化
     *
     * @param timeMs the milliseconds to format
     */
    public static String formatDuration(final long timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder);
        // Sub-second remainders are dropped. For example, 3,725,400 ms is 3725 s, which prints as
        // 1:02:05, and 65,000 ms prints as 01:05. Hours are neither padded nor capped at 24.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

}
