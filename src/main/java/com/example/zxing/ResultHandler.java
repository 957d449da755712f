package com.example.zxing;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers for one kind of parsed scan result; each names the title shown for it.
 */
public abstract class ResultHandler
{
	protected final Activity activity;
	protected final ParsedResult result;

	public ResultHandler(Activity activity, ParsedResult result)
	{
		this.activity = activity;
		this.result = result;
	}

	public abstract int getDisplayTitle();
}
