/*
 * Transliterates text between Cyrillic and Latin one character at a time, and picks the direction
 * from the input itself. The public entry point first runs the Cyrillic-to-Latin table. It runs
 * the Latin-to-Cyrillic table only if the first pass leaves the text unchanged. Each table
 * upper-cases the character so it can match one case label per letter, and setCase then restores
 * the source case on the whole replacement. Characters missing from a table pass through with
 * their case kept.
 */
package com.app.vfeed.share_controller;

public class Transliteration {

    /**
     * Tries Cyrillic to Latin first, and takes an unchanged result to mean the input had no mapped
     * Cyrillic letters. For example, "Привет" becomes "Privet" and is returned. "Privet" passes
     * the first table unchanged, so the second table turns it into "Привет". Mixed text that holds
     * any Cyrillic letter is only romanized, and its Latin letters stay as they are.
     */
    public String with(String str) {

        String result = change(str, true);

        // equals compares content, so input made only of digits, spaces or punctuation also falls
        // through to the second pass, which returns it unchanged as well.
        if (result.equals(str))
            result = change(str, false);

        return result;
    }

    /**
     * isRTE selects the table: true maps Cyrillic to Latin and false maps Latin to Cyrillic. Each
     * char is handled on its own, so no mapping depends on the letters around it.
     */
    private String change(String str, boolean isRTE) {

        char[] chars = str.toCharArray();
        // The doubled length is only a starting capacity; the builder still grows when a
        // replacement such as "JSH" takes three characters for one input character.
        StringBuilder stringBuilder = new StringBuilder(str.length() * 2);

        for (char c : chars)
            if (isRTE)
                stringBuilder.append(changeRTE(c));
            else
                stringBuilder.append(changeETR(c));

        return stringBuilder.toString();
    }

    /**
     * Applies one case to the entire replacement: lower when the source char was lower case, upper
     * otherwise. So 'ж' gives "zh", 'Ж' gives "ZH", and "Жук" becomes "ZHuk".
     */
    private String setCase(String str, boolean lowerCase) {
        return lowerCase ? String.valueOf(str.toLowerCase()) : String.valueOf(str.toUpperCase());
    }

    private String changeRTE(char c) {

        String result;
        // Digits, spaces and other caseless chars report false here, so they take the upper-case
        // branch of setCase, which leaves them as they are.
        boolean isLowerCase = Character.isLowerCase(c);
        char cUpperCase = Character.toUpperCase(c);

        switch (cUpperCase) {
            case 'А':
                result = setCase("A", isLowerCase);
                break;
            case 'Б':
                result = setCase("B", isLowerCase);
                break;
            case 'В':
                result = setCase("V", isLowerCase);
                break;
            case 'Г':
                result = setCase("G", isLowerCase);
                break;
            case 'Д':
                result = setCase("D", isLowerCase);
                break;
            case 'Е':
                result = setCase("E", isLowerCase);
                break;
            case 'Ё':
                result = setCase("JE", isLowerCase);
                break;
            case 'Ж':
                result = setCase("ZH", isLowerCase);
                break;
            case 'З':
                result = setCase("Z", isLowerCase);
                break;
            case 'И':
                result = setCase("I", isLowerCase);
                break;
            case 'Й':
                result = setCase("Y", isLowerCase);
                break;
            case 'К':
                result = setCase("K", isLowerCase);
                break;
            case 'Л':
                result = setCase("L", isLowerCase);
                break;
            case 'М':
                result = setCase("M", isLowerCase);
                break;
            case 'Н':
                result = setCase("N", isLowerCase);
                break;
            case 'О':
                result = setCase("O", isLowerCase);
                break;
            case 'П':
                result = setCase("P", isLowerCase);
                break;
            case 'Р':
                result = setCase("R", isLowerCase);
                break;
            case 'С':
                result = setCase("S", isLowerCase);
                break;
            case 'Т':
                result = setCase("T", isLowerCase);
                break;
            case 'У':
                result = setCase("U", isLowerCase);
                break;
            case 'Ф':
                result = setCase("F", isLowerCase);
                break;
            case 'Х':
                result = setCase("KH", isLowerCase);
                break;
            case 'Ц':
                result = setCase("C", isLowerCase);
                break;
            case 'Ч':
                result = setCase("CH", isLowerCase);
                break;
            case 'Ш':
                result = setCase("SH", isLowerCase);
                break;
            case 'Щ':
                result = setCase("JSH", isLowerCase);
                break;
            case 'Ъ':
                result = setCase("HH", isLowerCase);
                break;
            case 'Ы':
                result = setCase("IH", isLowerCase);
                break;
            case 'Ь':
                result = setCase("JH", isLowerCase);
                break;
            case 'Э':
                result = setCase("EH", isLowerCase);
                break;
            case 'Ю':
                result = setCase("JU", isLowerCase);
                break;
            case 'Я':
                result = setCase("JA", isLowerCase);
                break;

            // Anything not listed, Latin letters included, is rebuilt from its upper-case form
            // with the original case put back, so 'q' comes back as 'q'.
            default:
                result = setCase(String.valueOf(cUpperCase), isLowerCase);
                break;
        }

        return result;
    }

    /**
     * Latin-to-Cyrillic table that is not the inverse of changeRTE. C and K both give К, V and W
     * both give В, and J, Q and X each expand to two letters. For example, "Jazz" gives "ДЖазз",
     * because the capital J keeps both of its letters capital.
     */
    private String changeETR(char c) {

        String result;
        boolean isLowerCase = Character.isLowerCase(c);
        char cUpperCase = Character.toUpperCase(c);

        switch (cUpperCase) {
            case 'A':
                result = setCase("А", isLowerCase);
                break;
            case 'B':
                result = setCase("Б", isLowerCase);
                break;
            case 'C':
                result = setCase("К", isLowerCase);
                break;
            case 'D':
                result = setCase("Д", isLowerCase);
                break;
            case 'E':
                result = setCase("Е", isLowerCase);
                break;
            case 'F':
                result = setCase("Ф", isLowerCase);
                break;
            case 'G':
                result = setCase("Г", isLowerCase);
                break;
            case 'H':
                result = setCase("Х", isLowerCase);
                break;
            case 'I':
                result = setCase("И", isLowerCase);
                break;
            case 'J':
                result = setCase("Д" + "Ж", isLowerCase);
                break;
            case 'K':
                result = setCase("К", isLowerCase);
                break;
            case 'L':
                result = setCase("Л", isLowerCase);
                break;
            case 'M':
                result = setCase("М", isLowerCase);
                break;
            case 'N':
                result = setCase("Н", isLowerCase);
                break;
            case 'O':
                result = setCase("О", isLowerCase);
                break;
            case 'P':
                result = setCase("П", isLowerCase);
                break;
            case 'Q':
                result = setCase("К" + "У", isLowerCase);
                break;
            case 'R':
                result = setCase("Р", isLowerCase);
                break;
            case 'S':
                result = setCase("С", isLowerCase);
                break;
            case 'T':
                result = setCase("Т", isLowerCase);
                break;
            case 'U':
                result = setCase("У", isLowerCase);
                break;
            case 'V':
                result = setCase("В", isLowerCase);
                break;
            case 'W':
                result = setCase("В", isLowerCase);
                break;
            case 'X':
                result = setCase("К" + "С", isLowerCase);
                break;
            case 'Y':
                result = setCase("Й", isLowerCase);
                break;
            case 'Z':
                result = setCase("З", isLowerCase);
                break;

            default:
                result = setCase(String.valueOf(cUpperCase), isLowerCase);
                break;
        }

        return result;
    }
}
