/*
 * Turns a list of Keyword values into one string and back, so Room can store the list in a single
 * column. Each keyword is written as name, relative URL and section joined by commas and ended by
 * a semicolon. Parsing splits on semicolons, then on commas, and ignores whitespace around either
 * separator.
 */
package com.e_i.presse.storage.database;

import androidx.room.TypeConverter;

import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Type converters for storing list of keywords as serialized values in the database
 */
public class KeywordsConverters {

    /**
     * For example, (a, /a, s1) and (b, /b, s2) give "a,/a,s1;b,/b,s2;".
     */
    private static String convertListToString(List<Keyword> someObjects) {
        StringBuilder data = new StringBuilder();
        for (Keyword keyword : someObjects){
            data.append(keyword.getName()).append(",");
            data.append(keyword.getRelativeUrl()).append(",");
            data.append(keyword.getSection()).append(";");
        }
        return data.toString();
    }

    private static List<Keyword> convertStringToList(String data) {
        List<Keyword> keywordList = new ArrayList<>();
        if(!StringUtils.isEmpty(data)){
            String[] list = data.split("\\s*;\\s*");
            for(String keyword : list){
                String[] keywordPartList = keyword.split("\\s*,\\s*");
                // A piece with fewer than three parts is skipped rather than failing, and any
                // parts after the third are ignored.
                if(keywordPartList.length >= 3){
                    keywordList.add(new Keyword(keywordPartList[0], keywordPartList[1], keywordPartList[2]));
                }
            }
        }
        return keywordList;
    }

    @TypeConverter
    public static List<Keyword> stringToList(String data) {
        // A null column maps to an immutable empty list, while non-null text always yields a new
        // mutable list.
        if (data == null) {
            return Collections.emptyList();
        }
        return convertStringToList(data);
    }

    @TypeConverter
    public static String listToString(List<Keyword> someObjects) {
        return convertListToString(someObjects);
    }
}
