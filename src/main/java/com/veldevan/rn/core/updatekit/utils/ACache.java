/*
 * Keeps one ACache per cache directory in a static map, so callers with any Context share the same
 * instance and lock on the same monitor. Each entry is a single file whose first byte tags the
 * payload: 0 for UTF-8 text, 1 for Java serialization. The put overload chooses the tag and read
 * dispatches on it, so getAsString on an object entry returns that object's toString. Write and
 * read failures are swallowed, so to a caller they look like a missing value.
 */
package com.veldevan.rn.core.updatekit.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small file cache of the plug-in updater (the "ACache" pattern): each key is one file under
 * the app's cache folder "ACache", holding a string or a serialized object. Used to remember the
 * downloaded bundle zip path of each plug-in version. Keys are hashed into file names, so any
 * string can be a key. Values survive restarts until the system clears the cache folder.
 */
public final class ACache {

    private static final String DIR_NAME = "ACache";
    /**
     * Keyed by the directory's absolute path, so the map holds one instance per distinct cache
     * folder.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        // Going through getApplicationContext keeps an Activity from being held by the static map.
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        String key = dir.getAbsolutePath();
        ACache cache = INSTANCES.get(key);
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(key, cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode, an underscore and the key's length in hex; for
        // example, key "ab" has hashCode 97 * 31 + 98 = 3105 and gives 3105_2.
        return new File(mDir, String.valueOf(key.hashCode()) + "_" + Integer.toHexString(key.length()));
    }

    /** Stores a string (null removes the key). */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        // FileOutputStream truncates any earlier file, so a string can replace an object stored
        // under the same key.
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(0); // type: string
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // a value that cannot be written is simply not cached
        }
    }

    /** Stores a serializable object (null removes the key). */
    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        // A String passed as a Serializable is redirected to the string overload, so it is stored
        // with tag 0 and read back as text rather than deserialized.
        if (value instanceof String) {
            put(key, (String) value);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(1); // type: object
            // The ObjectOutputStream is not closed on its own; flush pushes the stream header and
            // object bytes out before the outer try closes the file stream.
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.flush();
        } catch (IOException ignored) {
            // a value that cannot be written is simply not cached
        }
    }

    /** The string stored under key, or null. */
    public synchronized String getAsString(String key) {
        Object value = read(key);
        return value == null ? null : value.toString();
    }

    /** The value stored under key (a String or the stored object), or null. */
    public synchronized Object getAsObject(String key) {
        return read(key);
    }

    private Object read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            int type = in.read();
            if (type == 0) {
                // The buffer is the file size minus the tag byte; for example, a 6-byte file gives
                // a 5-byte buffer. The loop repeats because one read may return fewer bytes than
                // asked, and off counts what actually arrived.
                byte[] data = new byte[(int) Math.max(0, file.length() - 1)];
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return new String(data, 0, off, StandardCharsets.UTF_8);
            } else if (type == 1) {
                // Deserialization needs the stored class to be loadable; otherwise
                // ClassNotFoundException lands in the catch and null is returned.
                return new ObjectInputStream(in).readObject();
            }
        } catch (IOException | ClassNotFoundException ignored) {
            // unreadable entries count as missing
        }
        // Also reached for any tag other than 0 or 1.
        return null;
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key, as File.delete does.
        return fileOf(key).delete();
    }

    public synchronized void clear() {
        // listFiles returns null when the folder is gone, and then nothing happens; only files
        // directly in the folder are deleted.
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
