package com.torvovio.platform.owner;

import android.widget.ListView;

import com.torvovio.platform.AppTestBase;

/** Data and gestures shared by the owner and employer tests. */
abstract class OwnerTestBase extends AppTestBase {

	/** A date of an earlier day, as the server writes dates. */
	static final String OLD_DATE = "2024-03-05 10:00:00";

	/** Taps a button inside the row at position. */
	static void clickInRow(ListView list, int position, int id) {
		rowView(list, position).findViewById(id).performClick();
	}
}
