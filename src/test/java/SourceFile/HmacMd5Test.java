/*
 * Checks that HmacMd5.computeHmac gives the RFC 2104 second test case's digest, as lowercase hex.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HmacMd5Test {
	@Test
	void rfc2104SecondTestCase() {
		assertEquals("750c783e6ab0b503eaa86e310a5db738",
				HmacMd5.computeHmac("Jefe", "what do ya want for nothing?"));
	}
}
