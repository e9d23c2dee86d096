package com.belremex.qebase.userhistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The claims that logged on on this device.
 */
public class UserInfoHistoryList implements Serializable {

    private List<UserInfoHistory> userInfoHistoryList = new ArrayList<>();

    public List<UserInfoHistory> getUserInfoHistoryList() {
        return userInfoHistoryList;
    }
}
