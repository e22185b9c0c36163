/*
 * Tests a content provider of string variables and the two ways code reaches it: a client wrapper
 * that calls provider methods, and plain ContentResolver insert, query, update and delete on the
 * collection URI or a per-key child URI. A static bridge caches one client in a private static
 * field. setUp clears that field by reflection, so no client from an earlier test is reused. Typed
 * getters fall back to the given default when the key is absent or the stored text does not parse.
 * Change notifications are checked on both the collection and per-key URIs.
 */
package com.cyrator.sharedvar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedVariableProviderTest {

    /**
     * Collection URI for all variables; a single variable is this URI with its key appended as the
     * last path segment.
     */
    private static final Uri ALL = Uri.parse("content://" + SharedVariableProvider.AUTHORITY + "/variables");

    private Activity activity;
    private SharedVariableClient client;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // Resetting the bridge's cached client makes the bridge test see a client created during
        // that test.
        Field shared = UnitySharedVarBridge.class.getDeclaredField("sClient");
        shared.setAccessible(true);
        shared.set(null, null);
        // setup() drives the activity through create, start and resume so that its context and
        // resolver are ready.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new SharedVariableClient(activity);
        resolver = activity.getContentResolver();
    }

    @Test
    public void typedValuesAreWrittenAndReadThroughCall() {
        // Each setter reports success with true, and each read below uses a default that differs
        // from the stored value, so a silent fallback would fail.
        assertTrue(client.set("name", "Player"));
        assertTrue(client.setInt("coins", 1000));
        assertTrue(client.setFloat("speed", 1.5f));
        assertTrue(client.setBool("vip", true));

        assertEquals("Player", client.get("name"));
        assertEquals(1000, client.getInt("coins", 0));
        assertEquals(1.5f, client.getFloat("speed", 1f), 0f);
        assertTrue(client.getBool("vip", false));
    }

    @Test
    public void getAllListsEveryVariable() {
        client.set("a", "1");
        client.set("b", "two");

        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "two");
        assertEquals(expected, client.getAll());
        // The bridge serializes variables as key=value lines, each ending in a newline, in no
        // fixed order, hence the contains checks plus a count.
        String serialized = UnitySharedVarBridge.getAllSerialized(activity);
        assertTrue(serialized.contains("a=1\n"));
        assertTrue(serialized.contains("b=two\n"));
        // Java's split drops the trailing empty piece, so two variables give exactly 2.
        assertEquals(2, serialized.split("\n").length);
    }

    @Test
    public void deleteRemovesOneAndClearRemovesAll() {
        client.set("a", "1");
        client.set("b", "2");
        client.set("c", "3");
        List<Uri> changed = new ArrayList<>();
        // The observer is registered for descendants so it also hears per-key URIs.
        resolver.registerContentObserver(ALL, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });

        assertTrue(client.delete("a"));
        assertNull(client.get("a"));
        assertEquals("2", client.get("b"));

        assertTrue(client.clear());
        assertTrue(client.getAll().isEmpty());
        // Deleting one key notifies its child URI and clearing notifies the collection URI, in
        // that order, and the gets in between add no entries.
        assertEquals(Arrays.asList(Uri.withAppendedPath(ALL, "a"), ALL), changed);
    }

    @Test
    public void plainContentResolverCrud() {
        ContentValues values = new ContentValues();
        values.put(SharedVariableProvider.COL_KEY, "level");
        values.put(SharedVariableProvider.COL_VALUE, "3");
        // Insert returns the per-key URI of the inserted key.
        Uri keyUri = resolver.insert(ALL, values);
        assertEquals(Uri.withAppendedPath(ALL, "level"), keyUri);

        ContentValues update = new ContentValues();
        update.put(SharedVariableProvider.COL_VALUE, "4");
        // Update on a key URI changes that one row and returns a count of 1.
        assertEquals(1, resolver.update(keyUri, update, null, null));
        try (Cursor one = resolver.query(keyUri, null, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals("4", one.getString(one.getColumnIndexOrThrow(SharedVariableProvider.COL_VALUE)));
        }

        client.set("other", "x");
        try (Cursor all = resolver.query(ALL, null, null, null, null)) {
            // The inserted row and the client's variable both show up, so both paths use one
            // store.
            assertEquals(2, all.getCount());
        }
        assertEquals(1, resolver.delete(keyUri, null, null));
        // A second delete of the same key finds nothing and returns 0.
        assertEquals(0, resolver.delete(keyUri, null, null));
        // Deleting the collection URI removes the one remaining row and returns that count.
        assertEquals(1, resolver.delete(ALL, null, null));
        assertEquals("missing", client.get("other", "missing"));
    }

    @Test
    public void bridgeStaticsShareOneClient() throws Exception {
        assertTrue(UnitySharedVarBridge.set(activity, "coin", "5000"));
        assertTrue(UnitySharedVarBridge.setInt(activity, "lives", 3));
        assertTrue(UnitySharedVarBridge.setFloat(activity, "speed", 2.5f));
        assertTrue(UnitySharedVarBridge.setBool(activity, "vip", false));
        // The static client is read after the first calls, and later calls must reuse that same
        // instance.
        Field shared = UnitySharedVarBridge.class.getDeclaredField("sClient");
        shared.setAccessible(true);
        Object first = shared.get(null);

        assertEquals("5000", UnitySharedVarBridge.get(activity, "coin", "0"));
        assertEquals(3, UnitySharedVarBridge.getInt(activity, "lives", 0));
        assertEquals(2.5f, UnitySharedVarBridge.getFloat(activity, "speed", 0f), 0f);
        assertFalse(UnitySharedVarBridge.getBool(activity, "vip", true));
        assertTrue(UnitySharedVarBridge.delete(activity, "coin"));
        assertTrue(UnitySharedVarBridge.clear(activity));
        assertSame(first, shared.get(null));
        // After clear, serializing gives an empty string, not a blank line.
        assertEquals("", UnitySharedVarBridge.getAllSerialized(activity));
    }

    @Test
    public void nullKeysAreRefused() {
        // A null key is refused: set and delete return false, and get returns the default.
        assertFalse(client.set(null, "v"));
        assertEquals("dflt", client.get(null, "dflt"));
        assertFalse(client.delete(null));
        // Calling the set method with empty extras still returns a bundle, whose success flag is
        // false, and nothing is stored.
        Bundle noKey = resolver.call(ALL, SharedVariableProvider.METHOD_SET, null, new Bundle());
        assertFalse(noKey.getBoolean("success", false));
        assertTrue(client.getAll().isEmpty());
    }

    @Test
    public void unknownCallMethodGivesAnEmptyBundle() {
        // An unrecognized method name yields an empty bundle, not null.
        Bundle result = resolver.call(ALL, "rename", "a", null);
        assertTrue(result.isEmpty());
    }

    @Test
    public void badInsertsAndUpdatesAreRefused() {
        ContentValues noKey = new ContentValues();
        noKey.put(SharedVariableProvider.COL_VALUE, "v");
        // Insert needs a key column and the collection URI; otherwise it returns null.
        assertNull(resolver.insert(ALL, noKey));

        ContentValues withKey = new ContentValues();
        withKey.put(SharedVariableProvider.COL_KEY, "k");
        withKey.put(SharedVariableProvider.COL_VALUE, "v");
        assertNull(resolver.insert(Uri.withAppendedPath(ALL, "k"), withKey));
        // Update on the collection URI changes no rows.
        assertEquals(0, resolver.update(ALL, withKey, null, null));
        assertTrue(client.getAll().isEmpty());
    }

    @Test
    public void readsFallBackToTheDefault() {
        client.set("coins", "lots");
        // Non-numeric text falls back to the default instead of throwing.
        assertEquals(7, client.getInt("coins", 7));
        assertEquals(9, client.getInt("absent", 9));
        assertEquals("d", client.get("absent", "d"));
        assertTrue(client.getBool("absent", true));
    }
}
