/*
 * Room entity recording which option was chosen in a survey and when; the survey key is the
 * primary key, so at most one vote per survey is kept.
 */
package com.e_i.presse.storage.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "survey_vote")
public class SurveyVoteEntity {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "survey_key")
    public final String surveyKey;

    @ColumnInfo(name = "option_key")
    public final String surveyOptionKey;

    @ColumnInfo(name = "date")
    public final Date voteDate;

    public SurveyVoteEntity(@NonNull String surveyKey, String surveyOptionKey, Date voteDate) {
        this.surveyKey = surveyKey;
        this.surveyOptionKey = surveyOptionKey;
        this.voteDate = voteDate;
    }
}
