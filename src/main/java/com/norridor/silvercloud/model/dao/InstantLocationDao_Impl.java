/*
 * Reads and writes InstantLocation rows of loc_location against the RoomDatabase it is given. The
 * constructor prepares an insert adapter, an update adapter and a reusable delete statement.
 * insertLocation, updateLocation and clearTable each run synchronously inside their own
 * transaction. getLocationById binds its statement at once but returns a Single that queries only
 * when subscribed. Both adapters bind null fields as SQL NULL, in the column order of their SQL.
 */
package com.norridor.silvercloud.model.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norridor.silvercloud.model.model.InstantLocation;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Room data access object for the `loc_location` table, written by hand in the shape Room 2.0's
 * compiler gives (its kapt step cannot run on this build's Kotlin).
 */
@SuppressWarnings("unchecked")
public final class InstantLocationDao_Impl implements InstantLocationDao {
  private final RoomDatabase __db;

  /**
   * Binds one InstantLocation into the INSERT below for each insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInstantLocation;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfInstantLocation;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public InstantLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR IGNORE, a row whose id already exists is skipped rather than replaced. A row
    // with a null id is also skipped, since id is NOT NULL.
    this.__insertionAdapterOfInstantLocation = new EntityInsertionAdapter<InstantLocation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `loc_location`(`id`,`savelat`,`savelon`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstantLocation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSavelat() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getSavelat());
        }
        if (value.getSavelon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getSavelon());
        }
      }
    };
    // Locates the row by id. Positions 1 and 4 both receive the same id, so the key value itself
    // is never changed.
    this.__updateAdapterOfInstantLocation = new EntityDeletionOrUpdateAdapter<InstantLocation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `loc_location` SET `id` = ?,`savelat` = ?,`savelon` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstantLocation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSavelat() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getSavelat());
        }
        if (value.getSavelon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getSavelon());
        }
        // Position 4 fills the WHERE clause. A null id gives id = NULL, which matches no row, so
        // nothing is updated.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    // Compiled once and reused, so each acquire must be paired with a release.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM loc_location";
        return _query;
      }
    };
  }

  /**
   * Returns the new row id. When OR IGNORE skips the row, the insert reports -1 rather than an
   * existing id.
   */
  @Override
  public long insertLocation(final InstantLocation location) {
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfInstantLocation.insertAndReturnId(location);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLocation(final InstantLocation location) {
    __db.beginTransaction();
    try {
      // The count of affected rows that handle returns is not passed on, so a call that matched no
      // row looks the same to the caller as one that did.
      __updateAdapterOfInstantLocation.handle(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    // Acquired before the transaction opens and released in the finally block after it ends, so
    // the shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  /**
   * Fails with EmptyResultSetException when the id has no row.
   */
  @Override
  public Single<InstantLocation> getLocationById(final String deviceId) {
    final String _sql = "SELECT * FROM loc_location where id = ?";
    // The statement is acquired and bound when getLocationById is called, not when the Single is
    // subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId binds NULL, which matches no row, so the Single fails with
    // EmptyResultSetException.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // fromCallable defers the query to subscription time and runs it on the subscribing thread.
    // Every subscription reruns the same bound statement.
    return Single.fromCallable(new Callable<InstantLocation>() {
      @Override
      public InstantLocation call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Throws IllegalArgumentException if the result lacks the column, which the Single
          // reports as an error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfSavelat = _cursor.getColumnIndexOrThrow("savelat");
          final int _cursorIndexOfSavelon = _cursor.getColumnIndexOrThrow("savelon");
          final InstantLocation _result;
          // Only the first row is read. Since id is the primary key, at most one row can match.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final Double _tmpSavelat;
            // The isNull check keeps a stored NULL as a null Double, where getDouble alone would
            // give 0.0.
            if (_cursor.isNull(_cursorIndexOfSavelat)) {
              _tmpSavelat = null;
            } else {
              _tmpSavelat = _cursor.getDouble(_cursorIndexOfSavelat);
            }
            final Double _tmpSavelon;
            if (_cursor.isNull(_cursorIndexOfSavelon)) {
              _tmpSavelon = null;
            } else {
              _tmpSavelon = _cursor.getDouble(_cursorIndexOfSavelon);
            }
            _result = new InstantLocation(_tmpId,_tmpSavelat,_tmpSavelon);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result is turned into an error signal.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays bound so that later subscriptions
          // can run it again.
          _cursor.close();
        }
      }

      // The statement is returned to the RoomSQLiteQuery pool only when this Callable is finalized
      // by the garbage collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
