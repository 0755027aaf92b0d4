/*
 * Holds a data source, a load listener, a task executor and a handler bound to the main looper.
 * All four are fixed at construction.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import executor.TaskExecutor;

import listener.LoadListener;

import source.DataSource;

public final class Dispatcher {
	private final DataSource dataSource;
	private final LoadListener listener;
	private final TaskExecutor executor;
	private final Handler mainHandler;

	public Dispatcher(DataSource dataSource, LoadListener listener, TaskExecutor executor) {
		// The handler is tied to the main thread's looper, whichever thread builds the dispatcher.
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.dataSource = dataSource;
		this.listener = listener;
		this.executor = executor;
	}

}
