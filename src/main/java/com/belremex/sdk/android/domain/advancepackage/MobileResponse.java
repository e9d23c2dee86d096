package com.belremex.sdk.android.domain.advancepackage;

/**
 * The answer to a booking; its arrival means the appointment is booked.
 */
public class MobileResponse {
}
