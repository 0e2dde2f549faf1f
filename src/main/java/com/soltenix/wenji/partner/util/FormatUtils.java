package com.soltenix.wenji.partner.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bare numbers and times: the strings around them give the unit.
 */
public class FormatUtils {

    public static class Money {
        /**
         * Yuan with as few decimals as the amount needs: 2000 gives "20", 1990 gives "19.9".
         */
        public static String formatCent2YuanPriority0(long cents) {
            return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
        }

        /**
         * Yuan with one decimal: 1990 gives "19.9", 2000 gives "20.0".
         */
        public static String formatCent2Yuan1(long cents) {
            return String.format(Locale.US, "%.1f", cents / 100.0);
        }
    }

    public static class Time {
        /**
         * A countdown as minutes and seconds: 90000 gives "01:30".
         */
        public static String formatMillis2MinuteSecond(long millis) {
            long seconds = millis / 1000;
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }

        public static String formatSecond2Date(long seconds) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
        }
    }
}
