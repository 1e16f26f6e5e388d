/*
 * Reply with string ResponseCode and ResponseMsg and a nested UserData object; getUserData returns
 * null when the UserData key is absent, so check it before reading fields.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("UserData")
    @Expose
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

}
