// Stand-in for the Gensee fast SDK's GSFastConfig: how RTLive would publish a live broadcast.
package com.gensee.fastsdk.core;

public class GSFastConfig {
	private boolean publish;
	private int publishScreenMode;
	private boolean hardEncode;
	private int pubQuality;

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	public void setPublishScreenMode(int publishScreenMode) {
		this.publishScreenMode = publishScreenMode;
	}

	public void setHardEncode(boolean hardEncode) {
		this.hardEncode = hardEncode;
	}

	public void setPubQuality(int pubQuality) {
		this.pubQuality = pubQuality;
	}
}
