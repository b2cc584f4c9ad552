/*
 * Reads and writes Member rows of mem_member through the RoomDatabase it is given. The constructor
 * prepares an insert adapter, an update adapter and a reusable delete statement. insertMember,
 * updateMember and clearTable each run inside their own transaction. getCurrentMember queries
 * synchronously and builds a Member from the first row. Null fields are bound and read back as SQL
 * NULL, not as 0 or "".
 */
package com.norridor.silvercloud.model.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norridor.silvercloud.model.model.Member;

/**
 * Room data access object for the `mem_member` table, written by hand in the shape Room 2.0's
 * compiler gives (its kapt step cannot run on this build's Kotlin).
 */
@SuppressWarnings("unchecked")
public final class MemberDao_Impl implements MemberDao {
  private final RoomDatabase __db;

  /**
   * Binds one Member into the six-column INSERT below for each insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMember;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMember;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public MemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because mem_member.id is INTEGER PRIMARY KEY AUTOINCREMENT, binding NULL for id makes SQLite
    // assign the next id. For example, the first member inserted with a null id into an empty
    // table gets id 1. A member whose id already exists is skipped under OR IGNORE.
    this.__insertionAdapterOfMember = new EntityInsertionAdapter<Member>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `mem_member`(`id`,`userName`,`password`,`firstName`,`lastName`,`email`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Member value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          // The Integer id is widened to long for binding.
          stmt.bindLong(1, value.getId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
      }
    };
    // Matches the row by id and rewrites all six columns. Positions 1 and 7 carry the same id, so
    // the key never changes.
    this.__updateAdapterOfMember = new EntityDeletionOrUpdateAdapter<Member>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `mem_member` SET `id` = ?,`userName` = ?,`password` = ?,`firstName` = ?,`lastName` = ?,`email` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Member value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
        // Position 7 fills the WHERE clause. A null id matches no row, so the update changes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    // Compiled once and reused, so each acquire must be paired with a release.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mem_member";
        return _query;
      }
    };
  }

  /**
   * Returns the id of the inserted row, which is the new AUTOINCREMENT value when the member's id
   * was null, or -1 when OR IGNORE skipped the row.
   */
  @Override
  public long insertMember(final Member member) {
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMember.insertAndReturnId(member);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMember(final Member member) {
    __db.beginTransaction();
    try {
      // The count of updated rows is not passed on, so an update that matched nothing is silent.
      __updateAdapterOfMember.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    // Acquired before the transaction and released after it ends, in the finally block, so the
    // shared statement is returned even if the delete fails.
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
   * Runs on the caller's thread and returns null when the table is empty.
   */
  @Override
  public Member getCurrentMember() {
    // LIMIT 1 without ORDER BY, so when the table holds several rows the query does not fix which
    // one is returned.
    final String _sql = "SELECT * FROM mem_member LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs immediately, on the thread that calls getCurrentMember.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final Member _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        // isNull keeps a NULL id as a null Integer, where getInt alone would give 0. The string
        // columns need no check because getString already returns null for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result = new Member(_tmpId,_tmpUserName,_tmpPassword,_tmpFirstName,_tmpLastName,_tmpEmail);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The result is fully built before this point, so the cursor is closed and the statement
      // returned to the pool together, on success and on failure alike.
      _cursor.close();
      _statement.release();
    }
  }
}
