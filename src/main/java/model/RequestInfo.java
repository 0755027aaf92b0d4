/*
 * Groups a request's name, PlayerState, priority and two flags. Only enabled is final, but no
 * setters exist for the other fields.
 */
package model;

import app.game.PlayerState;

public class RequestInfo {
	private String name;
	private PlayerState handler;
	private int priority;
	private final boolean enabled;
	private boolean active;

	public RequestInfo(String name, PlayerState handler, int priority,
			boolean enabled, int active) {
		this.name = name;
		this.handler = handler;
		this.priority = priority;
		this.enabled = enabled;
		// active arrives as an int and becomes true only when it equals 1, so values such as 2 or
		// -1 read as inactive.
		this.active = active == 1;
	}

	public String getName() {
		return this.name;
	}

	public PlayerState getHandler() {
		return this.handler;
	}

	public int getPriority() {
		return this.priority;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isActive() {
		return this.active;
	}
}
