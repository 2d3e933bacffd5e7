/*
 * Shamir secret sharing over the integers modulo a prime. split makes the secret's bytes the
 * constant term of a random polynomial of degree k-1, then evaluates it at n points to give (x, y)
 * shares. recon rebuilds the constant term from any k of them by Lagrange interpolation at x = 0.
 * The secret's integer must be below the prime, or only its remainder comes back.
 */
package ca.galdanex.cs858shamirclient.shamir;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Shamir {

    public static void main(String[] args) {
        BigInteger q = new BigInteger("100000000000000000000000000000000000000000000000000000000000");
        // The first probable prime above 10^59 is about 196 bits, room for the demo's 20-byte,
        // 160-bit secret.
        q = q.nextProbablePrime();
        System.out.println("Prime is: " + q );

        BigInteger[][] test = split("Hello World good sir",4,10, q);

        for (int i=0; i<test.length; i++) {
            System.out.println("<"+test[i][0]+","+test[i][1]+">");

        }

        BigInteger[][] reconTest = copyShares(test,0,4);
        System.out.println(recon(reconTest, q));
        // Shares 3..6 (x = 5..8) overlap the first subset only at x = 5; any four suffice when k
        // is 4.
        BigInteger[][] reconTest2 = copyShares(test,3,7);
        System.out.println(recon(reconTest2, q));

    }


    public static BigInteger strToBigInt(String input) {
        byte[] bytes = input.getBytes();
        // Signum 1 keeps a leading byte with its top bit set from turning the value negative.
        return new BigInteger(1, bytes);
    }

    public static String bigIntToStr (BigInteger input) {
        byte[] bytes = input.toByteArray();
        // toByteArray prepends a zero byte when the top bit is set, for example 0x80 becomes
        // {0x00, 0x80}, so that byte is skipped.
        int sign = bytes[0] == 0 ? 1 : 0;
        return new String(bytes, sign, bytes.length - sign);
    }


    public static BigInteger[][] copyShares(BigInteger[][] shares, int start, int end) {
        // end is exclusive; rows are copied element by element, sharing the same BigInteger
        // objects.
        BigInteger[][] toReturn = new BigInteger[end-start][2];
        for (int i=start; i<end; i++) {
            toReturn[i-start][0] = shares[i][0];
            toReturn[i-start][1] = shares[i][1];
        }
        return toReturn;
    }

    public static BigInteger[][] split(String secret, int k, int n, BigInteger prime) {

        SecureRandom rand = new SecureRandom();
        BigInteger[] coefficients = new BigInteger[k];

        //Collect the coefficients (k of them); the constant term is the secret
        coefficients[0] = strToBigInt(secret);


        for (int i=1; i<k;i++) {
            // Drawing 64 more bits than the prime before reducing keeps the coefficients close to
            // uniform.
            coefficients[i] = new BigInteger(prime.bitLength() + 64, rand).mod(prime);
        }

        BigInteger[][] shares = new BigInteger[n][2];
        BigInteger sum = BigInteger.ZERO;

        //Evaluate the polynomial at x = 2, 3, 4, ...
        for (int i=0; i<n; i++) {
            // x starts at 2, so no share is taken at x = 0, where the polynomial equals the
            // secret.
            shares[i][0] = BigInteger.valueOf(i+2);

            for (int j=0; j<k; j++) {

                BigInteger term = coefficients[j].multiply(shares[i][0].pow(j)).mod(prime);
                sum = sum.add(term).mod(prime);

            }
            shares[i][1] = sum;     //SHARE (yi)
            sum = BigInteger.ZERO;
        }
        return shares;
    }


    //Lagrange interpolation of the shares at x = 0
    public static String recon(BigInteger[][] shares, BigInteger prime) {
        BigInteger secret = BigInteger.ZERO;
        BigInteger numerator = BigInteger.ONE;
        BigInteger denominator = BigInteger.ONE;

        for (int i=0; i<shares.length; i++) {
            for (int j=0; j<shares.length; j++) {
                if (j!=i) {
                    numerator = numerator.multiply(shares[j][0]).mod(prime);        //xj
                    // x values must be distinct; otherwise this product is zero and modInverse
                    // throws ArithmeticException.
                    denominator = denominator.multiply(shares[j][0].subtract(shares[i][0])).mod(prime);
                }
            }
            // The product of xj / (xj - xi) is basis polynomial i evaluated at 0.
            BigInteger term = numerator.multiply(denominator.modInverse(prime)).mod(prime);
            term = term.multiply(shares[i][1]).mod(prime);                          //yi
            secret = secret.add(term).mod(prime);
            numerator = BigInteger.ONE;
            denominator = BigInteger.ONE;
        }
        return bigIntToStr(secret);
    }

}
