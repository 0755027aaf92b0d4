/*
 * Records SQLite bind values by 1-based index together with their SQL, then replays them onto a
 * real program in bindTo. Instances are reused through a static pool keyed by capacity: obtain
 * takes one at least as large as the argument count, callers bind every index up to that count,
 * and release returns it to the pool.
 */
package app.db.dao;

import app.db.sqlite.SqliteProgram;
import app.db.sqlite.SqliteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class BindableQuery implements SqliteQuery, SqliteProgram {
  /**
   * Type tags stored in argTypes. A slot left at 0 has never been bound, and bindTo skips it.
   */
  private static final int NULL = 1;
  private static final int LONG = 2;
  private static final int DOUBLE = 3;
  private static final int STRING = 4;
  private static final int BLOB = 5;

  /**
   * The number of slots the arrays hold. argCount is set on each use, is how many slots bindTo
   * replays, and may be smaller.
   */
  final int capacity;
  int argCount;
  private final int[] argTypes;
  final long[] longs;
  final double[] doubles;
  final String[] strings;
  final byte[][] blobs;
  private volatile String sql;

  private BindableQuery(int capacity) {
    this.capacity = capacity;
    final int argCount = capacity + 1; // +1 because bindTo indexes are not 0 based
    argTypes = new int[argCount];
    longs = new long[argCount];
    doubles = new double[argCount];
    strings = new String[argCount];
    blobs = new byte[argCount][];
  }

  public static BindableQuery obtain(String query, int argumentCount) {
    //get a matching query from pool
    synchronized (pool) {
      // ceilingEntry picks the smallest pooled capacity not below the request. With pool keys 2, 5
      // and 8, asking for 3 reuses the capacity-5 instance with argCount 3.
      final Map.Entry<Integer, BindableQuery> entry = pool.ceilingEntry(argumentCount);

      if (entry != null) {
        pool.remove(entry.getKey());
        final BindableQuery instance = entry.getValue();
        instance.setQuery(query, argumentCount);
        return instance;
      }
    }

    //create a new one
    final BindableQuery instance = new BindableQuery(argumentCount);
    instance.setQuery(query, argumentCount);
    return instance;
  }

  // released instances, keyed by capacity
  static final TreeMap<Integer, BindableQuery> pool = new TreeMap<>();
  private static final int POLL_LIMIT = 15;

  private static void trimPool() {
    // Runs only above 15 entries and cuts the pool down to 10, dropping the largest capacities
    // first. At 16 entries, 6 are removed.
    if (pool.size() > POLL_LIMIT) {
      int deletionRange = pool.size() - (POLL_LIMIT - 5);
      Iterator<Integer> iterator = pool.descendingKeySet().iterator();
      while (deletionRange-- > 0) {
        iterator.next();
        iterator.remove();
      }
    }
  }

  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public void bindTo(SqliteProgram program) {
    // Slots keep their type and value from earlier uses of a pooled instance, so every index from
    // 1 to argCount must be bound again before this runs.
    for (int i = 1; i <= argCount; i++) {
      switch (argTypes[i]) {
        case NULL:
          program.bindNull(i);
          break;
        case LONG:
          program.bindLong(i, longs[i]);
          break;
        case DOUBLE:
          program.bindDouble(i, doubles[i]);
          break;
        case STRING:
          program.bindString(i, strings[i]);
          break;
        case BLOB:
          program.bindBlob(i, blobs[i]);
          break;
      }
    }
  }

  @Override
  public void close() {
    // instances go back to the pool through release(), not here
  }

  @Override
  public void bindString(int index, String value) {
    // The index must be between 1 and capacity, or the array write throws.
    argTypes[index] = STRING;
    strings[index] = value;
  }

  @Override
  public void bindDouble(int index, double value) {
    argTypes[index] = DOUBLE;
    doubles[index] = value;
  }

  void setQuery(String sql, int argCount) {
    this.sql = sql;
    this.argCount = argCount;
  }

  @Override
  public void bindLong(int index, long value) {
    argTypes[index] = LONG;
    longs[index] = value;
  }

  @Override
  public void bindBlob(int index, byte[] value) {
    argTypes[index] = BLOB;
    blobs[index] = value;
  }

  public void release() {
    synchronized (pool) {
      // put replaces any instance already pooled under the same capacity, so the pool holds at
      // most one instance per capacity.
      pool.put(capacity, this);
      trimPool();
    }
  }

  @Override
  public void bindNull(int index) {
    argTypes[index] = NULL;
  }
}
