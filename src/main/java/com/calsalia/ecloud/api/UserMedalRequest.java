/*
 * Fetches the medals of several users. newInstance posts the given user codes as a JSON array body
 * to the medal endpoint. The base request class then calls handleResponse with the raw reply,
 * which logs the text, parses it with Gson into a wrapper and hands its data list to the listener.
 */
package com.calsalia.ecloud.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.calsalia.ecloud.model.UserMedalModelResponse;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserMedalRequest extends OtherBaseRequest<ArrayList<UserMedalModelResponse.UserMedalModel>> {

	public static UserMedalRequest newInstance(String[] usercodes,Response.Listener<ArrayList<UserMedalModelResponse.UserMedalModel>> listener,
			Response.ErrorListener errorListener) {
		StringBuilder url = new StringBuilder();
		url.append(API).append("medal/getUsersMedals");// url
		JSONArray jsonArray = new JSONArray();
		// Each code becomes one string element, so {"a","b"} posts ["a","b"] and an empty array
		// posts [].
		for(String usercode:usercodes){
			jsonArray.put(usercode);
		}
		String params = jsonArray.toString();// post参数string
		return new UserMedalRequest(url.toString(), params, listener,errorListener);
	}

	UserMedalRequest(String url, String params,
			Response.Listener<ArrayList<UserMedalModelResponse.UserMedalModel>> listener, Response.ErrorListener errorListener) {
		super(url, params, listener,errorListener);
	}

	@Override
	protected ArrayList<UserMedalModelResponse.UserMedalModel> handleResponse(NetworkResponse response)
			throws Exception {
		 String result = new String(response.data, "UTF-8");
		 DBLog.writeLoseMesage(result);
		Gson gson = new Gson();
		// An empty body makes Gson return null, so the next line would throw; handleResponse
		// declares Exception and leaves that failure to its caller.
		UserMedalModelResponse t = gson.fromJson(result, UserMedalModelResponse.class);
		return t.getData();
	}

}
