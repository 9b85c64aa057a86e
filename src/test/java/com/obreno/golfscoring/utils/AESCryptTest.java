/*
 * Checks that AESCrypt turns a text into a different string, and that only the same password
 * decrypts it back. Runs on the JVM under Robolectric.
 */
package com.obreno.golfscoring.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class AESCryptTest {

	/** Android's platform provides AES/ECB/ZeroBytePadding; the JVM under Robolectric does not. */
	@BeforeClass
	public static void platformProvider() {
		// addProvider appends Bouncy Castle at the lowest preference, so it only serves algorithms
		// the JVM's own providers lack.
		Security.addProvider(new BouncyCastleProvider());
	}

	@Test
	public void decryptGivesTheTextBackOnlyWithTheSamePassword() throws Exception {
		String secret = new AESCrypt("0123456789abcdef").encrypt("league SPRING, code 1234");
		assertNotEquals("league SPRING, code 1234", secret);
		assertEquals("league SPRING, code 1234", new AESCrypt("0123456789abcdef").decrypt(secret));
		// The test fails if this decrypt with another 16-character password throws, so it must
		// return some other text.
		assertNotEquals("league SPRING, code 1234", new AESCrypt("fedcba9876543210").decrypt(secret));
	}
}
