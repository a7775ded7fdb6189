/*
 * Stand-in for Meta Audience Network's AdSettings: keeps the data processing options (Limited
 * Data Use) that the app sets, for the network's later ad requests.
 * Test hook (static): getTestDataProcessingOptions() - the options last set, as
 * "[options] country state" (without a country and state: "[options]").
 */
package com.facebook.ads;

import java.util.Arrays;

public class AdSettings {
    private static String s_DataProcessingOptions = "[]";

    public static synchronized void setDataProcessingOptions(String[] options) {
        s_DataProcessingOptions = Arrays.toString(options);
    }

    public static synchronized void setDataProcessingOptions(String[] options, int country, int state) {
        s_DataProcessingOptions = Arrays.toString(options) + " " + country + " " + state;
    }

    public static synchronized String getTestDataProcessingOptions() {
        return s_DataProcessingOptions;
    }
}
