/*
 * Checks two list adapters under Robolectric. The message adapter fills a row's four text fields
 * from a MessageObject, and it recolours the header and timestamp by direction when a row view is
 * reused. The string adapter shows labels from the list given last to setList.
 */
package com.solnolix.bsmapp1.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.health08.R;
import com.solnolix.bsmapp1.dataObject.MessageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Reads the text of a row's view by id; a view of another type would throw ClassCastException
	 * on the cast.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void messageRowsShowFieldsAndRecolourOnReuse() {
		List<MessageObject> log = new ArrayList<>();
		// Builds a "received" message, then a "sent" one. log.size() is read before each add, so
		// it is 0, then 1, and the timestamps end "00" and "01", as do the raw strings.
		for (String dir : new String[] {"received", "sent"}) {
			MessageObject m = new MessageObject();
			m.timestamp = "12:00:0" + log.size();
			m.rawType = "STATUS";
			m.sendReceive = dir;
			m.raw = "AA 55 0" + log.size();
			log.add(m);
		}
		MessageAdapter a = new MessageAdapter(ctx, R.layout.command, log);
		ListView parent = new ListView(ctx);
		View row = a.getView(0, null, parent);
		assertEquals("12:00:00 STATUS received AA 55 00", text(row, R.id.timestamp) + " " + text(row, R.id.rawType)
				+ " " + text(row, R.id.sendReceive) + " " + text(row, R.id.raw));
		LinearLayout header = row.findViewById(R.id.header);
		assertEquals(Color.rgb(199, 223, 242), ((ColorDrawable) header.getBackground()).getColor());
		// The recycled row takes the second message and the "sent" colours.
		assertEquals(row, a.getView(1, row, parent));
		assertEquals("AA 55 01", text(row, R.id.raw));
		assertEquals(Color.rgb(242, 218, 199), ((ColorDrawable) header.getBackground()).getColor());
		assertEquals(Color.rgb(232, 103, 0), ((TextView) row.findViewById(R.id.timestamp)).getCurrentTextColor());
	}

	@Test
	public void stringRowsShowLabelsAfterSetList() {
		StringListAdapter a = new StringListAdapter(ctx, R.layout.list_item, Arrays.asList("one"));
		// The list given here replaces the constructor's single item, so the count is 2, not 1 or
		// 3.
		a.setList(Arrays.asList("first", "second"));
		assertEquals(2, a.getCount());
		assertEquals("second", a.getItem(1));
		assertEquals("second", text(a.getView(1, null, new ListView(ctx)), R.id.label));
	}
}
