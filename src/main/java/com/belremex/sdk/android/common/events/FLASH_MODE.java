package com.belremex.sdk.android.common.events;

/**
 * Torch states, as the flash labels show them.
 */
public enum FLASH_MODE {
    ON,
    OFF
}
