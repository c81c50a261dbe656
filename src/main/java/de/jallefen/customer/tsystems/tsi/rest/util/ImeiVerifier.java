package de.jallefen.customer.tsystems.tsi.rest.util;

import java.util.regex.Pattern;

import org.springframework.util.Assert;

/**
 * <p>
 * This class verifies an International Mobile Equipment Identity (IMEI). The IMEI check
 * algorithm checks if the last digit of an IMEI is correct.
 * </p>
 */
public class ImeiVerifier
{
    // Error messages
    static final String MSG_IMEI_NOT_NULL = "IMEI must not be null.";
    static final String MSG_IMEI_INVALID = "Invalid IMEI.";


    // Regular expression to check the format of the IMEI
    private static final Pattern IMEI_REGEX = Pattern.compile("^[0-9]{15}$");


    /**
     * Verifies an IMEI.
     *
     * @param imei an IMEI to verify
     * @throws IllegalArgumentException if an invalid IMEI is supplied
     */
    public static void verify(final String imei) throws IllegalArgumentException
    {
        // Must come before the regex check, which cannot take a null string.
        Assert.notNull(imei, MSG_IMEI_NOT_NULL);

        // Validate the format of the IMEI. It must contain exactly 15 digits.
        Assert.isTrue(IMEI_REGEX.matcher(imei).find(), MSG_IMEI_INVALID);

        // Pull off the last digit (to compare the check digit we calculate at the end.)
        int check = imei.charAt(14) - '0';

        // Calculate the check digit.
        int sum = 0;
        int currVal;

        for (int i = 0; i < 14; i++)
        {
            currVal = imei.charAt(i) - '0';
            // Since the IMEI string is one-indexed instead of zero-indexed, we perform
            // doubling on the even indices.
            if (i % 2 == 1) currVal *= 2;
            // A doubled digit is at most 18, so subtracting 9 gives its digit sum, e.g. 7*2=14
            // becomes 5 (1+4).
            if (currVal > 9) currVal -= 9;
            sum += currVal;
        }
        sum %= 10;
        // The outer modulo keeps the check digit in 0..9: a remainder of 3 gives 7, and a
        // remainder of 0 gives 0, not 10.
        sum = (10 - sum) % 10;

        Assert.isTrue(check == sum, MSG_IMEI_INVALID);
    }

}
