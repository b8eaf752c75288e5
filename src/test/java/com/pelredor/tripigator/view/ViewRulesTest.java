/*
 * Robolectric tests that fix concrete numbers for the custom views and CCUtility helpers:
 * price-range clamping, where a wrap panel breaks its rows, what the sliding panel's expand and
 * collapse calls report, and the email and date helpers. Each test builds its views on one shared
 * application context and checks exact pixel or value results.
 */
package com.pelredor.tripigator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.slideup.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the filter, profile, map and form screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
	/**
	 * The Robolectric application context, on which every view in these tests is built.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Hotel filter (job 24): the price range is clamped to its bounds and rounded out to the step. */
	@Test
	public void priceRangeIsClampedAndRoundedToTheStep() {
		CCPriceSeekRange range = new CCPriceSeekRange(context, null);
		// Going by the asserts, 1250 floored to step 500 gives 1000, 9100 raised to step 500 gives
		// 9500, and the selection starts at those bounds.
		range.setMinandMaxValues(CCUtility.getFloorPriceValue(1250, 500), CCUtility.getSealPriceValue(9100, 500), 950);
		assertEquals(1000, range.getSelectedMinValue());
		assertEquals(9500, range.getSelectedMaxValue());
		// A range outside the bounds set above must leave the selection at 1000 and 9500.
		range.setRangeValue(12000, 200);
		assertEquals(1000, range.getSelectedMinValue());
		assertEquals(9500, range.getSelectedMaxValue());
	}

	/** Profile chips and filter toggles (jobs 24, 54): a row that is full wraps to the next. */
	@Test
	public void wrapPanelWrapsFullRows() {
		CCWrapPanelLayout panel = new CCWrapPanelLayout(context, null);
		panel.setHorizontalSpacing(10);
		panel.setVerticalSpacing(5);
		for (int i = 0; i < 3; i++) {
			View chip = new View(context);
			chip.setLayoutParams(new FrameLayout.LayoutParams(100, 40));
			panel.addView(chip);
		}
		assertEquals(3, panel.getChildrens().size());
		// Three chips 100 wide with spacing 10 in a 250-wide panel: the second starts at 110. The
		// third would end at 320, past 250, so it wraps to top 40+5=45, and the height is
		// 40+5+40=85.
		panel.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		panel.layout(0, 0, 250, panel.getMeasuredHeight());
		assertEquals(85, panel.getMeasuredHeight());
		assertEquals(110, panel.getChildAt(1).getLeft());
		assertEquals(0, panel.getChildAt(2).getLeft());
		assertEquals(45, panel.getChildAt(2).getTop());
	}

	/** Maps (jobs 36, 37): the panel reports its state, and a second expand changes nothing. */
	@Test
	public void slidingPanelExpandsAndCollapsesOnce() {
		SlidingUpPanelLayout layout = new SlidingUpPanelLayout(context);
		layout.addView(new View(context));
		layout.addView(new View(context));
		layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		layout.layout(0, 0, 400, 800);
		assertFalse(layout.isPanelExpanded());
		// expandPanel reports whether the state changed, so a repeat call gives false.
		assertTrue(layout.expandPanel());
		assertTrue(layout.isPanelExpanded());
		assertFalse(layout.expandPanel());
		assertTrue(layout.collapsePanel());
		assertFalse(layout.isPanelExpanded());
	}

	/** Sign-up, collaborate (jobs 2, 47): emailValidation answers true for an invalid address. */
	@Test
	public void emailValidationFlagsInvalidAddresses() {
		assertFalse(CCUtility.emailValidation("asha@example.com"));
		assertTrue(CCUtility.emailValidation("asha@"));
		assertTrue(CCUtility.emailValidation(null));
		// A single-digit day and a single-digit month are each padded to two digits.
		assertEquals("07-03-2015", CCUtility.addLeadingZeroIfNeededDate("7-3-2015"));
	}
}
