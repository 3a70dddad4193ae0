/*
 * Holds the SDK's endpoint URLs in mutable static strings. loadEndpoints copies the report,
 * exception, log, session-start and session-end URLs out of an "endpoints" object in a server
 * response, and the ad URL keeps its initial value.
 */
package com.dratevia.SDK;

import org.json.JSONObject;

final class EndpointConfig {
    /**
     * 1.All endpoints in app
     */
    public static String adEndpoint = "https://adx.adserver.example/ssp/ad";
    public static String reportEndpoint = "";
    public static String exceptionEndpoint = "";
    public static String logEndpoint = "";
    public static String sessionStartEndpoint = "";
    public static String sessionEndEndpoint = "";

    /**
     * A key missing from the endpoints object becomes an empty string through optString,
     * overwriting any earlier value. A response without an "endpoints" key changes nothing.
     */
    public static void loadEndpoints(JSONObject request) {
        if(request.has("endpoints")){
            try{
                // If "endpoints" is not an object, optJSONObject gives null and the next line
                // throws, which the catch below only logs.
                JSONObject object = request.optJSONObject("endpoints");
                reportEndpoint = object.optString("report");
                exceptionEndpoint = object.optString("exception");
                logEndpoint = object.optString("log");
                sessionStartEndpoint = object.optString("sessionStart");
                sessionEndEndpoint = object.optString("sessionEnd");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
