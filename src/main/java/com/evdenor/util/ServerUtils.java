/*
 * Static helpers for ordinal suffixes and for the mean and population standard deviation of a list
 * of Doubles, skipping null entries; getStandardDeviation takes the mean as an argument, so
 * callers get it from getMean first.
 */
package com.evdenor.util;

import java.util.List;

public class ServerUtils {

    public static String getOrdinalFor(int value) {
        // Values ending 10 to 20 take "th" (112 gives "th"); otherwise the last digit picks the
        // suffix, so 23 gives index 3, "rd".
        int hundredRemainder = value % 100;
        // Negative remainders fall back to "th"
        return (hundredRemainder >= 10 && hundredRemainder <= 20) ? "th" :
                new String[]{"th", "st", "nd", "rd", "th"}[Math.max(Math.min(value % 10, 4), 0)];
    }

    public static double getMean(List<Double> list) {
        double sum = 0.0;
        int count = 0;

        for (Double d : list) {
            if(d == null) {
                continue;
            }
            sum += d;
            count++;
        }

        // An empty or all-null list returns positive infinity, not zero.
        return (count != 0) ? sum / count : Double.POSITIVE_INFINITY;
    }

    public static double getStandardDeviation(List<Double> list, double mean) {
        double squaredDiff = 0.0;
        int count = 0;

        for (Double d : list) {
            if(d == null) {
                continue;
            }
            squaredDiff += (d - mean) * (d - mean);
            count++;
        }

        // Divides by count, not count minus one, so this is the population deviation.
        return count == 0 ? 0 : Math.sqrt(squaredDiff / count);
    }
}
