package com.belremex.sdk.android.common.helper;

/**
 * A message and the title it is shown under.
 */
public class MessageAndTitle {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
