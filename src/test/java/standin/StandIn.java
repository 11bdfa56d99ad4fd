/*
 * Polls two things from the test thread: the request lines that StandInServer's handler threads
 * append to its shared received list, and the messages Robolectric's ShadowLog keeps. Each wait
 * makes 100 tries 100 ms apart, then fails the test. up() starts the server once per JVM, using a
 * static flag under the class lock. awaitStart then clears received, so later finds and counts see
 * only requests made after the app's start.
 */
package standin;

import static org.junit.Assert.fail;

import java.io.File;

import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: brings the server stand-in up once per test JVM on port 443, serving stubs/data,
 * and waits for what the app sent it or logged.
 */
public final class StandIn {
    /**
     * Set only after start returns, so if start throws, the next up() call tries again.
     */
    private static boolean up;

    public static synchronized void up() throws Exception {
        if (!up) {
            StandInServer.start(new File("stubs/data"), 443);
            up = true;
        }
    }

    /**
     * Waits for the app's start to load the config (its GmConfigLoader calls tdInit once it has
     * copied it, then initSdk, which waits for the game) and forgets the requests so far.
     */
    public static void awaitStart() throws InterruptedException {
        // This text matches the TalkingData stub's log line, and also the ATSDK stub's line when
        // that stub is given the same app id, so whichever logs first ends the wait.
        awaitLog("init appId=TD-DEMO-0001");
        // Cleared only after the wait, so every request sent during start is dropped too.
        StandInServer.received.clear();
    }

    /** Waits up to 10 s for a request line holding every one of parts, and answers it. */
    public static String awaitRequest(String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String line = find(parts);
            if (line != null) {
                return line;
            }
            Thread.sleep(100);
        }
        fail("no request with " + String.join(", ", parts) + " in " + StandInServer.received);
        // fail always throws AssertionError, so this return is never reached and only satisfies
        // the compiler.
        return null;
    }

    /** Waits up to 10 s for a log message holding text, as the app's background threads log it. */
    public static void awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (logged(text)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("nothing logged with " + text);
    }

    public static boolean logged(String text) {
        // Every message kept in the current test matches by substring, whatever its tag or level.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static int count(String part) {
        // Repeats of one request each count; lines cleared by awaitStart do not.
        int n = 0;
        for (String line : StandInServer.received) {
            if (line.contains(part)) {
                n++;
            }
        }
        return n;
    }

    public static String find(String... parts) {
        // Returns the first line in arrival order that contains every part. With no parts, the
        // first line matches; when received is empty, the result is null.
        for (String line : StandInServer.received) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return line;
            }
        }
        return null;
    }
}
