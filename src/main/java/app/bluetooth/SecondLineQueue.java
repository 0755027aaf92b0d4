/*
 * A static, process-wide channel for the opposite direction, from BluetoothServerConnection's
 * writer to BluetoothSessionClient's reader.
 */
package app.bluetooth;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SecondLineQueue {
  protected static boolean running = true;
  protected static BlockingQueue<String> lines = new LinkedBlockingQueue<>();

  public static void reset() {
    lines.clear();
    // Clearing drops lines not yet taken. Setting running to false makes a waiting takeLine return
    // null after its current poll, which takes up to 3 seconds.
    running = false;
  }

  public static String takeLine() throws InterruptedException {
    running = true;

    String line;
    do {
      line = lines.poll(3000, TimeUnit.MILLISECONDS);
    } while (line == null && running);

    return line;
  }

  public static void putLine(String line) throws InterruptedException {
    // The queue is unbounded, so put never waits for space.
    lines.put(line);
  }
}
