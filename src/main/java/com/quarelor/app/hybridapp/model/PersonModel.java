package com.quarelor.app.hybridapp.model;

import java.io.Serializable;

/**
 * The signed-in account, kept serialized in the preferences by MyAppLike.
 */
public class PersonModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
