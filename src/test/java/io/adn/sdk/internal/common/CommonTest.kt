/*
 * Tests shared helpers: URL classification and encoding, Base64, hashing and number conversions,
 * Play services Task and Result helpers, retries and the logger. Each test feeds edge inputs such
 * as null, empty, canceled or failing values and checks the exact result. Tasks are awaited in a
 * test coroutine scope while the Robolectric main looper is idled, because Task listeners run on
 * the main thread.
 */
package io.adn.sdk.internal.common

import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import io.adn.sdk.internal.common.logger.AdLogEvent
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.model.UrlInfo
import io.adn.sdk.internal.common.utils.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CommonTest {

    @Test
    fun urlChecks() {
        val none = UrlInfo(false, false, false)
        // Null, empty and about:blank all give an all-false UrlInfo.
        assertEquals(listOf(none, none, none), listOf(null, "", "about:blank").map { it.analyzeUrl() })
        // The flags differ by URL kind: an https host sets the first two, a Play Store link sets
        // all three, and a custom scheme sets the first and last.
        assertEquals(UrlInfo(true, true, false), "https://ads.example.com/a".analyzeUrl())
        assertEquals(UrlInfo(true, true, true), "https://play.google.com/store/apps".analyzeUrl())
        assertEquals(UrlInfo(true, false, true), "myapp://open".analyzeUrl())
        // Store detection accepts the market scheme, the market host over http and the Play host,
        // but no other web host.
        assertEquals(
            listOf(true, true, true, false),
            listOf("market://details?id=a", "http://market.android.com/x", "https://play.google.com", "https://a.com")
                .map { it.toUri()!!.isAppStoreUrl() })
        assertTrue("http://a.com".isHttpUrl() && !"ftp://a.com".isHttpUrl() && !(null as String?).isHttpUrl())
        assertTrue("intent://scan#Intent;end".isIntentUrl() && !"https://a.com".isIntentUrl())
        // A local file URL needs the three-slash form, so file:/ alone is rejected.
        assertTrue("file:///sdcard/a.mp4".isLocalFileUrl() && !"file:/sdcard/a.mp4".isLocalFileUrl())
        assertTrue("market://details".toUri()!!.isExternalUrl() && !"myapp://x".toUri()!!.isExternalUrl())
        assertTrue("mraid://open".toUri()!!.isMraid() && !"https://a.com".toUri()!!.isMraid())
        assertNull((null as String?).toUri())
        // Form-style encoding turns a space into +, percent-escapes reserved characters and writes
        // é as its UTF-8 bytes C3 A9.
        assertEquals("a+b%26c%3D%C3%A9", "a b&c=é".urlEncode())
    }

    @Test
    fun conversions() {
        assertEquals("{\"a\":1}", String(Base64.decode(JSONObject().put("a", 1).toBase64(), Base64.NO_WRAP)))
        // Bytes 0x00 and 0xFF encode to AP8= with one padding character.
        assertEquals("AP8=", byteArrayOf(0, -1).toBase64())
        assertNotEquals(randomUUID(), randomUUID())
        assertTrue(randomUUID().matches(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")))
        // The MD5 digest is given as uppercase hex of its 16 bytes.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", "abc".toMD5())
        // Signed bytes print as unsigned uppercase hex, so -1 is FF and -128 is 80.
        assertEquals("FF800F", byteArrayOf(-1, -128, 15).toHex())
        // Megabytes divide by 1024 twice: 1572864 is exactly 1.5, and 12000 is about 0.0114 but
        // comes back as 0.01.
        assertEquals(1.5, 1_572_864L.toMegabytes(), 0.0)
        assertEquals(0.01, 12_000L.toMegabytes(), 0.0)
        // Only an Int or a plainly written integer string converts; decimals, a leading space and
        // a Long give null.
        assertEquals(listOf(12, 7, null, null, null), listOf("12", 7, "1.5", " 12", 12L).map { it.asIntOrNull() })
        assertEquals(listOf(1, 0), listOf(true, false).map { it.toInt() })
    }

    /**
     * Starts the await, runs the coroutine to its suspension, idles the main looper so the task
     * listener fires, then runs the resumed coroutine so the result is complete.
     */
    private fun <T> TestScope.awaitOf(task: Task<T>) = async { runCatching { task.await() } }.let {
        runCurrent(); shadowOf(Looper.getMainLooper()).idle(); runCurrent(); it.getCompleted()
    }

    @Test
    fun taskAndFlowHelpers() = runTest {
        val failure = IllegalStateException("x")
        assertEquals(5, awaitOf(Tasks.forResult(5)).getOrThrow())
        assertSame(failure, awaitOf(Tasks.forException<Int>(failure)).exceptionOrNull())
        // A canceled task fails with a fixed message.
        assertEquals("Unknown task exception", awaitOf(Tasks.forCanceled<Int>()).exceptionOrNull()?.message)

        assertEquals(3, safeLet(1, 2) { a, b -> a + b })
        // safeLet runs the block only when every argument is non-null.
        assertNull(safeLet(1, null as Int?) { a, b -> a + b })
        assertEquals(6, safeLet(1, 2, 3) { a, b, c -> a + b + c })
        assertNull(safeLet(1, 2, null as Int?) { a, b, c -> a + b + c })
        assertEquals(Result.success(4), Result.success(2).flatMap { Result.success(it * 2) })
        // flatMap passes a failure through untouched without running the block.
        assertSame(failure, Result.failure<Int>(failure).flatMap<Int, Int> { error("not run") }.exceptionOrNull())

        var runs = 0
        // After the first run throws, the operation runs again and its value is returned.
        assertEquals("ok", retryOperation { if (++runs == 1) error("first") else "ok" })
        assertEquals(2, runs)
        runs = 0
        // With 3 attempts that all fail, the block runs three times and the last failure is
        // rethrown.
        val last = runCatching { retryOperation(3) { error("try ${++runs}") } }.exceptionOrNull()
        assertEquals(3 to "try 3", runs to last?.message)
        runs = 0
        // With 1 attempt, the block runs once with no retry.
        assertEquals("try 1", runCatching { retryOperation(1) { error("try ${++runs}") } }.exceptionOrNull()?.message)
        assertEquals(1, runs)
    }

    @Test
    fun loggerWritesConsoleAndHandsEveryEventOn() {
        val events = mutableListOf<AdLogEvent>()
        // The custom logger gets external and internal messages whatever the verbose flag says,
        // while console output depends on it.
        Logger.setCustomAdLogger { events += it }
        fun lines() = ShadowLog.getLogsForTag("[AdnSdk]").map { it.type to it.msg }.also { ShadowLog.clear() }
        ShadowLog.clear()
        Logger.isVerbose = false
        // External messages reach the console only when verbose is set, and then at VERBOSE level.
        Logger.external("quiet")
        assertEquals(emptyList<Any>(), lines())
        Logger.isVerbose = true
        Logger.external("loud")
        Logger.isVerbose = false
        assertEquals(listOf(Log.VERBOSE to "loud"), lines())
        Logger.internal("Repo", "saved")
        // Empty and null error messages are dropped from the console, an exception logs its string
        // form, and no error line reaches the custom logger.
        Logger.e("Repo", "")
        Logger.e("Repo", null as String?)
        Logger.e("Repo", "failed")
        Logger.e("Repo", IllegalStateException())
        assertEquals(listOf(Log.DEBUG to "Repo: saved", Log.ERROR to "Repo: failed",
            Log.ERROR to "Repo: java.lang.IllegalStateException"), lines())
        assertEquals(listOf("quiet", "loud", "saved").map { AdLogEvent.LogMessage(it) }, events)
    }
}
