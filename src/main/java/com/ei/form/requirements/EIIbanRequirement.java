/*
 * Validates an IBAN in three stages. First, the two-letter prefix must be a key of a static
 * country-to-length table and the total length must equal that entry. Second, the text must hold
 * only uppercase letters and digits. Third, the mod 97 check must give 1. Spaces are removed and
 * the text is uppercased first. The characters are then rearranged and each letter expanded to two
 * digits, and the checksum runs in chunks over that decimal string, which is too long for a long.
 * Every failure marks this requirement unmet and adds one error code. The table is also exposed
 * for BIC country checks.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EIIbanRequirement extends EIRequirement {

    public static final int ERROR_NULL = 1;
    public static final int ERROR_BAD_LENGTH = 2;
    /**
     * Reported both for characters outside A-Z and 0-9 and for a checksum remainder other than 1.
     */
    public static final int ERROR_BAD_REMAINDER = 3;

    //Association between state and IBAN length
    private static Map<String, Integer> stateCode = new HashMap<>();

    static{
        // Filled in a temporary map and wrapped unmodifiable at the end, so callers of
        // getStateCode cannot alter the lengths; keys are compared against the first two
        // characters of the cleaned text.
        HashMap<String, Integer> tmpmap = new HashMap<>();
        tmpmap.put("AL", 28);
        tmpmap.put("AD", 24);
        tmpmap.put("AT", 20);
        tmpmap.put("AZ", 28);
        tmpmap.put("BH", 22);
        tmpmap.put("BE", 16);
        tmpmap.put("BA", 20);
        tmpmap.put("BR", 29);
        tmpmap.put("BG", 22);
        tmpmap.put("CR", 21);
        tmpmap.put("HR", 21);
        tmpmap.put("CY", 28);
        tmpmap.put("CZ", 24);
        tmpmap.put("DK", 18);
        tmpmap.put("DO", 28);
        tmpmap.put("EE", 20);
        tmpmap.put("FO", 18);
        tmpmap.put("FI", 18);
        tmpmap.put("FR", 27);
        tmpmap.put("GE", 22);
        tmpmap.put("DE", 22);
        tmpmap.put("GI", 23);
        tmpmap.put("GR", 27);
        tmpmap.put("GL", 18);
        tmpmap.put("GT", 28);
        tmpmap.put("HU", 28);
        tmpmap.put("IS", 26);
        tmpmap.put("IE", 22);
        tmpmap.put("IL", 23);
        tmpmap.put("IT", 27);
        tmpmap.put("JO", 30);
        tmpmap.put("KZ", 20);
        tmpmap.put("KW", 30);
        tmpmap.put("LV", 21);
        tmpmap.put("LB", 28);
        tmpmap.put("LI", 21);
        tmpmap.put("LT", 20);
        tmpmap.put("LU", 20);
        tmpmap.put("MK", 19);
        tmpmap.put("MT", 31);
        tmpmap.put("MR", 27);
        tmpmap.put("MU", 30);
        tmpmap.put("MC", 27);
        tmpmap.put("MD", 24);
        tmpmap.put("ME", 22);
        tmpmap.put("NL", 18);
        tmpmap.put("NO", 15);
        tmpmap.put("PK", 24);
        tmpmap.put("PS", 29);
        tmpmap.put("PL", 28);
        tmpmap.put("PT", 25);
        tmpmap.put("QA", 29);
        tmpmap.put("SM", 27);
        tmpmap.put("SA", 24);
        tmpmap.put("RS", 22);
        tmpmap.put("SK", 24);
        tmpmap.put("SI", 19);
        tmpmap.put("ES", 24);
        tmpmap.put("SE", 24);
        tmpmap.put("CH", 21);
        tmpmap.put("TN", 24);
        tmpmap.put("TR", 26);
        tmpmap.put("AE", 23);
        tmpmap.put("GB", 22);
        tmpmap.put("VG", 24);
        stateCode = Collections.unmodifiableMap(tmpmap);
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        // Null is rejected before toString is called; an empty cleaned text is left for
        // checkLength to reject.
        if (object == null) {
            // Handle validation for null object
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NULL);
            return false;
        }

        //Remove spaces and convert to upper case
        final String iban = object.toString().replace(" ", "").toUpperCase(Locale.getDefault());

        //Check IBAN length
        if(!checkLength(iban)){
            // Handle validation for invalid length
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_LENGTH);
            return false;
        }

        // Runs after the length check, so the prefix is already a known key; it keeps symbols out
        // of the default branch of replaceCharByDigit, where they would be appended as-is and make
        // Long.valueOf throw.
        if(!iban.matches("[A-Z0-9]+")){
            // Handle validation for invalid characters
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_REMAINDER);
            return false;
        }

        char[] chars = iban.toCharArray();
        // For example, a text starting FR76 ends its rearranged form with 152776: F becomes 15, R
        // becomes 27, then 7 and 6.
        StringBuilder sb = convertChar(chars);

        Log.d("Rearrenged IBAN: "+sb.toString());

        //Verify IBAN check digit (mod 97 computed piece by piece)
        final int step = 7;
        // Nine digits fit easily in a long, and the digit string is always longer than nine
        // because the shortest table length is 15 and the two prefix letters each add a digit.
        long n = Long.valueOf(sb.substring(0, 9));
        long remainder = (n % 97);
        Log.d("N is: " + n + " ; and remainder is: " + remainder);

        // Each later step takes up to 7 more digits and puts the previous remainder (below 97, so
        // at most 2 digits) in front. For example, remainder 45 and chunk 1234567 give n = 1234567
        // + 45 × 10^7 = 451234567, which stays under 10^9. The last chunk may be shorter, so the
        // shift uses end - i.
        int i = 9;
        while(i < sb.length()){
            int end = Math.min(i + step, sb.length());
            int length = end-i;
            n = Long.valueOf(sb.substring(i, end));
            n += remainder * (long)Math.pow(10, length);
            remainder = n % 97;
            Log.d("N is: " + n + " ; and remainder is: " + remainder);
            i += step;
        }

        Log.i("last remainder is: " + remainder);
        // A remainder of 1 is the mod 97 condition for valid IBAN check digits.
        if(remainder == 1) {
            return true;
        }else{
            // Handle validation for invalid check digit
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_REMAINDER);
            return false;
        }
    }

    /**
     *
     * @return the stateCode map
     */
    public static Map<String, Integer> getStateCode(){
        // Returns the unmodifiable table from the static block; EIBicRequirement uses its keys to
        // check the country part of a BIC.
        return stateCode;
    }

    //Does the length check for the IBAN country code map and determine if its possible to pass the
    // IBAN regarding its length.
    private boolean checkLength(String iban){
        //Check the country code
        if(iban.length() < 2){
            // Fewer than two characters cannot hold a country prefix, and the substring calls
            // below would throw.
            return false;
        }
        if(!stateCode.containsKey(iban.substring(0, 2))){
            return false;
        }
        // The length must match exactly: for example, FR maps to 27, so a 26- or 28-character FR
        // text fails.
        if(iban.length() == stateCode.get(iban.substring(0, 2))){
            return true;
        }else{
            return false;
        }
    }

    //Reorder and convert char to digit
    private StringBuilder convertChar(char chars[]){
        // The capacity is only a hint, since each letter expands to two digits and the builder may
        // grow.
        StringBuilder sb = new StringBuilder(chars.length+2);

        // Start by rearranging the IBAN so the first four characters are on the right-hand side.
        int i = 4;
        // Characters from index 4 onward go first; the first four (country code and check digits)
        // are appended at the end.
        while(i < chars.length){
            replaceCharByDigit(sb, chars[i]);
            i++;
        }
        i = 0;
        while(i < 4){
            replaceCharByDigit(sb, chars[i]);
            i++;
        }
        return sb;
    }


    //Substitute letters by a two digits digit:
    //A -> 10, B -> 11, ... , Z -> 35
    private void replaceCharByDigit(StringBuilder sb, char c){
        // Only A-Z are mapped, which is enough because the text was uppercased and filtered by the
        // regex; digits reach the default branch and are appended unchanged.
        switch(c){
            case 'A':
                sb.append("10");
                break;
            case 'B':
                sb.append("11");
                break;
            case 'C':
                sb.append("12");
                break;
            case 'D':
                sb.append("13");
                break;
            case 'E':
                sb.append("14");
                break;
            case 'F':
                sb.append("15");
                break;
            case 'G':
                sb.append("16");
                break;
            case 'H':
                sb.append("17");
                break;
            case 'I':
                sb.append("18");
                break;
            case 'J':
                sb.append("19");
                break;
            case 'K':
                sb.append("20");
                break;
            case 'L':
                sb.append("21");
                break;
            case 'M':
                sb.append("22");
                break;
            case 'N':
                sb.append("23");
                break;
            case 'O':
                sb.append("24");
                break;
            case 'P':
                sb.append("25");
                break;
            case 'Q':
                sb.append("26");
                break;
            case 'R':
                sb.append("27");
                break;
            case 'S':
                sb.append("28");
                break;
            case 'T':
                sb.append("29");
                break;
            case 'U':
                sb.append("30");
                break;
            case 'V':
                sb.append("31");
                break;
            case 'W':
                sb.append("32");
                break;
            case 'X':
                sb.append("33");
                break;
            case 'Y':
                sb.append("34");
                break;
            case 'Z':
                sb.append("35");
                break;
            default:
                sb.append(c);
                break;
        }
    }

}
