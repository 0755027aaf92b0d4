/*
 * Client-side connection that runs two threads sharing the socket, the reader, the writer and an
 * outbox queue. start builds a fresh reader thread, which calls reconnect up to three times to
 * obtain a socket, opens the writer and reader, and starts a writer thread that drains the outbox
 * one line at a time. It then hands every incoming line to the message handler. send only queues
 * the message. Whichever thread fails first calls disconnect through disconnectFrom, which tears
 * everything down and reports onStop if a stop was requested, or onError otherwise.
 */
package app.net;

import app.game2.ClientException;

import android.content.Context;
import android.util.Log;

import com.lannenia.valdelia.R;

import io.BufferedLineReader;
import io.LineReader;
import io.LineWriter;
import io.PrintLineWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class SocketClient {

	protected Socket socket;

	protected game.protocol.MessageHandler handler;

	protected LineWriter writer;

	protected LineReader reader;

	protected Thread readerThread;

	protected Thread writerThread;

	/**
	 * The queue is unbounded, so add never blocks, while the writer thread's take waits until a
	 * message arrives.
	 */
	protected final BlockingQueue<String> outbox = new LinkedBlockingQueue<String>();

	/**
	 * This flag decides between onStop and onError in disconnect, and a protocol error also sets
	 * it, so such errors are reported as stops.
	 */
	protected boolean stopping = false;

	public static int bufferSize = 512;

	protected ConnectionListener listener;

	/**
	 * The flag starts true, start clears it before any socket exists, and disconnect sets it
	 * again, and isConnected reads only this flag.
	 */
	protected boolean disconnected = true;

	protected Context context;

	public SocketClient(Context context, game.protocol.MessageHandler handler) {
		super();
		this.handler = handler;
		this.context = context;
		// The threads built here are never started; start rebuilds them because a Thread can run
		// only once.
		createThreads(context);
	}

	protected LineReader createReader(Socket socket) {
		try {
			InputStreamReader reader = new InputStreamReader(
					socket.getInputStream());

			return new BufferedLineReader(new BufferedReader(reader, bufferSize));
		} catch (IOException exc) {
			throw sneakyThrow(exc);
		}
	}

	public void send(String msg) {
		// The listener is warned about a missing socket unless a stop is underway, but the message
		// is still queued.
		if (this.socket == null && stopping != true && listener != null) {
			listener.onError(new Exception("no socket on send!"));
		}
		outbox.add(msg);
	}

	protected synchronized void disconnect(Exception cause) {
		try {
			disconnected = true;
			onClose();
			if (socket != null) {
				try {
					socket.shutdownInput();
					socket.close();
				} catch (Exception exc) {
					exc.printStackTrace();
					if (socket != null && socket.isClosed() == false) {
						// This second close runs only if the first attempt threw before the socket
						// was closed.
						socket.close();
					}
				}
			}
			if (outbox != null)
				outbox.clear();
			if (writer != null) {
				writer.flush();
				writer = null;
			}
			reader = null;
			socket = null;
			// Interrupting the writer wakes it from take, and because both thread fields are
			// nulled afterwards, its resulting disconnectFrom call no longer matches and does not
			// disconnect again.
			if (writerThread != null)
				writerThread.interrupt();
			if (readerThread != null)
				readerThread.interrupt();
			writerThread = null;
			readerThread = null;
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			// This runs from finally, so the listener hears of the disconnect even when teardown
			// itself threw.
			if (stopping != true && listener != null) {
				listener.onError(cause);
			}
			if (stopping == true && listener != null) {
				listener.onStop(cause);
			}
		}
	}

	protected void onClose() throws IOException {

	}

	public void start() {

		stopping = false;
		disconnected = false;

		createThreads(context);
		readerThread.start();
	}

	public void stop() {

		stopping = true;
		// Poison pill that makes the writer thread shut the connection down.
		send("***");

	}

	@SuppressWarnings("resource")
	private void createThreads(final Context context) {
		this.readerThread = new Thread(new Runnable() {
			public void run() {

				try {

					int intento = 0;
					// Each failed attempt pauses for one second, so three failures take about
					// three seconds before ClientException is thrown, and a reconnect that returns
					// without setting socket still uses up an attempt.
					while (intento < 3 && socket == null) {
						try {
							SocketClient.this.reconnect();
						} catch (Exception exc) {
							exc.printStackTrace();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException exc2) {
								exc2.printStackTrace();
							}
						}
						intento++;
					}

					if (socket == null) {
						String msg = context != null ? context.getResources()
								.getString(R.string.client_err_connect)
								: "error socket null";
						throw new ClientException(msg);
					}

					writer = createWriter(socket);
					reader = createReader(socket);

					writerThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								while (true) {

									String msg = outbox.take();
									Log.d("writerThread", "" + msg);
									// Any queued message equal to the pill string ends the writer
									// thread, and with it the connection.
									if ("***".equals(msg)) {
										throw new Exception("Kill pill exception");
									}
									writer.println(msg);
									writer.flush();

								}
							} catch (Exception exc) {
								exc.printStackTrace();
								disconnectFrom(Thread.currentThread(), exc);
							}
						}
					});
					writerThread.start();

					handler.setSession(reader);

					while (true) {
						// The loop has no exit of its own; it ends only when readLine or
						// handleMessage throws.
						String msg = reader.readLine();
						Log.d("readerThread",""+msg);
						handler.handleMessage(msg);
					}
				} catch (game.protocol.ProtocolException exc) {
					exc.printStackTrace();
					// A protocol failure is treated as a requested stop, so the listener receives
					// onStop rather than onError.
					stopping = true;
					disconnectFrom(Thread.currentThread(), exc);
				} catch (Exception exc) {
					exc.printStackTrace();
					disconnectFrom(Thread.currentThread(), exc);
				}

			}
		});

	}

	protected abstract void reconnect();

	// Only a thread that still belongs to the current connection may disconnect it.
	private synchronized void disconnectFrom(Thread owner, Exception cause) {
		// The comparison is by reference, so a thread left over from an earlier connection cannot
		// tear down a newer one.
		if (owner == readerThread || owner == writerThread) {
			disconnect(cause);
		}
	}

	public game.protocol.MessageHandler getHandler() {
		return handler;
	}

	protected LineWriter createWriter(Socket socket) {
		try {
			return new PrintLineWriter(new PrintStream(socket.getOutputStream()));
		} catch (IOException exc) {
			throw sneakyThrow(exc);
		}
	}

	public abstract boolean isReady();
	
	public boolean isConnected() {
		return !disconnected;
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
