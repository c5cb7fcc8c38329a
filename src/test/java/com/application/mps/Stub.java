package com.application.mps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts stubs/StubServer.java once for this JVM, serving a data folder the caller may change.
 */
public final class Stub {
    private static Path sData;

    private Stub() {
    }

    /** Starts the stub on a fresh copy of stubs/data (tests) and returns that folder. */
    public static synchronized Path start() throws IOException {
        if (sData == null) {
            start(Files.createTempDirectory("stub-data"), false);
        }
        reset();
        return sData;
    }

    /** Starts the stub on the given folder, printing its log when echo is set. */
    public static synchronized void start(Path data, boolean echo) throws IOException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        final Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "stubs/StubServer.java",
                data.toString()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.equals("stub ready")) {
            System.out.println("stub: " + line);
        }
        if (line == null) {
            throw new IOException("stub server did not start (ports 80 and 443 must be free)");
        }
        Thread pump = new Thread(() -> {
            try {
                String out;
                while ((out = reader.readLine()) != null) {
                    if (echo) {
                        System.out.println("stub: " + out);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        sData = data;
    }

    /** Puts the committed data back and clears the request log. */
    public static void reset() throws IOException {
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), sData.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.deleteIfExists(sData.resolve("received.log"));
        Files.deleteIfExists(sData.resolve("down.txt"));
    }

    public static void write(String name, String text) throws IOException {
        Files.write(sData.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (the app's network calls run on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Gives each raw sound the duration that Android's media retriever would read from it. */
    public static void setSoundDurations(int millis) {
        for (java.lang.reflect.Field field : R.raw.class.getFields()) {
            Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/raw/" + field.getName());
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        }
    }

    /** The stub's request log: one line per request it got. */
    public static String received() {
        Path log = sData.resolve("received.log");
        try {
            return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
