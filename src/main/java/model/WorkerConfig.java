/*
 * Bundles an Integer id, a PlayerState and a blocking queue. The id is final, and getQueue returns
 * the same queue object it was given.
 */
package model;

import app.game.PlayerState;

import java.util.concurrent.BlockingQueue;

public class WorkerConfig {
	private PlayerState handler;
	protected BlockingQueue<Object> queue;
	private final Integer id;

	/**
	 * The id is a boxed Integer, so it may be null, and getId returns it unchanged.
	 */
	public WorkerConfig(Integer id, PlayerState hand,BlockingQueue<Object> queue) {
		this.handler = hand;
		this.queue = queue;
		this.id = id;
	}

	public BlockingQueue<Object> getQueue() {
		return this.queue;
	}

	public PlayerState getHandler() {
		return this.handler;
	}

	public Integer getId() {
		return this.id;
	}
}
