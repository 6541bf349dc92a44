/*
 * Covers writing a post against the stub server. Text is required and trimmed, images come back
 * from the picker as a path list, at most nine are taken, and a posted entry with its uploaded
 * images then shows in the feed. pick drives the whole flow, from the grid's add tile through the
 * choice dialog to a faked picker result. It returns the picker's maxNumber, so callers can check
 * how many slots were left.
 */
package com.torvovio.platform.circle;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.ImageGridViewAdapter;
import com.torvovio.platform.bean.PostFileBean;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.task.UploadManage;
import com.torvovio.platform.ui.circle.CircleFragmentActivity;
import com.torvovio.platform.ui.circle.PostActivity;
import com.torvovio.platform.ui.common.photochoose.PictureChooseActivity;
import com.torvovio.platform.utils.dialog.DialogMutiChooseImage;
import com.torvovio.platform.vo.CircleVo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post (PostActivity) with images picked through DialogMutiChooseImage. */
public class PostTest extends CircleTestBase {

	@Before
	public void freshUploadQueue() {
		// the queue is one instance per process; a fresh one for this test's application
		UploadManage.instance = null;
	}

	/** Taps the add tile, then the album button, and hands back the picker's result. */
	static int pick(PostActivity activity, String... paths) {
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		advance(50);
		// The add tile sits last in the grid while fewer than nine images are held, so tapping it
		// opens the choice dialog.
		int last = grid.getAdapter().getCount() - 1;
		// getChildAt counts only visible children, hence the offset by the first visible position.
		grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, last);
		latestDialog().findViewById(R.id.dialog_chooseimages).performClick();
		ShadowActivity.IntentForResult picker = startedForResult(activity, PictureChooseActivity.class);
		assertEquals(DialogMutiChooseImage.CODE_MUTICHOOSE, picker.requestCode);
		ArrayList<String> list = new ArrayList<String>();
		for (String path : paths) {
			list.add(path);
		}
		// The picked paths go back under the pathlist extra, the form in which the activity reads
		// a picker result.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("pathlist", list));
		return picker.intent.getIntExtra("maxNumber", -1);
	}

	@Test
	public void postWithImagesIsUploadedAndShowsInTheFeed() throws Exception {
		Map<String, Object> me = loggedIn("13800000001", "0");
		PostActivity post = startActivity(PostActivity.class);
		assertEquals("说吧", text(post, R.id.title));
		type(post, R.id.content, "  新到一台25吨汽车吊  ");
		String jpg = imageFile("crane.jpg", 40, 30, 0xdd8800).getAbsolutePath();
		String png = imageFile("site.png", 40, 30, 0x2277cc).getAbsolutePath();
		// With no images yet the picker may take nine. Two picked plus the add tile make three
		// grid items.
		assertEquals(9, pick(post, jpg, png));
		GridView grid = (GridView) post.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());

		click(post, R.id.release);
		waitForToast("发布成功");
		// The post row is saved before the finish, but the images reach POST_FILES afterwards,
		// hence the wait for two.
		waitForFinishWithResult(post, Activity.RESULT_OK);
		Map<String, Object> saved = server.store().table(CircleApi.POSTS).list().get(0);
		// The spaces typed around the text are trimmed before it is saved.
		assertEquals("新到一台25吨汽车吊", saved.get("contentl"));
		assertEquals(textOf(me, "user_id"), textOf(saved, "createuserid"));
		waitUntil("two images uploaded", () -> server.store().table(CircleApi.POST_FILES).size() == 2);

		CircleFragmentActivity feed = FeedTest.openFeed(1);
		ListView list = refreshList(feed);
		CircleVo vo = (CircleVo) list.getAdapter().getItem(0);
		assertEquals("新到一台25吨汽车吊", vo.getContentl());
		GridView images = (GridView) visibleRow(list, 0).findViewById(R.id.circle_gridview);
		assertTrue(images.getAdapter() instanceof ImageGridViewAdapter);
		assertEquals(2, images.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			String url = ((PostFileBean) images.getAdapter().getItem(i)).getFileUrl();
			// Uploaded images are served back under the stub's /files/ path.
			assertTrue(url, url.startsWith(server.base() + "/files/"));
		}
	}

	@Test
	public void postNeedsTextAndTakesAtMostNineImages() throws Exception {
		loggedIn("13800000001", "0");
		PostActivity post = startActivity(PostActivity.class);
		type(post, R.id.content, "   ");
		// Blank text is refused with a toast, and the screen stays open.
		clickExpectingToast(post, R.id.release, "请输入内容");
		assertFalse(post.isFinishing());

		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			// Multiplying by i + 1 gives each of the nine files its own colour.
			paths.add(imageFile("p" + i + ".jpg", 40, 30, 0x112233 * (i + 1)).getAbsolutePath());
		}
		GridView grid = (GridView) post.findViewById(R.id.gridview);
		assertEquals(9, pick(post, paths.subList(0, 4).toArray(new String[0])));
		assertEquals(5, grid.getAdapter().getCount());
		// Worked through: four picked leave five slots, so the second picker's maxNumber is 5.
		// After it, the nine images fill the grid with no add tile.
		assertEquals(5, pick(post, paths.subList(4, 9).toArray(new String[0])));
		assertEquals("nine images, no add tile", 9, grid.getAdapter().getCount());

		advance(50);
		// A long press on the first image removes it, so eight images plus the add tile again make
		// nine items, and the next picker allows one.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals("eight images and the add tile again", 9, grid.getAdapter().getCount());
		assertEquals(1, pick(post, paths.get(0)));
		assertEquals(9, grid.getAdapter().getCount());
		// No post was ever released, so the server holds none.
		assertEquals(0, server.store().table(CircleApi.POSTS).size());
	}
}
