/*
 * Inserts one entity through a shared statement. Subclasses bind the value's columns, and insert
 * acquires, binds, executes and always releases the statement, even if binding or the insert
 * throws.
 */
package app.db.dao;

import androidx.room.RoomDatabase;

import app.db.sqlite.SqliteStatement;

public abstract class EntityInserter<T> extends SharedStatement {
  public EntityInserter(RoomDatabase database) {
    super(database);
  }

  protected abstract void bind(SqliteStatement stmt, T value);

  public final void insert(T arg) {
    final SqliteStatement stmt = acquire();
    try {
      bind(stmt, arg);
      stmt.executeInsert();
    } finally {
      release(stmt);
    }
  }
}
