/*
 * Holds a blocking queue of objects. The getter returns that same queue, so items put through it
 * are shared with every holder of the reference.
 */
package model;

import java.util.concurrent.BlockingQueue;

public class QueueHolder {
	protected BlockingQueue<Object> queue;

	public QueueHolder(BlockingQueue<Object> queue) {
		this.queue = queue;
	}

	public BlockingQueue<Object> getQueue() {
		return this.queue;
	}
}
