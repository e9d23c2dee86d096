/*
 * Keeps Java-serialized values in a LevelDB database whose folder, named after the database, sits
 * in the app's files directory, with keys stored as their UTF-8 bytes. getInstance caches one open
 * instance per name in a static map, so all callers asking for the same name share one DB handle.
 * Errors while writing or reading a value surface as IllegalStateException wrapping the cause.
 */
package com.belremex.sdk.android.services.persistence.impl;

import android.content.Context;

import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store in a LevelDB database in the app's files folder; values are kept in Java
 * serialization. One instance per database name.
 */
public class LevelDBPersistenceService implements KeyValuePersistenceService {

    /**
     * Only touched inside the synchronized getInstance; nothing shown here removes entries.
     */
    private static final Map<String, LevelDBPersistenceService> instances = new HashMap<>();

    private final DB db;

    private LevelDBPersistenceService(DB db) {
        this.db = db;
    }

    /**
     * Synchronized so that two threads asking for the same new name get one instance rather than
     * opening the folder twice.
     */
    public static synchronized KeyValuePersistenceService getInstance(Context context, String dbName) throws IOException {
        LevelDBPersistenceService instance = instances.get(dbName);
        if (instance == null) {
            File folder = new File(context.getFilesDir(), dbName);
            instance = new LevelDBPersistenceService(
                    Iq80DBFactory.factory.open(folder, new Options().createIfMissing(true)));
            instances.put(dbName, instance);
        }
        return instance;
    }

    private static byte[] key(String key) {
        return key.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean exists(String key) {
        // A null key answers false here, while save, find and delete would throw
        // NullPointerException from getBytes.
        return key != null && db.get(key(key)) != null;
    }

    @Override
    public void save(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before toByteArray flushes ObjectOutputStream's buffered data into
        // bytes; reading the array inside the try could miss its tail.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException("Can't store " + key, e);
        }
        // A put under an existing key replaces the old value.
        db.put(key(key), bytes.toByteArray());
    }

    @Override
    public <T> T find(String key, Class<T> clazz) {
        byte[] bytes = db.get(key(key));
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // A stored object of another class throws ClassCastException, which is not wrapped
            // like the read errors below.
            return clazz.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Can't read " + key, e);
        }
    }

    @Override
    public void delete(String key) {
        db.delete(key(key));
    }
}
