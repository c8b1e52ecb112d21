/*
 * Test helpers that read the server's record log, wait for queued SDK work, and serve a generated
 * image over a throwaway local HTTP server.
 */
package io.pelrovex.sdk;

import com.sun.net.httpserver.HttpServer;

import io.pelrovex.sdk.controller.Pelrovex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

public class Servers {
    public static JSONObject lastRecord(String kind) throws Exception {
        JSONObject last = null;
        // Reads the whole log on every call, and the last line of the given kind wins. It returns
        // null when there is none.
        for (String line : Files.readAllLines(Paths.get("target/server.log"))) {
            JSONObject record = new JSONObject(line);
            if (record.getString("record").equals(kind)) last = record;
        }
        return last;
    }

    public static void awaitRequests() throws Exception {
        ShadowLooper.idleMainLooper();
        // The executor runs one task at a time, so waiting on an empty task waits for all earlier
        // requests. The idle after it then runs the callbacks those requests posted.
        Pelrovex.getExecutorService().submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    public static String picture(String format) throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), format, picture);
        // Port 0 lets the system choose a free port. The server is never stopped.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, picture.size());
            exchange.getResponseBody().write(picture.toByteArray());
            exchange.close();
        });
        server.start();
        // Any path gets the same picture. The name only shows the format.
        return "http://localhost:" + server.getAddress().getPort() + "/picture." + format;
    }
}
