package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EISameLetterInARowRequirement extends EIRequirement {

    public static final int ERROR_EXCEED_MAX_OCCURRENCE = 5541;

    // Optional setting for the max consecutive occurrences. Default if not set is 3. Must be >= 1.
    private int maxOccurrencesInARow = 3;

    public EISameLetterInARowRequirement(){

    }

    /**
     * Sets the maximum occurrences of the same letter in a row. Example: 3 => aa will be valid but aaa will not.
     * @param pMaxOccurenceInRow - the max number of occurrences of the same letter in a row
     */
    public EISameLetterInARowRequirement(int pMaxOccurenceInRow){
        if(pMaxOccurenceInRow <= 0){
            throw new RuntimeException("maxOccurencesInARow must be >= 1");
        }
        this.maxOccurrencesInARow = pMaxOccurenceInRow;
    }


    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean res = true;

        // Non-String values, including null, always pass. Strings shorter than the maximum cannot
        // hold such a run, so they are not scanned.
        if((object instanceof String) && ((String)object).length() >= maxOccurrencesInARow){
            int occurences = 1;
            char previous = 0;
            char[] chars = ((String)object).toCharArray();
            for(char aChar : chars){
                // The comparison is case-sensitive, so "aA" is a run of two single letters.
                if(previous != aChar){
                    previous = aChar;
                    occurences = 1;
                }
                else{
                    occurences++;

                    // Fails as soon as a run reaches maxOccurrencesInARow. Example: with the
                    // default of 3, "aa" passes and "aaa" fails.
                    if(occurences == maxOccurrencesInARow){
                        res = false;
                        break;
                    }
                }
            }
        }

        if(!res){
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_EXCEED_MAX_OCCURRENCE);
        }

        return res;
    }
}
