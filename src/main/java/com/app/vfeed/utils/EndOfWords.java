/*
 * Picks the word form to follow a number written as a digit string, based on its last one or two
 * digits: a last digit of 1 gives word1, 2 to 4 gives word2, and anything else gives word5, except
 * that a second-to-last digit of 1 (11 to 19) always gives word5. The exact string "0" gives word0
 * alone. One method returns the number with its word, the other only the word.
 */
package com.app.vfeed.utils;

public class EndOfWords {
    private String WORD1;
    private String WORD2;
    private String WORD5;
    private String WORD0;
    /**
     * The three counted forms get a leading space so they can follow the number directly; word0
     * gets none because it replaces the whole result.
     */
    public EndOfWords(String word1, String word2, String word5, String word0){
        this.WORD1 = " " + word1;
        this.WORD2 = " " + word2;
        this.WORD5 = " " + word5;
        this.WORD0 = word0;
    }
    public String setEndOfWords(String param){
        String result;
        if(param != null) {
            if (param.length() > 1) {
                String lastSimbol = param.substring(param.length() - 1, param.length());
                String secLastSimbol = param.substring(param.length() - 2, param.length() - 1);
                // Examples: "21" gives "21"+WORD1, "23" gives "23"+WORD2, "12" and "25" give
                // "...WORD5".
                if (!secLastSimbol.equals("1") &&
                        (lastSimbol.equals("2") || lastSimbol.equals("3") || lastSimbol.equals("4"))) {
                    result = param + WORD2;
                } else if (!secLastSimbol.equals("1") && lastSimbol.equals("1")) {
                    result = param + WORD1;
                } else {
                    result = param + WORD5;
                }
            } else {
                String lastSimbol = param.substring(param.length() - 1, param.length());
                if (lastSimbol.equals("2") || lastSimbol.equals("3") || lastSimbol.equals("4")) {
                    result = param + WORD2;
                } else if (lastSimbol.equals("1")) {
                    result = param + WORD1;
                } else {
                    result = param + WORD5;
                }
            }
            // Only the exact string "0" is replaced, so "00" still takes the word5 form; the
            // result for zero does not contain the number.
            if(param.equals("0")){
                result = WORD0;
            }
        } else {
            result = "";
        }

        return result;
    }
    public String setEndOfWords(int param){
        return setEndOfWords(String.valueOf(param));
    }

    /**
     * Uses the same digit rules but returns only the word, still with its leading space, or WORD0
     * for "0" and "" for null.
     */
    public String setEndOfWordsWithoutCount(String param){
        String result;
        if(param != null) {
            if (param.length() > 1) {
                String lastSimbol = param.substring(param.length() - 1, param.length());
                String secLastSimbol = param.substring(param.length() - 2, param.length() - 1);

                if (!secLastSimbol.equals("1") &&
                        (lastSimbol.equals("2") || lastSimbol.equals("3") || lastSimbol.equals("4"))) {
                    result = WORD2;
                } else if (!secLastSimbol.equals("1") && lastSimbol.equals("1")) {
                    result = WORD1;
                } else {
                    result = WORD5;
                }

            } else {
                String lastSimbol = param.substring(param.length() - 1, param.length());
                if (lastSimbol.equals("2") || lastSimbol.equals("3") || lastSimbol.equals("4")) {
                    result = WORD2;
                } else if (lastSimbol.equals("1")) {
                    result = WORD1;
                } else {
                    result = WORD5;
                }
            }
            if(param.equals("0")) {
                result = WORD0;
            }
        } else {
            result = "";
        }
        return result;
    }
}
