// Stand-in for the Gensee live SDK's ServiceType: the kind of room.
package com.gensee.common;

public enum ServiceType {
	WEBCAST
}
