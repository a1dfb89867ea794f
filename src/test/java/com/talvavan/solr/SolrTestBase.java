package com.talvavan.solr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the stubs (Solr nodes and the disconf stand-in) unless they already answer, then builds
 * the caller's Spring context once per JVM; both end when the JVM does.
 */
public abstract class SolrTestBase {

    /**
     * Built during class initialization, so it runs once per JVM, and any failure surfaces as a
     * failed class initialization in the first test.
     */
    protected static final ClassPathXmlApplicationContext CONTEXT = start();

    private static ClassPathXmlApplicationContext start() {
        try {
            // If the probe URL answers 200, running stubs are reused and none are launched.
            if (!answers("http://127.0.0.1:8089/api/zoo/prefix")) {
                File log = new File("target/stubs.log");
                // Maven output is merged into target/stubs.log, which the wait below scans.
                Process stubs = new ProcessBuilder("mvn", "-q", "-B", "-f", "stubs/solr/pom.xml", "compile", "exec:java")
                        .redirectErrorStream(true).redirectOutput(log).start();
                // The hook stops the stubs process and waits for it to end.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    stubs.destroy();
                    try {
                        stubs.waitFor();
                    } catch (InterruptedException ignored) {
                    }
                }));
                // Polls for up to 1200 s until the log holds the ready marker, and fails at once
                // if the process has died.
                waitFor(1200, () -> {
                    if (!stubs.isAlive()) {
                        throw new IllegalStateException("stubs failed to start, see " + log);
                    }
                    return read(log).contains("SOLR NODES READY");
                });
            }
            ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
            // The context lives until the JVM ends, so every test class shares it.
            Runtime.getRuntime().addShutdownHook(new Thread(context::close));
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    /** What the action prints to standard output. */
    protected static String out(Runnable action) {
        // The old stream is restored in finally, so an action that throws does not leave
        // System.out redirected.
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return buffer.toString();
    }

    /**
     * Checks done first and returns without sleeping when it already holds; otherwise sleeps 200
     * ms between checks. With 30 s the deadline is now + 30000 ms, and seconds * 1000L is computed
     * in long.
     */
    protected static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out after " + seconds + " s");
            }
        }
    }

    /**
     * Any exception or any status other than 200 counts as not answering.
     */
    protected static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "" when the file cannot be read, such as before Maven has created the log.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
