// Stand-in for iFlytek's RecognizerResult: one piece of recognised text in iFlytek's JSON form
// ({"sn":1,"ls":false,"ws":[{"cw":[{"w":"text"}]}]}).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
