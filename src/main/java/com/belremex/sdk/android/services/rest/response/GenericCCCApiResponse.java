package com.belremex.sdk.android.services.rest.response;

/**
 * An answer whose body carries nothing the app reads.
 */
public class GenericCCCApiResponse {
}
