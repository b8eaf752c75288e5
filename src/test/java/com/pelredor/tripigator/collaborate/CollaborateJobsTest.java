/*
 * Drives the app under Robolectric through a trip's Collaborate screen and checks both what the
 * user sees and the requests the test server recorded. Each test builds a user and a planned or
 * saved trip through the base class helpers, then opens the trip detail and the collaborate
 * fragment. From there it follows one route: the email dialog, the Facebook share, or the phone
 * contacts list. Assertions read the last recorded /m/save-trip and /m/collaborate requests, so
 * they depend on the save being sent before the share and on requests being kept in arrival order.
 * The nested provider answers the contacts screen's queries, and openPhoneContacts registers it
 * before signing up.
 */
package com.pelredor.tripigator.collaborate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.TripJobsTestBase;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.utility.CCUtility;
import com.facebook.widget.FacebookDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 47-49: collaborating on a trip by email, sharing it on Facebook, inviting phone contacts. */
public class CollaborateJobsTest extends TripJobsTestBase {

	/**
	 * The share tests change static FacebookDialog settings, so every test resets them afterwards;
	 * otherwise a later test in the same JVM would find the share app "installed".
	 */
	@After
	public void noFacebookApp() {
		FacebookDialog.setShareAppInstalled(false);
		FacebookDialog.setShareOutcome(null, null);
	}

	/**
	 * Takes the newest recorded request for the path; with none recorded, the index is -1 and the
	 * get fails, which turns a missing request into a test error.
	 */
	private static Received last(String path) {
		return server.requests(path).get(server.requests(path).size() - 1);
	}

	/**
	 * Keeps the ids in request order and asserts that every entry has type email; ids are trimmed
	 * so a space left after a comma in the typed list does not break the list comparison.
	 */
	private static List<String> collaborators(Received collaborate) {
		List<String> ids = new ArrayList<>();
		for (com.google.gson.JsonElement e : collaborate.json().getAsJsonArray("collaborators")) {
			assertEquals("email", e.getAsJsonObject().get("type").getAsString());
			ids.add(e.getAsJsonObject().get("id").getAsString().trim());
		}
		return ids;
	}

	/** The trip detail's "Collaborate", then waits for the collaborate screen (after the screen capture). */
	private static CCCollaborateFragment openCollaborate(CCHomeActivity home) {
		topFragment(home).getView().findViewById(R.id.lnrCollaborate).performClick();
		// waitFor polls until the collaborate fragment is on top, because the screen switch
		// happens only after the capture; the cast below relies on this wait.
		waitFor("collaborate screen", () -> topFragment(home) instanceof CCCollaborateFragment);
		return (CCCollaborateFragment) topFragment(home);
	}

	/** Signs up, plans a trip and opens Collaborate → Phone contacts once its two contacts with an email are listed. */
	private static CCHomeActivity openPhoneContacts() {
		// Registers the Contacts class under the contacts authority, so ContactsContract queries
		// made by the contacts screen reach the fixed rows below.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		CCHomeActivity home = signUpAndOpenHome("Asha Rao");
		planJaipurAndAgra(home);
		openShownCard(home);
		openCollaborate(home).getView().findViewById(R.id.bPhoneContacts).performClick();
		// The fragment appears before its list is filled, so the count text is checked too; 2
		// matches the provider's two people with an email, out of three.
		waitFor("contacts", () -> topFragment(home) instanceof CCContactsFragment
				&& "2 contacts found".equals(text(topFragment(home).getView(), R.id.tv_phone_contacts_count)));
		return home;
	}

	/**
	 * The email dialog's field is found under the same id as the save dialog's name field.
	 */
	private static EditText emailField(Dialog dialog) {
		return dialog.findViewById(R.id.etRenameEditText);
	}

	/**
	 * Job 47: "Collaborate" on a new plan, then Email: the plan is saved first, the addresses
	 * (comma separated; a list with an invalid one is refused) are saved as collaborators of that trip.
	 */
	@Test
	public void collaborateByEmail() {
		CCHomeActivity home = signUpAndOpenHome("Asha Rao");
		planJaipurAndAgra(home);
		openShownCard(home);
		CCCollaborateFragment collaborate = openCollaborate(home);

		// Tapping Email saves the plan first; the plan has no id yet, so the first save carries
		// trip_id 0.
		collaborate.getView().findViewById(R.id.bEmailFriend).performClick();
		waitFor("first save", () -> server.requests("/m/save-trip").size() == 1);
		assertEquals("0", last("/m/save-trip").param("trip_id"));
		waitFor("email dialog", () -> ShadowDialog.getLatestDialog() instanceof CCDialogEmailShare);
		Dialog emails = ShadowDialog.getLatestDialog();
		// A single invalid entry refuses the whole list: the dialog stays open, the field shows
		// the error, and no second save goes out.
		emailField(emails).setText("ravi@example.com, not-an-address");
		emails.findViewById(R.id.bRenameOk).performClick();
		// Lets queued work run, so a save sent late after the click would still be counted by the
		// asserts below.
		settle(50);
		assertTrue(emails.isShowing());
		assertEquals(home.getString(R.string.enter_valid_emails), emailField(emails).getError().toString());
		assertEquals(1, server.requests("/m/save-trip").size());
		emailField(emails).setText("ravi@example.com, meera@example.org");
		emails.findViewById(R.id.bRenameOk).performClick();
		waitFor("shared", () -> "Trip shared successfully".equals(ShadowToast.getTextOfLatestToast()));

		// The valid list causes the second save; its trip_id is the id the server assigned, which
		// the listing below must match.
		assertEquals(2, server.requests("/m/save-trip").size());
		String tripId = last("/m/save-trip").param("trip_id");
		// A trip saved for sharing by email carries mode 3, the same as in the phone contacts
		// route.
		assertEquals("3", last("/m/save-trip").param("trip_mode"));
		// Asks the server directly rather than through the app, so the check covers what was
		// stored: exactly one planned trip, with the same id the collaborate request used.
		JsonObject mine = call("GET", "my-trips?page=1&token=" + CCUtility.getUserToken(home) + "&user_id=" + CCUtility.getUserID(home), null);
		assertEquals(1, mine.get("planned_trips_count").getAsInt());
		assertEquals(tripId, mine.getAsJsonArray("planned").get(0).getAsJsonObject().get("trip_id").getAsString());
		Received shared = last("/m/collaborate");
		assertEquals(tripId, shared.param("trip_id"));
		assertEquals(CCUtility.getUserToken(home), shared.param("token"));
		// Collaborators are sent in the order they were typed.
		assertEquals(Arrays.asList("ravi@example.com", "meera@example.org"), collaborators(shared));
		// Two saves were sent but there is one trip, so the cached trip count must be 1, in line
		// with the server's planned count.
		assertEquals(1, CCUtility.getUserObject(home).getTripCounts());
	}

	/** Job 48: a saved trip's Collaborate → Facebook saves it as shared (mode 1) and shares the server's link with the trip's name and picture. */
	@Test
	public void shareATripOnFacebook() {
		JsonObject asha = account("Asha Rao");
		// The trip exists on the server before login, so My trips loads it as the only card.
		String tripId = savedTrip(asha, "Goa weekend", 0);
		// Makes the share dialog act as if the app were installed and the post succeeded, which
		// leads to the success alert checked at the end.
		FacebookDialog.setShareAppInstalled(true);
		FacebookDialog.setShareOutcome("post-1", null);
		CCHomeActivity home = logInAndOpenHome(asha);
		settle(50);
		home.findViewById(R.id.rl_home_my_trips).performClick();
		// Waits until the pager holds exactly the one saved card, then idles two seconds so
		// delayed work on the cards runs before the tap.
		waitFor("my trips", () -> topFragment(home) != null && topFragment(home).getView() != null
				&& ((android.support.v4.view.ViewPager) topFragment(home).getView().findViewById(R.id.pager)).getAdapter().getCount() == 1);
		idleFor(2000);
		shownCard(home).findViewById(R.id.llTopLayout).performClick();
		closeHelpScreen(home);
		waitFor("trip detail", () -> topFragment(home) instanceof CCTripPlanFragmentScroll);

		openCollaborate(home).getView().findViewById(R.id.bt_log_in_fb).performClick();
		// The Facebook route ends in an AlertDialog, so waiting for it also ensures the save and
		// the share have already happened.
		waitFor("shared on Facebook", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Received save = last("/m/save-trip");
		assertEquals(tripId, save.param("trip_id"));
		// An already saved trip is saved once more under its own id with mode 1, and nothing else
		// is saved.
		assertEquals("1", save.param("trip_mode"));
		assertEquals(1, server.requests("/m/save-trip").size());
		Bundle post = FacebookDialog.getLastShare();
		assertEquals("Goa weekend", post.getString("name"));
		// The posted link must be the test server's trip page for this id.
		assertEquals(server.baseUrl() + "/trip/" + tripId, post.getString("link"));
		// The picture must be the image_url of entry 1 of the saved trip array, the second entry,
		// not the first.
		JsonObject stop = save.json().getAsJsonObject("trip_data").getAsJsonArray("trip").get(1).getAsJsonObject();
		assertEquals(stop.get("image_url").getAsString(), post.getString("picture"));
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Facebook Share Success", message.getText().toString());
	}

	/** Job 48 from the plan screen: a plan saved there, then shared on Facebook, posts its saved name and picture. */
	@Test
	public void shareAPlanSavedOnThePlanScreen() {
		// The share settings are made before the activity exists, so the app sees them from the
		// start.
		FacebookDialog.setShareAppInstalled(true);
		FacebookDialog.setShareOutcome("post-1", null);
		CCHomeActivity home = signUpAndOpenHome("Asha Rao");
		planJaipurAndAgra(home);
		CCTripPlanFragmentScroll detail = openShownCard(home);
		// Naming and saving the plan first gives the share a saved name to post.
		detail.getView().findViewById(R.id.lnrAddToMyTrips).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.etRenameEditText)).setText("Rajasthan loop");
		name.findViewById(R.id.bRenameOk).performClick();
		waitFor("saved", () -> "Trip saved successfully".equals(ShadowToast.getTextOfLatestToast()));

		openCollaborate(home).getView().findViewById(R.id.bt_log_in_fb).performClick();
		waitFor("shared on Facebook", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Received save = last("/m/save-trip");
		// Two saves: the named one from the plan screen, then the mode 1 save made before sharing.
		assertEquals(2, server.requests("/m/save-trip").size());
		assertEquals("1", save.param("trip_mode"));
		Bundle post = FacebookDialog.getLastShare();
		assertEquals("Rajasthan loop", post.getString("name"));
		// The link uses the id the first save obtained, which the second save reused.
		assertEquals(server.baseUrl() + "/trip/" + save.param("trip_id"), post.getString("link"));
		JsonObject stop = save.json().getAsJsonObject("trip_data").getAsJsonArray("trip").get(1).getAsJsonObject();
		assertEquals(stop.get("image_url").getAsString(), post.getString("picture"));
	}

	/** Job 49: Collaborate → Phone contacts lists the contacts that have an email; the picked ones are confirmed and invited. */
	@Test
	public void inviteFromPhoneContacts() {
		CCHomeActivity home = openPhoneContacts();
		ListView rows = topFragment(home).getView().findViewById(R.id.lv_phone_contacts);
		// Only the two contacts with an email are listed, and they appear in name order, not in
		// the provider's id order.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(Arrays.asList("Meera Iyer", "meera@example.org"), texts(rows.getAdapter().getView(0, null, rows)));
		assertEquals(Arrays.asList("Ravi Menon", "ravi@example.com"), texts(rows.getAdapter().getView(1, null, rows)));

		// Inviting with nothing ticked only shows a toast; nothing is saved.
		topFragment(home).getView().findViewById(R.id.bt_invite_friends).performClick();
		assertEquals("Please choose at least one contact", ShadowToast.getTextOfLatestToast());
		// Ticks both rows through item clicks; settle lets each tick's handler run before the next
		// click.
		for (int i = 0; i < 2; i++) {
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
			settle(20);
		}
		topFragment(home).getView().findViewById(R.id.bt_invite_friends).performClick();
		waitFor("confirmation", () -> ShadowDialog.getLatestDialog() instanceof CCConfirmSendingDialog);
		// The confirmation follows a first save of the plan (id 0) with mode 3, as in the email
		// route.
		Received save = last("/m/save-trip");
		assertEquals("0", save.param("trip_id"));
		assertEquals("3", save.param("trip_mode"));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Two picked names are joined with "and".
		assertEquals("Meera Iyer and Ravi Menon", text(confirm.getWindow().getDecorView(), R.id.tvNames));
		confirm.findViewById(R.id.tvOk).performClick();
		waitFor("invited", () -> "Trip shared successfully".equals(ShadowToast.getTextOfLatestToast()));
		Received invite = last("/m/collaborate");
		JsonObject mine = call("GET", "my-trips?page=1&token=" + CCUtility.getUserToken(home) + "&user_id=" + CCUtility.getUserID(home), null);
		JsonArray planned = mine.getAsJsonArray("planned");
		assertEquals(1, planned.size());
		assertEquals(planned.get(0).getAsJsonObject().get("trip_id").getAsString(), invite.param("trip_id"));
		// Collaborators follow the list's row order.
		assertEquals(Arrays.asList("meera@example.org", "ravi@example.com"), collaborators(invite));
		assertEquals(1, CCUtility.getUserObject(home).getTripCounts());
	}

	/** Job 49 with a search between the ticks: a contact ticked before the list was narrowed is invited too. */
	@Test
	public void contactsTickedBeforeASearchAreInvitedToo() {
		CCHomeActivity home = openPhoneContacts();
		ListView rows = topFragment(home).getView().findViewById(R.id.lv_phone_contacts);
		// Ticks the top row before any search.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		settle(20);
		topFragment(home).getView().findViewById(R.id.imageButton_top_bar_close).performClick();
		((EditText) topFragment(home).getView().findViewById(R.id.etSearch)).setText("Ravi");
		// After the search the adapter holds one row, so index 0 is now the other contact; the
		// earlier tick has to survive this change of adapter contents.
		waitFor("the search", () -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		settle(20);
		topFragment(home).getView().findViewById(R.id.bt_invite_friends).performClick();
		waitFor("confirmation", () -> ShadowDialog.getLatestDialog() instanceof CCConfirmSendingDialog);
		// Both names on the confirmation show that ticks are kept for contacts hidden by the
		// search, not only for visible rows.
		assertEquals("Meera Iyer and Ravi Menon", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvNames));
	}

	/** The phone's contacts: Ravi and Meera with email addresses, and a plumber with only a phone number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds id, display name, phone and email; the null email marks the contact that
		 * the contacts screen has to leave out.
		 */
		private static final String[][] PEOPLE = {{"1", "Ravi Menon", "98000 00002", "ravi@example.com"},
				{"2", "Plumber", "98000 00003", null}, {"3", "Meera Iyer", "98000 00004", "meera@example.org"}};

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the URI path picks the answer; projection, selection and sort order are
			// ignored.
			String path = uri.getPath();
			// The contacts list returns every person with id and name, including the one without
			// an email.
			if (path.equals("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
				for (String[] p : PEOPLE) {
					c.addRow(new Object[]{p[0], p[1]});
				}
				return c;
			}
			// The person is chosen by matching the first selection argument to the id; with no
			// arguments nothing matches and the phone and email cursors come back empty.
			String[] person = null;
			for (String[] p : PEOPLE) {
				if (args != null && args.length > 0 && p[0].equals(args[0])) {
					person = p;
				}
			}
			if (path.equals("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1,
						ContactsContract.CommonDataKinds.Phone.DATA2});
				if (person != null) {
					c.addRow(new Object[]{person[0], person[1], person[2], "2"});
				}
				return c;
			}
			if (path.equals("/data/emails")) {
				MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DATA});
				// An email row is added only when the person has an address, so the email lookup
				// for the third row returns an empty cursor.
				if (person != null && person[3] != null) {
					c.addRow(new Object[]{person[0], person[3]});
				}
				return c;
			}
			// Any other path gets an empty cursor with an id column rather than null, so a caller
			// that iterates it sees no rows.
			return new MatrixCursor(new String[]{ContactsContract.Data._ID});
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider only answers reads: type lookups return null, and inserts, deletes and
		 * updates change nothing.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
