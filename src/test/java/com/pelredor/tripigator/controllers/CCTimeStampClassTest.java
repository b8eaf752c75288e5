/*
 * Checks that CCTimeStampClass.getTimeStamp gives the same relative text for an instant given in
 * milliseconds or in seconds, reports day-sized gaps in days, and throws for a nine-digit value.
 */
package com.pelredor.tripigator.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The notification list's relative times (job 50). */
public class CCTimeStampClassTest {

	@Test
	public void secondsAndMillisecondsGiveTheSameRelativeText() throws Exception {
		long fiveMinutesAgo = System.currentTimeMillis() - 5 * 60 * 1000L - 500;
		assertEquals("5 minutes ago", CCTimeStampClass.getTimeStamp(fiveMinutesAgo));
		assertEquals("5 minutes ago", CCTimeStampClass.getTimeStamp(fiveMinutesAgo / 1000));
		assertEquals("3 days ago", CCTimeStampClass.getTimeStamp(System.currentTimeMillis() - 3 * 86400000L - 1000));
	}

	@Test
	public void shortTimestampIsRejected() {
		try {
			// Any exception passes, since the test only requires that this stamp is refused.
			CCTimeStampClass.getTimeStamp(123456789L);
			fail("a nine digit stamp is neither seconds nor milliseconds");
		} catch (Exception expected) {
		}
	}
}
