/*
 * Mirrors the DC pass reply shape for royalty pass verification. RoyaltypassDetail holds one
 * attribute whose FieldName and FieldValue are both strings, as in the sample pair ResponseCode
 * and "0". The value stays as text, so callers compare it as a string and not as a number.
 */
package com.fendevel.smartcity311.network.result;

public class VerifyRoyalPassErrorCodeResult {

    /**
     * RoyaltypassDetail : {"attribute":{"FieldName":"ResponseCode","FieldValue":"0"}}
     */

    private InnerRoyaltypassDetail RoyaltypassDetail;

    public InnerRoyaltypassDetail getRoyaltypassDetail() {
        return RoyaltypassDetail;
    }

    public void setRoyaltypassDetail(InnerRoyaltypassDetail RoyaltypassDetail) {
        this.RoyaltypassDetail = RoyaltypassDetail;
    }

    /**
     * A non-static inner class, so it needs an enclosing VerifyRoyalPassErrorCodeResult to be
     * created from outside.
     */
    public class InnerRoyaltypassDetail {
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

    /**
     * A separate type from the Attribute in the DC pass result despite the same name and fields,
     * so the two are not interchangeable.
     */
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
