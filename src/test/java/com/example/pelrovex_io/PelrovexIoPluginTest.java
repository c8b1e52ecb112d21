/*
 * Drives PelrovexIoPlugin through DartSide against an HTTP server that writes records to
 * target/server.log. Before each test, setup starts the app and initializes with the demo
 * credentials. Tests compare the string that DartSide.call returns with expected answers, and
 * compare lastRecord with what the server stored.
 */
package com.example.pelrovex_io;

import static com.example.pelrovex_io_example.DartSide.call;
import static io.pelrovex.sdk.Servers.lastRecord;
import static org.junit.Assert.*;

import com.example.pelrovex_io_example.DartSide;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelrovexIoPluginTest {
    /**
     * The start of the error details when the server answers 404. A suffix on the failing method's
     * name completes the expected text.
     */
    private static final String NOT_FOUND = " not working, {\"status\":404";

    @Before
    public void startAppAndInitialize() throws Exception {
        DartSide.startApp();
        // Initialization must succeed before every test, since later calls need the objectId it
        // sets.
        assertEquals("done successfully", call("initSDK", Map.of("appId", "demo-app", "apiKey", "demo-key")));
    }

    private static void assertAnswers(String expected, String method, Map<String, ?> arguments) throws Exception {
        String answer = call(method, arguments);
        assertTrue(answer, answer.startsWith(expected));
    }

    @Test
    public void answersWithoutTheServerAndFailsForAWrongKey() throws Exception {
        assertEquals("Android 15", call("getPlatformVersion", null));
        assertEquals("not implemented", call("unknown", null));
        // A wrong key gives the 401 answer in the error details, after the plugin's "Initialize"
        // prefix.
        assertEquals("error(error, Initialize not working, {\"status\":401,\"message\":\"unknown app id or api key\"})",
                call("initSDK", Map.of("appId", "demo-app", "apiKey", "wrong-key")));
    }

    @Test
    public void userCallsReachTheServer() throws Exception {
        // Before setUserId, the plugin's user id is expected to equal the objectId the server
        // stored.
        assertEquals(lastRecord("user").getString("objectId"), call("getUserID", null));
        assertEquals("ada", call("setUserId", Map.of("userId", "ada")));
        assertEquals("ada", call("getUserID", null));
        assertAnswers("successful", "updateUser", Map.of("userData", Map.of("city", "Oslo")));
        assertEquals("Oslo", lastRecord("user").getString("city"));
        // An updateUser call without "userData" is expected to fail with a NullPointerException
        // inside the plugin.
        assertAnswers("error(error, java.lang.NullPointerException", "updateUser", Map.of());
        assertAnswers("successful", "logEvent", Map.of("type", "screen", "action", "open", "extras", Map.of("tab", "home")));
        assertEquals("home", lastRecord("events").getJSONObject("extras").getString("tab"));
        assertAnswers("successful", "addPurchase", Map.of("productName", "coins", "amount", 2.5, "currency", "EUR"));
        // The purchase amount is expected to show up as "ltv" on the user record.
        assertEquals(2.5, lastRecord("user").getDouble("ltv"), 0);
    }

    @Test
    public void automatorsAndChannelsNeedTheirTarget() throws Exception {
        assertAnswers("successful", "fireAutomator", Map.of("triggerPoint", "welcome"));
        assertAnswers("successful", "fireAutomatorWithPersonalization", Map.of("triggerPoint", "cart", "personalizationMap", Map.of("item", "hat")));
        assertEquals("hat", lastRecord("automator").getJSONObject("personalization").getString("item"));
        assertAnswers("successful", "cancelAutomator", Map.of("triggerPoint", "cart"));
        // Cancelling the same trigger a second time finds nothing to cancel and answers 404.
        assertAnswers("error(error, cancelAutomator" + NOT_FOUND, "cancelAutomator", Map.of("triggerPoint", "cart"));
        assertAnswers("successful", "addNotificationChannel", Map.of("notificationType", "email", "item", "a@b.c"));
        assertAnswers("successful", "enableReciveNotification", Map.of("enable", false, "type", "email"));
        assertEquals(false, lastRecord("channel").getBoolean("enabled"));
        // No "sms" channel was created, so enabling it answers 404.
        assertAnswers("error(error, enableReciveNotification" + NOT_FOUND, "enableReciveNotification", Map.of("enable", true, "type", "sms"));
    }

    @Test
    public void matchLinkAnswersAClickOnce() throws Exception {
        // Creates a smart link straight on the server with the demo credentials, outside the
        // plugin.
        HttpURLConnection create = (HttpURLConnection) new URL("http://localhost:8765/smartlinks").openConnection();
        create.setRequestProperty("appId", "demo-app");
        create.setRequestProperty("apiKey", "demo-key");
        create.setDoOutput(true);
        create.getOutputStream().write("{\"primary\": \"app://sale\", \"extra_data\": {\"tab\": \"sale\"}}".getBytes());
        JSONObject link = new JSONObject(new String(create.getInputStream().readAllBytes()));
        // Opening the link's URL counts as a click, which matchLink can then find.
        new URL(link.getString("smart_link_url")).openStream().close();
        String answer = call("matchLink", null);
        for (String entry : new String[] {"extra_data={\"tab\":\"sale\"}", "smart_link_primary=app://sale",
                "smart_link_id=" + link.get("smart_link_id"), "smart_link_url=" + link.get("smart_link_url")}) {
            assertTrue(answer, answer.contains(entry));
        }
        // A second match answers 404, which shows a click is matched only once.
        assertAnswers("error(error, Match link" + NOT_FOUND, "matchLink", null);
    }
}
