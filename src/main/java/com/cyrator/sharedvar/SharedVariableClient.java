package com.cyrator.sharedvar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Client dùng để đọc / ghi các biến toàn cục, dùng chung trên mọi App Unity.
 *
 * <p>
 * Cách dùng cơ bản:
 *
 * <pre>
 * SharedVariableClient client = new SharedVariableClient(context);
 *
 * // --- Ghi ---
 * client.set("player_name", "Player");
 * client.setInt("coin_count", 1000);
 * client.setFloat("speed_boost", 1.5f);
 * client.setBool("is_vip", true);
 *
 * // --- Đọc ---
 * String name = client.get("player_name");
 * int coin = client.getInt("coin_count", 0);       // 0 = default
 * float speed = client.getFloat("speed_boost", 1f);
 * boolean vip = client.getBool("is_vip", false);
 *
 * // --- Lấy toàn bộ ---
 * java.util.Map&lt;String,String&gt; all = client.getAll();
 *
 * // --- Xóa một key ---
 * client.delete("player_name");
 *
 * // --- Xóa tất cả ---
 * client.clear();
 * </pre>
 */
public class SharedVariableClient {

    private static final String TAG = "SVClient";

    private final ContentResolver mResolver;
    private final Uri mBaseUri;
    private final String mCallerPkg;

    /**
     * @param context Context bất kỳ (Activity / Application / Service).
     */
    public SharedVariableClient(Context context) {
        // Only the application context's resolver is kept, so this client holds no reference to a
        // passed Activity. The caller package is read from the given context and is used only in
        // log lines.
        Context app = context.getApplicationContext();
        mResolver   = app.getContentResolver();
        mCallerPkg  = context.getPackageName();
        // This is the provider's CODE_ALL path. Every call() and the query in getAll go through
        // this one URI.
        mBaseUri    = Uri.parse(
                "content://" + SharedVariableProvider.AUTHORITY + "/" + SharedVariableProvider.PATH_VARIABLES);
        Log.i(TAG, "=== Client created === callerPkg=" + mCallerPkg
                + " pid=" + android.os.Process.myPid()
                + " baseUri=" + mBaseUri);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  GHI
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Lưu biến kiểu String.
     *
     * @return true nếu thành công.
     */
    public boolean set(String key, String value) {
        // A null key is rejected here without any cross-process call.
        if (key == null) {
            Log.w(TAG, "set: key is null");
            return false;
        }

        Log.d(TAG, "set() >> key=" + key + " value=" + value + " callerPkg=" + mCallerPkg);
        try {
            Bundle extras = new Bundle();
            extras.putString(SharedVariableProvider.EXTRA_KEY,   key);
            // A null value is stored as "", so a later get returns "" rather than the default.
            extras.putString(SharedVariableProvider.EXTRA_VALUE, value != null ? value : "");

            // This is true only when the provider's bundle carries "success"=true. The provider
            // sets that after apply(), which writes to disk asynchronously.
            Bundle result = mResolver.call(mBaseUri, SharedVariableProvider.METHOD_SET, null, extras);

            boolean ok = result != null && result.getBoolean("success", false);
            Log.d(TAG, "set() << key=" + key + " success=" + ok
                    + " resultBundle=" + (result != null ? result.keySet() : "null"));
            return ok;

        } catch (Exception e) {
            Log.e(TAG, "set() EXCEPTION key=" + key, e);
            return false;
        }
    }

    public boolean setInt(String key, int value) {
        return set(key, String.valueOf(value));
    }

    public boolean setFloat(String key, float value) {
        return set(key, String.valueOf(value));
    }

    public boolean setBool(String key, boolean value) {
        // Booleans are stored as "1"/"0", which getBool reads back. A "true" written through set()
        // is also accepted.
        return set(key, value ? "1" : "0");
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  ĐỌC
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Lấy giá trị kiểu String.
     *
     * @param key          tên biến
     * @param defaultValue giá trị mặc định nếu không tìm thấy
     * @return giá trị hoặc defaultValue
     */
    public String get(String key, String defaultValue) {
        if (key == null) {
            Log.w(TAG, "get: key is null");
            return defaultValue;
        }

        Log.d(TAG, "get() >> key=" + key + " default=" + defaultValue + " callerPkg=" + mCallerPkg);
        try {
            Bundle extras = new Bundle();
            extras.putString(SharedVariableProvider.EXTRA_KEY, key);

            // The key is sent both as arg and in extras. The provider prefers the extra and falls
            // back to arg.
            Bundle result = mResolver.call(mBaseUri, SharedVariableProvider.METHOD_GET, key, extras);

            if (result == null) {
                Log.w(TAG, "get() << key=" + key + " resultBundle=NULL → using default=" + defaultValue);
                return defaultValue;
            }

            String value = result.getString(SharedVariableProvider.EXTRA_VALUE);
            Log.d(TAG, "get() << key=" + key
                    + " rawValue=" + value
                    + " resultBundleKeys=" + result.keySet()
                    + " returning=" + (value != null ? value : defaultValue));
            // The provider leaves EXTRA_VALUE out when the key is absent, so only a missing key
            // yields defaultValue. A stored "" is returned as "".
            return value != null ? value : defaultValue;

        } catch (Exception e) {
            Log.e(TAG, "get() EXCEPTION key=" + key, e);
            return defaultValue;
        }
    }

    /** Phiên bản không cần defaultValue (trả về null nếu không có). */
    public String get(String key) {
        return get(key, null);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // The default is passed as text so that a missing key parses back to defaultValue. A
            // stored value that is not an integer, e.g. "1.5" or "", throws and also falls back to
            // defaultValue.
            return Integer.parseInt(get(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        try {
            // A stored "1" parses to 1.0f. A stored "" or any other non-number returns
            // defaultValue.
            return Float.parseFloat(get(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBool(String key, boolean defaultValue) {
        String v = get(key);
        if (v == null) return defaultValue;
        // Any stored text other than "1" or a case-insensitive "true" is false, never
        // defaultValue. This includes "0", "yes" and "".
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  LẤY TOÀN BỘ
    // ─────────────────────────────────────────────────────────────────────────

    /** @return Map từ key → value của tất cả biến đã lưu */
    public Map<String, String> getAll() {
        Map<String, String> result = new HashMap<>();
        Log.d(TAG, "getAll() >> callerPkg=" + mCallerPkg);
        // A null cursor or an exception returns whatever was collected so far, possibly an empty
        // map. The call never fails.
        try (Cursor cursor = mResolver.query(mBaseUri, null, null, null, null)) {
            if (cursor == null) {
                Log.w(TAG, "getAll() << cursor is NULL — provider unreachable?");
                return result;
            }
            int keyCol   = cursor.getColumnIndexOrThrow(SharedVariableProvider.COL_KEY);
            int valueCol = cursor.getColumnIndexOrThrow(SharedVariableProvider.COL_VALUE);
            while (cursor.moveToNext()) {
                // A later duplicate key would overwrite the earlier one. The provider emits each
                // key once.
                result.put(cursor.getString(keyCol), cursor.getString(valueCol));
            }
            Log.d(TAG, "getAll() << rowCount=" + result.size() + " keys=" + result.keySet());
        } catch (Exception e) {
            Log.e(TAG, "getAll() EXCEPTION", e);
        }
        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  XÓA
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Xóa một biến theo key.
     * @return true nếu thành công.
     */
    public boolean delete(String key) {
        if (key == null) {
            Log.w(TAG, "delete: key is null");
            return false;
        }
        Log.d(TAG, "delete() >> key=" + key);
        try {
            Bundle extras = new Bundle();
            extras.putString(SharedVariableProvider.EXTRA_KEY, key);

            // The provider reports success even when the key did not exist.
            Bundle result = mResolver.call(mBaseUri, SharedVariableProvider.METHOD_DELETE, key, extras);
            boolean ok = result != null && result.getBoolean("success", false);
            Log.d(TAG, "delete() << key=" + key + " success=" + ok);
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "delete() EXCEPTION key=" + key, e);
            return false;
        }
    }

    /**
     * Xóa toàn bộ biến toàn cục.
     * @return true nếu thành công.
     */
    public boolean clear() {
        Log.d(TAG, "clear() >> callerPkg=" + mCallerPkg);
        try {
            // CLEAR needs no key, so both arg and extras are null.
            Bundle result = mResolver.call(mBaseUri, SharedVariableProvider.METHOD_CLEAR, null, null);
            boolean ok = result != null && result.getBoolean("success", false);
            Log.d(TAG, "clear() << success=" + ok);
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "clear() EXCEPTION", e);
            return false;
        }
    }
}
