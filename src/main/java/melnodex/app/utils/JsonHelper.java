/*
 * Converts between JSON text and Java objects with Gson, and reads single fields or arrays with
 * org.json. The Gson methods build a fresh Gson on each call, and the synchronized ones lock on
 * the class, so they run one at a time across threads. The org.json readers print parse errors and
 * return a fallback value instead of throwing.
 */
package melnodex.app.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	private static Gson gson = new Gson();

	public static synchronized <V> ArrayList<V> jsonToList(String JSONData,
			Class<V> clazz) {
		ArrayList<V> objects = new ArrayList<V>();
		Gson gson = new GsonBuilder().create();
		// V is erased at run time, so Gson parses each element as a generic map or value; each
		// element is then written back to JSON and read into clazz.
		Type listType = new TypeToken<List<V>>() {
		}.getType();
		List<V> parsed = gson.fromJson(JSONData, listType);
		// Gson returns null for empty input or "null", and that case gives an empty list.
		if (parsed == null) {
			return objects;
		}
		for (int i = 0; i < parsed.size(); i++) {
			try {
				objects.add(fromJson(gson.toJson(parsed
						.get(i)), clazz));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return objects;
	}

	public static synchronized <V> String listToJson(List<V> list) {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(list);
	}

	public static synchronized <V> V jsonToObj(String JSONData, Class<V> clazz) {
		try {
			Gson gson = new GsonBuilder().create();
			V tempObj = gson.fromJson(JSONData, clazz);
			// Round-trips through JSON text; any parse error gives null.
			return fromJson(gson.toJson(tempObj), clazz);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns "" when the JSON is malformed or the key is missing.
	 */
	public static String getJsonStrByName(String jsonStr, String paramName) {
		String str = "";
		try {
			JSONObject obj = new JSONObject(jsonStr);
			str = obj.getString(paramName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns -1 for a malformed string or for a missing or non-numeric key, the same value as a
	 * stored -1.
	 */
	public static int getIntByName(String jsonStr, String paramNmae) {
		int result = -1;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			result = obj.getInt(paramNmae);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean getBooleanByName(String jsonStr, String paramNmae) {
		boolean result = false;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			result = obj.getBoolean(paramNmae);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<String> getList(String jsonStr) {
		List<String> result = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getString(i));
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a failure partway through, holds the strings read before it.
		return result;
	}

	public static ArrayList<String> parsePlanInfo(String json, String param) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String str = object.getString(param);
				result.add(str);
			}
			return result;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static synchronized <V> String objToJSON(V obj) {
		Gson gson = new GsonBuilder()
		         .setDateFormat("yyyy-MM-dd HH:mm:ss")
		         .create();
		return gson.toJson(obj);
	}
	public static <V> V fromJson(String strJSON, Class<V> clazz) {
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(strJSON, clazz);
	}
}
