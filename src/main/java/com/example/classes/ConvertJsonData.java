/*
 * Turns JSON object text into a list of string maps, one map per element of a named array, keeping
 * only the requested keys with trimmed values. Both public methods share the same parsing path and
 * error rule. Any parse failure, missing array, non-object element or missing key empties the
 * whole list rather than returning part of it. The second method also adds a combined "search"
 * entry to each row.
 */
package com.example.classes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertJsonData {

	
	public static ArrayList<HashMap<String, String>> convertJsonToListOfHashMap(String jsonString,
			String[] jsonKeys,
			String jsonObjectName) {
		ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();

		try {

			// A null input or the literal text "0" gives an empty list without any parsing.
			if (jsonString != null && !jsonString.equals("0")) {

				JSONObject jObject = new JSONObject(jsonString);

				JSONArray jArray = jObject.getJSONArray(jsonObjectName);

				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObjData = jArray.getJSONObject(i);

						HashMap<String, String> hashObjects = new HashMap<String, String>();

						// Every requested key must be present in each element; otherwise getString
						// throws and the catch below discards all rows gathered so far.
						for (int k = 0; k < jsonKeys.length; k++) {
							hashObjects.put(
									jsonKeys[k],
									jObjData.getString(jsonKeys[k]).trim() == null ? ""
											: jObjData.getString(jsonKeys[k])
													.trim());
						}

						myList.add(hashObjects);
					}

				}

			}

		} catch (Exception e) {
			myList.clear();
		}
		return myList;
	}
	
	public static ArrayList<HashMap<String, String>> convertJsonOfHashmapForSearch(String jsonString,
			String[] jsonKeys,
			String jsonObjectName) {
		ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();

		try {

			if (jsonString != null && !jsonString.equals("0")) {

				JSONObject jObject = new JSONObject(jsonString);

				JSONArray jArray = jObject.getJSONArray(jsonObjectName);

				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObjData = jArray.getJSONObject(i);						
						String search="";
						HashMap<String, String> hashObjects = new HashMap<String, String>();

						for (int k = 0; k < jsonKeys.length; k++) {
							String key = jsonKeys[k];
							String value = jObjData.getString(key).trim() == null ? "": jObjData.getString(key).trim();
							hashObjects.put(key,value);
							
							// Values of these four keys are appended in jsonKeys order, each
							// preceded by a space; e.g. EvnName="Gala" then Category="Music" gives
							// " Gala Music". A listed key that is absent from jsonKeys adds
							// nothing.
							if(key.equals("EvnName") || key.equals("EvnDate") || key.equals("Category") || key.equals("SearchText")){
								search = search + " " + value;
							}
						}
						// If jsonKeys itself contains "search", this put replaces that value.
						hashObjects.put("search", search);
						
						myList.add(hashObjects);
					}

				}

			}

		} catch (Exception e) {
			myList.clear();
		}
		return myList;
	}
	
	

}
