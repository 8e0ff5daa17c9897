package com.renlerix.mhweather.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.renlerix.mhweather.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * I18n calendar，i18n
 *
 */
public class I18nCalendar {

    private static final int DIGITS_TIME = 2;
    private static final String SEPERATOR_TIME = ":";
    private static final String PAD = "0";
    /**
     * Computed in int: 86,400,000 fits below Integer.MAX_VALUE. The longer spans multiply this
     * long value, so YEAR reaches 31,536,000,000 without overflow.
     */
    public static final long MILLISECONDS_OF_DAY = 1000 * 60 * 60 * 24;
    public static final long MILLISECONDS_OF_HOUR = 1000 * 60 * 60;
    public static final long MILLISECONDS_OF_MINUTE = 1000 * 60;
    public static final long MILLISECONDS_OF_SECOND = 1000;
    public static final long MILLISECONDS_OF_WEEK = MILLISECONDS_OF_DAY * 7;
    /**
     * Fixed 30-day month and 365-day year, the same divisors Period.months() and Period.years()
     * use.
     */
    public static final long MILLISECONDS_OF_MONTH = MILLISECONDS_OF_DAY * 30;
    public static final long MILLISECONDS_OF_YEAR = MILLISECONDS_OF_DAY * 365;
    public static final String DATE_FORMAT_Z = "yyyy-MM-dd'T'HH:mmZ";
    /**
     * Left null by the Date and long constructors until set(long) creates it.
     */
    private Calendar calendar;

    public I18nCalendar() {
        this.calendar = defaultCalendar();
    }

    public I18nCalendar(Date date) {
        // A null date throws NullPointerException here.
        this.set(date.getTime());
    }

    public I18nCalendar(long millisecond) {
        this.set(millisecond);
    }

    public static String append0Incase(int digit) {
        // Only values below 10 get a leading zero: 7 gives "07", 123 stays "123".
        return (digit < 10 ? "0" : "") + digit;
    }

    public static Calendar defaultCalendar() {
        return Calendar.getInstance();
    }

    /**
     * according to format of date and the specific date string, recognize the millisecond of the date
     * Return now if parse failure
     *
     * @param pattern pattern
     * @param date         specific date
     * @return date
     */
    public static I18nCalendar initByDate(String pattern, String date) {
        I18nCalendar calendar = null;
        try {
            // Uses the default locale and time zone. Only ParseException falls back to now; a null
            // date or an invalid pattern still throws.
            calendar = new I18nCalendar(new SimpleDateFormat(pattern).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (calendar == null)
            return now();
        return calendar;
    }

    /**
     * Convert millisecond to string, defaultFormat is "yyyy-MM-dd HH:mm:ss"
     *
     * @param millis
     *            millisecond
     * @return string
     */
    public static String milliseconds2Date(long millis) {
        return milliseconds2Date(millis, null);
    }

    /**
     * Convert millisecond to string
     *
     * @param millis
     *            millisecond
     * @param format
     *            string type date expression.null: "yyyy-MM-dd HH:mm:ss"
     * @return string of date
     */
    public static String milliseconds2Date(long millis, String format) {
        // Null and empty format both fall back to the full timestamp pattern.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        return (new SimpleDateFormat(format)).format(new Date(millis));
    }

    /**
     * Get now
     *
     * @return default date
     */
    public static I18nCalendar now() {
        return new I18nCalendar();
    }

    /**
     * Wrap a difference in milliseconds as a period
     *
     * @param pastMS
     *            difference in milliseconds, negative for past
     * @return period
     */
    public static Period period(long pastMS) {
        return new Period(pastMS);
    }

    /**
     * Millisecond to [accurate hour,accurate minute,accurate second]
     *
     * @param time
     *            millisecond
     * @return [accurate hour,accurate minute,accurate second]
     */
    public static String timeHMS(long time) {
        // Hours do not wrap at 24: 3,723,000 ms gives "01:02:03", and 90,061,000 ms gives
        // "25:01:01".
        int hour = (int) (time / (60 * 60 * 1000));
        int minute = (int) (time % (60 * 60 * 1000) / (60 * 1000));
        int second = (int) (time % (60 * 1000) / 1000);
        StringBuilder sb = new StringBuilder(6).append(append0Incase(hour)).append(SEPERATOR_TIME).append(append0Incase(minute))
                .append(SEPERATOR_TIME).append(append0Incase(second));
        return sb.toString();
    }

    /**
     * Millisecond to [accurate minute,accurate second]
     *
     * @param time
     *            millisecond
     * @return [accurate minute,accurate second]
     */
    public static String timeMS(long time) {
        // Whole hours are dropped: 3,723,000 ms gives "02:03", not "62:03".
        int minute = (int) (time % (60 * 60 * 1000) / (60 * 1000));
        int second = (int) (time % (60 * 1000) / 1000);
        StringBuilder sb = new StringBuilder(6).append(append0Incase(minute)).append(SEPERATOR_TIME).append(append0Incase(second));
        return sb.toString();
    }

    /**
     * If now between millisecondsFrom and millisecondsTo
     *
     * @param millisecondsFrom
     *            millisecond when begin
     * @param millisecondsTo
     *            millisecond when end
     * @return if between now
     */
    public boolean between(long millisecondsFrom, long millisecondsTo) {
        // Half-open range: a moment equal to from counts as inside, one equal to to does not.
        return this.notEarlierThan(millisecondsFrom) && this.earlierThan(millisecondsTo);
    }

    /**
     * If now between from and to
     *
     * @param startTime
     *            from
     * @param endTime
     *            to
     * @return if between now
     */
    public boolean between(I18nCalendar startTime, I18nCalendar endTime) {
        return this.between(startTime.milliseconds(), endTime.milliseconds());
    }

    /**
     * Underlying original calendar.
     *
     * @return the calendar
     */
    public Calendar calendar() {
        return calendar;
    }

    /**
     * Convert this to instance of java.util.Date
     *
     * @return the instance of java.util.Date
     */
    public Date date() {
        return calendar.getTime();
    }

    /**
     * The day which start from one(not from zero) of this moment
     *
     * @return The day which start from one(not from zero) of this moment
     */
    public int day() {
        return calendar.get(Calendar.DATE);
    }

    /**
     * 本周的第几天[1 ~ 7]，周日为1
     *
     * @return
     */
    public WeekDay dayOfWeek() {
        // Wraps Calendar's value, from Sunday 1 through Saturday 7.
        return new WeekDay(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 本年的第几天 [1,366]
     *
     * @return
     */
    public int dayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 几天之后
     *
     * @param daysAfter
     * @return
     */
    public I18nCalendar daysAfter(int daysAfter) {
        // Moves this instance and returns it, not a copy.
        return this.daysBefore(daysAfter * -1);
    }

    /**
     * 几天之前
     *
     * @param daysBefore
     * @return
     */
    public I18nCalendar daysBefore(int daysBefore) {
        // Fixed 86,400,000 ms per day, so across a daylight-saving change the wall-clock hour
        // shifts. MILLISECONDS_OF_DAY is a long, so the product stays in long; in int it would
        // overflow past 24 days.
        return this.set(this.milliseconds() - daysBefore * MILLISECONDS_OF_DAY);
    }

    /**
     * 是否发生在给定的时间之前
     *
     * @param millisecond
     * @return
     */
    public boolean earlierThan(long millisecond) {
        return this.milliseconds() < millisecond;
    }

    /**
     * 是否发生在给定的时间之前
     *
     * @param calendar
     * @return
     */
    public boolean earlierThan(I18nCalendar calendar) {
        return this.earlierThan(calendar.milliseconds());
    }

    /**
     * 当前的小时
     *
     * @return
     */
    public int hour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 几小时之后
     *
     * @param hoursAfter
     * @return
     */
    public I18nCalendar hoursAfter(int hoursAfter) {
        return this.hoursBefore(hoursAfter * -1);
    }

    /**
     * 几小时之前
     *
     * @param hoursBefore
     * @return
     */
    public I18nCalendar hoursBefore(int hoursBefore) {
        // Mutates this instance; long arithmetic avoids int overflow for large counts.
        return this.set(this.milliseconds() - hoursBefore * MILLISECONDS_OF_HOUR);
    }

    /**
     * 判断是否是同一时间
     *
     * @param millisecond
     * @return
     */
    public boolean is(long millisecond) {
        return this.milliseconds() == millisecond;
    }

    /**
     * 是否在上午
     *
     * @return
     */
    public boolean isAm() {
        int hour24 = this.hour();
        // HOUR_OF_DAY is 0–23, so exactly one of isAm and isPm is true.
        return 0 <= hour24 && hour24 < 12;
    }

    /**
     * 当前月
     *
     * @return
     */
    public boolean isCurrentMonth() {
        return this.isSameMonth(new I18nCalendar());
    }

    /**
     * 当前年
     *
     * @return
     */
    public boolean isCurrentYear() {
        return this.isSameYear(new I18nCalendar());
    }

    /**
     * 是否在下午
     *
     * @return
     */
    public boolean isPm() {
        int hour24 = this.hour();
        return 12 <= hour24 && hour24 < 24;
    }

    /**
     * 当前日
     *
     * @param otherDay
     * @return
     */
    public boolean isSameDay(I18nCalendar otherDay) {
        // Compares year and day-of-year, both in this calendar's time zone; time of day is
        // ignored.
        return this.isSameYear(otherDay) && this.dayOfYear() == otherDay.dayOfYear();
    }

    /**
     * 当前月
     *
     * @param monthOfOtherYear
     * @return
     */
    public boolean isSameMonth(I18nCalendar monthOfOtherYear) {
        return this.isSameYear(monthOfOtherYear) && this.month() == monthOfOtherYear.month();
    }

    /**
     * 当前年
     *
     * @param otherYear
     * @return
     */
    public boolean isSameYear(I18nCalendar otherYear) {
        return this.year() == otherYear.year();
    }

    /**
     * 是否为后天
     *
     * @return
     */
    public boolean isTheDayAfterTomorrow() {
        // Each check reads the clock afresh through a new instance, so results can change if
        // midnight passes between calls.
        return this.isSameDay(new I18nCalendar().daysAfter(2));
    }

    /**
     * 是否为前天
     *
     * @return
     */
    public boolean isTheDayBeforeYesterday() {
        return this.isSameDay(new I18nCalendar().daysBefore(2));
    }

    /**
     * 今天
     *
     * @return
     */
    public boolean isToday() {
        return this.isSameDay(new I18nCalendar());
    }

    /**
     * 是否是明天
     *
     * @return
     */
    public boolean isTomorrow() {
        return this.isSameDay(new I18nCalendar().daysAfter(1));
    }

    /**
     * 是否是昨天
     *
     * @return
     */
    public boolean isYesterday() {
        return this.isSameDay(new I18nCalendar().daysBefore(1));
    }

    /**
     * 按给定格式格式化
     *
     * @param regex
     * @return
     */
    public String l(String regex) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Pattern letters
        // follow SimpleDateFormat with the default locale.
        return (new SimpleDateFormat(regex, Locale.getDefault())).format(this.date());
    }

    /**
     * 按 flag 用 DateUtils 格式化
     *
     * @return
     */
    public String lAndroid(Context context, int flag) {
        return DateUtils.formatDateTime(context, this.milliseconds(), flag);
    }

    /**
     * 获取yyyy-mm-dd 10
     *
     * @return
     */
    public String lDateDashed() {
        return this.l("yyyy-MM-dd");
    }

    /**
     * 获取yyyy/mm/dd 10
     *
     * @return
     */
    public String lDateDashed1() {
        return this.l("yyyy/MM/dd");
    }

    /**
     * 获取日 eg 02
     *
     * @return
     */
    public String lDateDay() {
        return this.l("dd");
    }

    /**
     * 获取日 eg 2
     *
     * @return
     */
    public String lDateDayShort() {
        return this.l("d");
    }

    /**
     * 获取日期，格式为年.月.日 10
     *
     * @return
     */
    public String lDateDotted() {
        return this.l("yyyy.MM.dd");
    }

    /**
     * 获取月份 eg 八月
     *
     * @return
     */
    public String lDateHumanMonth(Resources resources) {
        return resources.getString(this.lDateHumanMonthResId());
    }

    /**
     * 获取月份 resId
     *
     * @return
     */
    public int lDateHumanMonthResId() {
        // The initial value is what any month outside 1–12 would receive. The same holds for the
        // short and traditional variants.
        int ret = R.string.month_1;
        switch (this.month()) {
            case 1:
                ret = R.string.month_1;
                break;
            case 2:
                ret = R.string.month_2;
                break;
            case 3:
                ret = R.string.month_3;
                break;
            case 4:
                ret = R.string.month_4;
                break;
            case 5:
                ret = R.string.month_5;
                break;
            case 6:
                ret = R.string.month_6;
                break;
            case 7:
                ret = R.string.month_7;
                break;
            case 8:
                ret = R.string.month_8;
                break;
            case 9:
                ret = R.string.month_9;
                break;
            case 10:
                ret = R.string.month_10;
                break;
            case 11:
                ret = R.string.month_11;
                break;
            case 12:
                ret = R.string.month_12;
                break;
        }
        return ret;
    }

    /**
     * 获取月份简称 resId
     *
     * @return
     */
    public int lDateHumanMonthShortResId() {
        int ret = R.string.month_1_short;
        switch (this.month()) {
            case 1:
                ret = R.string.month_1_short;
                break;
            case 2:
                ret = R.string.month_2_short;
                break;
            case 3:
                ret = R.string.month_3_short;
                break;
            case 4:
                ret = R.string.month_4_short;
                break;
            case 5:
                ret = R.string.month_5_short;
                break;
            case 6:
                ret = R.string.month_6_short;
                break;
            case 7:
                ret = R.string.month_7_short;
                break;
            case 8:
                ret = R.string.month_8_short;
                break;
            case 9:
                ret = R.string.month_9_short;
                break;
            case 10:
                ret = R.string.month_10_short;
                break;
            case 11:
                ret = R.string.month_11_short;
                break;
            case 12:
                ret = R.string.month_12_short;
                break;
        }
        return ret;
    }

    /**
     * 获取传统月份名 resId
     *
     * @return
     */
    public int lDateHumanMonthTraditioanlResId() {
        int ret = R.string.month_1_traditional;
        switch (this.month()) {
            case 1:
                ret = R.string.month_1_traditional;
                break;
            case 2:
                ret = R.string.month_2_traditional;
                break;
            case 3:
                ret = R.string.month_3_traditional;
                break;
            case 4:
                ret = R.string.month_4_traditional;
                break;
            case 5:
                ret = R.string.month_5_traditional;
                break;
            case 6:
                ret = R.string.month_6_traditional;
                break;
            case 7:
                ret = R.string.month_7_traditional;
                break;
            case 8:
                ret = R.string.month_8_traditional;
                break;
            case 9:
                ret = R.string.month_9_traditional;
                break;
            case 10:
                ret = R.string.month_10_traditional;
                break;
            case 11:
                ret = R.string.month_11_traditional;
                break;
            case 12:
                ret = R.string.month_12_traditional;
                break;
        }
        return ret;
    }

    /**
     * 获取，格式为几月几日 例如 3月31日
     *
     * @return
     */
    public String lDateHumanYueRi(Resources resources) {
        // Relative words take priority. Any other day falls back to two-digit month and day, so 5
        // March passes "03" and "05" to yue_ri.
        if (this.isToday()) {
            return resources.getString(R.string.today);
        } else if (this.isTomorrow()) {
            return resources.getString(R.string.tomorrow);
        } else if (this.isTheDayAfterTomorrow()) {
            return resources.getString(R.string.the_day_after_tomorrow);
        } else if (this.isYesterday()) {
            return resources.getString(R.string.yestoday);
        } else if (this.isTheDayBeforeYesterday()) {
            return resources.getString(R.string.the_day_before_yestoday);
        } else {
            return resources.getString(R.string.yue_ri, Str.padBefore(this.month(), 2, "0"),
                    Str.padBefore(this.day(), 2, "0"));
        }
    }

    /**
     * 获取月和日 eg 10/29
     *
     * @return
     */
    public String lDateMonthDay() {
        return this.l("MM/dd");
    }

    /**
     * YYYY-MM-DD HH:mm
     *
     * @return
     */
    public String lDateTime() {
        return this.l("yyyy-MM-dd HH:mm");
    }

    /**
     * 获取相对当前时间的，时间。
     *
     * @return
     */
    public String lRelative(Resources resources) {
        // Picks the largest nonzero unit among years, days, hours, minutes and seconds. hours()
        // counts total hours, but it is only reached when days() is 0, so it stays below 24.
        // Example: 30 hours ahead gives 1 day plus the later suffix; 400 days gives 1 year.
        Period period = I18nCalendar.period(this.milliseconds() - Calendar.getInstance().getTimeInMillis());
        int time = period.years();
        int unit = 0;
        if (time > 0) {
            unit = R.string.year;
        } else {
            time = period.days();
            if (time > 0) {
                unit = R.string.day;
            } else {
                time = period.hours();
                if (time > 0) {
                    unit = R.string.hour;
                } else {
                    time = period.minutes();
                    if (time > 0) {
                        unit = R.string.minute;
                    } else {
                        time = period.seconds();
                        if (time > 0) {
                            unit = R.string.second;
                        } else {
                            // Under one second in either direction reads as right_now.
                            time = 0;
                        }
                    }
                }
            }
        }
        return time == 0 ? resources.getString(R.string.right_now)
                : new StringBuilder().append(time).append(resources.getString(unit))
                .append(resources.getString(period.past() ? R.string.ago : R.string.later)).toString();
    }

    public String lRelativeMinute() {
        // Same selection as lRelative, but it stops at minutes, so anything under 60 seconds
        // returns "刚刚". The unit words are literals, not resources.
        Period period = I18nCalendar.period(this.milliseconds() - Calendar.getInstance().getTimeInMillis());
        int time = period.years();
        String unitStr = "";
        if (time > 0) {
            unitStr = "年";
        } else {
            time = period.days();
            if (time > 0) {
                unitStr = "天";
            } else {
                time = period.hours();
                if (time > 0) {
                    unitStr = "小时";
                } else {
                    time = period.minutes();
                    if (time > 0) {
                        unitStr = "分钟";
                    } else {
                        time = 0;
                    }
                }
            }
        }
        return time == 0 ? "刚刚"
                : new StringBuilder().append(time).append(unitStr)
                .append(period.past() ? "前" : "后").toString();
    }

    /**
     * am /pm
     *
     * @return
     */
    public String lTimeAmPm() {
        // hh is 01–12 and the suffix comes from isAm, not the locale: 13:05 gives "01:05PM", with
        // no space.
        return new StringBuilder().append(this.l("hh:mm")).append(this.isAm() ? "AM" : "PM").toString();
    }

    /**
     * 获取 yyyy-MM-dd HH:mm:ss
     *
     * @return
     */
    public String lTimeDashed() {
        return this.l("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取时间 00:00
     *
     * @return
     */
    public String lTimeShort() {
        return this.l("HH:mm");
    }

    /**
     * 是否发生在给定的时间之后
     *
     * @param millisecond
     * @return
     */
    public boolean laterThan(long millisecond) {
        return this.milliseconds() > millisecond;
    }

    /**
     * 是否发生在给定的时间之后
     *
     * @param calendar
     * @return
     */
    public boolean laterThan(I18nCalendar calendar) {
        return this.laterThan(calendar.milliseconds());
    }

    /**
     * 毫秒
     *
     * @return
     */
    public int millisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * 1970 元旦以来的毫秒数
     *
     * @return
     */
    public long milliseconds() {
        return calendar.getTimeInMillis();
    }

    /**
     * 当前分钟
     *
     * @return
     */
    public int minute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * 几分钟之后
     *
     * @param minutesAfter
     * @return
     */
    public I18nCalendar minutesAfter(int minutesAfter) {
        return this.minutesBefore(minutesAfter * -1);
    }

    /**
     * 几分钟之前
     *
     * @param minutesBefore
     * @return
     */
    public I18nCalendar minutesBefore(int minutesBefore) {
        return this.set(this.milliseconds() - minutesBefore * MILLISECONDS_OF_MINUTE);
    }

    /**
     * Return the month of this moment. January is 1
     *
     * @return The month of this moment. January is 1
     */
    public int month() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 是否发生在给定的时间之后或相同
     *
     * @param millisecond
     * @return
     */
    public boolean notEarlierThan(long millisecond) {
        // Inclusive: true when this is at or after the given moment.
        return laterThan(millisecond) || this.is(millisecond);
    }

    /**
     * 是否发生在给定的时间之后或相同
     *
     * @param calendar
     * @return
     */
    public boolean notEarlierThan(I18nCalendar calendar) {
        return this.notEarlierThan(calendar.milliseconds());
    }

    /**
     * 是否发生在给定的时间之前或相同
     *
     * @param millisecond
     * @return
     */
    public boolean notLaterThan(long millisecond) {
        return earlierThan(millisecond) || this.is(millisecond);
    }

    /**
     * 是否发生在给定的时间之前或相同
     *
     * @param calendar
     * @return
     */
    public boolean notLaterThan(I18nCalendar calendar) {
        return this.notLaterThan(calendar.milliseconds());
    }

    public I18nCalendar parse(String dateString, String regex) {
        try {
            // On ParseException this instance keeps its previous time and is still returned.
            this.set(new SimpleDateFormat(regex, Locale.getDefault()).parse(dateString).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return this;
    }

    public long parseDate2ms(String dateString) {
        return parseDate2ms(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    public long parseDate2ms(String dateString, String pattern) {
        long timestamp = 0;
        try {
            // Any failure returns 0, which cannot be told apart from a parsed epoch value.
            timestamp = (new SimpleDateFormat(pattern, Locale.getDefault())).parse(dateString).getTime();
        } catch (Exception e) {
        }
        return timestamp;
    }

    /**
     * 获取两个时间的时间间隔。
     *
     * @param past
     * @return
     */
    public Period periodFrom(long past) {
        // Positive when past is before this moment; a past value later than this gives a Period
        // whose past() is true.
        return new Period(this.milliseconds() - past);
    }

    /**
     * 获取两个时间的时间间隔。
     *
     * @param future
     * @return
     */
    public Period periodTo(long future) {
        return new Period(future - this.milliseconds());
    }

    /**
     * The second of this moment
     *
     * @return The second of this moment
     */
    public int second() {
        return calendar.get(Calendar.SECOND);
    }

    /**
     * moment / 1000
     *
     * @return moment / 1000
     */
    public int seconds() {
        // Truncated to int: moments beyond 2,147,483,647 seconds wrap.
        return (int) (this.milliseconds() / MILLISECONDS_OF_SECOND);
    }

    /**
     * 几秒之后
     *
     * @param secondsAfter
     * @return
     */
    public I18nCalendar secondsAfter(int secondsAfter) {
        return this.secondsBefore(secondsAfter * -1);
    }

    /**
     * 几秒之前
     *
     * @param secondsBefore
     * @return
     */
    public I18nCalendar secondsBefore(int secondsBefore) {
        return this.set(this.milliseconds() - secondsBefore * MILLISECONDS_OF_SECOND);
    }

    /**
     * 设置秒
     *
     * @param second
     *            秒
     * @return
     */
    public I18nCalendar set(int second) {
        // Overload trap: an int argument means seconds and a long means milliseconds, so set(5) is
        // 5,000 ms while set(5L) is 5 ms.
        return set(second * MILLISECONDS_OF_SECOND);
    }

    /**
     * 设置毫秒
     *
     * @param millisecond
     * @return
     */
    public I18nCalendar set(long millisecond) {
        // Created lazily because the Date and long constructors call this before any calendar
        // exists.
        if (calendar == null) {
            calendar = I18nCalendar.defaultCalendar();
        }
        calendar.setTimeInMillis(millisecond);
        return this;
    }

    /**
     * 设置为当前时间
     *
     * @return
     * @see #set(long)
     * @see Calendar#getTimeInMillis()
     */
    public I18nCalendar setNow() {
        return this.set(I18nCalendar.defaultCalendar().getTimeInMillis());
    }

    /**
     * 当前年
     *
     * @return
     */
    public int year() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Week day
     */
    public static class WeekDay {

        private int day;

        /**
         * Default constructor
         *
         * @param day
         *            day
         */
        public WeekDay(int day) {
            super();
            this.day = day;
        }

        private boolean same(int that) {
            return this.day == that;
        }

        public int day() {
            return this.day;
        }

        public int index() {
            // Zero-based: Sunday gives 0, Saturday 6.
            return this.day - 1;
        }

        public boolean isFriday() {
            return this.same(Calendar.FRIDAY);
        }

        public boolean isMonday() {
            return this.same(Calendar.MONDAY);
        }

        public boolean isSaturday() {
            return this.same(Calendar.SATURDAY);
        }

        public boolean isSunday() {
            return this.same(Calendar.SUNDAY);
        }

        public boolean isThursday() {
            return this.same(Calendar.THURSDAY);
        }

        public boolean isTuesday() {
            return this.same(Calendar.TUESDAY);
        }

        public boolean isWednesday() {
            return this.same(Calendar.WEDNESDAY);
        }

        public String lLong(Resources resources) {
            // day must be a Calendar day constant 1–7; any other value passes id 0 to getString.
            int weekDay = 0;
            switch (this.day) {
                case Calendar.SUNDAY:
                    weekDay = R.string.sunday;
                    break;
                case Calendar.MONDAY:
                    weekDay = R.string.monday;
                    break;
                case Calendar.TUESDAY:
                    weekDay = R.string.tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    weekDay = R.string.wednesday;
                    break;
                case Calendar.THURSDAY:
                    weekDay = R.string.thursday;
                    break;
                case Calendar.FRIDAY:
                    weekDay = R.string.friday;
                    break;
                case Calendar.SATURDAY:
                    weekDay = R.string.saturday;
                    break;
            }
            return resources.getString(weekDay);
        }

        public String lZhou() {
            // Values outside Sunday–Saturday return "周一".
            String ret = "周一";
            switch (this.day) {
                case Calendar.SUNDAY:
                    ret = "周日";
                    break;
                case Calendar.MONDAY:
                    ret = "周一";
                    break;
                case Calendar.TUESDAY:
                    ret = "周二";
                    break;
                case Calendar.WEDNESDAY:
                    ret = "周三";
                    break;
                case Calendar.THURSDAY:
                    ret = "周四";
                    break;
                case Calendar.FRIDAY:
                    ret = "周五";
                    break;
                case Calendar.SATURDAY:
                    ret = "周六";
                    break;
            }
            return ret;
        }

    }

    /**
     * Period between to moment
     */
    public static class Period {

        private static final int PAST = -1;
        private static final int FUTURE = 1;
        private long milliseconds;
        private int sign;

        /**
         * Default constructor
         *
         * @param milliseconds
         *            the difference in milliseconds.Negative number represents past
         *            <p>
         *            If the input is negative,{@link #past()} will return true,{@link #future()} will return false. **
         */
        public Period(long milliseconds) {
            super();
            // Stores the magnitude plus a sign; zero counts as future.
            if (milliseconds < 0) {
                this.sign = PAST;
                this.milliseconds = Math.abs(milliseconds);
            } else {
                this.sign = FUTURE;
                this.milliseconds = milliseconds;
            }
        }

        /**
         * Days between past and future
         *
         * @return Days between past and future
         */
        public int days() {
            // days(), hours(), weeks(), months() and years() are totals, while minutes() and
            // seconds() are remainders. For example, 90,061,000 ms gives days 1, hours 25, minutes
            // 1 and seconds 1.
            return (int) (this.milliseconds / MILLISECONDS_OF_DAY);
        }

        /**
         * If this represents future
         *
         * @return If this represents future
         */
        public boolean future() {
            return Period.FUTURE == this.sign;
        }

        /**
         * Hours between past and future
         *
         * @return Hours between past and future
         */
        public int hours() {
            return (int) (this.milliseconds / MILLISECONDS_OF_HOUR);
        }

        /**
         * Elapsed time formatted by DateUtils
         *
         * @return Elapsed time formatted by DateUtils
         */
        public String l() {
            // Whole seconds only; the millisecond remainder is dropped.
            return DateUtils.formatElapsedTime(this.milliseconds / MILLISECONDS_OF_SECOND);
        }

        /**
         * Format like 01:01:01
         *
         * @return Format like 01:01:01
         */
        public String lLong() {
            return this.lShort() + ":" + Str.padBefore(this.seconds(), 2, "0");
        }

        /**
         * Format like 12:00
         *
         * @return Format like 12:00
         */
        public String lShort() {
            // Hours are a total, so 25 hours 1 minute gives "25:01".
            return Str.padBefore(this.hours(), 2, "0") + ":" + Str.padBefore(this.minutes(), 2, "0");
        }

        /**
         * Difference in milliseconds between past and future
         *
         * @return Difference in milliseconds between past and future
         */
        public long milliseconds() {
            return this.milliseconds;
        }

        /**
         * Minutes between past and future
         *
         * @return Minutes between past and future
         */
        public int minutes() {
            return (int) (this.milliseconds % MILLISECONDS_OF_HOUR / MILLISECONDS_OF_MINUTE);
        }

        /**
         * Months between past and future
         *
         * @return Months between past and future
         */
        public int months() {
            return (int) (this.milliseconds / MILLISECONDS_OF_MONTH);
        }

        /**
         * If this represents past
         *
         * @return If this represents past
         */
        public boolean past() {
            return Period.PAST == this.sign;
        }

        /**
         * Seconds between past and future
         *
         * @return Seconds between past and future
         */
        public int seconds() {
            return (int) (this.milliseconds % MILLISECONDS_OF_MINUTE / MILLISECONDS_OF_SECOND);
        }

        /**
         * Weeks between past and future
         *
         * @return Weeks between past and future
         */
        public int weeks() {
            return (int) (this.milliseconds / MILLISECONDS_OF_WEEK);
        }

        /**
         * If the period is within the specified milliseconds
         *
         * @param millisecond
         *            milliseconds
         * @return If the period is within the specified milliseconds
         */
        public boolean within(long millisecond) {
            // Inclusive bound, compared against the magnitude, so past and future periods are
            // treated alike.
            return this.milliseconds() <= millisecond;
        }

        /**
         * Duration less than or equal to 1 day?
         *
         * @return Duration less than or equal to 1 day?
         */
        public boolean withinOneDay() {
            // Exactly 86,400,000 ms still counts as within one day.
            return this.milliseconds <= MILLISECONDS_OF_DAY;
        }

        /**
         * If within one day and in future?
         *
         * @return If within one day and in future?
         */
        public boolean withinOneFutureDay() {
            return this.withinOneDay() && this.future();
        }

        /**
         * If within one day and in past?
         *
         * @return If within one day and in past?
         */
        public boolean withinOnePastDay() {
            return this.withinOneDay() && this.past();
        }

        /**
         * Years between past and future
         *
         * @return Years between past and future
         */
        public int years() {
            return (int) (this.milliseconds / MILLISECONDS_OF_YEAR);
        }

    }

}
