package com.renvozo.kankan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The server stand-in (stubs/server/StandInServer.java) in its own JVM, for the tests whose job
 * reaches a server: the host names that the app calls lead to it through the hosts file that the
 * pom gives this JVM, which also trusts its certificate. What it kept is read back here.
 */
final class StandIn {
    /** Where the server keeps what it receives; emptied at each start. */
    static final File RECEIVED = new File("target/server/received").getAbsoluteFile();
    /**
     * Only one server at a time: every start must be followed by a stop before the next start.
     */
    private static Process server;

    /** Starts the server and waits until it listens on ports 80 and 443. */
    static void start() throws IOException {
        // The server's class lies next to the trust store that the pom sets, so that folder is the
        // classpath. Without the property this throws.
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File(keyStore).getParent(), "StandInServer", RECEIVED.getPath(), keyStore,
                System.getProperty("javax.net.ssl.trustStorePassword"))
                .redirectError(ProcessBuilder.Redirect.appendTo(
                        new File(RECEIVED.getParentFile(), "server.log")))
                .start();
        // Blocks until the server's first line. It is null if the process died, and anything other
        // than "ready" is a failed start.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            throw new IOException("the stand-in server did not start: see target/server/server.log");
        }
    }

    /** Stops the server, which ends when its input closes. */
    static void stop() throws InterruptedException, IOException {
        // Closing its input ends the server. Waiting frees ports 80 and 443 for the next start.
        server.getOutputStream().close();
        server.waitFor();
    }

    /** The values that the server kept of one kind ("feedback", "debug"), oldest first. */
    static List<Properties> received(String kind) throws IOException {
        List<Properties> kept = new ArrayList<Properties>();
        File file;
        // Files are numbered from 1 without gaps, and reading stops at the first missing number.
        while ((file = new File(RECEIVED, kind + "-" + (kept.size() + 1) + ".properties")).exists()) {
            Properties values = new Properties();
            // Read as UTF-8, because Properties.load on a stream would read ISO-8859-1 and garble
            // the Chinese text.
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                values.load(reader);
            } finally {
                reader.close();
            }
            kept.add(values);
        }
        return kept;
    }

    /**
     * The browser's part of a web sign-in, which Robolectric's WebView does not load: fetches the
     * sign-in page and gives the address it redirects to.
     */
    static String redirect(String url) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // The redirect is read, not followed: its target is a callback address that only the page
        // client handles.
        page.setInstanceFollowRedirects(false);
        try {
            // Any answer other than 302, including 301 or 303, is an error.
            if (page.getResponseCode() != 302) {
                throw new IOException(url + " answered " + page.getResponseCode());
            }
            return page.getHeaderField("Location");
        } finally {
            page.disconnect();
        }
    }
}
