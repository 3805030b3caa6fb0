/*
 * Static helpers that convert between date strings, Date objects and millisecond timestamps with
 * SimpleDateFormat in the default time zone, format durations in Chinese units, and show a
 * single-column picker. Parsing funnels through parseDate, which returns 0 instead of throwing,
 * and the timestamp formatters share one rule that treats a 10-digit value as seconds. Several
 * helpers chain the two, formatting and reparsing to cut a time down to the fields of a pattern.
 * Each call builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：时间转换工具
 * <p>
 * <匹配模式与数据对对应关系>
 * yyyy  →	2017
 * yy	  →	17
 * MM	  →	07
 * M	  →	7
 * dd	  →	06
 * d	  →	6
 * HH	  →	08
 * mm	  →	09
 * ss	  →	10
 * EE	  →	周四	或者星期日
 * S		  →	毫秒数
 */
public class DateUtils {
    /**
     * 字符串转Long型
     *
     * @param data    日期字符串
     * @param pattern 字符串格式
     * @return Long型
     */
    public static long parseDate(String data, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        Date td = null;
        // Parse errors, including a null string, return 0, so callers cannot tell 0 from failure;
        // an invalid pattern already throws from the constructor before this try.
        try {
            td = f.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return td.getTime();
    }

    /**
     * Same parsing as parseDate but signals failure with null instead of 0.
     */
    public static Date parseDateToDate(String datastring, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        Date td = null;
        try {
            td = f.parse(datastring);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return td;
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        return f.format(date);
    }

    public static Long normalizeDate(Date date, String pattern) {
        // Formats then reparses with one pattern, dropping every field the pattern lacks; with
        // yyyy-MM-dd the result is local midnight of that day.
        return parseDate(formatDate(date, pattern), pattern);
    }

    public static String toHourMinute(String string) {
        // Expects a full yyyy-MM-dd HH:mm:ss string; on failure the 0 result formats as the
        // epoch's hour and minute in the local zone.
        Long timestamp = parseDate(string, "yyyy-MM-dd HH:mm:ss");
        return formatTimestamp(timestamp, "HH:mm");
    }

    public static Long parseMinuteTimestamp(String str) {

        LogUtil.error("string 2 long " + str);
        return parseDate(str, "yyyy-MM-dd HH:mm");
    }

    public static String normalizeDay(String minuteStr) {
        // DateFormat.parse ignores trailing text, so a string with a time part still yields only
        // its day, reformatted with zero-padded month and day.
        Long timestamp = parseDate(minuteStr, "yyyy-MM-dd");
        return formatTimestamp(timestamp, "yyyy-MM-dd");
    }

    /**
     * 时间戳转时间
     *
     * @param timestamp 时间戳
     * @param pattern   时间格式
     * @return 时间
     */
    public static String formatTimestamp(Long timestamp, String pattern) {
        //添加时间戳的支持
        if (timestamp.toString().length() == 10)
            timestamp *= 1000L;
        // The length test above treats 10 digits as seconds: 1500000000 becomes 1500000000000 ms.
        // Any other length is used as milliseconds unchanged.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        return f.format(new Date(timestamp));
    }

    public static String formatMillisString(String millisstring, String pattern) {
        try {
            // Same seconds rule applied to the text by appending three zeros; null or non-numeric
            // input reaches the catch, which returns a fixed fallback string.
            if (millisstring.length() == 10) {
                millisstring = millisstring + "000";
            }
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            return f.format(new Date(Long.parseLong(millisstring)));
        } catch (Exception e) {
            e.printStackTrace();
            return "1900-01-01";
        }
    }

    /**
     * 当天时间戳
     *
     * @return 当天时间戳
     */
    public static long todayMillis() {
        // Formatting now as a day and parsing it back gives today's local midnight in
        // milliseconds.
        return parseDate(formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
    }

    public static String todayString() {
        return formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
    }


    /**
     * 月份中的某一天
     *
     * @return 当天是 月中的多少号
     */
    public static int dayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当前分钟 0~59
     */
    public static int currentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /*
     *时分秒转秒
     */
    public static long hmsToSeconds(String hms) {
        // Needs at least three colon-separated numbers: 01:02:03 gives 3600 + 120 + 3 = 3723.
        // Fewer parts throw an index exception, non-numbers a NumberFormatException.
        String[] hmss = hms.split(":");
        long h = Integer.parseInt(hmss[0]) * 60 * 60;
        long m = Integer.parseInt(hmss[1]) * 60;
        long s = Integer.parseInt(hmss[2]);
        return h + m + s;
    }

    /**
     * format yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Long timestamp) {
        // Like formatTimestamp, this and the fixed-pattern formatters below scale a 10-digit
        // seconds value to milliseconds first.
        if (timestamp.toString().length() == 10)
            timestamp *= 1000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(timestamp));
    }

    /**
     * format yyyyMMddHHmmssSSS
     */
    public static String formatCompact(Long timestamp) {
        if (timestamp.toString().length() == 10) timestamp *= 1000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date(timestamp));
    }

    /**
     * format yyyy-MM-dd HH:mm
     */
    public static String formatMinute(Long timestamp) {
        if (timestamp.toString().length() == 10) timestamp *= 1000L;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return format.format(new Date(timestamp));
    }

    public static String formatDay(Long timestamp) {
        if (timestamp.toString().length() == 10) timestamp *= 1000L;

        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
    }

    public static String formatWeekday(Long timestamp) {
        if (timestamp.toString().length() == 10) timestamp *= 1000L;

        return new SimpleDateFormat("yyyy-MM-dd E").format(new Date(timestamp));
    }


    public static int daysInMonth(int year, int month) {
        boolean isRun;
        // Gregorian rule, divisible by 4 but not 100, or by 400: 1900 gives February 28 days, 2000
        // gives 29.
        isRun = (year % 4 == 0) && ((year % 100) != 0) || (year % 400 == 0);
        int days;
        switch (month) {
            case 2:
                days = isRun ? 29 : 28;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            default:
                // A month outside 1 to 12 yields 0 days rather than an error.
                days = 0;
                break;
        }
        return days;
    }

    public static String padTime(String time) {
        // Each colon-separated part shorter than two characters gets one leading zero before
        // rejoining: 8:5 becomes 08:05.
        String strs[] = time.split(":");
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].length() < 2) {
                strs[i] = "0" + strs[i];
            }
        }
        StringBuilder ret = new StringBuilder();
        for (String str : strs) {
            if (ret.length() > 0) {
                ret.append(":").append(str);
            } else ret.append(str);

        }
        return ret.toString();
    }


    /**
     * @description:将毫秒转化为“X天X小时X分”的格式
     * @param millis 时长(毫秒)
     */
    public static String formatDurationDm(Long millis) {
        // Whole seconds only, and leftover seconds are never shown, so anything under 60000 ms
        // returns an empty string. Example: 90060000 ms is 90060 s, giving 1天1小时1分.
        Long seconds=millis/1000L;
        long day = 0;
        long hour = 0;
        long min = 0;
        StringBuffer sb = new StringBuffer();
        if (seconds >= 24 * 60 * 60) {
            day = seconds / (24 * 60 * 60);
            sb.append(String.format("%d天", day));
        }

        if (seconds - day * 24 * 3600 >= 3600) {
            hour = (seconds - day * 24 * 3600) / 3600;
            sb.append(String.format("%d小时", hour));
        }

        if (seconds - day * 24 * 3600 - hour * 3600 >= 60) {
            min = (seconds - day * 24 * 3600 - hour * 3600) / 60;
            // When days were written but the hour step was skipped, 0小时 is inserted before the
            // minutes: 86460000 ms gives 1天0小时1分.
            if (sb.length() > 1&&hour==0) sb.append(String.format("%d小时", hour));
            sb.append(String.format("%d分", min));
        }
        return sb.toString();
    }

    /**
     * @description:将秒数转化为“X天X小时X分X秒”的格式
     * @param seconds 时长(秒)
     */
    public static String formatDurationDhms(Long seconds) {
        long day = 0;
        long hour = 0;
        long min = 0;
        StringBuffer sb = new StringBuffer();
        if (seconds >= 24 * 60 * 60) {
            day = seconds / (24 * 60 * 60);
            sb.append(String.format("%d天", day));
        }

        if (seconds - day * 24 * 3600 >= 3600) {
            hour = (seconds - day * 24 * 3600) / 3600;
            sb.append(String.format("%d小时", hour));
        }

        if (seconds - day * 24 * 3600 - hour * 3600 >= 60) {
            min = (seconds - day * 24 * 3600 - hour * 3600) / 60;
            if (sb.length() > 1&&hour==0) sb.append(String.format("%d小时", hour));
            sb.append(String.format("%d分", min));
        }

        // Seconds always appear, even 0: 90061 gives 1天1小时1分1秒 and 45 gives 45秒.
        sb.append(String.format("%d秒", seconds - day * 24 * 3600 - hour * 3600 - min * 60));
        return sb.toString();
    }

    public static String formatHms(Long seconds) {
        StringBuffer sb = new StringBuffer();
        // Hours are not wrapped at 24 and each part is padded to two digits: 3725 gives 01时02分05秒,
        // 90000 gives 25时00分00秒.
        long hour = seconds / 60 / 60;
        long min = (seconds - hour * 3600) / 60;
        sb.append(String.format("%02d时", hour));
        sb.append(String.format("%02d分", min));
        sb.append(String.format("%02d秒", seconds % 60));
        return sb.toString();
    }

    /**
     * 选择列表框
     *
     * @param context  上下文
     * @param list     列表
     * @param listener 监听回调
     */
    public static void showList(Context context, ArrayList<String> list, OnOptionsSelectListener listener) {
        showListWithSelection(context, "", "", list, listener);
    }

    /**
     * 带选中文字的选择列表框
     *
     * @param context        上下文
     * @param optionSelected 选择文字
     * @param list           列表
     * @param listener       监听回调
     */
    public static void showListWithSelected(Context context, String optionSelected, ArrayList<String> list, OnOptionsSelectListener listener) {
        showListWithSelection(context, "", optionSelected, list, listener);
    }

    /**
     * 带标题和选中文字的选择列表框
     *
     * @param context        上下文
     * @param title          标题
     * @param optionSelected 选择文字
     * @param list           列表
     * @param listener       监听回调
     */
    public static void showListWithSelection(Context context, String title, String optionSelected, ArrayList<String> list, OnOptionsSelectListener listener) {
        // Both shorter overloads pass an empty title and reach this one builder, so every list
        // picker shares this styling.
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, listener)
                .setSelectOptions(0)
                .isCenterLabel(false)
                .setContentTextSize(18)
                .setTextColorCenter(Color.RED)
                .setTitleSize(18)
                .setTitleText(title)
                .setCancelColor(Color.parseColor("#999999"))
                .setSubCalSize(14)
                .isCenterLabel(true)
                .setSubmitColor(Color.BLACK)
                .build();

        pickerView.setPicker(list);
        // optionSelected must not be null; it is matched with equals, and text not in the list
        // passes index -1 to setSelectOptions.
        if (!optionSelected.isEmpty())
            pickerView.setSelectOptions(list.indexOf(optionSelected));
        pickerView.show();

    }

    public static long dayMillis() {
        // 86400000 fits in an int, so the int multiplication does not overflow before widening to
        // long.
        return 24 * 60 * 60 * 1000;
    }

    /**
     * Current time in whole seconds, as an int (the shift CommandCipher takes).
     */
    public static int nowSeconds() {
        // The int cast keeps the whole-second count exact only while it stays below 2^31.
        return (int) (System.currentTimeMillis() / 1000L);
    }


}
