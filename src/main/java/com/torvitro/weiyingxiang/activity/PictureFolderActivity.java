package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.R;
import com.torvitro.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：按文件夹列出手机里的图片，点击文件夹进入PictureListActivity选择图片
 */
public class PictureFolderActivity extends Activity {

	/** PictureListActivity选择完成后用来关闭本界面 */
	public static PictureFolderActivity mInstance;

	Context mContext;
	TitleBar title_bar;
	GridView main_grid;
	/** 文件夹路径 -> 其中的图片路径 */
	LinkedHashMap<String, ArrayList<String>> mFolders = new LinkedHashMap<String, ArrayList<String>>();
	List<String> mFolderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mContext = this;
		setContentView(R.layout.picture_folder_activity);
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.photo_album);
		title_bar.setLeftButtonToBackButton(this);
		main_grid = (GridView) findViewById(R.id.main_grid);

		loadImages();
		mFolderList = new ArrayList<String>(mFolders.keySet());
		main_grid.setAdapter(new FolderAdapter());
		main_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String folder = mFolderList.get(position);
				startActivity(new Intent(mContext, PictureListActivity.class)
						.putStringArrayListExtra("data", mFolders.get(folder))
						.putExtra("path", new File(folder).getName()));
			}
		});
	}

	/**
	 * 查询媒体库中的图片（新的在前），按所在文件夹分组
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			String folder = new File(path).getParent();
			ArrayList<String> list = mFolders.get(folder);
			if (list == null) {
				list = new ArrayList<String>();
				mFolders.put(folder, list);
			}
			list.add(path);
		}
		cursor.close();
	}

	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picture_folder, null);
			}
			String folder = mFolderList.get(position);
			List<String> images = mFolders.get(folder);
			ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);
			group_image.setImageResource(R.drawable.friends_sends_pictures_no);
			ImageLoader.getInstance().displayImage("file:///" + images.get(0), group_image);
			((TextView) convertView.findViewById(R.id.group_title)).setText(new File(folder).getName());
			((TextView) convertView.findViewById(R.id.group_count)).setText(images.size() + "张");
			return convertView;
		}
	}
}
