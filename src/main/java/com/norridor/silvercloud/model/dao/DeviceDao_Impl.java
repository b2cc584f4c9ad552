/*
 * Maps rows of the `devices` table to Device objects and back for DeviceDao callers, all through
 * the one RoomDatabase given at construction. Writes go through prepared statements held in
 * fields. Each write method opens a transaction, runs one statement and commits only if nothing
 * threw, so a failure rolls back. Reads take a pooled query and hand a callable to RxJava:
 * getDevices reads again after every change to the table, while the three Single methods run their
 * query once per subscription. Every read turns each cursor row into a Device the same way,
 * looking columns up by name, turning stored integers back into Boolean values and SQL NULL into
 * Java null.
 */
package com.norridor.silvercloud.model.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norridor.silvercloud.model.model.Device;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements DeviceDao against one RoomDatabase. The adapter fields below are declared with raw
 * types, so calls on them raise unchecked warnings, and this annotation silences those warnings
 * for the whole class.
 */
@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Every statement, transaction and query in this class runs against this database. The same
   * instance is passed to each adapter so that each compiles its statement on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Device as a row with INSERT OR REPLACE. Only insertDevice uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDevice;

  /**
   * Rewrites every column of the row whose deviceId matches the Device. Only updateDevice uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDevice;

  /**
   * Reusable statement that changes only savelat and savelon of one row. Callers must acquire it,
   * bind all three placeholders, run it and then release it, in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSavedLocation;

  /**
   * Reusable statement that deletes every row of the table. clearTable acquires and releases it
   * around a transaction.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  /**
   * Builds all four write statements up front. Each one supplies its SQL through createQuery, and
   * the adapter compiles from that string when it needs the statement, so constructing this object
   * runs no SQL.
   */
  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in the order bind fills them: placeholder n takes the nth column, 24
        // in all. If a Device clashes with an existing row on a unique or primary key column,
        // SQLite's OR REPLACE deletes that row and inserts this one whole, so none of the old
        // row's values are kept. Every name is backquoted, which lets `group`, an SQL keyword,
        // serve as a column name.
        return "INSERT OR REPLACE INTO `devices`(`deviceId`,`name`,`utctime`,`usertime`,`isstopped`,`latitude`,`longitude`,`savelat`,`savelon`,`lastlocation`,`speed_kmh`,`heading`,`elevation`,`icon`,`group`,`battery`,`voltage`,`interval`,`vin`,`satellitestrength`,`cellularstrength`,`temperature`,`is_cell_assist`,`is_wired`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 24 placeholders from one Device. Each getter result is checked for null first
      // and bound as SQL NULL when absent, so no boxed value is ever unboxed from null. A non-null
      // value goes to the typed bind call that suits its column.
      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUtctime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUtctime());
        }
        if (value.getUsertime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsertime());
        }
        // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL.
        // For example, a Device whose isstopped is true writes 1 into column 5. The readers below
        // turn any nonzero integer back into true.
        final Integer _tmp;
        if (value.getIsstopped() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsstopped() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // Latitude and longitude are boxed Doubles, so a Device with no position stores NULL in
        // columns 6 and 7 rather than 0.0.
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        if (value.getSavelat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getSavelat());
        }
        if (value.getSavelon() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getSavelon());
        }
        // lastlocation is stored as text in column 10; this code does not parse or check its
        // contents.
        if (value.getLastlocation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastlocation());
        }
        // Integer fields are widened to long for bindLong. A speed of 60 is bound as 60L, and the
        // readers below bring it back with getInt.
        if (value.getSpeed_kmh() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSpeed_kmh());
        }
        if (value.getHeading() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getHeading());
        }
        if (value.getElevation() == null) {
          // Elevation, like the coordinates and voltage, is a Double and goes through bindDouble.
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getElevation());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getIcon());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGroup());
        }
        // Battery, interval, the two strength values and temperature all follow this same Integer
        // pattern, each in its own slot from 16 to 22.
        if (value.getBattery() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getBattery());
        }
        if (value.getVoltage() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getVoltage());
        }
        if (value.getInterval() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getInterval());
        }
        if (value.getVin() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVin());
        }
        if (value.getSatellitestrength() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getSatellitestrength());
        }
        if (value.getCellularstrength() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getCellularstrength());
        }
        if (value.getTemperature() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getTemperature());
        }
        // Same 1/0/NULL encoding as isstopped, here for the cell-assist flag in column 23.
        final Integer _tmp_1;
        if (value.is_cell_assist() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.is_cell_assist() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_1);
        }
        // Same encoding for the wired flag, which is the last column, index 24.
        final Integer _tmp_2;
        if (value.is_wired() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.is_wired() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_2);
        }
      }
    };
    // Update adapter: it binds the same 24 values as the insert, plus a 25th value for the WHERE
    // clause.
    this.__updateAdapterOfDevice = new EntityDeletionOrUpdateAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        // SET lists the columns in the same order as the insert, so indices 1 to 24 bind the same
        // way. The WHERE clause matches the Device's own deviceId, which is also written back into
        // deviceId, so the key is left unchanged. A Device whose id has no row updates nothing,
        // and no row is created. With OR REPLACE, if the new values clash with another row on a
        // unique column, that other row is deleted.
        return "UPDATE OR REPLACE `devices` SET `deviceId` = ?,`name` = ?,`utctime` = ?,`usertime` = ?,`isstopped` = ?,`latitude` = ?,`longitude` = ?,`savelat` = ?,`savelon` = ?,`lastlocation` = ?,`speed_kmh` = ?,`heading` = ?,`elevation` = ?,`icon` = ?,`group` = ?,`battery` = ?,`voltage` = ?,`interval` = ?,`vin` = ?,`satellitestrength` = ?,`cellularstrength` = ?,`temperature` = ?,`is_cell_assist` = ?,`is_wired` = ? WHERE `deviceId` = ?";
      }

      // Binds placeholders 1 to 24 exactly as the insert adapter does, then binds deviceId once
      // more for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUtctime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUtctime());
        }
        if (value.getUsertime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUsertime());
        }
        // Same integer encoding for the stopped flag as on insert, so rows written by either path
        // read back alike.
        final Integer _tmp;
        if (value.getIsstopped() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsstopped() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        if (value.getSavelat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getSavelat());
        }
        if (value.getSavelon() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getSavelon());
        }
        if (value.getLastlocation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLastlocation());
        }
        if (value.getSpeed_kmh() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSpeed_kmh());
        }
        if (value.getHeading() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getHeading());
        }
        if (value.getElevation() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getElevation());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getIcon());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGroup());
        }
        if (value.getBattery() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getBattery());
        }
        if (value.getVoltage() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getVoltage());
        }
        if (value.getInterval() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getInterval());
        }
        if (value.getVin() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVin());
        }
        if (value.getSatellitestrength() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getSatellitestrength());
        }
        if (value.getCellularstrength() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getCellularstrength());
        }
        if (value.getTemperature() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getTemperature());
        }
        final Integer _tmp_1;
        if (value.is_cell_assist() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.is_cell_assist() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.is_wired() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.is_wired() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_2);
        }
        // Placeholder 25 repeats deviceId for the WHERE clause. A null deviceId binds NULL, and
        // `deviceId = NULL` is never true in SQL, so such a Device matches no row.
        if (value.getDeviceId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDeviceId());
        }
      }
    };
    // Statement for updateSavedLocation. Its three placeholders are savelat, savelon and deviceId,
    // in that order.
    this.__preparedStmtOfUpdateSavedLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the two saved-coordinate columns change. The live latitude and longitude, and all
        // other columns, keep their values.
        final String _query = "update devices set savelat = ?, savelon = ? where deviceId = ?";
        return _query;
      }
    };
    // Statement for clearTable. It has no placeholders, so nothing is bound before it runs.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed; the table and its schema remain.
        final String _query = "delete from devices";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one row inside its own transaction and returns the rowid that the insert
   * statement reports.
   */
  @Override
  public long insertDevice(final Device device) {
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfDevice.insertAndReturnId(device);
      // The row is marked successful only after the insert has returned. If the insert threw, this
      // line is skipped and endTransaction below rolls the row back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits when the transaction was marked successful and rolls back
      // otherwise. It must run once for every beginTransaction, which the finally block makes sure
      // of.
      __db.endTransaction();
    }
  }

  /**
   * Runs the update adapter inside its own transaction. The method returns nothing, so a Device
   * with no matching row leaves the table unchanged and raises no error.
   */
  @Override
  public void updateDevice(final Device device) {
    __db.beginTransaction();
    try {
      // handle binds the Device, runs the UPDATE and returns the changed-row count, which is not
      // kept here.
      __updateAdapterOfDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Copies the given coordinates into savelat and savelon of the row with this id. lat and lon are
   * primitives, so they are always bound as numbers; only id can be NULL, and a NULL id matches no
   * row. Binding happens before the transaction opens. The statement is released in finally, after
   * endTransaction, so it goes back for reuse even when the update throws.
   */
  @Override
  public void updateSavedLocation(double lat, double lon, String id) {
    // acquire hands out a compiled statement that release later takes back for reuse, so all three
    // placeholders are bound again on every call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSavedLocation.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, lat);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, lon);
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed, which is ignored here. An unknown
      // id is therefore a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSavedLocation.release(_stmt);
    }
  }

  /**
   * Deletes all rows in one transaction. Because getDevices watches this table, its subscribers
   * next receive an empty list.
   */
  @Override
  public void clearTable() {
    // The statement is acquired before the transaction begins and released after it ends, in
    // finally, so it goes back even if the delete throws.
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
   * Emits every device row as a list again each time the table changes.
   */
  @Override
  public Flowable<List<Device>> getDevices() {
    // SELECT * returns every column. The callable finds each column by name, so the table's column
    // order does not matter, but a missing column makes getColumnIndexOrThrow throw.
    final String _sql = "SELECT * FROM devices";
    // A pooled query object with zero arguments. It is not released at the end of call; see
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable watches the `devices` table and runs this callable again after any committed
    // write to it. So insertDevice, updateDevice, updateSavedLocation and clearTable all lead to a
    // fresh read. The SELECT has no ORDER BY, so the rows come in whatever order SQLite returns them.
    return RxRoom.createFlowable(__db, new String[]{"devices"}, new Callable<List<Device>>() {
      // Runs when the Flowable is first subscribed and again after each change to the table. Each
      // run builds a new list, so lists already emitted are not changed.
      @Override
      public List<Device> call() throws Exception {
        // The cursor is closed in finally, so it is closed even when mapping a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per query rather than once per row. A renamed or
          // dropped column throws IllegalArgumentException here, before any row is read.
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfUtctime = _cursor.getColumnIndexOrThrow("utctime");
          final int _cursorIndexOfUsertime = _cursor.getColumnIndexOrThrow("usertime");
          final int _cursorIndexOfIsstopped = _cursor.getColumnIndexOrThrow("isstopped");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfSavelat = _cursor.getColumnIndexOrThrow("savelat");
          final int _cursorIndexOfSavelon = _cursor.getColumnIndexOrThrow("savelon");
          final int _cursorIndexOfLastlocation = _cursor.getColumnIndexOrThrow("lastlocation");
          final int _cursorIndexOfSpeedKmh = _cursor.getColumnIndexOrThrow("speed_kmh");
          final int _cursorIndexOfHeading = _cursor.getColumnIndexOrThrow("heading");
          final int _cursorIndexOfElevation = _cursor.getColumnIndexOrThrow("elevation");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("group");
          final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
          final int _cursorIndexOfVoltage = _cursor.getColumnIndexOrThrow("voltage");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
          final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
          final int _cursorIndexOfSatellitestrength = _cursor.getColumnIndexOrThrow("satellitestrength");
          final int _cursorIndexOfCellularstrength = _cursor.getColumnIndexOrThrow("cellularstrength");
          final int _cursorIndexOfTemperature = _cursor.getColumnIndexOrThrow("temperature");
          final int _cursorIndexOfIsCellAssist = _cursor.getColumnIndexOrThrow("is_cell_assist");
          final int _cursorIndexOfIsWired = _cursor.getColumnIndexOrThrow("is_wired");
          // getCount sizes the list to the row count up front. An empty table gives an empty list,
          // not null.
          final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once. With zero
          // rows the loop body never runs.
          while(_cursor.moveToNext()) {
            final String _tmpDeviceId;
            // Text columns are read directly with getString. The numeric columns below check
            // isNull first, because getInt and getDouble return primitives that cannot hold null.
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUtctime;
            _tmpUtctime = _cursor.getString(_cursorIndexOfUtctime);
            final String _tmpUsertime;
            _tmpUsertime = _cursor.getString(_cursorIndexOfUsertime);
            final Boolean _tmpIsstopped;
            final Integer _tmp;
            // A NULL isstopped stays null. A stored 0 becomes false, and any other integer, such
            // as 1 or 2, becomes true.
            if (_cursor.isNull(_cursorIndexOfIsstopped)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsstopped);
            }
            _tmpIsstopped = _tmp == null ? null : _tmp != 0;
            // A NULL in a Double column becomes a null Double rather than the primitive number
            // getDouble would produce.
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpSavelat;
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
            // lastlocation comes back as whatever text was stored, with no parsing.
            final String _tmpLastlocation;
            _tmpLastlocation = _cursor.getString(_cursorIndexOfLastlocation);
            // Integer columns use the same isNull check with getInt. Speed, heading, battery,
            // interval, both strengths and temperature can each come back null.
            final Integer _tmpSpeed_kmh;
            if (_cursor.isNull(_cursorIndexOfSpeedKmh)) {
              _tmpSpeed_kmh = null;
            } else {
              _tmpSpeed_kmh = _cursor.getInt(_cursorIndexOfSpeedKmh);
            }
            final Integer _tmpHeading;
            if (_cursor.isNull(_cursorIndexOfHeading)) {
              _tmpHeading = null;
            } else {
              _tmpHeading = _cursor.getInt(_cursorIndexOfHeading);
            }
            final Double _tmpElevation;
            if (_cursor.isNull(_cursorIndexOfElevation)) {
              _tmpElevation = null;
            } else {
              _tmpElevation = _cursor.getDouble(_cursorIndexOfElevation);
            }
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpGroup;
            _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final Integer _tmpInterval;
            if (_cursor.isNull(_cursorIndexOfInterval)) {
              _tmpInterval = null;
            } else {
              _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            }
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final Integer _tmpSatellitestrength;
            if (_cursor.isNull(_cursorIndexOfSatellitestrength)) {
              _tmpSatellitestrength = null;
            } else {
              _tmpSatellitestrength = _cursor.getInt(_cursorIndexOfSatellitestrength);
            }
            final Integer _tmpCellularstrength;
            if (_cursor.isNull(_cursorIndexOfCellularstrength)) {
              _tmpCellularstrength = null;
            } else {
              _tmpCellularstrength = _cursor.getInt(_cursorIndexOfCellularstrength);
            }
            final Integer _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            }
            final Boolean _tmpIs_cell_assist;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsCellAssist)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsCellAssist);
            }
            // The same 0-or-nonzero rule applies to the cell-assist flag here and to the wired
            // flag just below.
            _tmpIs_cell_assist = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpIs_wired;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsWired)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsWired);
            }
            _tmpIs_wired = _tmp_2 == null ? null : _tmp_2 != 0;
            // Constructor arguments are positional. Two values of the same Java type swapped here
            // would still compile but would fill the wrong fields.
            _result.add(new Device(_tmpDeviceId,_tmpName,_tmpUtctime,_tmpUsertime,_tmpIsstopped,_tmpLatitude,_tmpLongitude,_tmpSavelat,_tmpSavelon,_tmpLastlocation,_tmpSpeed_kmh,_tmpHeading,_tmpElevation,_tmpIcon,_tmpGroup,_tmpBattery,_tmpVoltage,_tmpInterval,_tmpVin,_tmpSatellitestrength,_tmpCellularstrength,_tmpTemperature,_tmpIs_cell_assist,_tmpIs_wired));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected, not at the end
      // of call, because the Flowable runs call again with the same query object after each table
      // change.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads all rows once, sorted by name. Single.fromCallable defers the query until subscription,
   * and each new subscription runs it again. Unlike getDevices, later writes do not push new
   * results.
   */
  @Override
  public Single<List<Device>> retrieveDevices() {
    // order by name uses SQLite's default BINARY collation, so the sort is by byte value and
    // case-sensitive: "Zed" comes before "alpha". Rows with a NULL name sort first.
    final String _sql = "select * from devices order by name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // If call throws, for example when a column is missing, the Single signals onError with that
    // exception instead of a list.
    return Single.fromCallable(new Callable<List<Device>>() {
      @Override
      public List<Device> call() throws Exception {
        // The query runs at subscription time on whatever thread subscribes, and the cursor is
        // closed in finally on every path.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfUtctime = _cursor.getColumnIndexOrThrow("utctime");
          final int _cursorIndexOfUsertime = _cursor.getColumnIndexOrThrow("usertime");
          final int _cursorIndexOfIsstopped = _cursor.getColumnIndexOrThrow("isstopped");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfSavelat = _cursor.getColumnIndexOrThrow("savelat");
          final int _cursorIndexOfSavelon = _cursor.getColumnIndexOrThrow("savelon");
          final int _cursorIndexOfLastlocation = _cursor.getColumnIndexOrThrow("lastlocation");
          final int _cursorIndexOfSpeedKmh = _cursor.getColumnIndexOrThrow("speed_kmh");
          final int _cursorIndexOfHeading = _cursor.getColumnIndexOrThrow("heading");
          final int _cursorIndexOfElevation = _cursor.getColumnIndexOrThrow("elevation");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("group");
          final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
          final int _cursorIndexOfVoltage = _cursor.getColumnIndexOrThrow("voltage");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
          final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
          final int _cursorIndexOfSatellitestrength = _cursor.getColumnIndexOrThrow("satellitestrength");
          final int _cursorIndexOfCellularstrength = _cursor.getColumnIndexOrThrow("cellularstrength");
          final int _cursorIndexOfTemperature = _cursor.getColumnIndexOrThrow("temperature");
          final int _cursorIndexOfIsCellAssist = _cursor.getColumnIndexOrThrow("is_cell_assist");
          final int _cursorIndexOfIsWired = _cursor.getColumnIndexOrThrow("is_wired");
          // An ArrayList keeps cursor order, so the ordering by name reaches the caller unchanged.
          final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Each row is decoded with the same column rules as getDevices, so a Device from this
            // list matches one emitted there for the same row.
            final Device _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUtctime;
            _tmpUtctime = _cursor.getString(_cursorIndexOfUtctime);
            final String _tmpUsertime;
            _tmpUsertime = _cursor.getString(_cursorIndexOfUsertime);
            final Boolean _tmpIsstopped;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsstopped)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsstopped);
            }
            _tmpIsstopped = _tmp == null ? null : _tmp != 0;
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpSavelat;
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
            final String _tmpLastlocation;
            _tmpLastlocation = _cursor.getString(_cursorIndexOfLastlocation);
            final Integer _tmpSpeed_kmh;
            if (_cursor.isNull(_cursorIndexOfSpeedKmh)) {
              _tmpSpeed_kmh = null;
            } else {
              _tmpSpeed_kmh = _cursor.getInt(_cursorIndexOfSpeedKmh);
            }
            final Integer _tmpHeading;
            if (_cursor.isNull(_cursorIndexOfHeading)) {
              _tmpHeading = null;
            } else {
              _tmpHeading = _cursor.getInt(_cursorIndexOfHeading);
            }
            final Double _tmpElevation;
            if (_cursor.isNull(_cursorIndexOfElevation)) {
              _tmpElevation = null;
            } else {
              _tmpElevation = _cursor.getDouble(_cursorIndexOfElevation);
            }
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpGroup;
            _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final Integer _tmpInterval;
            if (_cursor.isNull(_cursorIndexOfInterval)) {
              _tmpInterval = null;
            } else {
              _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            }
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final Integer _tmpSatellitestrength;
            if (_cursor.isNull(_cursorIndexOfSatellitestrength)) {
              _tmpSatellitestrength = null;
            } else {
              _tmpSatellitestrength = _cursor.getInt(_cursorIndexOfSatellitestrength);
            }
            final Integer _tmpCellularstrength;
            if (_cursor.isNull(_cursorIndexOfCellularstrength)) {
              _tmpCellularstrength = null;
            } else {
              _tmpCellularstrength = _cursor.getInt(_cursorIndexOfCellularstrength);
            }
            final Integer _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            }
            final Boolean _tmpIs_cell_assist;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsCellAssist)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsCellAssist);
            }
            _tmpIs_cell_assist = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpIs_wired;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsWired)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsWired);
            }
            _tmpIs_wired = _tmp_2 == null ? null : _tmp_2 != 0;
            _item = new Device(_tmpDeviceId,_tmpName,_tmpUtctime,_tmpUsertime,_tmpIsstopped,_tmpLatitude,_tmpLongitude,_tmpSavelat,_tmpSavelon,_tmpLastlocation,_tmpSpeed_kmh,_tmpHeading,_tmpElevation,_tmpIcon,_tmpGroup,_tmpBattery,_tmpVoltage,_tmpInterval,_tmpVin,_tmpSatellitestrength,_tmpCellularstrength,_tmpTemperature,_tmpIs_cell_assist,_tmpIs_wired);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Because the query is released only in finalize, a Single that is never subscribed still
      // holds the pooled query until it is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Finds devices whose name or deviceId contains the term anywhere. The term is bound when this
   * method is called, but the query runs only at subscription. Results come in whatever order
   * SQLite returns them.
   */
  @Override
  public Single<List<Device>> searchDevices(final String searchTerm) {
    // || joins strings, so the term "ab" becomes the pattern '%ab%' and matches a name like "Cab
    // 7" or an id like "XAB1", since SQLite's LIKE ignores case for ASCII letters. A % or _ inside
    // the term keeps its wildcard meaning. An empty term gives '%%', which matches every row whose
    // name or deviceId is not NULL. A NULL term makes both patterns NULL, so no row matches.
    final String _sql = "select * from devices where name LIKE  '%' || ? || '%' OR deviceId LIKE '%' || ? || '%'";
    // Two placeholders, because the same term is used once for name and once for deviceId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both placeholders get the same value, and a null term is bound as NULL to each.
    if (searchTerm == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchTerm);
    }
    _argIndex = 2;
    if (searchTerm == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchTerm);
    }
    return Single.fromCallable(new Callable<List<Device>>() {
      @Override
      public List<Device> call() throws Exception {
        // The bound query can run more than once if the Single is subscribed again; each run uses
        // the same term.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfUtctime = _cursor.getColumnIndexOrThrow("utctime");
          final int _cursorIndexOfUsertime = _cursor.getColumnIndexOrThrow("usertime");
          final int _cursorIndexOfIsstopped = _cursor.getColumnIndexOrThrow("isstopped");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfSavelat = _cursor.getColumnIndexOrThrow("savelat");
          final int _cursorIndexOfSavelon = _cursor.getColumnIndexOrThrow("savelon");
          final int _cursorIndexOfLastlocation = _cursor.getColumnIndexOrThrow("lastlocation");
          final int _cursorIndexOfSpeedKmh = _cursor.getColumnIndexOrThrow("speed_kmh");
          final int _cursorIndexOfHeading = _cursor.getColumnIndexOrThrow("heading");
          final int _cursorIndexOfElevation = _cursor.getColumnIndexOrThrow("elevation");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("group");
          final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
          final int _cursorIndexOfVoltage = _cursor.getColumnIndexOrThrow("voltage");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
          final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
          final int _cursorIndexOfSatellitestrength = _cursor.getColumnIndexOrThrow("satellitestrength");
          final int _cursorIndexOfCellularstrength = _cursor.getColumnIndexOrThrow("cellularstrength");
          final int _cursorIndexOfTemperature = _cursor.getColumnIndexOrThrow("temperature");
          final int _cursorIndexOfIsCellAssist = _cursor.getColumnIndexOrThrow("is_cell_assist");
          final int _cursorIndexOfIsWired = _cursor.getColumnIndexOrThrow("is_wired");
          // A row that matches on both name and deviceId appears once, because OR filters rows
          // rather than joining them.
          final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Device _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUtctime;
            _tmpUtctime = _cursor.getString(_cursorIndexOfUtctime);
            final String _tmpUsertime;
            _tmpUsertime = _cursor.getString(_cursorIndexOfUsertime);
            final Boolean _tmpIsstopped;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsstopped)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsstopped);
            }
            _tmpIsstopped = _tmp == null ? null : _tmp != 0;
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpSavelat;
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
            final String _tmpLastlocation;
            _tmpLastlocation = _cursor.getString(_cursorIndexOfLastlocation);
            final Integer _tmpSpeed_kmh;
            if (_cursor.isNull(_cursorIndexOfSpeedKmh)) {
              _tmpSpeed_kmh = null;
            } else {
              _tmpSpeed_kmh = _cursor.getInt(_cursorIndexOfSpeedKmh);
            }
            final Integer _tmpHeading;
            if (_cursor.isNull(_cursorIndexOfHeading)) {
              _tmpHeading = null;
            } else {
              _tmpHeading = _cursor.getInt(_cursorIndexOfHeading);
            }
            final Double _tmpElevation;
            if (_cursor.isNull(_cursorIndexOfElevation)) {
              _tmpElevation = null;
            } else {
              _tmpElevation = _cursor.getDouble(_cursorIndexOfElevation);
            }
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpGroup;
            _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final Integer _tmpInterval;
            if (_cursor.isNull(_cursorIndexOfInterval)) {
              _tmpInterval = null;
            } else {
              _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            }
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final Integer _tmpSatellitestrength;
            if (_cursor.isNull(_cursorIndexOfSatellitestrength)) {
              _tmpSatellitestrength = null;
            } else {
              _tmpSatellitestrength = _cursor.getInt(_cursorIndexOfSatellitestrength);
            }
            final Integer _tmpCellularstrength;
            if (_cursor.isNull(_cursorIndexOfCellularstrength)) {
              _tmpCellularstrength = null;
            } else {
              _tmpCellularstrength = _cursor.getInt(_cursorIndexOfCellularstrength);
            }
            final Integer _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            }
            final Boolean _tmpIs_cell_assist;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsCellAssist)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsCellAssist);
            }
            _tmpIs_cell_assist = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpIs_wired;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsWired)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsWired);
            }
            _tmpIs_wired = _tmp_2 == null ? null : _tmp_2 != 0;
            _item = new Device(_tmpDeviceId,_tmpName,_tmpUtctime,_tmpUsertime,_tmpIsstopped,_tmpLatitude,_tmpLongitude,_tmpSavelat,_tmpSavelon,_tmpLastlocation,_tmpSpeed_kmh,_tmpHeading,_tmpElevation,_tmpIcon,_tmpGroup,_tmpBattery,_tmpVoltage,_tmpInterval,_tmpVin,_tmpSatellitestrength,_tmpCellularstrength,_tmpTemperature,_tmpIs_cell_assist,_tmpIs_wired);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query with its bound term when this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the row with this deviceId. If several rows share the id, only the first is mapped. With
   * no match, the Single fails with EmptyResultSetException instead of emitting null.
   */
  @Override
  public Single<Device> retrieveDeviceById(final String deviceId) {
    // `deviceId = NULL` never matches, so a null argument always leads to the empty-result error
    // below.
    final String _sql = "select * from devices where deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // An exception thrown inside call, including the empty-result case, reaches the subscriber as
    // onError.
    return Single.fromCallable(new Callable<Device>() {
      @Override
      public Device call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfUtctime = _cursor.getColumnIndexOrThrow("utctime");
          final int _cursorIndexOfUsertime = _cursor.getColumnIndexOrThrow("usertime");
          final int _cursorIndexOfIsstopped = _cursor.getColumnIndexOrThrow("isstopped");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfSavelat = _cursor.getColumnIndexOrThrow("savelat");
          final int _cursorIndexOfSavelon = _cursor.getColumnIndexOrThrow("savelon");
          final int _cursorIndexOfLastlocation = _cursor.getColumnIndexOrThrow("lastlocation");
          final int _cursorIndexOfSpeedKmh = _cursor.getColumnIndexOrThrow("speed_kmh");
          final int _cursorIndexOfHeading = _cursor.getColumnIndexOrThrow("heading");
          final int _cursorIndexOfElevation = _cursor.getColumnIndexOrThrow("elevation");
          final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
          final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("group");
          final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
          final int _cursorIndexOfVoltage = _cursor.getColumnIndexOrThrow("voltage");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
          final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
          final int _cursorIndexOfSatellitestrength = _cursor.getColumnIndexOrThrow("satellitestrength");
          final int _cursorIndexOfCellularstrength = _cursor.getColumnIndexOrThrow("cellularstrength");
          final int _cursorIndexOfTemperature = _cursor.getColumnIndexOrThrow("temperature");
          final int _cursorIndexOfIsCellAssist = _cursor.getColumnIndexOrThrow("is_cell_assist");
          final int _cursorIndexOfIsWired = _cursor.getColumnIndexOrThrow("is_wired");
          final Device _result;
          // moveToFirst returns false on an empty cursor, which leads to the exception below. Any
          // rows after the first are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUtctime;
            _tmpUtctime = _cursor.getString(_cursorIndexOfUtctime);
            final String _tmpUsertime;
            _tmpUsertime = _cursor.getString(_cursorIndexOfUsertime);
            final Boolean _tmpIsstopped;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsstopped)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsstopped);
            }
            _tmpIsstopped = _tmp == null ? null : _tmp != 0;
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Double _tmpSavelat;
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
            final String _tmpLastlocation;
            _tmpLastlocation = _cursor.getString(_cursorIndexOfLastlocation);
            final Integer _tmpSpeed_kmh;
            if (_cursor.isNull(_cursorIndexOfSpeedKmh)) {
              _tmpSpeed_kmh = null;
            } else {
              _tmpSpeed_kmh = _cursor.getInt(_cursorIndexOfSpeedKmh);
            }
            final Integer _tmpHeading;
            if (_cursor.isNull(_cursorIndexOfHeading)) {
              _tmpHeading = null;
            } else {
              _tmpHeading = _cursor.getInt(_cursorIndexOfHeading);
            }
            final Double _tmpElevation;
            if (_cursor.isNull(_cursorIndexOfElevation)) {
              _tmpElevation = null;
            } else {
              _tmpElevation = _cursor.getDouble(_cursorIndexOfElevation);
            }
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            final String _tmpGroup;
            _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
            final Integer _tmpBattery;
            if (_cursor.isNull(_cursorIndexOfBattery)) {
              _tmpBattery = null;
            } else {
              _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            }
            final Double _tmpVoltage;
            if (_cursor.isNull(_cursorIndexOfVoltage)) {
              _tmpVoltage = null;
            } else {
              _tmpVoltage = _cursor.getDouble(_cursorIndexOfVoltage);
            }
            final Integer _tmpInterval;
            if (_cursor.isNull(_cursorIndexOfInterval)) {
              _tmpInterval = null;
            } else {
              _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            }
            final String _tmpVin;
            _tmpVin = _cursor.getString(_cursorIndexOfVin);
            final Integer _tmpSatellitestrength;
            if (_cursor.isNull(_cursorIndexOfSatellitestrength)) {
              _tmpSatellitestrength = null;
            } else {
              _tmpSatellitestrength = _cursor.getInt(_cursorIndexOfSatellitestrength);
            }
            final Integer _tmpCellularstrength;
            if (_cursor.isNull(_cursorIndexOfCellularstrength)) {
              _tmpCellularstrength = null;
            } else {
              _tmpCellularstrength = _cursor.getInt(_cursorIndexOfCellularstrength);
            }
            final Integer _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            }
            final Boolean _tmpIs_cell_assist;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsCellAssist)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsCellAssist);
            }
            _tmpIs_cell_assist = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpIs_wired;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsWired)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsWired);
            }
            _tmpIs_wired = _tmp_2 == null ? null : _tmp_2 != 0;
            // Builds the single result with the same column rules as the list readers.
            _result = new Device(_tmpDeviceId,_tmpName,_tmpUtctime,_tmpUsertime,_tmpIsstopped,_tmpLatitude,_tmpLongitude,_tmpSavelat,_tmpSavelon,_tmpLastlocation,_tmpSpeed_kmh,_tmpHeading,_tmpElevation,_tmpIcon,_tmpGroup,_tmpBattery,_tmpVoltage,_tmpInterval,_tmpVin,_tmpSatellitestrength,_tmpCellularstrength,_tmpTemperature,_tmpIs_cell_assist,_tmpIs_wired);
          } else {
            // The message holds the SQL text with its ? placeholder, not the id that was bound.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once this callable is garbage collected; until then a repeat
      // subscription can run it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
