/*
 * Static helpers for the app's display and input text: chat and list timestamps, dates and ages,
 * descriptions and drawable ids keyed by type codes, masking of card and phone numbers, regex
 * format checks, and RGB color strings. Chat times use a fixed GMT+8 offset through
 * toDayStartMillisGmt8, while formatTime and getTodayStartMillis use the device's default time
 * zone. The four static SimpleDateFormat fields are shared by every caller. Other methods build
 * their format or pattern on each call. Most helpers throw on null input.
 */
package com.norvizo.watchfield.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class FormatUtil {

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat weatherFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static SimpleDateFormat dateFormatMonthDay = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private static SimpleDateFormat dateFormatYearDay = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    /**
     * diff is the start of the GMT+8 day holding nowServerTimeStamp minus send_time. Messages from
     * the day before get a "昨天" prefix, those from two days before get "前天", and today's get a
     * bare hour:minute. Anything older than 48 hours, or from tomorrow onward, becomes a date. A
     * send_time of zero or less gives "".
     */
    public static String formatChatTime(long send_time, long nowServerTimeStamp) {
        String strTime = "";
        if (send_time > 0) {
            // 当天零点
            long createTime = toDayStartMillisGmt8(nowServerTimeStamp);
            // 时间差
            long diff = (createTime - send_time);
            if (diff > 60 * 60 * 1000 * 48 || diff <= -60 * 60 * 1000 * 24) {
                Date date = new Date(send_time);
                // With DATE and then MONTH set to 0, the lenient calendar falls on the last day of
                // the previous year at the current time. Dates after that point show only month
                // and day, and earlier ones include the year.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                if (c != null) {
                    c.set(Calendar.DATE, 0);
                    c.set(Calendar.MONTH, 0);
                    createTime = c.getTimeInMillis();
                }
                if (createTime - send_time < 0) {
                    strTime = dateFormatMonthDay.format(date);
                } else {
                    strTime = dateFormatYearDay.format(date);
                }
            } else {
                // Shifting by 8 hours before taking remainders gives GMT+8 wall-clock time. For
                // example, 7,500,000 ms is 02:05 UTC and becomes 10:05. The hour is not
                // zero-padded, so 09:05 is shown as "9:05".
                long offset = 8 * 60 * 60 * 1000;
                send_time += offset;
                long hours = (send_time % (1000 * 60 * 60 * 24)) / (60 * 60 * 1000);
                long minutes = (send_time % (60 * 60 * 1000)) / (60 * 1000);
                StringBuilder sb = new StringBuilder();
                sb.append(hours);
                sb.append(":");
                if (minutes < 10) {
                    sb.append("0").append(minutes);
                } else {
                    sb.append(minutes);
                }
                strTime = sb.toString();

                // When diff is zero or negative, the message falls within today's GMT+8 day and no
                // prefix is added.
                if (diff > 0) {
                    if (diff <= 60 * 60 * 1000 * 24) {
                        strTime = "昨天" + strTime;
                    } else if (diff <= 60 * 60 * 1000 * 48) {
                        strTime = "前天" + strTime;
                    }
                }
            }
        }

        return strTime;
    }

    /**
     * Returns the GMT+8 midnight that starts the day of lTime. For example, 90,000,000 ms (25 h
     * UTC) becomes 33 h after the shift. Subtracting the 9 hours of day and shifting back gives
     * 57,600,000, which is 16:00 UTC the previous day, or 00:00 GMT+8.
     */
    private static long toDayStartMillisGmt8(long lTime) {
        int offset = 8 * 60 * 60 * 1000;
        long time = lTime + offset;

        long baseTime = time - (time % (1000 * 60 * 60 * 24)) / (60 * 60 * 1000) * 60 * 60 * 1000;
        baseTime = baseTime - ((time % (60 * 60 * 1000)) / (60 * 1000)) * 60 * 1000;
        baseTime = baseTime - ((time % (60 * 1000)) / 1000) * 1000;
        baseTime = baseTime - offset;
        return baseTime;
    }

    /**
     * On a ParseException this returns the current time instead, so a failed parse can't be told
     * apart from a real date.
     */
    public static Date parseDate(String dateStr, String pattern) {
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A null date formats the current time. Both paths use Locale.CHINA.
     */
    public static String formatDate(Date date, String pattern) {
        String result;
        if (date == null) {
            result = formatNow(pattern);
        } else {
            @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            result = sdf.format(date);
        }
        return result;
    }

    /**
     * Times after the start of today in the default time zone get HH:mm, and all others get the
     * full date. An exact midnight counts as earlier, because after is strict.
     */
    public static String formatTime(Date sourceTime) {
        Date today = new Date(getTodayStartMillis());
        String time;
        if (sourceTime.after(today)) {
            time = new SimpleDateFormat("HH:mm").format(sourceTime);
        } else {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sourceTime);
        }
        return time;
    }

    public static String formatDecimal(int value, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(value);
    }

    public static String formatNow(String pattern) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getMomentCategoryDesc(int category) {
        String desc;
        // Codes that EnumStatus does not know fall back to the fixed description below.
        EnumStatus status = EnumStatus.getEnumByType(StatusType.moment_info_category, category);
        if (status != null) {
            desc = status.getDescribe();
        } else {//默认 随手拍
            desc = "随手拍";
        }
        return desc;
    }

    public static String getCircleInfoDesc(int info) {
        String desc;
        EnumStatus status = EnumStatus.getEnumByType(StatusType.class_circle_info_type, info);
        if (status != null) {
            desc = status.getDescribe();
        } else {//默认 校园分享
            desc = "校园分享";
        }
        return desc;
    }

    // 返回对应类型的drawable资源id
    public static int getDrawableRes(int circleType) {
        // Types not listed, such as 9, 11, zero, negatives or values above 13, keep this default
        // resource id.
        int drawableRes = 2131165905;
        switch (circleType) {
            case 1:
                drawableRes = 2131165900;
                break;
            case 2:
                drawableRes = 2131165903;
                break;
            case 3:
                drawableRes = 2131165901;
                break;
            case 4:
                drawableRes = 2131165904;
                break;
            case 5:
                drawableRes = 2131165907;
                break;
            case 6:
                drawableRes = 2131165908;
                break;
            case 7:
                drawableRes = 2131165897;
                break;
            case 8:
                drawableRes = 2131165902;
                break;
            case 10:
                drawableRes = 2131165899;
                break;
            case 12:
                drawableRes = 2131165898;
                break;
            case 13:
                drawableRes = 2131165906;
                break;
            default:
                break;
        }
        return drawableRes;

    }

    /**
     * Returns midnight of the current day in the device's default time zone.
     */
    public static long getTodayStartMillis() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.DAY_OF_YEAR, todayStart.get(Calendar.DAY_OF_YEAR));
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);

        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    public static void setTypeBackground(int noticeType, TextView textView, Context context) {
        // Types not listed keep this default. Types 3, 4 and 9 share one background.
        int resId = 2131166006;
        switch (noticeType) {
            case 2:
                resId = 2131166016;
                break;
            case 3:
            case 4:
            case 9:
                resId = 2131166011;
                break;
            case 6:
                resId = 2131166017;
                break;
            case 7:
                resId = 2131166018;
                break;
            case 8:
                resId = 2131166015;
                break;
            default:
        }
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices go through
        // setBackgroundResource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(ContextCompat.getDrawable(context, resId));
        } else {
            textView.setBackgroundResource(resId);
        }
    }

    public static void setLevelBackground(int level, TextView textView, Context context) {
        int resId;
        // Levels 3 and 4 share a background. Levels 1, 7 and any value not listed get the default.
        switch (level) {
            case 2:
                resId = 2131166019;
                break;
            case 3:
            case 4:
                resId = 2131166018;
                break;
            case 5:
                resId = 2131166014;
                break;
            case 6:
                resId = 2131166020;
                break;
            case 8:
                resId = 2131166015;
                break;
            case 9:
                resId = 2131166011;
                break;
            case 10:
                resId = 2131166017;
                break;
            default:
                resId = 2131166006;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(ContextCompat.getDrawable(context, resId));
        } else {
            textView.setBackgroundResource(resId);
        }
    }

    /**
     * Compares years and then "MMdd" strings. For example, with a birthday month-day of 0520
     * checked on 0519 of a year 24 later, "0519" sorts before "0520", so the age is 24 - 1 = 23. A
     * future birth date is clamped to 0.
     */
    public static int getAge(Date birthDay) {
        if (birthDay == null) {
            throw new RuntimeException("出生日期不能为null");
        }
        int age;
        final Date date = new Date();

        SimpleDateFormat year_sdf = new SimpleDateFormat("yyyy");
        SimpleDateFormat month_sdf = new SimpleDateFormat("MMdd");

        final String birth_year = year_sdf.format(birthDay);
        final String now_year = year_sdf.format(date);
        final String birth_month = month_sdf.format(birthDay);
        final String now_month = month_sdf.format(date);

        age = Integer.parseInt(now_year) - Integer.parseInt(birth_year);

        if (now_month.compareTo(birth_month) < 0)
            age -= 1;
        if (age < 0) age = 0;
        return age;
    }

    /**
     * 转为两位的16进制字符串
     *
     * @param i
     * @return
     */
    private static String toHexByte(int i) {
        // Only the low 8 bits are kept, then padded to two upper-case digits. For example, 10
        // gives "0A", and 300 & 0xFF = 44 gives "2C".
        StringBuilder hexSb = new StringBuilder(Integer.toHexString(i & 0xFF));
        while (hexSb.length() < 2) {
            hexSb.insert(0, "0");
        }
        return hexSb.toString().toUpperCase();
    }

    /**
     * 卡号脱敏：第2到第17位替换为*
     */
    public static String maskCardNumber(String cardNo) {
        // Numbers shorter than 17 keep only their first and last characters, with exactly sixteen
        // stars between. For example, "123456" becomes "1", sixteen stars, "6". Longer numbers
        // have indices 1 to 16 replaced. String.replace swaps every occurrence of that substring.
        if (cardNo.length() < 17) {
            return cardNo.replace(cardNo.subSequence(1, cardNo.length() - 1), "****************");
        }
        return cardNo.replace(cardNo.subSequence(1, 17), "****************");
    }

    /**
     * 手机号脱敏：第4到第7位替换为*
     */
    public static String maskPhone(String phone) {
        // Numbers shorter than 8 characters come back unchanged. Otherwise indices 3 to 6 are
        // starred, so "13812345678" becomes "138****5678".
        if (phone.length() < 8) {
            return phone;
        }
        return phone.replace(phone.subSequence(3, 7), "****");
    }

    /**
     * 计算切割后的证件号
     *
     * @param idCard
     * @return
     */
    public static String[] splitIdCard(String idCard) {
        // A 15-character input gives substrings [6,8), [8,10), [10,12) and the character at index
        // 14. An 18-character input gives [6,10), [10,12), [12,14) and index 16. Any other length
        // returns null.
        if (idCard.length() == 15) {
            return new String[]{idCard.substring(6, 8), idCard.substring(8, 10), idCard.substring(10, 12),
                    idCard.substring(14, 15)};
        } else if (idCard.length() == 18) {
            return new String[]{idCard.substring(6, 10), idCard.substring(10, 12), idCard.substring(12, 14),
                    idCard.substring(16, 17)};
        }

        return null;
    }

    /**
     * 判断是否未输入
     *
     * @param text
     * @return
     */
    public static boolean isBlank(String text) {
        if (text == null) return true;
        // Whitespace-only text counts as blank, just like null or "".
        return "".equals(text.trim());
    }

    /**
     * 身份证号正则校验
     *
     * @param idCard
     * @return
     */
    public static boolean isIdCard(String idCard) {
        // matches() must cover the whole input, so this accepts either exactly 15 digits, or 17
        // digits followed by a digit, X or x.
        String regex = "^\\d{15}|^\\d{17}([0-9]|X|x)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(idCard);
        return m.matches();
    }

    public static boolean isDigits(String num) {
        // The + quantifier means an empty string returns false.
        String regex = "[0-9]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(num);
        return m.matches();
    }

    /**
     * 判断是否手机号
     * 以1开头的11位数字返回True 否则返回False
     *
     * @param mobiles
     * @return boolean
     */
    public static boolean isMobile(String mobiles) {
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        return p.matcher(mobiles).matches();
    }

    /**
     * 判断是否座机号码
     *
     * @param mobile
     * @return
     */
    public static boolean isTelephone(String mobile) {
        // Accepts digit-only strings of exactly 7, 8, 11 or 12 characters.
        Pattern pattern = Pattern.compile("^\\d{7}|^\\d{8}|^\\d{11}|^\\d{12}");
        return pattern.matcher(mobile).matches();
    }

    /**
     * 密码校验 密码长度为6~32个字符，至少包含一个大写字母、一个小写字母、一个数字。
     *
     * @param password
     * @return
     */
    public static boolean isPassword(String password) {
        if (TextUtils.isEmpty(password)) return false;
        // The three lookaheads each require a lowercase letter, an uppercase letter and a digit.
        // [\s\S] then allows any character, spaces included, for 6 to 32 characters.
        Pattern p = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[\\s\\S]{6,32}$");
        return p.matcher(password).matches();
    }

    public static int parseProgress(String percent) {
        // Null or blank input gives 0. Non-numeric text, or text with surrounding spaces, throws
        // NumberFormatException. Numbers are clamped to 0–100, so "150" gives 100.
        int progress = !FormatUtil.isBlank(percent) ? Integer.valueOf(percent) : 0;
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;
        return progress;
    }

    /**
     * 解析rgb颜色
     *
     * @param colorRgb
     * @return
     */
    public static int parseColorRgb(String colorRgb) {
        // Expects three comma-separated integers with no spaces. For example, "255,128,0" becomes
        // "#FF8000" and then a color int. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] split = colorRgb.split(",");
        String colorHex = FormatUtil.toColorHex(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
        return Color.parseColor(colorHex);
    }

    /**
     * 获得16进制色值
     *
     * @param red
     * @param green
     * @param blue
     * @return
     */
    public static String toColorHex(int red, int green, int blue) {
        return "#" + FormatUtil.toHexByte(red) + FormatUtil.toHexByte(green) + FormatUtil.toHexByte(blue);
    }

    /**
     * 密码只能包含字母、数字和英文符号（不含空格）
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) return false;
        // The range \x21 to \x7E is printable ASCII without the space character.
        return Pattern.compile("^[\\x21-\\x7E]+$").matcher(password).matches();
    }
}
