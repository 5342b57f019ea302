/*
 * Shares one SQLiteDatabase among callers through a single instance that counts open requests.
 * init must run before getInstance, which throws otherwise. Each openDatabase call must be matched
 * by one closeDatabase call: the helper's database is fetched on the first open and closed only
 * when the count falls back to zero.
 */
package com.lanvavio.android.baselib.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
  private static DatabaseManager instance;
  private SQLiteOpenHelper openHelper;
  private AtomicInteger referenceCount = new AtomicInteger();
  private SQLiteDatabase database;

  private DatabaseManager(SQLiteOpenHelper helper) {
    this.openHelper = helper;
  }

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
        " is not initialized, call initializeInstance(..) method first.");
    }
    return instance;
  }

  /**
   * Later calls are ignored, so the first helper passed stays in use.
   */
  public static synchronized void init(SQLiteOpenHelper helper) {
    if (instance == null) {
      instance = new DatabaseManager(helper);
    }
  }
  
  public synchronized SQLiteDatabase openDatabase() {
    if (referenceCount.incrementAndGet() == 1) {
      // Opening new database
      database = openHelper.getWritableDatabase();
    }
    return database;
  }


  public synchronized void closeDatabase() {
    if (referenceCount.decrementAndGet() == 0) {
      // Closing database
      database.close();
    }
  }

}
