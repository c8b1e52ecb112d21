package com.example.pelrovex_io;

import static com.example.pelrovex_io_example.DartSide.call;
import static io.pelrovex.sdk.Servers.lastRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.example.pelrovex_io_example.DartSide;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelrovexIoPluginTest {

    @Before
    public void startAppAndInitialize() throws Exception {
        DartSide.startApp();
        assertEquals("done successfully", call("initSDK", Map.of("appId", "demo-app", "apiKey", "demo-key")));
    }

    private static void assertNotFound(String message, String answer) {
        assertTrue(answer, answer.startsWith("error(error, " + message + " not working, {\"status\":404"));
    }

    @Test
    public void answersThePlatformVersionAndNotImplementedForAnUnknownMethod() throws Exception {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals("not implemented", call("unknown", null));
    }

    @Test
    public void initSdkWithAWrongKeyAnswersTheServersStatusAndMessage() throws Exception {
        assertEquals("error(error, Initialize not working, {\"status\":401,\"message\":\"unknown app id or api key\"})",
                call("initSDK", Map.of("appId", "demo-app", "apiKey", "wrong-key")));
    }

    @Test
    public void setUserIdAnswersTheNewIdThatGetUserIdThenReturns() throws Exception {
        assertEquals(lastRecord("user").getString("objectId"), call("getUserID", null));
        assertEquals("ada", call("setUserId", Map.of("userId", "ada")));
        assertEquals("ada", call("getUserID", null));
    }

    @Test
    public void updateUserAndLogEventReachTheServer() throws Exception {
        assertEquals("successful", call("updateUser", Map.of("userData", Map.of("city", "Oslo"))));
        assertEquals("Oslo", lastRecord("user").getString("city"));
        assertEquals("successful", call("logEvent", Map.of("type", "screen", "action", "open", "extras", Map.of("tab", "home"))));
        JSONObject event = lastRecord("event");
        assertEquals("screen open home", event.getString("type") + " " + event.getString("action") + " "
                + event.getJSONObject("extras").getString("tab"));
    }

    @Test
    public void addPurchaseGrowsTheUsersLtvByTheAmount() throws Exception {
        Map<String, Object> purchase = Map.of("productName", "coins", "amount", 2.5, "currency", "EUR");
        assertEquals("successful", call("addPurchase", purchase));
        assertEquals("successful", call("addPurchase", purchase));
        assertEquals(5.0, lastRecord("user").getDouble("ltv"), 0);
    }

    @Test
    public void anAutomatorCanBeCancelledOnlyWhilePending() throws Exception {
        assertEquals("successful", call("fireAutomator", Map.of("triggerPoint", "welcome")));
        assertEquals("successful", call("fireAutomatorWithPersonalization",
                Map.of("triggerPoint", "cart", "personalizationMap", Map.of("item", "coins"))));
        assertEquals("coins", lastRecord("automator").getJSONObject("personalization").getString("item"));
        assertEquals("successful", call("cancelAutomator", Map.of("triggerPoint", "cart")));
        assertNotFound("cancelAutomator", call("cancelAutomator", Map.of("triggerPoint", "cart")));
    }

    @Test
    public void notificationsCanBeSwitchedOnlyForAnAddedChannel() throws Exception {
        assertEquals("successful", call("addNotificationChannel", Map.of("notificationType", "email", "item", "a@b.c")));
        assertEquals("successful", call("enableReciveNotification", Map.of("enable", false, "type", "email")));
        assertEquals(false, lastRecord("channel").getBoolean("enabled"));
        assertNotFound("enableReciveNotification", call("enableReciveNotification", Map.of("enable", true, "type", "sms")));
    }

    @Test
    public void matchLinkAnswersTheLinkClickedFromThisMachineOnce() throws Exception {
        HttpURLConnection create = (HttpURLConnection) new URL("http://localhost:8765/smartlinks").openConnection();
        create.setRequestProperty("appId", "demo-app");
        create.setRequestProperty("apiKey", "demo-key");
        create.setDoOutput(true);
        create.getOutputStream().write("{\"primary\": \"app://offer\", \"extra_data\": {\"tab\": \"sale\"}}".getBytes());
        JSONObject link = new JSONObject(new String(create.getInputStream().readAllBytes()));
        new URL(link.getString("smart_link_url")).openStream().close();
        String answer = call("matchLink", null);
        for (String entry : List.of("extra_data={\"tab\":\"sale\"}", "smart_link_primary=app://offer",
                "smart_link_id=" + link.get("smart_link_id"), "smart_link_url=" + link.get("smart_link_url"))) {
            assertTrue(answer, answer.contains(entry));
        }
        assertNotFound("Match link", call("matchLink", null));
    }
}
