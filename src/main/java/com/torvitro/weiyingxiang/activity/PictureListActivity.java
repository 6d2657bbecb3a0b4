/*
 * Grid picker for the images of one folder, part of an upload flow limited to 9 images. The file
 * paths and folder name arrive as intent extras. PictureListAdapter keeps this screen's checked
 * paths, and each check change refreshes the counter and the confirm button through initCount. On
 * confirm, the new picks are added to the application-wide mSelectList when the total stays within
 * 9, and both this screen and PictureFolderActivity are closed.
 */
package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends Activity{
	TitleBar title_bar;
	Context mContext; 
	private TextView mCount;
	private Button mDetermine;
	private GridView mGridView;
	private List<String> list;
	private PictureListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.picture_list_activity);
		title_bar=(TitleBar)findViewById(R.id.title_bar);
		mCount=(TextView)findViewById(R.id.album_count);
		mDetermine=(Button)findViewById(R.id.album_determine);
		mGridView=(GridView)findViewById(R.id.child_grid);
		// Paths of the images to show, in order; the adapter keeps a reference to this same list.
		list =getIntent().getStringArrayListExtra("data");
		final String path=getIntent().getStringExtra("path");
		title_bar.setTitle(path);
		adapter = new PictureListAdapter(PictureListActivity.this, list);
		mGridView.setAdapter(adapter);
		// Starts at zero, so the confirm button begins disabled.
		initCount(adapter.getSelectCount());
		title_bar.setLeftButtonToBackButton(this);
		mDetermine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Counts the images already picked in earlier visits (held in the application)
				// plus this screen's picks. For example, 7 earlier and 3 here gives 10, which is
				// rejected and keeps the screen open.
				int count = MyApplication.getInstance().mSelectList.size()+adapter.getSelectCount();
				if(count > 9){
					Toast.makeText(mContext, "最多上传9张图片,当前选中"+count+"张", Toast.LENGTH_SHORT).show();
				}else{
					MyApplication.getInstance().mSelectList.addAll(adapter.getSelectList());
					// Closes the folder list through its static mInstance as well, so both picker
					// screens close together; this requires that screen to have been opened first.
					PictureFolderActivity.mInstance.finish();
					PictureListActivity.this.finish();
				}
			}
		});
		
	}
	/**
	 * Tracks checked paths in mSelectList, which never holds duplicates, and reports its size back
	 * to the activity's counter after every change.
	 */
	public class PictureListAdapter extends BaseAdapter {

		private List<String> list;
		Context mContext ; 
		List<String> mSelectList;

		public PictureListAdapter(Context context, List<String> list) {
			this.list = list;
			mContext = context;
			mSelectList = new ArrayList<String>();
		}

		public int getSelectCount(){
			return mSelectList.size();
		}
		
		public List<String> getSelectList(){
			return mSelectList;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String path = list.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_picture_list, null);
				viewHolder = new ViewHolder();
				viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
				viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
				// The placeholder is set on new and recycled cells alike, so a recycled cell never
				// shows the previous row's image while the new one loads.
				viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
				convertView.setTag(viewHolder);
			}  else {
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			ImageLoader.getInstance().displayImage("file:///"+path, viewHolder.mImageView);
			
			// The listener is replaced before setChecked, so when a recycled checkbox changes
			// state the change is applied to this row's path rather than the old row's. Because
			// the new state matches membership, that call never alters the list.
			viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						if(!mSelectList.contains(path)) mSelectList.add(path);
					}else{
						mSelectList.remove(path);
					}
					initCount(mSelectList.size());
				}
			});
			
			// The checked state comes from the selection list, not from the view, so checks
			// survive cell recycling while scrolling.
			viewHolder.mCheckBox.setChecked(mSelectList.contains(list.get(position)));
			return convertView;
		}

		class ViewHolder {
			ImageView mImageView;
			CheckBox mCheckBox;
		}
	}
	
	/**
	 * Updates the "已选择N张" label and enables the confirm button only when at least one image is
	 * checked here; the grey colour marks the disabled state.
	 */
	private void initCount(int count){
		if(count>0){
			mCount.setText("已选择"+count+"张");
			mCount.setTextColor(0xff999999);
			mDetermine.setTextColor(Color.WHITE);
			mDetermine.setEnabled(true);
			mDetermine.setClickable(true);
		}else{
			mCount.setText("已选择0张");
			mCount.setTextColor(0xff999999);
			mDetermine.setTextColor(0xff999999);
			mDetermine.setEnabled(false);
			mDetermine.setClickable(false);
		}
	}
}
