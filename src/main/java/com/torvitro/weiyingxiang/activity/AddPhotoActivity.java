package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.MyApplication;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.weiyingxiang.model.TypeModel;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.MyToast;
import com.torvitro.widget.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 参与活动：填写标题、描述、类别，选择照片（最多9张）后上传
 */
public class AddPhotoActivity extends Activity implements OnClickListener {
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;

	Context mContext;
	TitleBar title_bar;
	EditText et_title;
	EditText et_description;
	Spinner sp_type;
	GridView gridView;
	Button bt_submit;
	String aid;
	List<TypeModel> typeList;
	List<String> mSelectList;
	PhotoAdapter adapter;
	MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.add_photo_activity);
		aid = getIntent().getStringExtra("aid");
		String aname = getIntent().getStringExtra("aname");
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.add_photo);
		title_bar.setLeftButtonToBackButton(this);
		// 活动名称（从活动详情进入时没有传入）
		TextView tv_action_name = (TextView) findViewById(R.id.tv_action_name);
		if (aname != null) {
			tv_action_name.setText(aname);
		} else {
			tv_action_name.setVisibility(View.GONE);
		}
		et_title = (EditText) findViewById(R.id.et_title);
		et_description = (EditText) findViewById(R.id.et_description);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		gridView = (GridView) findViewById(R.id.gridView);
		bt_submit = (Button) findViewById(R.id.bt_submit);

		// 类别
		typeList = MyApplication.getInstance().mPiazza.typeList;
		List<String> names = new ArrayList<String>();
		for (TypeModel type : typeList) {
			names.add(type.Name);
		}
		sp_type.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_spinner, names));

		mSelectList = MyApplication.getInstance().mSelectList;
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格：添加照片
				if (position == mSelectList.size()) {
					startActivity(new Intent(mContext, PictureFolderActivity.class));
				}
			}
		});
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从相册选择照片返回后刷新
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		String title = et_title.getText().toString().trim();
		if (title.equals("")) {
			MyToast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSelectList.isEmpty()) {
			MyToast.makeText(mContext, "请选择照片", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("aid", aid);
		params.put("Mid", UserData.getInstance(mContext).getId());
		params.put("Title", title);
		params.put("Introduction", et_description.getText().toString().trim());
		params.put("Tid", typeList.get(sp_type.getSelectedItemPosition()).ID);
		try {
			for (int i = 0; i < mSelectList.size(); i++) {
				File photo = new File(mSelectList.get(i));
				// loopj 1.4.4 counts a File part 2 bytes short and the server loses the last one; a stream is sent whole
				params.put("file" + i, new FileInputStream(photo), photo.getName());
			}
		} catch (FileNotFoundException e) {
			MyToast.makeText(mContext, "照片不存在：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncHttpClient().post(Constants.JoinAction, params,
				handler = new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						progressDialog = new MyProgressDialog(mContext);
						progressDialog.show();
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(String content) {
						if (content != null && !content.equals("")) {
							ResultModel result = JSON.parseObject(content, ResultModel.class);
							MyToast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT).show();
							if (result.State) {
								mSelectList.clear();
								finish();
							}
						} else {
							MyToast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 已选照片，最后一格为添加按钮（已选满9张时不显示）
	 */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSelectList.size() < 9 ? mSelectList.size() + 1 : mSelectList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < mSelectList.size() ? mSelectList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.photoshare_activity_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.photoshare_item_image);
			if (position == mSelectList.size()) {
				ImageLoader.getInstance().cancelDisplayTask(image);
				image.setImageResource(R.drawable.addimg);
			} else {
				image.setImageResource(R.drawable.friends_sends_pictures_no);
				ImageLoader.getInstance().displayImage("file:///" + mSelectList.get(position), image);
			}
			return convertView;
		}
	}
}
