/*
 * Checks that Messages.getMessage looks up German texts by key and fills in numbers or strings
 * given as arguments.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {
	@Test
	void formatsKeyWithArguments() {
		assertEquals("Der Pfad darf höchstens 260 Zeichen lang sein.",
				Messages.getMessage("filelocator.er.pathtoolong", 260));
		assertEquals("Lade Update (3,4 MB)", Messages.getMessage("checkupdatedia.in.downloading", "3,4 MB"));
		// A key with no text comes back as the key itself rather than null or an exception.
		assertEquals("kein.solcher.schluessel", Messages.getMessage("kein.solcher.schluessel"));
	}
}
