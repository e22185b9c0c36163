/*
 * Calls each static method of UnitySharedVarBridge against a Robolectric Activity and prints each
 * return value. It writes a string key, an int key and a boolean key, reads each one back with a
 * default, and dumps all entries. It then deletes one key and clears the rest, dumping again after
 * each step so the effect of the previous call shows. Every call takes the Activity as its first
 * argument.
 */
package com.cyrator.sharedvar;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example (not a test): Unity's part, calling the bridge from its Activity as C# does through JNI. */
@RunWith(RobolectricTestRunner.class)
public class SharedVarExample {

    @Test
    public void run() {
        // setup() drives the Activity through create, start and resume, so the bridge sees a
        // running Activity.
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("set coin=5000 -> " + UnitySharedVarBridge.set(unityActivity, "coin", "5000"));
        System.out.println("setInt lives=3 -> " + UnitySharedVarBridge.setInt(unityActivity, "lives", 3));
        System.out.println("setBool vip=true -> " + UnitySharedVarBridge.setBool(unityActivity, "vip", true));
        System.out.println("get coin -> " + UnitySharedVarBridge.get(unityActivity, "coin", "0"));
        System.out.println("getInt lives -> " + UnitySharedVarBridge.getInt(unityActivity, "lives", 0));
        System.out.println("getBool vip -> " + UnitySharedVarBridge.getBool(unityActivity, "vip", false));
        System.out.print("getAllSerialized ->\n" + UnitySharedVarBridge.getAllSerialized(unityActivity));
        System.out.println("delete coin -> " + UnitySharedVarBridge.delete(unityActivity, "coin"));
        System.out.print("getAllSerialized ->\n" + UnitySharedVarBridge.getAllSerialized(unityActivity));
        System.out.println("clear -> " + UnitySharedVarBridge.clear(unityActivity));
        // The quotes make an empty dump visible after clear.
        System.out.println("getAllSerialized -> \"" + UnitySharedVarBridge.getAllSerialized(unityActivity) + "\"");
    }
}
