/*
 * Keeps string key/value pairs in one private SharedPreferences file and exposes them to other
 * apps through the ContentProvider API. Requests arrive either as URI-based query, insert, update
 * and delete calls, or as named call() methods that carry the key and value in a Bundle. For the
 * URI calls, UriMatcher chooses between the whole collection and one key taken from the last path
 * segment. All paths read and write the same preferences, so a value written one way is visible
 * the other way. Writes that change data post notifyChange on the collection URI or on a per-key
 * URI.
 */
package com.cyrator.sharedvar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * Provider lưu các biến toàn cục dùng chung.
 * Dữ liệu được lưu bằng SharedPreferences với mode MODE_PRIVATE.
 */
public class SharedVariableProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cyrator.sharedvar.provider";
    public static final String PATH_VARIABLES = "variables";

    // Tên SharedPreferences lưu các biến toàn cục
    private static final String PREF_NAME = "shared_vars";

    // Tên cột trả về trong Cursor
    public static final String COL_KEY   = "key";
    public static final String COL_VALUE = "value";

    // URI matcher codes
    private static final int CODE_ALL  = 1;   // /variables       → tất cả
    private static final int CODE_KEY  = 2;   // /variables/<key> → một key

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, PATH_VARIABLES,      CODE_ALL);
        URI_MATCHER.addURI(AUTHORITY, PATH_VARIABLES + "/*", CODE_KEY);
    }

    // ─────────────────────────────────────────────────────────────────────────

    private static final String TAG = "SVProvider";

    /**
     * Fetched on every use instead of held in a field; it relies on getContext(), which the
     * framework supplies once the provider is attached.
     */
    private SharedPreferences prefs() {
        return getContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "=== Provider created === pkg=" + getContext().getPackageName() + " pid=" + android.os.Process.myPid() + " thread=" + Thread.currentThread().getName());
        // Nothing is loaded here; the preferences are opened lazily through prefs().
        return true;
    }

    // ── QUERY ────────────────────────────────────────────────────────────────

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Both query branches return this same two-column shape, read by column name as COL_KEY
        // and COL_VALUE.
        String[] cols = {COL_KEY, COL_VALUE};
        MatrixCursor cursor = new MatrixCursor(cols);

        Map<String, ?> all = prefs().getAll();

        int matched = URI_MATCHER.match(uri);
        // Any URI that is not a single-key URI, including one that matches nothing, falls through
        // to the all-rows branch.
        if (matched == CODE_KEY) {
            // Trả về giá trị của một key cụ thể
            String key = uri.getLastPathSegment();
            String val = prefs().getString(key, null);
            Log.d(TAG, "query(single) key=" + key + " found=" + (val != null) + " val=" + val);
            // A missing key gives an empty cursor rather than null, so callers see zero rows.
            if (val != null) cursor.addRow(new Object[]{key, val});
        } else {
            // Trả về tất cả
            Log.d(TAG, "query(all) storeSize=" + all.size());
            for (Map.Entry<String, ?> e : all.entrySet()) {
                // String.valueOf renders each stored entry as text for the value column.
                cursor.addRow(new Object[]{e.getKey(), String.valueOf(e.getValue())});
            }
        }
        return cursor;
    }

    // ── INSERT ───────────────────────────────────────────────────────────────

    /**
     * Ghi / cập nhật một biến.
     * ContentValues phải chứa "key" và "value".
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert accepts only the bare collection URI; .../variables/coin returns null here, since
        // the key must come from the ContentValues.
        if (URI_MATCHER.match(uri) != CODE_ALL || values == null) {
            Log.w(TAG, "insert: bad URI or null values — uri=" + uri);
            return null;
        }

        String key = values.getAsString(COL_KEY);
        if (key == null) {
            Log.w(TAG, "insert: missing key");
            return null;
        }

        String value = values.getAsString(COL_VALUE);
        // A missing or null value column is stored as the empty string, so a later read returns ""
        // instead of the caller's default.
        prefs().edit().putString(key, value != null ? value : "").apply();
        Log.d(TAG, "insert key=" + key + " val=" + value + " storeSize=" + prefs().getAll().size());

        // Notify observers
        Uri result = Uri.withAppendedPath(
                Uri.parse("content://" + AUTHORITY + "/" + PATH_VARIABLES), key);
        // Observers registered on the collection URI with notifyForDescendants also receive this
        // per-key notice.
        getContext().getContentResolver().notifyChange(result, null);

        return result;
    }

    // ── UPDATE ───────────────────────────────────────────────────────────────

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        // Unlike insert, update needs a single-key URI and ignores selection and selectionArgs.
        if (URI_MATCHER.match(uri) != CODE_KEY || values == null) {
            Log.w(TAG, "update: bad URI or null values — uri=" + uri);
            return 0;
        }
        String key   = uri.getLastPathSegment();
        String value = values.getAsString(COL_VALUE);
        prefs().edit().putString(key, value != null ? value : "").apply();
        Log.d(TAG, "update key=" + key + " val=" + value + " storeSize=" + prefs().getAll().size());
        getContext().getContentResolver().notifyChange(uri, null);
        // Reports one row changed whether or not the key existed before, because putString creates
        // it when absent.
        return 1;
    }

    // ── DELETE ───────────────────────────────────────────────────────────────

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int del = 0;
        if (URI_MATCHER.match(uri) == CODE_KEY) {
            String key = uri.getLastPathSegment();
            // Checking contains first lets the return be 0 for an absent key, which also
            // suppresses the notification below.
            if (prefs().contains(key)) {
                prefs().edit().remove(key).apply();
                del = 1;
            }
            Log.d(TAG, "delete(single) key=" + key + " removed=" + del);
        } else {
            // The count is taken before clear(); three stored keys give a return of 3, an empty
            // store gives 0.
            del = prefs().getAll().size();
            prefs().edit().clear().apply();
            Log.d(TAG, "delete(all) removed=" + del);
        }
        // With nothing removed no notification is sent, so deleting a missing key or an empty
        // store stays silent.
        if (del > 0) getContext().getContentResolver().notifyChange(uri, null);
        return del;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, single-key ones included, reports the same directory MIME type.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + PATH_VARIABLES;
    }

    // ── CALL (fast-path cho get/set đơn lẻ — dùng trong Client) ─────────────

    /** Tên method gọi qua client.call() */
    public static final String METHOD_SET    = "set";
    /**
     * These are the method names passed to ContentResolver.call; the switch below compares them by
     * string value.
     */
    public static final String METHOD_GET    = "get";
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_CLEAR  = "clear";

    /**
     * These share their text with COL_KEY and COL_VALUE.
     */
    public static final String EXTRA_KEY   = "key";
    public static final String EXTRA_VALUE = "value";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.d(TAG, "call() method=" + method + " arg=" + arg
                + " extrasKeys=" + (extras != null ? extras.keySet() : "null")
                + " callingPkg=" + getCallingPackage()
                + " pid=" + android.os.Process.myPid());
        // A bundle is returned even on failure; a missing "success" flag or missing EXTRA_VALUE is
        // how callers detect failure or absence.
        Bundle result = new Bundle();

        switch (method) {
            case METHOD_SET: {
                // The set method takes the key only from extras, never from arg, unlike get and
                // delete.
                String key   = extras != null ? extras.getString(EXTRA_KEY)   : null;
                // Bundle.getString with a default also turns an explicit null value into "",
                // matching the empty-string rule used by insert.
                String value = extras != null ? extras.getString(EXTRA_VALUE, "") : "";
                if (key == null) {
                    Log.w(TAG, "call(set): EXTRA_KEY missing from extras — write ignored");
                    break;
                }
                // apply() updates the in-memory map at once and writes to disk in the background,
                // so the store size logged next already includes this key.
                prefs().edit().putString(key, value).apply();
                Log.d(TAG, "call(set) key=" + key + " val=" + value
                        + " storeSize=" + prefs().getAll().size()
                        + " storeKeys=" + prefs().getAll().keySet());
                Uri changed = Uri.parse(
                        "content://" + AUTHORITY + "/" + PATH_VARIABLES + "/" + key);
                getContext().getContentResolver().notifyChange(changed, null);
                result.putBoolean("success", true);
                break;
            }
            case METHOD_GET: {
                // The extras key wins; arg is used when extras are null or lack the key.
                String key = extras != null ? extras.getString(EXTRA_KEY, arg) : arg;
                if (key == null) {
                    Log.w(TAG, "call(get): key is null — returning empty bundle");
                    break;
                }
                String val = prefs().getString(key, null);
                Log.d(TAG, "call(get) key=" + key + " found=" + (val != null)
                        + " value=" + val + " storeSize=" + prefs().getAll().size()
                        + " storeKeys=" + prefs().getAll().keySet());
                // Leaving EXTRA_VALUE out for a missing key lets the caller fall back to its own
                // default.
                if (val != null) result.putString(EXTRA_VALUE, val);
                break;
            }
            case METHOD_DELETE: {
                String key = extras != null ? extras.getString(EXTRA_KEY, arg) : arg;
                if (key == null) { Log.w(TAG, "call(delete): key is null"); break; }
                // Removing an absent key changes nothing, and success is still reported below.
                prefs().edit().remove(key).apply();
                Log.d(TAG, "call(delete) key=" + key + " storeSize=" + prefs().getAll().size());
                getContext().getContentResolver().notifyChange(Uri.parse(
                        "content://" + AUTHORITY + "/" + PATH_VARIABLES + "/" + key), null);
                result.putBoolean("success", true);
                break;
            }
            case METHOD_CLEAR: {
                // Counted before clearing; the number only feeds the log line.
                int n = prefs().getAll().size();
                prefs().edit().clear().apply();
                Log.d(TAG, "call(clear) clearedCount=" + n);
                getContext().getContentResolver().notifyChange(
                        Uri.parse("content://" + AUTHORITY + "/" + PATH_VARIABLES), null);
                result.putBoolean("success", true);
                break;
            }
            default:
                // An unknown method returns the empty bundle, which carries no "success" flag.
                Log.w(TAG, "call(): unknown method=" + method);
        }
        Log.d(TAG, "call() returning bundle keys=" + result.keySet());
        return result;
    }
}
