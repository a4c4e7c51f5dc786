/*
 * Checks that user 1's activity list settles at three adapter entries and that entry 1 shows the
 * open yoga class. Clicking that entry must start ActivityState with its Activity_Id.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Screens;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MyActivityCenterTest {

	@Test
	public void myActivitiesAreOnlyTheOnesIJoinedAndOpenTheirTicket() throws Exception {
		StandIns.gymApi();
		Screens.logIn(1, "李明", "aW11MXBhc3M=");
		MyActivityCenter mine = Robolectric.buildActivity(MyActivityCenter.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.list);
		// Waits for more than two entries and then requires exactly three, so a fourth one fails
		// the test.
		StandIns.waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals(3, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.venue_name);
		assertEquals("瑜伽公开课", name.getText().toString());
		// Position 1 is the entry whose name was read above, and its id goes out as the string
		// "2".
		shadowOf(list).performItemClick(1);
		Intent ticket = shadowOf(mine).getNextStartedActivity();
		assertEquals(ActivityState.class.getName(), ticket.getComponent().getClassName());
		assertEquals("2", ticket.getStringExtra("Activity_Id"));
	}
}
