/*
 * Runs the plug-in's calls from the command line: main hands its arguments to the Robolectric test
 * through system properties, since JUnitCore takes only the class, and the test replays the file's
 * lines in order against one Host, printing after each line whatever host.newCallbacks() returns.
 */
package org.sytavik.wbpalmstar.start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Start CALLS_FILE [FOLDER]. Under Robolectric it copies FOLDER (if given) onto
 * external storage, makes the host, runs each line of CALLS_FILE ({@code uexMJC.open ["jcNo"]})
 * and prints every javascript: callback the browser view received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // args[0] must be present, else an ArrayIndexOutOfBoundsException is thrown; a missing
        // FOLDER becomes the empty string, which run() takes to mean nothing is copied.
        System.setProperty("start.calls", args[0]);
        System.setProperty("start.sdcard", args.length > 1 ? args[1] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String sdcard = System.getProperty("start.sdcard", "");
        if (!sdcard.isEmpty()) {
            Host.copyToSdcard(new File(sdcard));
        }
        Host host = new Host();
        for (String line : Files.readAllLines(new File(System.getProperty("start.calls")).toPath(),
                StandardCharsets.UTF_8)) {
            // Lines are trimmed first, so whitespace-only lines and indented comments such as "  #
            // note" are skipped too.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            host.run(line);
            for (String js : host.newCallbacks()) {
                System.out.println(js);
            }
        }
    }
}
