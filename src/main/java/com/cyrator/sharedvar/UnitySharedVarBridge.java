package com.cyrator.sharedvar;

import android.content.Context;

import java.util.Map;

/**
 * Bridge tĩnh dùng từ Unity C# qua JNI / AndroidJavaClass.
 *
 * <p>Mỗi lần gọi cần truyền Context (lấy từ Unity Activity).
 *
 * <pre>
 * // C# example
 * AndroidJavaClass cls = new AndroidJavaClass("com.cyrator.sharedvar.UnitySharedVarBridge");
 * AndroidJavaObject ctx = new AndroidJavaClass("com.unity3d.player.UnityPlayer")
 *                              .GetStatic&lt;AndroidJavaObject&gt;("currentActivity");
 *
 * // Ghi
 * cls.CallStatic&lt;bool&gt;("set", ctx, "coin", "5000");
 *
 * // Đọc
 * String val = cls.CallStatic&lt;String&gt;("get", ctx, "coin", "0");
 *
 * // Lấy tất cả  (trả về String có dạng "key=value\n...")
 * String all = cls.CallStatic&lt;String&gt;("getAllSerialized", ctx);
 * </pre>
 */
public class UnitySharedVarBridge {

    /**
     * There is one client per process, created on the first bridge call.
     */
    private static SharedVariableClient sClient;

    /**
     * Synchronized so that concurrent first calls create a single client. Only the first Context
     * is used; later ones are ignored.
     */
    private static synchronized SharedVariableClient client(Context ctx) {
        if (sClient == null) sClient = new SharedVariableClient(ctx);
        return sClient;
    }

    // ── GHI ──────────────────────────────────────────────────────────────────

    public static boolean set(Context ctx, String key, String value) {
        return client(ctx).set(key, value);
    }

    public static boolean setInt(Context ctx, String key, int value) {
        return client(ctx).setInt(key, value);
    }

    public static boolean setFloat(Context ctx, String key, float value) {
        return client(ctx).setFloat(key, value);
    }

    public static boolean setBool(Context ctx, String key, boolean value) {
        return client(ctx).setBool(key, value);
    }

    // ── ĐỌC ──────────────────────────────────────────────────────────────────

    public static String get(Context ctx, String key, String defaultValue) {
        return client(ctx).get(key, defaultValue);
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        return client(ctx).getInt(key, defaultValue);
    }

    public static float getFloat(Context ctx, String key, float defaultValue) {
        return client(ctx).getFloat(key, defaultValue);
    }

    public static boolean getBool(Context ctx, String key, boolean defaultValue) {
        return client(ctx).getBool(key, defaultValue);
    }

    // ── XÓA ──────────────────────────────────────────────────────────────────

    public static boolean delete(Context ctx, String key) {
        return client(ctx).delete(key);
    }

    public static boolean clear(Context ctx) {
        return client(ctx).clear();
    }

    // ── LẤY TẤT CẢ ───────────────────────────────────────────────────────────

    /**
     * Trả về tất cả key=value ghép thành một String,
     * mỗi dòng theo format "key=value\n".
     * Từ Unity C# dùng string.Split('\n') để parse.
     */
    public static String getAllSerialized(Context ctx) {
        // Lines follow HashMap iteration order, which is unspecified. Keys and values are not
        // escaped, so a '\n' or '=' inside one breaks the line-and-'=' split. An empty store gives
        // "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : client(ctx).getAll().entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
