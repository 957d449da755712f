// Stand-in for iFlytek's SpeechError: why a recognition failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	/** iFlytek's code for "no speech component installed". */
	public static final int NO_ENGINE = 21001;

	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + "(错误码:" + code + ")" : getMessage();
	}
}
