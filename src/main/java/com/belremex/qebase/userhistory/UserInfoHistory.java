package com.belremex.qebase.userhistory;

import java.io.Serializable;

/**
 * A claim that logged on on this device, and when it last did.
 */
public class UserInfoHistory implements Serializable {

    private String claimID;
    private long lastLoggedInTime;

    public UserInfoHistory() {
    }

    public UserInfoHistory(String claimID, long lastLoggedInTime) {
        this.claimID = claimID;
        this.lastLoggedInTime = lastLoggedInTime;
    }

    public String getClaimID() {
        return claimID;
    }

    public long getLastLoggedInTime() {
        return lastLoggedInTime;
    }
}
