package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("total")
    private String total;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTotal() {
        return total;
    }
}
