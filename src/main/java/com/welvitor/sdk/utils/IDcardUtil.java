/*
 * Validates resident ID numbers. A 15-digit number passes if its six date digits, read as
 * 19yyMMdd, parse strictly and are not in the future. An 18-digit number must pass the same date
 * check on its eight date digits and must also match a weighted-sum check character.
 */
package com.welvitor.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验
 */
public class IDcardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18位（含校验码，末位可为X）或15位老身份证
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.matches("^\\d{15}$")) {
            return isValidDate("19" + idcard.substring(6, 12));
        }
        if (!idcard.matches("^\\d{17}[\\dXx]$") || !isValidDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the expected last character is
        // CHECK_CODES.charAt(2) = 'X'. A lowercase x also passes because both sides are compared
        // in upper case.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }

    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as 19900230 instead of rolling them over into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
