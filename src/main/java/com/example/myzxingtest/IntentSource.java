/*
 * Lists the sources from which a scan request can arrive.
 */
package com.example.myzxingtest;

enum IntentSource
{
	NATIVE_APP_INTENT,
	PRODUCT_SEARCH_LINK,
	ZXING_LINK,
	NONE
}
