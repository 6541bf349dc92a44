/*
 * Exercises the photo pickers against MediaStoreProvider, a gallery backed by an in-memory table
 * that is installed before each test. addImage writes a real small file and a gallery row, so the
 * album browser PictureChooseActivity can group the images by folder. The tests walk the post
 * screen's multi-pick path with its 9-image cap, the album walkthrough where nothing ends up
 * picked, and the settings head-photo dialog, whose camera path inserts a gallery row that the
 * test then fills with a file as a camera app would. Results go back to the calling screen through
 * receiveResult.
 */
package com.torvovio.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.circle.PostActivity;
import com.torvovio.platform.ui.common.photochoose.PictureChooseActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;
import com.torvovio.platform.utils.dialog.DialogChooseImage;
import com.torvovio.platform.utils.dialog.DialogMutiChooseImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo pickers and the album browser. */
public class PhotoPickerTest extends AppTestBase {

	/**
	 * Counter for the date_modified column; each added image gets the next value, so later images
	 * are newer.
	 */
	private long modified;

	@Before
	public void gallery() {
		MediaStoreProvider.install();
	}

	/** A real small image file in the gallery, newer than the ones added before. */
	private String addImage(String folder, String name, String mimeType) throws Exception {
		File file = imageFile(folder + "/" + name, 6, 6, 0x3366cc);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
		// Pre-increment, so the first image gets 1 and the order of adding equals the order of
		// age.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, ++modified);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}

	@Test
	public void postPicksPhotosFromGroupedAlbumsUpToMaxNumber() throws Exception {
		String[] camera = new String[10];
		for (int i = 0; i < camera.length; i++) {
			camera[i] = addImage("Camera", "c" + i + ".jpg", "image/jpeg");
		}
		addImage("Screenshots", "s0.png", "image/png");
		addImage("Download", "d0.gif", "image/gif");

		PostActivity post = startActivity(PostActivity.class);
		GridView images = (GridView) post.findViewById(R.id.gridview);
		images.performItemClick(null, 0, 0);
		Dialog dialog = latestDialog();
		assertTrue(dialog instanceof DialogMutiChooseImage);
		dialog.findViewById(R.id.dialog_chooseimages).performClick();
		assertFalse(dialog.isShowing());
		ShadowActivity.IntentForResult open = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(DialogMutiChooseImage.CODE_MUTICHOOSE, open.requestCode);
		// The post screen asks the picker for at most nine images.
		assertEquals(9, open.intent.getIntExtra("maxNumber", 0));

		PictureChooseActivity picker = startActivity(PictureChooseActivity.class, open.intent);
		ListView albums = waitForRows(listView(picker, R.id.image_group_listview), 2);
		// A TreeMap sorts by album name, so the check does not depend on the order of the list
		// rows.
		Map<String, String> counts = new TreeMap<String, String>();
		for (int i = 0; i < 2; i++) {
			View row = albums.getAdapter().getView(i, null, albums);
			counts.put(((TextView) row.findViewById(R.id.group_name)).getText().toString(),
					((TextView) row.findViewById(R.id.group_number)).getText().toString());
		}
		assertEquals("{Camera=10, Screenshots=1}", counts.toString());

		// The album row order is not fixed, so the Camera row is found by its label.
		int cameraRow = "Camera".equals(((TextView) albums.getAdapter().getView(0, null, albums)
				.findViewById(R.id.group_name)).getText().toString()) ? 0 : 1;
		albums.performItemClick(null, cameraRow, cameraRow);
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) picker.findViewById(R.id.image_choose_gridview);
		View chooser = (View) grid.getParent();
		assertEquals(10, grid.getAdapter().getCount());
		// Ticking cells 0 to 8 fills the nine-image limit.
		for (int cell = 0; cell < 9; cell++) {
			assertTrue(tick(grid, cell).isChecked());
		}
		assertEquals("完成(9/9)", ((TextView) chooser.findViewById(R.id.title_right)).getText().toString());
		// The tenth tick is refused: the box stays unchecked and a toast gives the limit.
		assertFalse(tick(grid, 9).isChecked());
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());

		chooser.findViewById(R.id.titlelay_right).performClick();
		waitForFinishWithResult(picker, Activity.RESULT_OK);
		ArrayList<String> newestFirst = new ArrayList<String>();
		// The grid lists newest first, so cells 0 to 8 are images c9 down to c1, and c0 is the one
		// left out.
		for (int i = 9; i >= 1; i--) {
			newestFirst.add(camera[i]);
		}
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(newestFirst, result.getSerializableExtra("pathlist"));

		// The post shows the nine photos; the add tile goes at nine.
		shadowOf(post).receiveResult(open.intent, Activity.RESULT_OK, result);
		assertEquals(9, images.getAdapter().getCount());
	}

	@Test
	public void setupPicksItsHeadPhotoFromTheAlbumOrTheCamera() throws Exception {
		Map<String, Object> user = loggedIn("13800138001", "0");
		SetupActivity setup = startActivity(SetupActivity.class);

		click(setup, R.id.mine_setup_imghead);
		// Cancel closes the choice dialog and starts no activity.
		latestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertFalse(latestDialog().isShowing());
		assertNull(shadowOf(setup).getNextStartedActivity());

		click(setup, R.id.mine_setup_imghead);
		assertTrue(latestDialog() instanceof DialogChooseImage);
		latestDialog().findViewById(R.id.dialog_chooseimages).performClick();
		ShadowActivity.IntentForResult album = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(DialogChooseImage.CODE_ALBUM, album.requestCode);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The album path uses the system pick action on the image MIME type.
		assertEquals("image/*", album.intent.getType());

		click(setup, R.id.mine_setup_imghead);
		latestDialog().findViewById(R.id.dialog_takephoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(DialogChooseImage.CODE_PHOTOGRAPH, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Before starting the camera the screen inserted a gallery row; its URI is passed as the
		// output target.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor row = setup.getContentResolver().query(photo, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertTrue(row.getString(row.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)).endsWith(".jpg"));
		row.close();

		// The camera app saves the shot where the row says; the screen uploads it as the head photo.
		File shot = imageFile("DCIM/shot.jpg", 6, 6, 0x3366cc);
		ContentValues saved = new ContentValues();
		saved.put(MediaStore.Images.Media.DATA, shot.getAbsolutePath());
		// Filling the row's data column with a real file stands in for the camera saving the shot.
		setup.getContentResolver().update(photo, saved, null, null);
		shadowOf(setup).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		waitForToast("头像修改成功");
		// The upload leaves the user row with an http head image URL from the stub server.
		String imghead = (String) server.store().table(UserApi.USERS).get(user.get("user_id")).get("imghead");
		assertTrue(imghead, imghead.startsWith("http://"));
	}

	@Test
	public void pickerGivesNoResultWhenNothingStaysPicked() throws Exception {
		addImage("Camera", "c0.jpg", "image/jpeg");
		PostActivity post = startActivity(PostActivity.class);
		((GridView) post.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		latestDialog().findViewById(R.id.dialog_chooseimages).performClick();
		Intent open = shadowOf(post).getNextStartedActivityForResult().intent;

		PictureChooseActivity picker = startActivity(PictureChooseActivity.class, open);
		ListView albums = waitForRows(listView(picker, R.id.image_group_listview), 1);
		albums.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) picker.findViewById(R.id.image_choose_gridview);
		View chooser = (View) grid.getParent();
		// The first tap checks the single image and the second unchecks it, so the count is back
		// to zero.
		tick(grid, 0);
		assertFalse(tick(grid, 0).isChecked());
		assertEquals("完成(0/9)", ((TextView) chooser.findViewById(R.id.title_right)).getText().toString());

		// Back returns to the albums; the album opens again.
		chooser.findViewById(R.id.titlelay_left).performClick();
		ShadowLooper.idleMainLooper();
		// Back leaves the image grid and returns to the album list, so the grid view is gone.
		assertNull(picker.findViewById(R.id.image_choose_gridview));
		albums.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		grid = (GridView) picker.findViewById(R.id.image_choose_gridview);
		((View) grid.getParent()).findViewById(R.id.titlelay_right).performClick();
		// Finishing with no image picked returns a cancelled result.
		waitForFinishWithResult(picker, Activity.RESULT_CANCELED);
	}

	/** Taps the check box of a grid cell and returns it. */
	private static CheckBox tick(GridView grid, int cell) {
		// Builds a fresh cell view from the adapter each call, so the checked state shown comes
		// from the adapter's state, not from a reused view.
		CheckBox box = (CheckBox) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.pic_item_checkBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		return box;
	}
}
