package com.norderex.policetracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import opendata.DataServer;
import org.junit.rules.ExternalResource;

/**
 * Starts the local open-data and geocoding stand-in (stubs/host/opendata) on a copy of the sample
 * data, with the arrests and charges dated today, and points the app at it.
 */
public class LocalServers extends ExternalResource {
    public Path data;
    DataServer server;

    @Override
    protected void before() throws Exception {
        data = Files.createTempDirectory("opendata");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of("stubs/data"))) {
            for (Path file : files) {
                String text = Files.readString(file).replaceAll(
                        "(\"(ar)?arrestdate\": \")\\d{4}-\\d\\d-\\d\\d", "$1" + LocalDate.now());
                Files.writeString(data.resolve(file.getFileName()), text);
            }
        }
        server = DataServer.start(0, data);
        System.setProperty("policetracker.opendata.url", server.baseUrl());
        System.setProperty("policetracker.geocode.url", server.baseUrl());
        DataManager.getInstance();
        DataManager.pendingRequests.clear();
        busy().setBoolean(null, false);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Replaces one dataset's records, or removes the dataset when json is null. */
    public void write(String dataset, String json) throws IOException {
        Path file = data.resolve(dataset + ".json");
        if (json == null) {
            Files.deleteIfExists(file);
        } else {
            Files.writeString(file, json);
        }
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until DataManager's queue has run every request. */
    public static void waitForQueue() {
        waitUntil(() -> {
            try {
                return DataManager.pendingRequests.isEmpty() && !busy().getBoolean(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    static Field busy() throws ReflectiveOperationException {
        Field busy = DataManager.class.getDeclaredField("busy");
        busy.setAccessible(true);
        return busy;
    }
}
