/*
 * Exercises the photo upload flow under Robolectric: AddPhotoActivity's form and its checks, the
 * folder picker, the photo picker and the nine-photo cap. The device's image store is the Gallery
 * provider registered under the MediaStore authority, which lists whatever paths the test put into
 * the static gallery list. photos writes real image files under a temporary folder and adds their
 * paths to that list. Chosen photos travel between the screens through MyApplication.mSelectList,
 * which the pickers fill and the form submits.
 */
package com.torvitro.weiyingxiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.PhotoModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The tall screen qualifier lets the grids lay out enough child views for getChildAt to reach
 * every cell the tests tap; a cell that was not laid out would come back null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class UploadTest extends AppTestSupport {

	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** The device's image store: the paths it lists, newest first. */
	static final List<String> gallery = new ArrayList<>();

	/**
	 * Answers every query, whatever its URI, selection or sort order, with one DATA column holding
	 * the gallery paths in list order. Writes change nothing.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : gallery) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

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

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void emptyGallery() {
		gallery.clear();
		// Registering under MediaStore.AUTHORITY sends the app's own MediaStore queries to
		// Gallery; clearing the list first keeps one test's photos out of the next.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
	}

	/** Writes count small PNG photos into folder and the device's image store; returns their paths. */
	List<String> photos(String folder, int count) throws Exception {
		File dir = new File(temp.getRoot(), folder);
		dir.mkdirs();
		List<String> paths = new ArrayList<>();
		// Files are numbered from 1, so photos("Camera", 3) gives Camera/IMG_1.png to IMG_3.png,
		// in the same order in the returned list and in the gallery.
		for (int i = 1; i <= count; i++) {
			File file = new File(dir, "IMG_" + i + ".png");
			Files.write(file.toPath(), PNG);
			paths.add(file.getPath());
		}
		gallery.addAll(paths);
		return paths;
	}

	ActivityController<AddPhotoActivity> addPhoto() {
		login("1", "13800000001", "小明", "123456");
		loadPiazza();
		return Robolectric.buildActivity(AddPhotoActivity.class,
				new Intent().putExtra("aid", "12").putExtra("aname", "城市夜色")).setup();
	}

	/** Job 26: title, description, type and three photos become a work of that action and type. */
	@Test
	public void uploadsAWorkToTheAction() throws Exception {
		MyApplication.getInstance().mSelectList.addAll(photos("Camera", 3));
		AddPhotoActivity activity = addPhoto().get();
		assertNotNull(activity.findViewById(R.id.title_bar).getBackground());
		assertEquals("城市夜色", text(activity, R.id.tv_action_name));
		Spinner type = activity.findViewById(R.id.sp_type);
		assertEquals(4, type.getCount());
		((EditText) activity.findViewById(R.id.et_title)).setText("晚霞");
		((EditText) activity.findViewById(R.id.et_description)).setText("江边的晚霞");
		// Position 1 is the second type, and the server query below asks for Tid=2, so spinner
		// position 1 maps to type id 2.
		type.setSelection(1);
		activity.findViewById(R.id.bt_submit).performClick();
		waitFor(activity::isFinishing);
		assertEquals("上传成功", toastText());
		assertTrue(MyApplication.getInstance().mSelectList.isEmpty());

		// The new work is read back as the first item of that type and action on the server;
		// imgCount "3" matches the three photos chosen.
		PhotoModel work = JSON.parseArray(serverData("GetWorksByTypeID.ashx?page=1&Tid=2&Eid=12&t=1&Size=10"),
				PhotoModel.class).get(0);
		assertEquals("晚霞", work.Title);
		assertEquals("江边的晚霞", work.Introduction);
		assertEquals("1", work.AuthorID);
		assertEquals("3", work.imgCount);
	}

	/** An empty title or no chosen photo is refused before anything reaches the server. */
	@Test
	public void refusesAnEmptyTitleOrNoPhoto() throws Exception {
		AddPhotoActivity activity = addPhoto().get();
		// With everything empty, the title check speaks first; the photo message only shows once a
		// title is set, so the checks run title before photos.
		activity.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入标题", toastText());
		((EditText) activity.findViewById(R.id.et_title)).setText("晚霞");
		activity.findViewById(R.id.bt_submit).performClick();
		assertEquals("请选择照片", toastText());
		assertFalse(activity.isFinishing());
		assertEquals(2, JSON.parseArray(serverData("GetWorksByActionID.ashx?page=1&Aid=12&t=1&Size=10"),
				PhotoModel.class).size());
	}

	/** Job 27: the add cell opens the folders; a folder's photos are picked, kept once through a scroll, closing both pickers. */
	@Test
	public void choosesPhotosFromAFolder() throws Exception {
		List<String> camera = photos("Camera", 45);
		photos("Screenshots", 2);
		ActivityController<AddPhotoActivity> add = addPhoto();
		GridView grid = add.get().findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent toFolders = shadowOf(add.get()).getNextStartedActivity();
		assertEquals(PictureFolderActivity.class.getName(), toFolders.getComponent().getClassName());
		// Pausing puts AddPhotoActivity behind the pickers; resuming it later is what makes it
		// show the new selection.
		add.pause();

		PictureFolderActivity folders = Robolectric.buildActivity(PictureFolderActivity.class, toFolders).setup().get();
		GridView folderGrid = folders.findViewById(R.id.main_grid);
		assertEquals(2, folderGrid.getChildCount());
		assertEquals("Camera", text(folderGrid, 0, R.id.group_title));
		assertEquals("45张", text(folderGrid, 0, R.id.group_count));
		assertEquals("Screenshots", text(folderGrid, 1, R.id.group_title));
		assertEquals("2张", text(folderGrid, 1, R.id.group_count));
		folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);
		Intent toList = shadowOf(folders).getNextStartedActivity();
		assertEquals(camera, toList.getStringArrayListExtra("data"));
		assertEquals("Camera", toList.getStringExtra("path"));

		PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, toList).setup().get();
		GridView photoGrid = list.findViewById(R.id.child_grid);
		photoGrid.getChildAt(0).findViewById(R.id.child_checkbox).performClick();
		photoGrid.getChildAt(2).findViewById(R.id.child_checkbox).performClick();
		// Scrolling to the last of the 45 cells and back recycles the cell views, and the count of
		// 2 afterwards shows the choice is kept in the selection, not in reused checkboxes.
		photoGrid.setSelection(44);
		shadowOf(Looper.getMainLooper()).idle();
		photoGrid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已选择2张", text(list, R.id.album_count));
		list.findViewById(R.id.album_determine).performClick();
		assertEquals(List.of(camera.get(0), camera.get(2)), MyApplication.getInstance().mSelectList);
		assertTrue(list.isFinishing());
		assertTrue(folders.isFinishing());

		add.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getChildCount());
	}

	/** PictureListActivity refuses a choice that makes more than 9 photos in all, and takes 9. */
	@Test
	public void refusesMoreThanNinePhotos() throws Exception {
		// The cap counts photos already chosen: 2 earlier plus 8 ticked makes 10, which is over 9,
		// so the whole choice is refused and mSelectList keeps only the two earlier ones.
		List<String> earlier = photos("Camera", 2);
		MyApplication.getInstance().mSelectList.addAll(earlier);
		ArrayList<String> folder = new ArrayList<>(photos("Download", 8));
		Robolectric.buildActivity(PictureFolderActivity.class).setup();
		PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class,
				new Intent().putStringArrayListExtra("data", folder).putExtra("path", "Download")).setup().get();
		GridView grid = list.findViewById(R.id.child_grid);
		for (int i = 0; i < 8; i++) {
			grid.getChildAt(i).findViewById(R.id.child_checkbox).performClick();
		}
		list.findViewById(R.id.album_determine).performClick();
		assertEquals("最多上传9张图片,当前选中10张", toastText());
		assertEquals(earlier, MyApplication.getInstance().mSelectList);
		assertFalse(list.isFinishing());

		// Unticking the eighth photo brings the total to 2 + 7 = 9, which the cap allows.
		grid.getChildAt(7).findViewById(R.id.child_checkbox).performClick();
		list.findViewById(R.id.album_determine).performClick();
		assertEquals(9, MyApplication.getInstance().mSelectList.size());
		assertTrue(list.isFinishing());
	}

	/**
	 * position counts laid-out children, so the cell must currently be on screen.
	 */
	static String text(GridView grid, int position, int id) {
		return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
	}
}
