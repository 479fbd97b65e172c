package com.fendevel.smartcity311.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date formats: dateFormat is what the filter screens show, dateQueryFormat the date-only
 * form sent to the server and parsed back from its answers.
 */
public class Config {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    public static final SimpleDateFormat dateQueryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
