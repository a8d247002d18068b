/*
 * Shortens a numeric count to one decimal place with a K, M or B suffix, using a comma as the
 * decimal mark and truncating rather than rounding.
 */
package com.app.vfeed.utils;

public class CheckBigNumbers {

    /**
     * Divides so that one digit beyond the unit remains, then puts the comma before that last
     * digit. So 1234 / 100 = 12 gives "1,2K", 2500000 / 100000 = 25 gives "2,5M", and 1999 gives
     * "1,9K". Values up to 999, negatives included, and null or empty input come back unchanged.
     * Text that is not an int, or is outside int range, yields null.
     */
    public String change(String input) {
        String result = null;
        try {
            if(input != null && input.length() > 0) {
                int x = Integer.valueOf(input);
                if(x > 999999999) {
                    int number = x / 100000000;
                    result = String.valueOf(number);
                    int length = result.length();
                    result = result.substring(0, length - 1) + "," + result.substring(length - 1) + "B";
                } else {
                    if (x > 999999) {
                        int number = x / 100000;
                        result = String.valueOf(number);
                        int length = result.length();
                        result = result.substring(0, length - 1) + "," + result.substring(length - 1) + "M";
                    } else if (x > 999) {

                        int number = x / 100;
                        result = String.valueOf(number);
                        int length = result.length();
                        result = result.substring(0, length - 1) + "," + result.substring(length - 1) + "K";
                    } else {
                        result = input;
                    }
                }
            } else {
                result = input;
            }
        } catch (NumberFormatException ex) {
            result = null;
        }
        return result;
    }

    public String change(int input) {
        return change(String.valueOf(input));
    }
}
