/*
 * Defines the message passed between native code and page script: a handler name, a callback id
 * for each side, and a data string. toJson flattens it into a JSON object under fixed keys, and
 * toObject rebuilds it from such text. Both methods use the same key constants, so the two stay in
 * agreement.
 */
package com.baidu.hao123.haoyouliao.component.haowebview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript和Android约定的通信的数据结构
 */
public class BridgeMessage {
	private static final String KEY_JS_CALLBACK_ID = "jsCallbackId";
	private static final String KEY_NATIVE_CALLBACK_ID = "nativeCallbackId";
	private static final String KEY_HANDLER_NAME = "handlerName";
	private static final String KEY_DATA = "data";
	private String handlerName;
	private String jsCallbackId;
	private String nativeCallbackId;
	private String dataJson;

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	public String getJsCallbackId() {
		return jsCallbackId;
	}

	public void setJsCallbackId(String jsCallbackId) {
		this.jsCallbackId = jsCallbackId;
	}

	public String getNativeCallbackId() {
		return nativeCallbackId;
	}

	public void setNativeCallbackId(String nativeCallbackId) {
		this.nativeCallbackId = nativeCallbackId;
	}

	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	/**
	 * Null fields are left out, because JSONObject.put with a null value removes the key. A
	 * JSONException is only printed, and the method then returns null.
	 */
	public String toJson() {
		String json = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_HANDLER_NAME, getHandlerName());
			jsonObject.put(KEY_JS_CALLBACK_ID, getJsCallbackId());
			jsonObject.put(KEY_NATIVE_CALLBACK_ID, getNativeCallbackId());
			jsonObject.put(KEY_DATA, getDataJson());
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Absent keys become null fields. If parsing fails, the error is printed and the returned
	 * object keeps null in every field not yet set, so the result itself is never null.
	 */
	public static BridgeMessage toObject(String json) {
		BridgeMessage message = new BridgeMessage();
		try {
			JSONObject jsonObject = new JSONObject(json);
			message.setHandlerName(jsonObject.has(KEY_HANDLER_NAME) ? jsonObject.getString(KEY_HANDLER_NAME) : null);
			message.setJsCallbackId(jsonObject.has(KEY_JS_CALLBACK_ID) ? jsonObject.getString(KEY_JS_CALLBACK_ID) : null);
			message.setNativeCallbackId(
					jsonObject.has(KEY_NATIVE_CALLBACK_ID) ? jsonObject.getString(KEY_NATIVE_CALLBACK_ID) : null);
			message.setDataJson(jsonObject.has(KEY_DATA) ? jsonObject.getString(KEY_DATA) : null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
}
