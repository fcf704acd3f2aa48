/*
 * Spells an int in Chinese numerals by splitting it into 亿, 万 and unit groups of up to four
 * digits, each written by section, inserting 零 where a group's leading digits are zero.
 */
package com.zenrabex.qkk.util;

/**
 * 阿拉伯数字转中文数字, 如 12 -> 十二, 105 -> 一百零五
 */
public class NumToChineseUtil {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String formatInteger(int num) {
        if (num == 0) {
            return DIGITS[0];
        }
        if (num < 0) {
            return "负" + formatInteger(-num);
        }
        StringBuilder sb = new StringBuilder();
        if (num >= 100000000) {
            sb.append(section(num / 100000000)).append("亿");
            num %= 100000000;
            // A remainder below 10,000,000 means the next group starts with a zero, so 100,050,000
            // gives 一亿零五万.
            if (num > 0 && num < 10000000) {
                sb.append(DIGITS[0]);
            }
        }
        if (num >= 10000) {
            sb.append(section(num / 10000)).append("万");
            num %= 10000;
            // The same rule one group down: 10,005 gives 一万零五.
            if (num > 0 && num < 1000) {
                sb.append(DIGITS[0]);
            }
        }
        if (num > 0) {
            sb.append(section(num));
        }
        String s = sb.toString();
        // 10~19 读作 十X
        if (s.startsWith("一十")) {
            // Only a leading 一十 is shortened, so 100,000 becomes 十万 while 110 stays 一百一十.
            s = s.substring(1);
        }
        return s;
    }

    /** 0 < n < 10000 */
    private static String section(int n) {
        StringBuilder sb = new StringBuilder();
        // zero marks a skipped zero after an earlier digit and is written only before the next
        // nonzero digit, so 1005 gives 一千零五 and 1200 gives 一千二百.
        boolean zero = false;
        for (int i = 3; i >= 0; i--) {
            // Extracts the digit at position 10^i, from thousands down to units.
            int d = (n / (int) Math.pow(10, i)) % 10;
            if (d == 0) {
                if (sb.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    sb.append(DIGITS[0]);
                    zero = false;
                }
                sb.append(DIGITS[d]).append(UNITS[i]);
            }
        }
        return sb.toString();
    }
}
