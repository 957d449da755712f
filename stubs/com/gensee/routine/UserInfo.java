// Stand-in for the Gensee live SDK's UserInfo: a member of a room.
package com.gensee.routine;

public class UserInfo {
	private final long id;
	private final String name;
	private final int role;

	public UserInfo(long id, String name, int role) {
		this.id = id;
		this.name = name;
		this.role = role;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRole() {
		return role;
	}
}
