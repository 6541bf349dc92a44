/*
 * Covers the performance tables. This includes the list filtered by type, brand and tonnage, a
 * table's sections with a dialog of sub-sections, and the cases where there are no sub-sections or
 * no data. It also covers long-press saving of a section image to the file the code writes. Data
 * comes from the stub server, with one extra section inserted. The test that swaps a server
 * handler restores all knowledge handlers in finally by registering a fresh KnowledgeApi, so later
 * tests get normal replies.
 */
package com.torvovio.platform.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.KnowledgeApi;
import com.torvovio.platform.stubserver.Reply;
import com.torvovio.platform.ui.home.knowledge.KnowSortDetailActivity;
import com.torvovio.platform.ui.home.knowledge.KnowSortItemDetailActivity;
import com.torvovio.platform.ui.home.knowledge.KnowSortListActivity;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The performance tables: the filtered list, a table's sections, a section's files and images. */
public class PerformanceTest extends AppTestBase {

	@Test
	public void tablesFilterByTypeBrandAndTonnage() {
		// Without filters, the type-4 list shows two tables.
		KnowSortListActivity list = startActivity(KnowSortListActivity.class,
				intent(KnowSortListActivity.class, "type", "4"));
		waitForRows(list, 2);
		// Each pick narrows the list further. The type leaves one table, one brand leaves none,
		// and the other brand brings the table back.
		pickWheelItem(list, R.id.linlay_type, "汽车吊");
		waitForRows(list, 1);
		pickWheelItem(list, R.id.linlay_brand, "三一");
		waitForRows(list, 0);
		pickWheelItem(list, R.id.linlay_brand, "徐工");
		waitForRows(list, 1);
		// The tonnage is typed into a prompt. The value 55 matches nothing, while 25 matches the
		// one remaining table, which leaves the filter at 25.
		for (String tons : new String[] { "55", "25" }) {
			click(list, R.id.linlay_tonnage);
			typeTonnageAndConfirm(tons);
			waitForRows(list, "55".equals(tons) ? 0 : 1);
		}
		ListView rows = waitForRows(list, 1);
		assertEquals("徐工QY25K5汽车吊性能表", rowText(rows, 0, R.id.item_know_title));
		tapRow(rows, 0);
		Intent detail = started(list, KnowSortDetailActivity.class);
		assertEquals("1", detail.getStringExtra("performance_id"));
		assertEquals("徐工QY25K5汽车吊性能表", detail.getStringExtra("title"));
	}

	@Test
	public void tableOpensItsAppearanceSectionsAndSubSections() {
		KnowSortDetailActivity detail = startActivity(KnowSortDetailActivity.class, intent(KnowSortDetailActivity.class,
				"performance_id", "1", "title", "徐工QY25K5汽车吊性能表"));
		ListView rows = waitForRows(listView(detail, R.id.listView), 2);
		assertEquals("徐工QY25K5汽车吊性能表", text(detail, R.id.thistitle));
		assertEquals("主臂起重性能表", rowText(rows, 0, R.id.item_know_title));
		assertEquals("副臂起重性能表", rowText(rows, 1, R.id.item_know_title));
		// The appearance button opens the item page with the table's own id, 1. Section row 0
		// opens its own id, 2.
		click(detail, R.id.appearance);
		assertEquals("1", started(detail, KnowSortItemDetailActivity.class).getStringExtra("performance_id"));
		tapRow(rows, 0);
		assertEquals("2", started(detail, KnowSortItemDetailActivity.class).getStringExtra("performance_id"));

		// Section row 1 has sub-sections, shown in a dialog holding a second list. Its second
		// entry opens id 5.
		tapRow(rows, 1);
		waitUntil("sub-sections", () -> latestDialog() != null && latestDialog().findViewById(R.id.secondlist) != null);
		ListView second = (ListView) latestDialog().findViewById(R.id.secondlist);
		assertEquals(2, second.getAdapter().getCount());
		assertEquals("副臂15m起重性能", rowText(second, 1, R.id.item_know_title));
		tapRow(second, 1);
		assertEquals("5", started(detail, KnowSortItemDetailActivity.class).getStringExtra("performance_id"));

		// a section said to have sub-sections that has none
		insertRow(KnowledgeApi.SECTIONS, "performanceid", "2", "title", "塔式副臂起重性能表", "type", "1", "level", "2",
				"parentid", "");
		// Forgets earlier dialogs so latestDialog can only be one raised by the second table's
		// screen.
		ShadowDialog.reset();
		KnowSortDetailActivity other = startActivity(KnowSortDetailActivity.class, intent(KnowSortDetailActivity.class,
				"performance_id", "2", "title", "三一SCC550E履带吊性能表"));
		tapRow(waitForRows(listView(other, R.id.listView), 2), 1);
		waitForToast("无详细列表");
		// The section of table 2 with no children gets a toast and a dialog without the second
		// list.
		assertNull(latestDialog().findViewById(R.id.secondlist));

		// a table whose sections come back with empty data shows none
		server.handle("/app_knowledge/selectPerformancerecDatail.do", request -> Reply.ok().put("data", ""));
		try {
			KnowSortDetailActivity empty = startActivity(KnowSortDetailActivity.class, intent(KnowSortDetailActivity.class,
					"performance_id", "3", "title", "空表"));
			// Waits until the background request has been answered, so the count reflects the
			// reply rather than a list not yet filled.
			waitForThreadTasksToEnd("sections answered");
			assertEquals(0, listView(empty, R.id.listView).getAdapter().getCount());
		} finally {
			// Puts back the real handlers so the replaced sections reply does not leak into other
			// tests.
			new KnowledgeApi().register(server);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery entry decodes the saved file
	public void longPressSavesAnImageWhereTheCodeWritesIt() throws Exception {
		KnowSortItemDetailActivity page = startActivity(KnowSortItemDetailActivity.class,
				intent(KnowSortItemDetailActivity.class, "performance_id", "2"));
		ListView rows = waitForRows(listView(page, R.id.listView), 2);
		assertEquals("主臂长度10.5m～39m，最大额定起重量25t", rowText(rows, 0, R.id.item_know_title));
		// The save copies the loader's cached file, so the test waits until the image URL has a
		// file in the disk cache.
		final String url = server.url("/static/knowledge/chart.png");
		View image = rowView(rows, 1).findViewById(R.id.image);
		waitUntil("image cached", () -> {
			File cached = ImageOpera.getInstance(page).getLoader().getDiskCache().get(url);
			return cached != null && cached.isFile();
		});

		// a line of text offers nothing to save
		assertFalse(rowView(rows, 0).findViewById(R.id.item_know_title).performLongClick());
		image.performLongClick();
		// Runs the main looper so the confirmation prompt raised by the long press is shown.
		ShadowLooper.idleMainLooper();
		confirmPrompt("是否保存图片?");
		waitForToast("保存成功");
		// Saving writes one png into the image folder under the cache path, byte for byte equal to
		// the stub server's picture.
		File[] saved = new File(ImageOpera.getCachePath() + "/image").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		InputStream in = getClass().getClassLoader().getResourceAsStream("stubserver/static/knowledge/chart.png");
		assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved[0].toPath()));
		in.close();
		// Only the save toast appeared, so loading and saving raised no other toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
