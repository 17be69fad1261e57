package cn.dorrolor.riders.uber.auth.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessToken implements Serializable {
    private static final long serialVersionUID = 2512416539412376034L;

    @SerializedName("access_token")
    private String accessTokenValue;

    public String getAccessTokenValue() {
        return accessTokenValue;
    }
}
