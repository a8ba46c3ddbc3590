/*
 * Room DAO for survey votes that reads the vote for a survey key as LiveData, inserts or replaces
 * votes, and deletes votes dated before a cutoff. insertNewSurveyVote deletes old votes and then
 * saves the new one in a single transaction, so every save also clears out stale votes.
 */
package com.e_i.presse.storage.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.e_i.presse.storage.database.entity.SurveyVoteEntity;

import java.util.Date;

@Dao
public abstract class SurveyVoteDao {

    @Query("SELECT * FROM survey_vote WHERE survey_key = :surveyKey")
    public abstract LiveData<SurveyVoteEntity> getVoteForSurvey(String surveyKey);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void save(SurveyVoteEntity surveyVote);

    @Query("DELETE FROM survey_vote WHERE date < :date")
    public abstract void deleteAllSurveyVotesPriorToDate(Date date);

    /**
     * twoWeeksAgo is whatever cutoff the caller passes, and rows dated exactly at it are kept.
     */
    @Transaction
    public void insertNewSurveyVote(SurveyVoteEntity vote, Date twoWeeksAgo){
        deleteAllSurveyVotesPriorToDate(twoWeeksAgo);
        save(vote);
    }
}
