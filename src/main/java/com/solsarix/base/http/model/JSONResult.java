/*
 * Parses a JSON response of the form {success, code, message, data} into fields. Text arrives
 * through the String constructor, through rebuildValue, or through ModelWrapper.wrapperResult,
 * whose parseResult hook decodes a byte[] as UTF-8 or takes a String as it is. transformToJson
 * fills in success, errorCode and message. If data is an array it goes to datas; if it is an
 * object it goes to singleObject, and that object's content array goes to dataContent. When the
 * text does not parse, all fields keep their earlier values, and the getJsonObject methods parse
 * the stored text again on every call.
 */
package com.solsarix.base.http.model;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封包接口响应实体
 * 
 */

public class JSONResult extends ModelWrapper {

	private static final long serialVersionUID = 1942736663291587090L;

	public static final String SUCCESS_KEY = "success";

	public static final String DATA_KEY = "data";

	public static final String MESSAGE_KEY = "message";

	public static final String ERROR_CODE_KEY = "code";

	public static final String CONTENT_KEY = "content";

	/** 是否成功 */
	private boolean success;

	/** 提示消息 */
	private String message;

	/** JSON源字符串 */
	private String JSON;

	/** JSON中的content数据列表 */
	private JSONArray dataContent;

	/** JSON中的数据列表 */
	private JSONArray datas;

	/** JSON中的数据对象 */
	private JSONObject singleObject;

	/** 错误码 */
	private int errorCode = 200;

	public JSONResult() {

	}

	public JSONResult(String JSON) {
		this.rebuildValue(JSON);
	}

	@Override
	public void parseResult() {

		// Any value that is neither byte[] nor String leaves this as "", which fails to parse, so
		// the parsed fields stay unchanged.
		String srcDataOfString = "";

		if (getValue() instanceof byte[]) {
			try {
				srcDataOfString = new String((byte[]) getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		} else if (getValue() instanceof String) {
			srcDataOfString = (String) getValue();
		}

		this.JSON = srcDataOfString;
		if (JSON != null) {
			this.transformToJson();
		}

	}

	/**
	 * 解析JSON生成结果信息
	 */
	private void transformToJson() {
		try {
			JSONObject obj = new JSONObject(JSON);

			if (obj.opt(SUCCESS_KEY) != null) {
				// success is true only when the key is present and optBoolean reads it as true,
				// which it does for true or the string "true".
				this.success = obj.optBoolean(SUCCESS_KEY, false);
			} else {
				this.success = false;
			}

			// A missing or non-numeric code gives 200, so {"success":true} yields errorCode 200.
			this.errorCode = obj.optInt(ERROR_CODE_KEY, 200);

			if (obj.optString(MESSAGE_KEY) != null) {
				this.message = obj.optString(MESSAGE_KEY, "");
			} else {
				this.message = "";
			}

			// data of any other type sets neither datas nor singleObject. Fields are never
			// cleared, so a second rebuildValue whose text has no data keeps the previous datas or
			// singleObject.
			Object data = obj.opt(DATA_KEY);
			if ((data != null) && (data instanceof JSONArray)) {
				this.datas = obj.optJSONArray(DATA_KEY);
			} else if ((data != null) && (data instanceof JSONObject)) {
				this.wrapperData(obj.optJSONObject(DATA_KEY));
			}
		} catch (JSONException e) {
		}

	}

	private void wrapperData(JSONObject obj) {
		if (obj != null) {
			// dataContent is null when the data object has no "content" array.
			this.dataContent = obj.optJSONArray(CONTENT_KEY);
			this.singleObject = obj;
		}
	}

	public void rebuildValue(String JSON) {
		this.JSON = JSON;
		if (JSON != null) {
			this.transformToJson();
		}
	}

	public boolean isSuccess() {
		return this.success;
	}

	public String getMessage() {
		return this.message == null ? "" : this.message;
	}

	public JSONArray getContent() {
		return this.dataContent;
	}

	public String getJSON() {
		return this.JSON;
	}

	public JSONObject getJsonObject() {
		if (this.JSON != null) {
			try {
				// A new object is built on each call, so changing the returned object does not
				// alter the stored text.
				return new JSONObject(this.JSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONObject getJsonObject(String key) {
		if (this.JSON != null) {
			try {
				JSONObject obj = new JSONObject(this.JSON);
				return obj.optJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONObject getDataObject() {
		// Returns null when data is absent or is an array, because optJSONObject yields only
		// objects.
		return this.getJsonObject(JSONResult.DATA_KEY);
	}

	public JSONArray getDatas() {
		return datas;
	}

	public JSONObject getSingleObject() {
		return this.singleObject;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
