package io.embrace.android.embracesdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.content.FileProvider;

import io.embrace.android.embracesdk.helpers.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * FileUtils is a utility class used to read and write from caches and other files.
 */
public class FileUtils {
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes. The product fits in an int before the cast. Files over
     * this size are deleted on read, not truncated.
     */
    private static final long MAX_FILE_SIZE_IN_BYTES = (long) (3 * 1024 * 1024); // 3MB

    // name/path constants
    private static final String HOST_APP_ID = "hostAppId";
    private static final String FILE_PROVIDER = "io.embrace.android.embracesdk.fileprovider";
    private static final String CACHES_DIRECTORY = "caches";
    private static final String EVENT_CACHE_FILE_PATH = "events";
    private static final String FAILED_EVENTS_CACHE_FILE_PATH = "failed.events";
    private static final String SESSION_CACHE_FILE_PATH = "sessions";
    private static final String UNSENT_SESSIONS_CACHE_FILE_PATH = "unsent.sessions";
    private static final String FAILED_SESSIONS_CACHE_FILE_PATH = "failed.sessions";
    private static final String FAILED_SCREENSHOTS_CACHE_FILE_PATH = "failed.screenshots";
    private static final String FAILED_DEBUG_MESSAGES_CACHE_FILE_PATH = "failed.debug.messages";
    private static final String NETWORK_TRAFFIC_CACHE_FILE_PATH = "network";
    private static final String CPU_PROFILING_CACHE_FILE_PATH = "cpu";
    private static final String MEMORY_PROFILING_CACHE_FILE_PATH = "memory";
    private static final String CONFIG_CACHE_FILE_PATH = "config";
    private static final String TERMINATION_MESSAGE_CACHE_FILE_PATH = "termination.message";
    private static final String SESSION_INFO_FILE_NAME = "session.info";
    private static final String FAILED_SESSION_START_MESSAGES_CACHE_FILE_PATH = "failed.session_start_messages";
    private static final String ACTIVE_STORIES_CACHE_FILE_PATH = "stories";

    /**
     * Only static members, so instances are never created.
     */
    private FileUtils() {
    }


    /**
     * Returns the path to a {@link FileCache} on the devices internal storage using
     * {@link androidx.core.content.FileProvider}. The caches directory is created
     * if it does not exist yet.
     *
     * @param fileType the type of {@link FileCache} to get the path of
     * @return a {@link Uri} path referring the the {@link FileCache} file
     */
    static Uri getPathForCache(FileCache fileType) {
        File dir = new File(Embrace.getContext().getFilesDir(), CACHES_DIRECTORY);
        // The authority is the provider prefix, a colon and the application id, for example
        // "io.embrace.android.embracesdk.fileprovider:my.app". It must match a FileProvider
        // authority declared for the app, or getUriForFile throws IllegalArgumentException.
        String authority = FILE_PROVIDER + ":" + getApplicationId();
        // The result of mkdir is ignored. It creates only the last directory level, under the
        // app's files directory.
        dir.mkdir();
        switch (fileType) {
            case CONFIG:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, CONFIG_CACHE_FILE_PATH));
            case EVENTS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, EVENT_CACHE_FILE_PATH));
            case SESSIONS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, SESSION_CACHE_FILE_PATH));
            case REQUESTS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, NETWORK_TRAFFIC_CACHE_FILE_PATH));
            case CPU_SPIKES:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, CPU_PROFILING_CACHE_FILE_PATH));
            case MEMORY:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, MEMORY_PROFILING_CACHE_FILE_PATH));
            case ACTIVE_STORIES:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, ACTIVE_STORIES_CACHE_FILE_PATH));
            case FAILED_EVENTS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, FAILED_EVENTS_CACHE_FILE_PATH));
            case FAILED_SESSIONS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, FAILED_SESSIONS_CACHE_FILE_PATH));
            case UNSENT_SESSIONS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, UNSENT_SESSIONS_CACHE_FILE_PATH));
            case TERMINATION_MESSAGE:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, TERMINATION_MESSAGE_CACHE_FILE_PATH));
            case SESSION_START_MESSAGES:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, FAILED_SESSION_START_MESSAGES_CACHE_FILE_PATH));
            case FAILED_SCREENSHOTS:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, FAILED_SCREENSHOTS_CACHE_FILE_PATH));
            case FAILED_DEBUG_MESSAGES:
                return FileProvider.getUriForFile(
                        Embrace.getContext(),
                        authority,
                        new File(dir, FAILED_DEBUG_MESSAGES_CACHE_FILE_PATH));
            // Each FileCache constant needs its own case here. Callers call getLastPathSegment on
            // the result without a null check.
            default:
                return null;
        }
    }

    /**
     * Reads the session info file (contains data about the current session) and returns a map containing
     * all the data that was in the file
     *
     * @return a map representing the data in the session info file
     */
    static Map<String, Object> readSessionInfoFile() throws EmbraceSdkException {
        // Only the last URI segment is used, and it is resolved against the files directory.
        File file = new File(Embrace.getContext().getFilesDir(), pathForSessionInfoFile().getLastPathSegment());
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        // Stays null when the file is absent or cannot be read, so callers must handle a null map.
        Map<String, Object> map = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Unchecked cast. Key and value types are not verified until the entries are used.
            map = (Map<String, Object>) ois.readObject();
        } catch (IOException e) {
            // Any IOException is treated as "no file", including a corrupt or truncated stream,
            // and is swallowed.
            EmbraceLogger.logDebug("no file at session info path");
        } catch (ClassNotFoundException e) {
            EmbraceLogger.logDebug("session info file incorrect format");
            // Only a missing class in the stored data is surfaced to the caller as an exception.
            throw new EmbraceSdkException("session info file incorrect format", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
        }

        return map;
    }

    /**
     * Updates the session info file with the {@link Map} that is passed in
     *
     * @param data a {@link Map} whose values implement {@link Serializable}
     */
    static void updateSessionInfoFileContents(Map<String, Object> data) throws EmbraceSdkException {
        File file = new File(Embrace.getContext().getFilesDir(), pathForSessionInfoFile().getLastPathSegment());
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            // Opening the stream truncates the file, so every call replaces the whole contents. If
            // a later step fails, the file is left empty or partial.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);

        } catch (FileNotFoundException e) {
            EmbraceLogger.logError("no file found for session info", e);
            throw new EmbraceSdkException("no file found for session info", e);
        } catch (IOException e) {
            EmbraceLogger.logError("error opening input stream", e);
            throw new EmbraceSdkException("error opening input stream", e);
        } finally {
            // The object stream is closed before the file stream so that its buffered bytes are
            // flushed into the file first.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing output stream", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing output stream", e);
                }
            }

        }
    }

    /**
     * Serializes and saves the {@link Map} passed in to a {@link FileCache}
     *
     * @param data         a {@link Map} whose values implement {@link Serializable}
     * @param embraceCache the {@link FileCache} to write the contents of the {@link Map} to
     * @param <T>          an type that implements {@link Serializable}
     */
    static <T extends Serializable> void saveMapToFile(Map<String, T> data, FileCache embraceCache) throws EmbraceSdkException {
        // Writers and readers of the same FileCache resolve to the same file because both use this
        // expression.
        File file = new File(Embrace.getContext().getFilesDir(), getPathForCache(embraceCache).getLastPathSegment());
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Both the map implementation and every value must be serializable.
            // NotSerializableException is an IOException, so it surfaces as EmbraceSdkException
            // after the file has already been truncated.
            oos.writeObject(data);

        } catch (FileNotFoundException e) {
            EmbraceLogger.logError("no file found for " + embraceCache.name(), e);
            throw new EmbraceSdkException("no file found for " + embraceCache.name(), e);
        } catch (IOException e) {
            EmbraceLogger.logError("error opening input stream", e);
            e.printStackTrace();
            throw new EmbraceSdkException("error opening input stream", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing output stream", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing output stream", e);
                }
            }
        }
    }

    /**
     * Returns a map containing the values that were stored in the {@link FileCache} passed in.
     *
     * @param embraceCache the {@link FileCache} to read
     * @param <T>          an type that implements {@link Serializable}
     * @return a {@link Map} representing the contents of the {@link FileCache} passed in
     */
    static <T extends Serializable> Map<String, T> readMapFromFile(FileCache embraceCache) throws EmbraceSdkException {
        // Starts empty, so a missing or unreadable file yields an empty map, never null.
        Map<String, T> m = new HashMap<>();
        File file = new File(Embrace.getContext().getFilesDir(), getPathForCache(embraceCache).getLastPathSegment());
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // The stored map is copied into a HashMap. Callers always get a mutable HashMap,
            // whatever type was written.
            m.putAll((Map<String, T>) ois.readObject());

        } catch (IOException e) {
            EmbraceLogger.logDebug("no file at path " + embraceCache.name());
        } catch (ClassNotFoundException e) {
            EmbraceLogger.logDebug("file incorrect format");
            throw new EmbraceSdkException("file incorrect format", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
        }

        return m;
    }

    /**
     * Serializes and saves collection passed in to an file on the device. If the same
     * {@link FileCache} enum is passed in again, it will override the values
     * that are currently stored in the file
     *
     * @param collection   the collection to serialize and save to the file
     * @param embraceCache the cache we want to store the collection too
     * @param <T>
     */
    static <T extends Serializable> void saveCollectionToFile(Collection<T> collection, FileCache embraceCache) throws EmbraceSdkException {
        File file = new File(Embrace.getContext().getFilesDir(), getPathForCache(embraceCache).getLastPathSegment());
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // The collection and all of its elements must be serializable. A failure here leaves
            // the file truncated.
            oos.writeObject(collection);

        } catch (FileNotFoundException e) {
            EmbraceLogger.logError("no file found for " + embraceCache.name(), e);
            throw new EmbraceSdkException("no file found for " + embraceCache.name(), e);
        } catch (IOException e) {
            EmbraceLogger.logError("error opening input stream", e);
            throw new EmbraceSdkException("error opening input stream", e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing output stream", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing output stream", e);
                }
            }
        }
    }

    /**
     * Reads a {@link File} at the path given by the {@link FileCache} file type
     * and returns a {@link Collection} object that is stored in the file
     *
     * @param embraceCache a {@link FileCache} object that represents a file path
     * @param <T>
     * @return a {@link Collection} object
     */
    public static <T extends Serializable> Collection<T> readCollectionFromFile(FileCache embraceCache) throws EmbraceSdkException {
        // Starts empty, so a missing, oversized or unreadable file yields an empty list, never
        // null.
        Collection<T> c = new ArrayList<>();
        File file = new File(Embrace.getContext().getFilesDir(), getPathForCache(embraceCache).getLastPathSegment());

        // prevents files from ever getting huge
        if (deleteFileIfExceedsSize(file, MAX_FILE_SIZE_IN_BYTES)) {
            return c;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // The stored collection is copied into an ArrayList, so its original type is not kept.
            // A stored set, for example, comes back as a list in its iteration order.
            c.addAll((Collection<T>) ois.readObject());
        } catch (IOException e) {
            EmbraceLogger.logDebug("no file at path " + embraceCache.name());
        } catch (ClassNotFoundException e) {
            EmbraceLogger.logDebug("file incorrect format");
            throw new EmbraceSdkException("file incorrect format", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
        }

        return c;
    }

    /**
     * Reads a {@link File} at the path given by the {@link FileCache} file type
     * and returns the String object that is stored in the file
     *
     * @param embraceCache a {@link FileCache} object that represents a file path
     * @return a String stored in the file
     */
    static String readStringFromFile(FileCache embraceCache) throws EmbraceSdkException {
        // Returns null when the file is missing, unreadable or over the size limit.
        String s = null;
        File file = new File(Embrace.getContext().getFilesDir(), getPathForCache(embraceCache).getLastPathSegment());
        if (deleteFileIfExceedsSize(file, MAX_FILE_SIZE_IN_BYTES)) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // A stored object that is not a String throws ClassCastException. That exception is
            // not caught here.
            s = (String) ois.readObject();
        } catch (IOException e) {
            EmbraceLogger.logDebug("no file at path " + embraceCache.name());
        } catch (ClassNotFoundException e) {
            EmbraceLogger.logDebug("file incorrect format");
            throw new EmbraceSdkException("file incorrect format", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    EmbraceLogger.logError("error closing input stream", e);
                }
            }
        }

        return s;
    }

    /**
     * Removes a {@link File} from the file system at the path given by the {@link FileCache}
     * enum passed in
     *
     * @param embraceCache Enum that represents the path to a {@link File}
     */
    public static void removeFileAtPath(FileCache embraceCache) {
        // A missing file is not an error. The result of delete is ignored.
        File file = new File(Embrace.getContext().getFilesDir(), getPathForCache(embraceCache).getLastPathSegment());
        if (file.exists()) {
            file.delete();
        }
    }

    // files providers

    /**
     * Returns the path the session info file that is stored within the
     * {@link androidx.core.content.FileProvider} cache
     *
     * @return A {@link Uri} path that points to session info file path
     */
    private static Uri pathForSessionInfoFile() {
        File dir = new File(Embrace.getContext().getFilesDir(), CACHES_DIRECTORY);
        // The caches directory is created the same way as in getPathForCache, so both methods
        // build authorities and paths identically.
        dir.mkdir();
        return FileProvider.getUriForFile(
                Embrace.getContext(),
                FILE_PROVIDER + ":" + getApplicationId(),
                new File(dir, SESSION_INFO_FILE_NAME));
    }

    private static String getApplicationId() {
        try {
            ApplicationInfo ai = Embrace.getContext().getPackageManager().getApplicationInfo(
                    Embrace.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // The hostAppId meta-data value is converted with toString, so non-string meta-data
            // values also work. Only NameNotFoundException falls back to the package name.
            return ai.metaData.get(HOST_APP_ID).toString();
        } catch (PackageManager.NameNotFoundException e) {
            EmbraceLogger.logError("Unable to get application id", e);
            // Fallback authority suffix: the application's own package name.
            return Embrace.getContext().getApplicationContext().getApplicationInfo().packageName;
        }
    }

    /**
     * Deletes {@link File} if its size exceeds maxFileSize passed in
     *
     * @param file        the requested file to check and delete
     * @param maxFileSize the max size the file should be
     * @return true if the file was deleted, false otherwise
     */
    private static boolean deleteFileIfExceedsSize(File file, long maxFileSize) {
        // A null or absent file returns false. The comparison is strict, so a file of exactly
        // 3,145,728 bytes is kept and one of 3,145,729 bytes is deleted.
        if (file != null && file.exists() && file.length() > maxFileSize) {
            file.delete();
            // Returns true even if delete did not succeed, so callers always treat the contents as
            // discarded.
            return true;
        }

        return false;
    }
}
