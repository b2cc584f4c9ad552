/*
 * Supplies AppDatabase's SQLite open helper, invalidation tracker and DAOs for the mem_member,
 * devices and loc_location tables. createOpenHelper wraps a RoomOpenHelper delegate that creates
 * and drops the tables, forwards lifecycle events to registered callbacks, and checks the on-disk
 * schema after a migration. The two identity-hash arguments are the same string that
 * createAllTables stores in room_master_table, so RoomOpenHelper can tell on open whether an
 * existing file matches this schema. Each DAO getter builds its instance lazily, at most once,
 * under double-checked locking. clearAllTables empties all three tables in one transaction and
 * then compacts the file.
 */
package com.norridor.silvercloud.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import com.norridor.silvercloud.model.dao.DeviceDao;
import com.norridor.silvercloud.model.dao.DeviceDao_Impl;
import com.norridor.silvercloud.model.dao.InstantLocationDao;
import com.norridor.silvercloud.model.dao.InstantLocationDao_Impl;
import com.norridor.silvercloud.model.dao.MemberDao;
import com.norridor.silvercloud.model.dao.MemberDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The AppDatabase Room.databaseBuilder loads, written by hand in the shape Room 2.0's compiler
 * gives (its kapt step cannot run on this build's Kotlin). The tables are those of Member, Device
 * (as DeviceDao_Impl reads and writes it) and InstantLocation.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a DAO published inside the synchronized block is seen fully built by threads
   * that read the field on the unlocked fast path.
   */
  private volatile MemberDao _memberDao;

  private volatile DeviceDao _deviceDao;

  private volatile InstantLocationDao _instantLocationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version comes from AppDatabaseKt.APP_DATABASE_VERSION. RoomOpenHelper calls
    // createAllTables for a new file and validateMigration after migrations have run, so any
    // change to a table must be made in both places and in the identity hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(AppDatabaseKt.APP_DATABASE_VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Because id is INTEGER PRIMARY KEY AUTOINCREMENT and is not declared NOT NULL, an insert
        // that binds NULL for id gets the next row id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mem_member` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userName` TEXT, `password` TEXT, `firstName` TEXT, `lastName` TEXT, `email` TEXT)");
        // The backticks keep names such as group, which is an SQL keyword, usable as column names.
        // deviceId is the only key column and must not be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`deviceId` TEXT NOT NULL, `name` TEXT, `utctime` TEXT, `usertime` TEXT, `isstopped` INTEGER, `latitude` REAL, `longitude` REAL, `savelat` REAL, `savelon` REAL, `lastlocation` TEXT, `speed_kmh` INTEGER, `heading` INTEGER, `elevation` REAL, `icon` TEXT, `group` TEXT, `battery` INTEGER, `voltage` REAL, `interval` INTEGER, `vin` TEXT, `satellitestrength` INTEGER, `cellularstrength` INTEGER, `temperature` INTEGER, `is_cell_assist` INTEGER, `is_wired` INTEGER, PRIMARY KEY(`deviceId`))");
        // One row per text id, and the id may not be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `loc_location` (`id` TEXT NOT NULL, `savelat` REAL, `savelon` REAL, PRIMARY KEY(`id`))");
        // INSERT OR REPLACE keeps a single row under the fixed id, so running this again
        // overwrites the stored hash rather than adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b6ab77ee720deb54af7505777eda30c7\")");
      }

      // Drops only the three entity tables and leaves room_master_table. When RoomOpenHelper
      // rebuilds the schema instead of migrating, createAllTables runs afterwards and rewrites the
      // hash.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `mem_member`");
        _db.execSQL("DROP TABLE IF EXISTS `devices`");
        _db.execSQL("DROP TABLE IF EXISTS `loc_location`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered none. Otherwise each callback is invoked
        // in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and the invalidation tracker are set up before any callback runs, so
        // callbacks can already query and their writes are tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // For each table, builds the expected TableInfo, reads the actual one with TableInfo.read
      // and compares them. The first mismatch throws IllegalStateException with both descriptions.
      // The Column arguments are name, type, notNull and primary-key position. For example,
      // deviceId ("TEXT", true, 1) is the non-null first key column, while mem_member.id
      // ("INTEGER", false, 1) is a key column that is not declared NOT NULL.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMemMember = new HashMap<String, TableInfo.Column>(6);
        _columnsMemMember.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMemMember.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsMemMember.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsMemMember.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0));
        _columnsMemMember.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
        _columnsMemMember.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        // The expected foreign-key and index sets are empty, so adding an index or foreign key to
        // a table makes the comparison fail until these sets list it.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMemMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMemMember = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMemMember = new TableInfo("mem_member", _columnsMemMember, _foreignKeysMemMember, _indicesMemMember);
        final TableInfo _existingMemMember = TableInfo.read(_db, "mem_member");
        // equals compares the table name, the columns, the foreign keys and the indices.
        if (! _infoMemMember.equals(_existingMemMember)) {
          throw new IllegalStateException("Migration didn't properly handle mem_member(com.norridor.silvercloud.model.model.Member).\n"
                  + " Expected:\n" + _infoMemMember + "\n"
                  + " Found:\n" + _existingMemMember);
        }
        // The 24 entries must match the devices CREATE statement column for column, including
        // nullability.
        final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(24);
        _columnsDevices.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1));
        _columnsDevices.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDevices.put("utctime", new TableInfo.Column("utctime", "TEXT", false, 0));
        _columnsDevices.put("usertime", new TableInfo.Column("usertime", "TEXT", false, 0));
        _columnsDevices.put("isstopped", new TableInfo.Column("isstopped", "INTEGER", false, 0));
        _columnsDevices.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsDevices.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsDevices.put("savelat", new TableInfo.Column("savelat", "REAL", false, 0));
        _columnsDevices.put("savelon", new TableInfo.Column("savelon", "REAL", false, 0));
        _columnsDevices.put("lastlocation", new TableInfo.Column("lastlocation", "TEXT", false, 0));
        _columnsDevices.put("speed_kmh", new TableInfo.Column("speed_kmh", "INTEGER", false, 0));
        _columnsDevices.put("heading", new TableInfo.Column("heading", "INTEGER", false, 0));
        _columnsDevices.put("elevation", new TableInfo.Column("elevation", "REAL", false, 0));
        _columnsDevices.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsDevices.put("group", new TableInfo.Column("group", "TEXT", false, 0));
        _columnsDevices.put("battery", new TableInfo.Column("battery", "INTEGER", false, 0));
        _columnsDevices.put("voltage", new TableInfo.Column("voltage", "REAL", false, 0));
        _columnsDevices.put("interval", new TableInfo.Column("interval", "INTEGER", false, 0));
        _columnsDevices.put("vin", new TableInfo.Column("vin", "TEXT", false, 0));
        _columnsDevices.put("satellitestrength", new TableInfo.Column("satellitestrength", "INTEGER", false, 0));
        _columnsDevices.put("cellularstrength", new TableInfo.Column("cellularstrength", "INTEGER", false, 0));
        _columnsDevices.put("temperature", new TableInfo.Column("temperature", "INTEGER", false, 0));
        _columnsDevices.put("is_cell_assist", new TableInfo.Column("is_cell_assist", "INTEGER", false, 0));
        _columnsDevices.put("is_wired", new TableInfo.Column("is_wired", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
        final TableInfo _existingDevices = TableInfo.read(_db, "devices");
        if (! _infoDevices.equals(_existingDevices)) {
          throw new IllegalStateException("Migration didn't properly handle devices(com.norridor.silvercloud.model.model.Device).\n"
                  + " Expected:\n" + _infoDevices + "\n"
                  + " Found:\n" + _existingDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsLocLocation = new HashMap<String, TableInfo.Column>(3);
        // The text key is non-null here, matching NOT NULL in the loc_location CREATE statement.
        _columnsLocLocation.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsLocLocation.put("savelat", new TableInfo.Column("savelat", "REAL", false, 0));
        _columnsLocLocation.put("savelon", new TableInfo.Column("savelon", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocLocation = new TableInfo("loc_location", _columnsLocLocation, _foreignKeysLocLocation, _indicesLocLocation);
        final TableInfo _existingLocLocation = TableInfo.read(_db, "loc_location");
        if (! _infoLocLocation.equals(_existingLocLocation)) {
          throw new IllegalStateException("Migration didn't properly handle loc_location(com.norridor.silvercloud.model.model.InstantLocation).\n"
                  + " Expected:\n" + _infoLocLocation + "\n"
                  + " Found:\n" + _existingLocLocation);
        }
      }
    }, "b6ab77ee720deb54af7505777eda30c7", "b6ab77ee720deb54af7505777eda30c7");
    // The file name comes from the builder's configuration, and the RoomOpenHelper above is
    // installed as the callback that receives create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses the helper factory from the configuration, so the builder decides which SQLite
    // implementation opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only about changes to these three table names.
    return new InvalidationTracker(this, "mem_member","devices","loc_location");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `mem_member`");
      _db.execSQL("DELETE FROM `devices`");
      _db.execSQL("DELETE FROM `loc_location`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so a FULL checkpoint can move the deleted pages from the
      // write-ahead log into the main file. The cursor is closed at once because only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer transaction around clearAllTables.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MemberDao memberDao() {
    // Fast path without locking. The second null check inside the lock stops two threads that both
    // saw null from each building a MemberDao_Impl.
    if (_memberDao != null) {
      return _memberDao;
    } else {
      synchronized(this) {
        if(_memberDao == null) {
          _memberDao = new MemberDao_Impl(this);
        }
        return _memberDao;
      }
    }
  }

  @Override
  public DeviceDao deviceDao() {
    // Same lazy, single-instance pattern as memberDao.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public InstantLocationDao instantLocationDao() {
    // Same lazy, single-instance pattern as memberDao.
    if (_instantLocationDao != null) {
      return _instantLocationDao;
    } else {
      synchronized(this) {
        if(_instantLocationDao == null) {
          _instantLocationDao = new InstantLocationDao_Impl(this);
        }
        return _instantLocationDao;
      }
    }
  }
}
