package com.ei.form.requirements;

import com.ei.containers.Date;
import com.ei.form.error.EIFormError;

import java.util.Calendar;

/**
 * Requirement for a date chooser.
 *
 */
public class EIDateChooserRequirement extends EIRequirement {

    /** Indicate the date must not be before today. */
    public final static int NOT_BEFORE_TODAY = 1;
    /** Indicate the date must be before today. */
    public final static int BEFORE_TODAY = 2;
    /** Indicate the date must not be empty. */
    public final static int NOT_EMPTY = 3;

    /**
     * Error codes added to the error list. A null date always reports ERROR_EMPTY, whatever the
     * requirement.
     */
    public final static int ERROR_BEFORE_TODAY = 1;
    public final static int ERROR_AFTER_TODAY = 2;
    public final static int ERROR_EMPTY = 3;

    public int requirement;

    /**
     * Requirement for a date chooser.
     *
     * @param requirement
     *          - the requirement to apply (must not be empty, must be before today...)
     *
     */
    public EIDateChooserRequirement(int requirement)     {
        this.requirement = requirement;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        if(object == null){
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_EMPTY);
            return false;
        }

        if(requirement != NOT_EMPTY){
            // Check chosen date vs. specified requirement
            //Today
            Calendar todayCal = Calendar.getInstance();

            //Get chosen date
            Date date = (Date)object;
            Calendar chosenDateCal = Calendar.getInstance();
            chosenDateCal.setTime(date.getDate());

            //Chosen day with the current time of day, so only the day is compared
            Calendar todayWithoutTimeCal = Calendar.getInstance();
            todayWithoutTimeCal.setTime(todayCal.getTime());
            // The chosen year, month and day are placed on the current time of today. Example: a
            // date chosen for today becomes exactly now, so it is not before now.
            todayWithoutTimeCal.set(chosenDateCal.get(Calendar.YEAR), chosenDateCal.get(Calendar.MONTH), chosenDateCal.get(Calendar.DAY_OF_MONTH));

            // check if requirement is met
            if(requirement == NOT_BEFORE_TODAY){
                // Today itself counts as not before today.
                boolean result = !todayWithoutTimeCal.before(todayCal);
                if(!result) {
                    errors.setRequirementNotMet(this);
                    errors.getErrorCodes().add(ERROR_BEFORE_TODAY);
                }
                return result;
            }
            else if(requirement == BEFORE_TODAY){
                // Today fails; only earlier days pass.
                boolean result = todayWithoutTimeCal.before(todayCal);
                if(!result) {
                    errors.setRequirementNotMet(this);
                    errors.getErrorCodes().add(ERROR_AFTER_TODAY);
                }
                return result;
            }

        }

        // Any other requirement is met by a non null date
        return true;
    }
}
