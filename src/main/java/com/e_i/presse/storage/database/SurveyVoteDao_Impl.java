/*
 * Backs SurveyVoteDao with a RoomDatabase. String keys are bound as text or NULL, and the vote
 * date is stored as a long through DatabaseConverters.dateToTimestamp and read back with
 * fromTimestamp. Each write runs in a transaction, and the shared delete statement is acquired and
 * released around every use. insertNewSurveyVote wraps the parent's delete-then-save so that both
 * commit together. getVoteForSurvey returns LiveData that reads the row again whenever survey_vote
 * changes.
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

import com.e_i.presse.storage.database.entity.SurveyVoteEntity;

import java.util.Date;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SurveyVoteDao_Impl extends SurveyVoteDao {
  private final RoomDatabase __db;

  // Because it uses INSERT OR REPLACE, a vote that clashes with an existing row on a table
  // constraint replaces that row instead of failing.
  private final EntityInsertionAdapter<SurveyVoteEntity> __insertionAdapterOfSurveyVoteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSurveyVotesPriorToDate;

  public SurveyVoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSurveyVoteEntity = new EntityInsertionAdapter<SurveyVoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `survey_vote` (`survey_key`,`option_key`,`date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SurveyVoteEntity value) {
        if (value.surveyKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.surveyKey);
        }
        if (value.surveyOptionKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.surveyOptionKey);
        }
        final Long _tmp;
        // A null voteDate becomes a null Long and is stored as SQL NULL.
        _tmp = DatabaseConverters.dateToTimestamp(value.voteDate);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAllSurveyVotesPriorToDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM survey_vote WHERE date < ?";
        return _query;
      }
    };
  }

  @Override
  public void save(final SurveyVoteEntity surveyVote) {
    // Asserts that the caller is not inside a suspending transaction before starting a blocking
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSurveyVoteEntity.insert(surveyVote);
      // Without this call, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllSurveyVotesPriorToDate(final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSurveyVotesPriorToDate.acquire();
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DatabaseConverters.dateToTimestamp(date);
    // A null cutoff is bound as NULL, and date < NULL matches no row, so nothing is deleted.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    // The argument is bound before the transaction opens, and only the execute runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing the statement in finally makes it available to later calls even if the delete
      // throws.
      __preparedStmtOfDeleteAllSurveyVotesPriorToDate.release(_stmt);
    }
  }

  @Override
  public LiveData<SurveyVoteEntity> getVoteForSurvey(final String surveyKey) {
    final String _sql = "SELECT * FROM survey_vote WHERE survey_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and survey_key = NULL matches no row, so the LiveData emits null.
    if (surveyKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, surveyKey);
    }
    // The false flag runs the callable outside a transaction, and any write to survey_vote
    // triggers a fresh read.
    return __db.getInvalidationTracker().createLiveData(new String[]{"survey_vote"}, false, new Callable<SurveyVoteEntity>() {
      @Override
      public SurveyVoteEntity call() throws Exception {
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name on each run, so the column order of SELECT * does not
          // matter, and a missing column throws.
          int _cursorIndexOfSurveyKey = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_key");
          int _cursorIndexOfSurveyOptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "option_key");
          int _cursorIndexOfVoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          SurveyVoteEntity _result;
          // Only the first matching row becomes the result, and an empty cursor gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpSurveyKey;
            _tmpSurveyKey = _cursor.getString(_cursorIndexOfSurveyKey);
            final String _tmpSurveyOptionKey;
            _tmpSurveyOptionKey = _cursor.getString(_cursorIndexOfSurveyOptionKey);
            final Date _tmpVoteDate;
            final Long _tmp;
            // isNull is checked first so that a NULL date reaches fromTimestamp as null and not as
            // a number.
            if (_cursor.isNull(_cursorIndexOfVoteDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfVoteDate);
            }
            _tmpVoteDate = DatabaseConverters.fromTimestamp(_tmp);
            _result = new SurveyVoteEntity(_tmpSurveyKey,_tmpSurveyOptionKey,_tmpVoteDate);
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
        _statement.release();
      }
    });
  }

  @Override
  public void insertNewSurveyVote(final SurveyVoteEntity vote, final Date twoWeeksAgo) {
    // Opens the outer transaction, so the inner delete and save commit only when this one is
    // marked successful.
    __db.beginTransaction();
    try {
      super.insertNewSurveyVote(vote, twoWeeksAgo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
