package io.pelrovex.sdk;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * What the server stand-in that Maven starts has recorded: it prints each record as a JSON line.
 */
public class PelrovexServer {

    public static JSONObject lastRecord(String kind) throws Exception {
        JSONObject last = null;
        for (String line : Files.readAllLines(Paths.get("target/server.log"))) {
            JSONObject record = new JSONObject(line);
            if (record.getString("record").equals(kind)) last = record;
        }
        return last;
    }
}
