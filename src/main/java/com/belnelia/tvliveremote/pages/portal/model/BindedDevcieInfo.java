package com.belnelia.tvliveremote.pages.portal.model;

import java.io.Serializable;

/**
 * A phone bound to this box: its device id, the user's id and name.
 */
public class BindedDevcieInfo implements Serializable {
    private String id;
    private String userId;
    private String userName;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
