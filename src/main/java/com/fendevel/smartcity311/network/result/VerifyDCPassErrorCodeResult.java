/*
 * Wraps a DC pass verification reply whose only content is a nested name/value pair, read as
 * getDcPassDetail().getAttribute().getFieldValue(). In the sample, that chain yields the string
 * "0" under the name ResponseCode. Any link in the chain is null when the reply omits that level.
 */
package com.fendevel.smartcity311.network.result;

public class VerifyDCPassErrorCodeResult {

    /**
     * DcPassDetail : {"attribute":{"FieldName":"ResponseCode","FieldValue":"0"}}
     */

    private InnerDcPassDetail DcPassDetail;

    public InnerDcPassDetail getDcPassDetail() {
        return DcPassDetail;
    }

    public void setDcPassDetail(InnerDcPassDetail DcPassDetail) {
        this.DcPassDetail = DcPassDetail;
    }

    /**
     * A non-static inner class, so code outside this class can create one only through an
     * enclosing instance, as outer.new InnerDcPassDetail().
     */
    public class InnerDcPassDetail {
        /**
         * attribute : {"FieldName":"ResponseCode","FieldValue":"0"}
         */

        private Attribute attribute;

        public Attribute getAttribute() {
            return attribute;
        }

        public void setAttribute(Attribute attribute) {
            this.attribute = attribute;
        }
    }

    public class Attribute {
        /**
         * FieldName : ResponseCode
         * FieldValue : 0
         */

        private String FieldName;
        private String FieldValue;

        public String getFieldName() {
            return FieldName;
        }

        public void setFieldName(String FieldName) {
            this.FieldName = FieldName;
        }

        public String getFieldValue() {
            return FieldValue;
        }

        public void setFieldValue(String FieldValue) {
            this.FieldValue = FieldValue;
        }
    }

}
