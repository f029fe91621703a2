/*
 * Keeps one entry per id type in two places, SharedPreferences key "id_<type>" and file
 * "omgid_<type>", and reads them back in location order. getEntry returns the first copy that
 * parses and passes isValid. save writes every location, so both copies hold the same JSON. The
 * same prefs also hold the last check time.
 */
package com.tencent.omgid.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.omgid.env.LocalOmgIds;
import com.tencent.omgid.util.CommonUtil;
import com.tencent.omgid.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地保存的 id。每个 id（类型 0 omg id，1 other id）同时存在两个位置：SharedPreferences 和私有文件，
 * 一个位置丢失或损坏时仍可从另一个位置读出。
 */
public class OmgIdStorage {
    public static final int LOCATION_PREFS = 0;
    public static final int LOCATION_FILE = 1;
    /**
     * The loop bound for getEntry, save and the CommonUtil check results; location numbers run
     * from 0 to LOCATION_COUNT - 1.
     */
    public static final int LOCATION_COUNT = 2;

    private static final String PREFS_NAME = "omgid_store";

    private final Context context;

    private OmgIdStorage(Context context) {
        // Keeping the application context means the object does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static OmgIdStorage create(Context context) {
        return new OmgIdStorage(context);
    }

    public static OmgIdStorage getInstance(Context context) {
        // Each call makes a new object; instances share state only through the prefs and files.
        return create(context);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private File getFile(int idType) {
        // For example, type 1 is stored in "omgid_1" under the app's files directory.
        return new File(context.getFilesDir(), "omgid_" + idType);
    }

    /**
     * 按位置顺序取第一个有效的 id
     */
    public LocalOmgIds.OmgIdEntry getEntry(int idType) {
        // Prefs are checked first, so a valid prefs entry hides a different one in the file.
        for (int location = 0; location < LOCATION_COUNT; location++) {
            LocalOmgIds.OmgIdEntry entry = load(location, idType);
            if (entry != null && entry.isValid()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 读出某个位置保存的 id，没有时返回 null
     */
    public LocalOmgIds.OmgIdEntry load(int location, int idType) {
        String text = null;
        if (location == LOCATION_PREFS) {
            text = getPrefs().getString("id_" + idType, null);
        } else if (location == LOCATION_FILE) {
            File file = getFile(idType);
            if (file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // Sized to the whole file; the loop handles short reads and stops early at end
                    // of stream.
                    byte[] data = new byte[(int) file.length()];
                    int read = 0;
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    // Decodes only the bytes actually read.
                    text = new String(data, 0, read, "utf-8");
                } catch (Throwable t) {
                    // A read failure is only logged; text stays null and the method returns null.
                    Logger.warn("load id file", t);
                } finally {
                    CommonUtil.close(in);
                }
            }
        }
        // Also null when the text is not valid JSON.
        return text == null ? null : LocalOmgIds.OmgIdEntry.parse(text);
    }

    /**
     * 保存到所有位置
     */
    public void save(LocalOmgIds.OmgIdEntry entry) {
        for (int location = 0; location < LOCATION_COUNT; location++) {
            // Writes prefs, then the file.
            save(location, entry);
        }
    }

    public void save(int location, LocalOmgIds.OmgIdEntry entry) {
        if (location == LOCATION_PREFS) {
            // The key comes from entry.type, and commit writes synchronously before returning.
            getPrefs().edit().putString("id_" + entry.type, entry.toString()).commit();
        } else if (location == LOCATION_FILE) {
            OutputStream out = null;
            try {
                // FileOutputStream truncates, so the file holds only the latest entry.
                out = new FileOutputStream(getFile(entry.type));
                out.write(entry.toString().getBytes("utf-8"));
            } catch (Throwable t) {
                Logger.warn("save id file", t);
            } finally {
                CommonUtil.close(out);
            }
        }
    }

    public void saveLastCheckTime(long time) {
        getPrefs().edit().putLong("last_check_time", time).commit();
    }

    public long loadLastCheckTime() {
        // Returns 0 when no check time was ever saved.
        return getPrefs().getLong("last_check_time", 0L);
    }
}
