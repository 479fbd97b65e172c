/*
 * Holds app-wide values: two font names, two other strings and four integer codes.
 */
package com.fendevel.smartcity311.model;

/**
 * Contains constants used globally in application
 */
public class Constants {

public static String englishFonts = "OpenSansLight";
    public static String gujaratiFonts = "NotoSansGujaratiRegular";

    public static String RC_LISTDATA = "listData";

    public static String RC_LISTCLASS = "listClass";


    /**
     * These are plain static fields, not final, so any code may reassign them.
     */
    public static int landInspectionList=2;
    public static int encroachmentList=1;

    public static int landlist=0;
    public static int allocatedLand=3;

}
