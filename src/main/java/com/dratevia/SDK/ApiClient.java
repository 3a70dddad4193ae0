/*
 * Holds the credentials, endpoint and optional pinned TLS context for the SDK's HTTP calls, and
 * turns a JSON payload plus listener into a background request. post and get wrap the listener in
 * a ResponseCallback through createRequest, then dispatch checks the sleep state and hands a POST
 * or GET task from RequestTaskFactory to a shared two-thread pool. initialize must run before
 * buildAppDeviceInfo, since that reads the stored Context. Each task receives the sslContext
 * current at dispatch time, so a later setEndpoint affects only later requests.
 */
package com.dratevia.SDK;

import android.content.Context;

import com.dratevia.SDK.c.request.DeviceSpec;
import com.dratevia.SDK.c.request.Impression;
import com.dratevia.SDK.c.request.RegsSpec;
import com.dratevia.SDK.c.request.RequestBuilder;
import com.dratevia.SDK.c.request.User;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class ApiClient {
	private Context context;
	private String userId;
	private String accessToken;
	private String endpoint;

	private SSLContext sslContext;

	private String apiKey;


	/**
	 * Read by the tasks each time they open a connection, so changing these statics affects only
	 * connections opened afterwards; values are milliseconds, as HttpURLConnection expects.
	 */
	public static int connectTimeout = 10000;
	public static int readTimeout = 10000;
	/**
	 * Attempt count for POST tasks only; dispatch always passes 1 for GET, so a GET is tried once.
	 */
	public static int maxRetries = 3;
	private ExecutorService executor;


	/**
	 * Stores the fields and then calls setEndpoint, which also rebuilds the TLS context from
	 * Centrixlink's pin list.
	 */
	void initialize(Context context, String userId, String apiKey, String accessToken) {
		this.context = context;

        setApiKey(apiKey);
        setAccessToken(accessToken);
        setUserId(userId);
		setEndpoint(Centrixlink.apiEndpoint);
	}

	protected String getUserId() {
		return this.userId;
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected String getAccessToken() {
		return this.accessToken;
	}

	protected void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	protected void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() {
		return this.apiKey;
	}

	String getEndpoint() {
		return this.endpoint;
	}

	/**
	 * With no pin certificates sslContext stays null and the tasks keep the platform's default
	 * HTTPS socket factory; otherwise a TLS context that checks through PinnedTrustManager is
	 * built, and any failure is raised as IllegalStateException.
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;

		if (Centrixlink.publicKeyPinCertificates == null) {
			this.sslContext = null;
		} else {
			try {
				TrustManager[] tm = new TrustManager[] { new PinnedTrustManager(Centrixlink.publicKeyPinCertificates)};
				this.sslContext = SSLContext.getInstance("TLS");
				this.sslContext.init(null, tm, null);
			} catch(Throwable error) {
				throw new IllegalStateException(error);
			}
		}
	}

	public JSONObject buildAppDeviceInfo()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", RequestInfoBuilder.getAppInfo(context));
		map.put("device", RequestInfoBuilder.getDeviceInfo(context));
		return new JSONObject(map);
	}

	/**
	 * Returns null when no builder is given; each null part leaves whatever the builder already
	 * holds, so only supplied parts overwrite it.
	 */
	public JSONObject buildBidRequest(RequestBuilder requestBuilder,Impression[] impression,DeviceSpec deviceSpec,User user,RegsSpec regs)
	{

		if (requestBuilder == null)
		return null;

		if (impression!=null) requestBuilder.setImpressions(impression);
		if (deviceSpec!=null) requestBuilder.setDevice(deviceSpec);
		if (user!=null) requestBuilder.setUser(user);
		if (regs!=null) requestBuilder.setRegs(regs);

		return requestBuilder.build();
	}

    public void post(JSONObject dataJson, String url, String apiName, RequestListener listener,String failoverValue) {


        ApiRequest request = createRequest(dataJson, url, apiName, listener);
		Logger.debug("AdSdkAPI", dataJson.toString());
        // failoverValue goes out as the x-clad-failover header; the target address is the
        // request's own URL.
        dispatch(request, SdkConfig.getInstance().isSleeping(), "POST", failoverValue);
    }

	public void get(JSONObject dataJson, String url, String apiName, RequestListener listener,String failoverValue) {


		ApiRequest request = createRequest(dataJson, url, apiName, listener);
		// As with post, failoverValue goes out as the x-clad-failover header.
		dispatch(request, SdkConfig.getInstance().isSleeping(), "GET", failoverValue);
	}


    /**
     * Maps the raw callback onto the listener: data goes to onResponse with the headers for a
     * DetailedRequestListener, or to onSuccess otherwise; no data with an error goes to onError;
     * neither gives onSuccess(null). With a null listener the outcome is dropped.
     */
    private ApiRequest createRequest(JSONObject dataJson, String url, String apiName, final RequestListener listener) {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onComplete( ResponseHeaders response, JSONObject data, Error error) {
                if ( data != null ) {

                    if (listener != null) {
                        if ( listener instanceof DetailedRequestListener ) {
                            ((DetailedRequestListener)listener).onResponse(response, data);
                        }
                        else {
                            listener.onSuccess(data);
                        }
                    }

                } else {
                    if (listener != null) {
						if (error != null) {
							listener.onError(error);
						} else {
							listener.onSuccess(null);
						}
                    }
                }
            }
        };

        return new ApiRequest(dataJson, url, apiName, responseCallback);
    }


	/**
	 * Built lazily and only called from the synchronized dispatch, so one pool of two threads is
	 * created and shared by all requests.
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(2);
		}
		return executor;
	}

	/**
	 * While sleeping, only the 'active' and 'config' calls go out; any other is failed at once
	 * with the ClientSleep error on the caller's thread, before any task is made.
	 */
	private synchronized void dispatch(ApiRequest request, boolean isSleeping, String method,String failoverValue) {
		if (request == null || request.getUrl() == null) return;
		boolean isActive = request.getApiName().equals("active") || request.getApiName().equals("config");
		if(isSleeping && !isActive) {
			request.getCallback().onComplete(null,null, new Error(ErrorCode.API_ERROR_CODE_ClientSleep.getMessage()));
			Logger.warn("Centrixlink", "SDK is Sleep");
			return;
		}

		if ( request != null ) {

			if ( method.equals("POST")) {
				HttpRequestTask task = RequestTaskFactory.createPostTask(request, sslContext, maxRetries,failoverValue);
				getExecutor().execute(task);
			}
			else {
				HttpRequestTask task = RequestTaskFactory.createGetTask(request, sslContext, 1,failoverValue);
				getExecutor().execute(task);
			}
		}
	}



}
