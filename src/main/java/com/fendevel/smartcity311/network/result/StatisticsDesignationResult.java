/*
 * Holds a statistics reply that counts records per designation, for example ASST. ENGINEER with
 * 56. Gson fills the fields through their @SerializedName keys, and the class also carries
 * whatever SimpleResult declares.
 */
package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticsDesignationResult extends SimpleResult{
    /**
     * Stays null when the reply has no report_data key, which is different from an empty list.
     */
    @SerializedName("report_data")
    private List<ReportDataBean> reportData;

    public List<ReportDataBean> getReportData() {
        return reportData;
    }

    public void setReportData(List<ReportDataBean> reportData) {
        this.reportData = reportData;
    }

    public static class ReportDataBean {
        /**
         * designation_name : ASST. ENGINEER
         * total : 56
         */

        @SerializedName("designation_name")
        private String designationName;
        /**
         * A primitive, so a missing total reads as 0 and never as null.
         */
        @SerializedName("total")
        private int total;

        public String getDesignationName() {
            return designationName;
        }

        public void setDesignationName(String designationName) {
            this.designationName = designationName;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
