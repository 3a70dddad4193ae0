/*
 * Replays a stored exposure item as a POST and, when the server answers with a requestID, removes
 * the stored item on the main thread. saveExposeItem parses the stored JSON, takes requestType out
 * of it, wraps the rest in a TokenRequest and picks the endpoint by type. The callback turns the
 * response into a Message, and the handler built by initHandler acts on it, so initHandler must
 * have run before any response arrives.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曝光数据上报的异步任务模型类
 */
public class ExposeSaveModel extends BaseApi {


	ExposeSaveModel(Centrixlink sdk) {
		super(sdk);
	}

	@Override
	public RequestListener createCallback() {

		return new RequestListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					sendSaveMessage(result.getString("requestID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Error error) {
				sendSaveFailure();
			}
		};
	}

	@Override
	public void initHandler(Context context) {
		handler = new Handler(context.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				// msg.what indexes ApiModel.values(), so this relies on getCode() equalling the
				// constant's position in that array.
				ApiModel apiModel = ApiModel.values()[msg.what];//获取请求数据接口类型;
				Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + apiModel);
				boolean isSuccess = msg.arg1 > 0;
				switch (apiModel) {
					case CENTRIXLINK_API_MODEL_SAVE_EXPOSE:
						if(isSuccess){
							// msg.obj is the requestID taken from the response, used as the key of
							// the item to remove; failures keep the item.
							centrixlink.removeExposeItem((String) msg.obj);
						}

						break;

					default:
						Logger.debug("Centrixlink", "Default : unknow API Model");
						break;

				}

			}

		};
	}

	private void sendSaveMessage(String requestId) {
		android.os.Message msg = Message.obtain();
		msg.what = ApiModel.CENTRIXLINK_API_MODEL_SAVE_EXPOSE.getCode();
		msg.obj = requestId;
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	private void sendSaveFailure() {
		android.os.Message msg = Message.obtain();
		msg.what = ApiModel.CENTRIXLINK_API_MODEL_SAVE_EXPOSE.getCode();
		msg.arg1 = 0;
		handler.sendMessage(msg);
	}

	protected void saveExposeItem(ExposeItem item) {
		JSONObject request = null;
		int t = 0;

		try {
			// If the JSON is malformed or lacks requestType, t stays 0 and request may be null,
			// and type 0 posts nothing.
			request = new JSONObject(item.getExposeItemJson());
			t = request.getInt("requestType");
			request.remove("requestType");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		TokenRequest body = new TokenRequest(request, t);

		// Type 1 goes to impressionSplashAD, 2 to click and 3 to clickSplashAD; type 0 and any
		// other value send nothing.
		switch (t) {
			case 0:

				break;
			case 1:
				post("impressionSplashAD", body);
				break;
			case 2:
				post("click", body);
				break;
			case 3:
				post("clickSplashAD", body);
				break;

		}
	}
}
