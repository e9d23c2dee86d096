package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;

/**
 * What the app hands to the SDK's screens: the claim's data and the handlers they call.
 */
public class SDKConfigurator {

    private static ContactInfoResponse contactInfoResponse;
    private static LogoutHandler logoutHandler;

    public static ContactInfoResponse getContactInfoResponse() {
        return contactInfoResponse;
    }

    public static void setContactInfoResponse(ContactInfoResponse contactInfoResponse) {
        SDKConfigurator.contactInfoResponse = contactInfoResponse;
    }

    public static LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    public static void setLogoutHandler(LogoutHandler logoutHandler) {
        SDKConfigurator.logoutHandler = logoutHandler;
    }
}
