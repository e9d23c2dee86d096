package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for the dynamic-link data of the link service, which is not served: the link is the
 * launch Intent's data itself.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
