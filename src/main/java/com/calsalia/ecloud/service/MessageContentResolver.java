/*
 * Keeps one process-wide map of observers by Uri and tells each observer whose registered Uri
 * shares the changed Uri's authority.
 */
package com.calsalia.ecloud.service;

import android.net.Uri;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class MessageContentResolver {

	private ConcurrentHashMap<Uri, MessageContentObserver> messageContentObservers;

	private MessageContentResolver() {
		messageContentObservers = new ConcurrentHashMap<Uri, MessageContentObserver>();
	}

	public static MessageContentResolver getInstance() {
		return MessageContentResolverHolder.INSTANCE;
	}

	/**
	 * The holder class creates the instance on the first call to getInstance.
	 */
	private static class MessageContentResolverHolder {
		private final static MessageContentResolver INSTANCE = new MessageContentResolver();
	}

	public void registerContentObserver(Uri uri,
			MessageContentObserver messageContentObserve) {
		// Registering an already used Uri replaces its observer.
		messageContentObservers.put(uri, messageContentObserve);
	}

	public void unregisterContentObserver(Uri uri) {
		messageContentObservers.remove(uri);
	}

	public void notifyMessageChange(Uri uri) {
		// The map's enumeration tolerates registrations and removals during the loop; a key
		// removed meanwhile yields null, hence the check below.
		Enumeration<Uri> urls = messageContentObservers.keys();
		while (urls.hasMoreElements()) {
			Uri mUri = urls.nextElement();
			if (uri.getAuthority().equals(mUri.getAuthority())) {
				MessageContentObserver observer = messageContentObservers.get(mUri);
				if (observer != null) {
					observer.onMessageChange(uri);
				}
			}
		}
	}

}
