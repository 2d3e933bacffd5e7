/*
 * Checks Shamir's split and recon over a prime field above 2^200: rebuilding from enough shares
 * but not from too few, a two-of-two split of non-ASCII text, duplicate x values, and the output
 * of its demo main.
 */
package ca.galdanex.cs858shamirclient.shamir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import org.junit.Test;

public class ShamirTest {
    private static final BigInteger PRIME = BigInteger.ONE.shiftLeft(200).nextProbablePrime();

    @Test
    public void rebuildsFromAnyKSharesButNotFromFewer() {
        BigInteger[][] shares = Shamir.split("attack at dawn", 3, 6, PRIME);
        assertEquals("attack at dawn", Shamir.recon(Shamir.copyShares(shares, 0, 3), PRIME));
        assertEquals("attack at dawn", Shamir.recon(Shamir.copyShares(shares, 3, 6), PRIME));
        // The range from 1 to 3 is expected to fall short of the threshold of three, so the result
        // must differ from the secret.
        assertNotEquals("attack at dawn", Shamir.recon(Shamir.copyShares(shares, 1, 3), PRIME));
        BigInteger[][] line = Shamir.split("\u00e9clair", 2, 2, PRIME);
        assertEquals("\u00e9clair", Shamir.recon(line, PRIME));
        // With threshold two the polynomial is a line, so y1 − y0 is its random coefficient times
        // x1 − x0 mod the prime; more than 64 bits rules out a small coefficient.
        assertTrue(line[1][1].subtract(line[0][1]).mod(PRIME).bitLength() > 64);
    }

    @Test(expected = ArithmeticException.class)
    public void sharesWithTheSameXCannotBeRebuilt() {
        BigInteger[][] shares = Shamir.split("attack at dawn", 2, 2, PRIME);
        // Equal x values give a zero difference, which has no inverse mod the prime, hence the
        // expected ArithmeticException.
        shares[1][0] = shares[0][0];
        Shamir.recon(shares, PRIME);
    }

    @Test
    public void demoPrintsBothRebuilds() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Shamir.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\\R");
        // \R splits on any line-break style; the demo must print 13 lines, and its last two lines
        // are the two rebuilds.
        assertEquals(13, lines.length);
        assertEquals("Hello World good sir", lines[11]);
        assertEquals("Hello World good sir", lines[12]);
    }
}
