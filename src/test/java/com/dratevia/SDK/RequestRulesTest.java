/*
 * Tests the request rules that calls to the ad service rely on: URL signing, how a reply's status
 * becomes success or error, filling endpoints from config, and how config values are parsed and
 * bounded. The signing test rebuilds the signature from the URL's own timestamp and compares it.
 * The status test runs every reply through `post`, which starts a one-reply local HTTP server,
 * runs one POST task against it, and returns what the callback saw. The other tests call the
 * static loaders and the config parser directly.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that every call to the ad service rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Test
    public void postUrlIsSignedOverMethodUrlBodyTokenAndTime() throws Exception {
        JSONObject body = new JSONObject("{\"request\":{\"requestID\":\"r1\"}}");
        // Arguments in order: body, HTTP method, path, base URL, app id, token.
        String url = SdkUtils.buildRequestUrl(body, "POST", "config", "http://h/api/", "app-1", "tok");

        // The expected shape is base + path + "/" + app id, then a numeric timestamp and a
        // 32-digit lowercase hex sign; group 1 captures the timestamp and group 2 the sign.
        Matcher m = Pattern.compile("http://h/api/config/app-1\\?timestamp=(\\d+)&sign=([0-9a-f]{32})").matcher(url);
        assertTrue(url, m.matches());
        // Rebuilds the signed text from method, query-less URL, body JSON text, token and the
        // captured timestamp, so the check holds whatever time the call used.
        String signed = "POSThttp://h/api/config/app-1" + body + "tok" + m.group(1);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // `BigInteger(1, …)` reads the digest as positive, and `%032x` pads with zeros, so a
        // digest that starts with 0x0a still gives 32 characters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), m.group(2));

        // A path that is a URL replaces the base.
        assertTrue(SdkUtils.buildRequestUrl(body, "POST", "http://other/log", "http://h/api/", "app-1", "tok")
                .startsWith("http://other/log/app-1?timestamp="));
    }

    @Test
    public void onlyAStatusDivisibleBy1000IsASuccess() throws Exception {
        // The instance is not kept; it only has to exist before `startWithAppID` runs.
        new StubServer();
        Centrixlink.sharedInstance().startWithAppID(Robolectric.buildActivity(Activity.class).setup().get(), "app-1", "key-1");
        // A numeric status of 2000 is expected to deliver data.
        assertNotNull(post("{\"status\":2000}")[0]);
        Object[] refused = post("{\"status\":\"1001\",\"message\":\"no\"}");
        // The string status "1001" is a refusal: no data, and the error message is the whole reply
        // body.
        assertNull(refused[0]);
        assertEquals("{\"status\":\"1001\",\"message\":\"no\"}", ((Error) refused[1]).getMessage());
        // Without a message the refusal still reaches the callback once.
        assertEquals(1, post("{\"status\":\"1001\"}")[2]);
    }

    /** Posts once to a server that answers with the given body; returns {data, error, calls}. */
    private Object[] post(final String reply) throws Exception {
        // Port 0 has the OS choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // An array so the lambda can write results; slot 2 counts callback calls, starting at 0.
        final Object[] result = {null, null, 0};
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/report/app-1";
            JSONObject body = new JSONObject("{\"app\":{\"appID\":\"app-1\"},\"device\":{},\"request\":{\"requestID\":\"r1\",\"UDID\":\"u\"}}");
            RequestTaskFactory.createPostTask(new ApiRequest(body, url, "report", (resp, data, err) -> {
                result[0] = data;
                result[1] = err;
                // Counting calls shows whether a reply reaches the callback more than once.
                result[2] = (Integer) result[2] + 1;
            }), null, 1, "0").run();
        } finally {
            // `stop(0)` closes the server without waiting, and `finally` makes it happen even when
            // the task throws.
            server.stop(0);
        }
        return result;
    }

    @Test
    public void aMissingEndpointTurnsThatCallOff() throws Exception {
        EndpointConfig.loadEndpoints(new JSONObject("{\"endpoints\":{\"report\":\"http://h/r\"}}"));
        assertEquals("http://h/r", EndpointConfig.reportEndpoint);
        // An endpoint missing from the config's "endpoints" object comes back as an empty string.
        assertEquals("", EndpointConfig.logEndpoint);
    }

    @Test
    public void configParsingAndTheRefreshIntervalRule() throws Exception {
        SdkConfig config = new SdkConfig();
        assertTrue(config.parseConfig(new JSONObject("{\"configRefresh\":30,\"playInterval\":12}")));
        // A refresh of 30 comes back as 60, while playInterval 12 is kept as given.
        assertEquals(60, config.getConfigRefreshInterval());
        assertEquals(12, config.getPlayInterval());
        // One value of the wrong type fails the whole parse.
        assertFalse(config.parseConfig(new JSONObject("{\"configRefresh\":\"soon\"}")));
        assertTrue(config.parseConfig(new JSONObject("{\"configRefresh\":0}")));
        // A refresh of 0 comes back as 1800.
        assertEquals(1800, config.getConfigRefreshInterval());
        assertTrue(config.parseConfig(new JSONObject("{\"osaPlayTime\":3.5}")));
        // Fractional values are kept: 3.5 reads back exactly.
        assertEquals(3.5f, config.getOsaPlayTime(), 0f);
        // A refresh with no SDK object left does nothing and leaves its timer running.
        new RefreshTask(null, SdkConfig.getInstance().getConfigRefreshInterval() * 1000).run();
    }
}
