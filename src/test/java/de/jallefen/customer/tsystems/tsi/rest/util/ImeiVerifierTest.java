/*
 * Checks that ImeiVerifier.verify accepts a fifteen-digit IMEI whose last digit is its check
 * digit. It also checks that verify rejects other input with IllegalArgumentException carrying one
 * of its two message constants.
 */
package de.jallefen.customer.tsystems.tsi.rest.util;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;

import org.junit.jupiter.api.Test;

class ImeiVerifierTest {

    @Test
    void acceptsAnImeiWithItsCheckDigit() {
        assertThatCode(() -> ImeiVerifier.verify("359486060300462")).doesNotThrowAnyException();
    }

    @Test
    void refusesAWrongCheckDigit() {
        // The same digits as the accepted IMEI except the last, so only the check digit is wrong.
        assertThatIllegalArgumentException().isThrownBy(() -> ImeiVerifier.verify("359486060300463"))
                .withMessage(ImeiVerifier.MSG_IMEI_INVALID);
    }

    @Test
    void refusesAnythingButFifteenDigits() {
        // Fourteen digits, then fifteen characters ending in a letter; both get the invalid
        // message.
        assertThatIllegalArgumentException().isThrownBy(() -> ImeiVerifier.verify("35948606030046"))
                .withMessage(ImeiVerifier.MSG_IMEI_INVALID);
        assertThatIllegalArgumentException().isThrownBy(() -> ImeiVerifier.verify("35948606030046a"))
                .withMessage(ImeiVerifier.MSG_IMEI_INVALID);
    }

    @Test
    void refusesNull() {
        assertThatIllegalArgumentException().isThrownBy(() -> ImeiVerifier.verify(null))
                .withMessage(ImeiVerifier.MSG_IMEI_NOT_NULL);
    }
}
