// Stand-in for the Gensee fast SDK's IdcHolder: the SDK's list of data centres (FastIdc).
package com.gensee.fastsdk.ui.holder;

public class IdcHolder {
	public static class FastIdc {
	}
}
