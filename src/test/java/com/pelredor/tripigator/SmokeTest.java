package com.pelredor.tripigator;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		CCLauncherActivity a = Robolectric.buildActivity(CCLauncherActivity.class).setup().get();
		assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_launcher_container));
	}
}
