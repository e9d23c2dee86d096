/*
 * Persists one user's repair-shop location choice in a SharedPreferences file named by the caller,
 * so instances built with the same cache name share values. Numbers and flags are stored directly,
 * and lists are stored as JSON text through one shared Jackson ObjectMapper. Writes use apply(),
 * so a following read in the same process already sees the new value. Reading a list gives null
 * when its key is absent, and malformed stored JSON surfaces as an unchecked
 * IllegalStateException.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A user's choice of repair-shop locations, kept on the device under the cache's name: the state
 * (its place in the list, -1 for none), the cities, whether all cities are chosen, and the shops.
 */
public class ShopSelectionCacheService {

    private static final String STATE = "state";
    private static final String CITIES = "cities";
    private static final String SELECT_ALL = "select_all";
    private static final String SHOPS = "shops";
    private static final String LOCATIONS = "locations";
    private static final ObjectMapper mapper = new ObjectMapper();

    private final SharedPreferences preferences;

    public ShopSelectionCacheService(Context context, String cacheName) {
        preferences = context.getApplicationContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public int retrieveSelectedState() {
        // Gives -1 until a state has been stored, which stands for no state chosen.
        return preferences.getInt(STATE, -1);
    }

    public void storeSelectedState(int state) {
        preferences.edit().putInt(STATE, state).apply();
    }

    public boolean retrieveSelectAllFlag() {
        // Gives false until the flag has been stored.
        return preferences.getBoolean(SELECT_ALL, false);
    }

    public void storeSelectAllFlag(boolean selectAll) {
        preferences.edit().putBoolean(SELECT_ALL, selectAll).apply();
    }

    /**
     * The chosen cities, or null when none were stored.
     */
    public ArrayList<String> retrieveSelectedCities() {
        // The anonymous TypeReference subclass keeps the element type String at runtime, so
        // Jackson builds an ArrayList of strings, not of generic objects.
        return read(CITIES, new TypeReference<ArrayList<String>>() {});
    }

    public void storeSelectedCities(ArrayList<String> cities) {
        write(CITIES, cities);
    }

    public void clearSelectedCities() {
        // After removal, retrieveSelectedCities gives null again rather than an empty list.
        preferences.edit().remove(CITIES).apply();
    }

    /**
     * The chosen shops, or null when none were stored.
     */
    public ArrayList<DRPLocationItem> retrieveSelectedShops() {
        // Each DRPLocationItem is rebuilt from its stored JSON fields, so that type must stay
        // readable by Jackson for older stored lists to load.
        return read(SHOPS, new TypeReference<ArrayList<DRPLocationItem>>() {});
    }

    public void storeSelectedShops(ArrayList<DRPLocationItem> shops) {
        write(SHOPS, shops);
    }

    public void clearSelectedShops() {
        preferences.edit().remove(SHOPS).apply();
    }

    /**
     * The locations whose inspections are listed, as JSON.
     */
    public void storeSelectedLocationsJSON(ArrayList<DRPLocationItem> locations) throws IOException {
        // Unlike write, this lets the IOException reach the caller.
        preferences.edit().putString(LOCATIONS, mapper.writeValueAsString(locations)).apply();
    }

    private <T> T read(String key, TypeReference<T> type) {
        try {
            // Checking contains first keeps a missing key from being parsed and returns null for
            // it.
            return preferences.contains(key) ? mapper.readValue(preferences.getString(key, null), type) : null;
        } catch (IOException e) {
            // Turns the checked parse error into an unchecked one, so callers need no try block.
            throw new IllegalStateException("Unreadable " + key, e);
        }
    }

    private void write(String key, Object value) {
        try {
            // A null list is written as the JSON text null, which read turns back into null.
            preferences.edit().putString(key, mapper.writeValueAsString(value)).apply();
        } catch (IOException e) {
            throw new IllegalStateException("Unwritable " + key, e);
        }
    }
}
