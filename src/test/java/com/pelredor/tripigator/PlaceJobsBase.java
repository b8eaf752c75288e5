/*
 * Gathers the static helpers shared by the place-screen tests. They lay out the home window at a
 * fixed phone size, find views by id or by predicate, read texts from list rows, and drive the
 * plan-a-trip form from start to finish. Most lookups walk the whole decor view, so they also meet
 * hidden copies of views; shown() and the header and footer counts in the row helpers are how
 * tests skip those. planTripToJaipur must run before shownTripTotal and openStop, which expect the
 * trip detail fragment on top. Several helpers advance the main looper's clock, so the order of
 * calls changes what the screens have done.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.model.ClickTag;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCheckBox;
import com.pelredor.tripigator.view.ScrollBarListView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Helpers of the destination, hotel, restaurant and activity job tests (jobs 20-33): screens
 * reached in explore mode or from a trip planned through the form.
 */
public abstract class PlaceJobsBase extends JobTestBase {

	/** Lays the screen out at phone size, so lists have rows and views have sizes. */
	protected static void layout(CCHomeActivity home) {
		// Starts from the decor view, so the whole window gets sizes and not just one fragment's
		// views.
		layout(home.getWindow().getDecorView());
	}

	protected static void layout(View root) {
		// EXACTLY specs force the root to 480 by 800 px whatever its layout params say. Without a
		// measure and layout pass, views keep zero width and height and lists place no rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/**
	 * A missing view fails with the id's resource name rather than a NullPointerException. An id
	 * on a view that is not a TextView throws ClassCastException at the cast.
	 */
	protected static String text(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
		return ((TextView) v).getText().toString();
	}

	/** The first view under root (root included) that the test accepts, or null. */
	protected static View find(View root, Predicate<View> test) {
		// Walks the tree depth first, testing a parent before its children and children in index
		// order. Of two matches, the one in the earlier child subtree wins.
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The view with the id that the user sees: the lists add invisible copies of the search and
	 * filter bars as header and footer spacers.
	 */
	protected static View shown(CCHomeActivity home, int id) {
		// isShown() is true only when the view and every ancestor are VISIBLE and the view is
		// attached to a window, which is what rules out the invisible header and footer copies
		// that share the id.
		View v = find(home.getWindow().getDecorView(), x -> x.getId() == id && x.isShown());
		assertNotNull("no shown view " + home.getResources().getResourceEntryName(id), v);
		return v;
	}

	/** Types into the search field the user sees. */
	protected static void search(CCHomeActivity home, String text) {
		((EditText) shown(home, R.id.etSearch)).setText(text);
	}

	/** The texts of the given child views, in order: month bubbles, toggles and the like. */
	protected static List<String> childTexts(ViewGroup group) {
		// Every child must be a TextView, or the cast throws.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** The latest dialog shown, which must be of the given type. */
	protected static <T extends Dialog> T dialog(Class<T> type) {
		// When no dialog was ever shown, d is null; isInstance(null) is false, so the && stops
		// before d.isShowing() can throw. A latest dialog that was already dismissed also fails.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("expected a " + type.getSimpleName() + ", got " + d, type.isInstance(d) && d.isShowing());
		return type.cast(d);
	}

	/** The list inside a ScrollBarListView. */
	protected static ListView list(CCHomeActivity home, int scrollBarListId) {
		// Throws ClassCastException if the id is not a ScrollBarListView.
		return ((ScrollBarListView) home.findViewById(scrollBarListId)).getListView();
	}

	/** A row's view as the list builds it (position counts the list's header views). */
	protected static View row(ListView list, int position) {
		// Builds a fresh row with no convertView, so rows not yet laid out can be read too. Once a
		// list has headers, getAdapter() returns the wrapping adapter whose indexes count them:
		// with one header, position 0 asks for index 1.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The text of the given view in each row of the list, headers and footers left out. */
	protected static List<String> column(ListView list, int textId) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		// Example: 1 header, 2 footers and an adapter count of 8 read indexes 1 to 5, five rows.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(text(adapter.getView(i, null, list), textId));
		}
		return texts;
	}

	/** Flings the list to its end, as a user does, and lets the fling run. */
	protected static void flingToEnd(CCHomeActivity home, ListView list) {
		layout(home);
		// A high velocity carries the fling to the end. The 3 s of main looper time lets the
		// scroller's frames run, since the clock does not move by itself.
		list.fling(30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Types into the place search of the choose-place or choose-region screen and taps a row. */
	private static void pickPlace(CCHomeActivity home, String typed, int row) {
		typeInto(home, R.id.etSearch, typed);
		// 1100 ms rather than exactly 1000 leaves a margin, so the delayed search has surely
		// fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the search waits 1 s
		ListView places = (ListView) home.findViewById(R.id.lvPlaceSearch);
		// Waits until the adapter has more than row entries, so the index exists: row 1 needs at
		// least two.
		waitFor("places for " + typed, () -> places.getAdapter().getCount() > row);
		// performClick() on a row built by getView() runs only the row view's own click listener,
		// not the list's item listener.
		places.getAdapter().getView(row, null, places).performClick();
		settle(50);
	}

	/**
	 * Plans a trip from Delhi to Jaipur (culture) through the plan-a-trip form and opens the first
	 * plan's detail (CCTripPlanFragmentScroll). The help screens count as seen.
	 */
	protected static CCHomeActivity planTripToJaipur(CCHomeActivity home) {
		CCUtility.setHelpScreenSeenFor(home, "CCTripPlanViewPagerFragment");
		CCUtility.setHelpScreenSeenFor(home, "CCTripPlanFragmentScroll");
		home.addPlanTripFragment();
		settle(50);
		home.findViewById(R.id.relStartingFrom).performClick();
		settle(50);
		pickPlace(home, "Delhi", 1); // row 0 is "current location"
		home.findViewById(R.id.relGoingTo).performClick();
		settle(50);
		pickPlace(home, "Jaipur", 0);
		home.findViewById(R.id.tv_top_bar_done).performClick();
		settle(50);
		home.findViewById(R.id.relPickInterest).performClick();
		// The interest picker is a dialog outside the activity's views, so it is taken from
		// ShadowDialog.
		Dialog interests = ShadowDialog.getLatestDialog();
		((CCCheckBox) interests.findViewById(R.id.cb_culture)).setChecked(true);
		interests.findViewById(R.id.b_done).performClick();
		settle(50);
		home.findViewById(R.id.btnPlanNow).performClick();
		// Each clause guards the next: the list may not exist yet, then its adapter may be null
		// until plans arrive.
		waitFor("trip plans", () -> home.findViewById(R.id.llScrollCards) != null
				&& ((ListView) home.findViewById(R.id.llScrollCards)).getAdapter() != null
				&& ((ListView) home.findViewById(R.id.llScrollCards)).getAdapter().getCount() > 0);
		ListView cards = (ListView) home.findViewById(R.id.llScrollCards);
		// Calls the list's item click listener directly with a freshly built row, position 0 and
		// id 0; no touch is simulated.
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		waitFor("trip detail", () -> topFragment(home) instanceof CCTripPlanFragmentScroll && topFragment(home).getView() != null);
		return home;
	}

	/** The trip total shown on the trip detail. */
	protected static int shownTripTotal(CCHomeActivity home) {
		waitFor("trip detail", () -> topFragment(home) instanceof CCTripPlanFragmentScroll && topFragment(home).getView() != null);
		// parseInt throws if the shown total holds anything but an integer, so this also checks
		// the field's format.
		return Integer.parseInt(text(topFragment(home).getView(), R.id.tvApproxCostStandAlone));
	}

	/** Taps the trip detail's stop at the given destination: the destination screen, planned mode. */
	protected static void openStop(CCHomeActivity home, String destinationId) {
		View trip = topFragment(home).getView();
		List<ModelTrip> stops = home.getTripPlanCustomized().getTrip();
		// Matches the stop views tagged with a ClickTag whose isImage() is false. The tag's
		// position indexes home's customized trip list to compare destination ids, and get()
		// throws if a tag position falls outside that list.
		View stop = find(trip, v -> v.getTag() instanceof ClickTag && !((ClickTag) v.getTag()).isImage()
				&& destinationId.equals(stops.get(((ClickTag) v.getTag()).getPosition()).getDestinationId()));
		assertNotNull("no stop at " + destinationId, stop);
		stop.performClick();
		// Waits for the destination fragment and also for its weather request for this
		// destination, so the screen has started loading.
		waitFor("destination detail", () -> topFragment(home) instanceof CCDestinationFragment
				&& server.requests("/m/weather/" + destinationId).size() > 0);
		settle(100);
	}

	/** Goes back as the top bar's back button does. */
	protected static void back(CCHomeActivity home) {
		// popBackStack() is asynchronous, so settle lets the transaction run before the caller
		// looks at the top fragment.
		home.getSupportFragmentManager().popBackStack();
		settle(100);
	}
}
