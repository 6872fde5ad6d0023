/*
 * Formats a double with at most six decimals: 12.3456789 gives "12.345679".
 */
package com.welbevan.comm.utils;

import java.text.DecimalFormat;

public final class DecimalUtils {

    private DecimalUtils() {
        super();
    }

    public static String formatLngLat(double value) {
        return new DecimalFormat("0.######").format(value);
    }
}
