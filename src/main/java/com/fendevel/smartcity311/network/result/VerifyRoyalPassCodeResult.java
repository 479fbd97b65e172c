package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The royalty pass found for a code or a vehicle number: its details as FieldName/FieldValue pairs.
 * Field names such as RoyaltypassDetail equal the JSON keys. When nothing is found, error_message says why.
 */
public class VerifyRoyalPassCodeResult {

    private boolean success;
    private String message;
    private InnerError error;
    @SerializedName("error_message")
    private String errorMessage;
    private InnerRoyaltypassDetail RoyaltypassDetail;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public InnerError getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public InnerRoyaltypassDetail getRoyaltypassDetail() {
        return RoyaltypassDetail;
    }

    public static class InnerRoyaltypassDetail {

        private List<Attribute> attribute;

        public List<Attribute> getAttribute() {
            return attribute;
        }
    }

    public static class Attribute {

        private String FieldName;
        private String FieldValue;

        public String getFieldName() {
            return FieldName;
        }

        public String getFieldValue() {
            return FieldValue;
        }
    }
}
