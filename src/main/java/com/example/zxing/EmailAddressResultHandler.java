/*
 * Handles a scanned e-mail address result, supplying only the title string shown for it;
 * everything else is inherited from ResultHandler.
 */
package com.example.zxing;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calsalia.ecloud.R;

public final class EmailAddressResultHandler extends ResultHandler
{
	public EmailAddressResultHandler(Activity activity, ParsedResult result)
	{
		super(activity, result);
	}

	@Override
	public int getDisplayTitle()
	{
		return R.string.result_email_address;
	}

}
