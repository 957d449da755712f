// Stand-in for the Gensee live SDK's State: a room's publishing state.
package com.gensee.routine;

public class State {
	private final int value;

	public State(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
