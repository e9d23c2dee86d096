package com.belremex.sdk.android.services.persistence;

import java.io.Serializable;

/**
 * A local store of serializable values under string keys.
 */
public interface KeyValuePersistenceService {

    boolean exists(String key);

    void save(String key, Serializable value);

    /**
     * The value under the key, or null when there is none.
     */
    <T> T find(String key, Class<T> clazz);

    void delete(String key);
}
