/*
 * Implements the content rating DAO on a Room database, for the rating table. An insertion adapter
 * writes ratings with INSERT OR REPLACE, and a shared DELETE removes ratings dated before a
 * cutoff. getRatingForContent returns LiveData that re-runs its query whenever the rating table
 * changes. Dates pass through DatabaseConverters as millisecond timestamps in both directions, and
 * insertNewRating runs the superclass purge-then-save sequence inside one transaction.
 */
package com.e_i.presse.storage.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.e_i.presse.storage.database.entity.ContentRatingEntity;

import java.util.Date;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ContentRatingDao_Impl extends ContentRatingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentRatingEntity> __insertionAdapterOfContentRatingEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRatingsPriorToDate;

  public ContentRatingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentRatingEntity = new EntityInsertionAdapter<ContentRatingEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any existing row that conflicts with the new one before inserting it.
        return "INSERT OR REPLACE INTO `rating` (`content_key`,`rating`,`date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentRatingEntity value) {
        if (value.contentKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.contentKey);
        }
        // rating is a primitive int, so it is always bound and never stored as NULL.
        stmt.bindLong(2, value.rating);
        final Long _tmp;
        // A null ratingDate converts to a null Long and is stored as NULL.
        _tmp = DatabaseConverters.dateToTimestamp(value.ratingDate);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAllRatingsPriorToDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL date never satisfies date < ?, so ratings without a date survive every purge, and
        // a null cutoff deletes nothing.
        final String _query = "DELETE FROM rating WHERE date < ?";
        return _query;
      }
    };
  }

  @Override
  public void save(final ContentRatingEntity contentRating) {
    __db.assertNotSuspendingTransaction();
    // Even a single-row save gets its own transaction; when called from insertNewRating, it nests
    // inside the outer one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContentRatingEntity.insert(contentRating);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRatingsPriorToDate(final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRatingsPriorToDate.acquire();
    int _argIndex = 1;
    final Long _tmp;
    // The cutoff becomes milliseconds. For example, a Date 1000 ms after the epoch binds 1000 and
    // deletes the ratings whose stored date is below 1000.
    _tmp = DatabaseConverters.dateToTimestamp(date);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRatingsPriorToDate.release(_stmt);
    }
  }

  @Override
  public LiveData<ContentRatingEntity> getRatingForContent(final String contentKey) {
    final String _sql = "SELECT * FROM rating WHERE content_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentKey);
    }
    // The LiveData watches the rating table, re-runs call() after each change and delivers the new
    // result, which is null when no row has this key.
    return __db.getInvalidationTracker().createLiveData(new String[]{"rating"}, false, new Callable<ContentRatingEntity>() {
      @Override
      public ContentRatingEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "content_key");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfRatingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final ContentRatingEntity _result;
          // Only the first matching row is mapped; an empty result gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpContentKey;
            _tmpContentKey = _cursor.getString(_cursorIndexOfContentKey);
            final int _tmpRating;
            _tmpRating = _cursor.getInt(_cursorIndexOfRating);
            final Date _tmpRatingDate;
            final Long _tmp;
            // isNull is checked before getLong, so a NULL date becomes a null Date rather than a
            // number.
            if (_cursor.isNull(_cursorIndexOfRatingDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfRatingDate);
            }
            _tmpRatingDate = DatabaseConverters.fromTimestamp(_tmp);
            _result = new ContentRatingEntity(_tmpContentKey,_tmpRating,_tmpRatingDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The query is reused on every re-run of call(), so it is released back only when this
        // callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public void insertNewRating(final ContentRatingEntity contentRating, final Date purgeDate) {
    // The superclass method calls this class's deleteAllRatingsPriorToDate and then save. The
    // outer transaction makes the purge and the insert commit together, with the inner
    // transactions of those two methods nested inside it.
    __db.beginTransaction();
    try {
      super.insertNewRating(contentRating, purgeDate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
