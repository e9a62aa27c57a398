/*
 * Checks ServerUtils' ordinal suffixes and its mean and standard deviation, both of which skip
 * null entries.
 */
package com.evdenor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Ordinal suffixes for pick numbers and the null-skipping mean and deviation. */
public class ServerUtilsTest {

    @Test
    public void ordinalsAndStatisticsSkipMissingValues() {
        // 11 to 13, 111 and 112 take th even though they end in 1, 2 or 3, while 21 takes st.
        int[] values = {1, 2, 3, 4, 11, 12, 13, 21, 111, 112};
        String[] expected = {"st", "nd", "rd", "th", "th", "th", "th", "st", "th", "th"};
        for (int i = 0; i < values.length; i++) {
            assertEquals("ordinal of " + values[i], expected[i], ServerUtils.getOrdinalFor(values[i]));
        }

        // Nulls are dropped before dividing, so the mean is (2 + 4) / 2 = 3. With no values left,
        // the mean is positive infinity and the deviation is 0. Around mean 3, the two values give
        // sqrt((1 + 1) / 2) = 1.
        assertEquals(3.0, ServerUtils.getMean(Arrays.asList(2.0, null, 4.0)), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, ServerUtils.getMean(Arrays.asList((Double) null)), 0);
        assertEquals(Double.POSITIVE_INFINITY, ServerUtils.getMean(new ArrayList<Double>()), 0);
        assertEquals(1.0, ServerUtils.getStandardDeviation(Arrays.asList(2.0, null, 4.0), 3.0), 1e-9);
        assertEquals(0.0, ServerUtils.getStandardDeviation(Arrays.asList((Double) null), 3.0), 0);
    }
}
