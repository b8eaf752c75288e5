package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelredor.tripigator.fragments.CCHomeFragment;
import com.pelredor.tripigator.utility.CCUtility;

import org.junit.Test;

public class SmokeTest extends JobTestBase {
	@Test
	public void signUpOpensHome() {
		CCHomeActivity home = signUpAndOpenHome("Asha Rao");
		assertNotNull(CCUtility.getUserToken(home));
		waitFor("home fragment", () -> topFragment(home) instanceof CCHomeFragment);
		assertEquals(1, server.requests("/m/signup").size());
	}
}
