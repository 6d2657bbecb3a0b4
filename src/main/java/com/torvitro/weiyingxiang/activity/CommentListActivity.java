package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvitro.weiyingxiang.Constants;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.adapter.CommentListAdapter;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.MyProgressDialog;
import com.torvitro.widget.MyToast;
import com.torvitro.widget.PullListView;
import com.torvitro.widget.TitleBar;

/**
 * 作品评论列表，底部输入框发表评论
 */
public class CommentListActivity extends Activity implements View.OnClickListener {
	Context mContext;
	TitleBar title_bar;
	PullListView list_view;
	EditText et_comment;
	Button bt_send;
	CommentListAdapter mAdapter;
	MyProgressDialog progressDialog;
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	AsyncHttpResponseHandler handler;

	String wid;// 作品id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		mContext = this;
		wid = getIntent().getStringExtra("wid");

		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.comment);
		title_bar.setLeftButtonToBackButton(this);

		et_comment = (EditText) findViewById(R.id.et_comment);
		// 从消息回复进入时预填“@昵称 ”
		String reply = getIntent().getStringExtra("reply");
		if (reply != null) {
			et_comment.setText(reply);
			et_comment.setSelection(reply.length());
		}
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);

		list_view = (PullListView) findViewById(R.id.list_view);
		mAdapter = new CommentListAdapter(mContext, list_view, wid);
		list_view.setAdapter(mAdapter);
		list_view.setOnActionListener(new PullListView.OnActionListener() {

			@Override
			public void refreshAction() {
				mAdapter.refresh();
			}

			@Override
			public void loadMoreAction() {
				mAdapter.loadMore();
			}
		});
		list_view.startRefresh();
	}

	@Override
	public void onClick(View v) {
		// 未登录先登录
		if (UserData.getInstance(mContext).isEmpty()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		String content = et_comment.getText().toString().trim();
		if (content.equals("")) {
			MyToast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Constants.AddCommentToWorks + "?wid=" + wid + "&Mid="
				+ UserData.getInstance(mContext).getId() + "&Content="
				+ Uri.encode(content), handler = new AsyncHttpResponseHandler() {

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
				System.out.println(content);
				if (content != null && !content.equals("")) {
					ResultModel result = JSON.parseObject(content, ResultModel.class);
					if (result.State) {
						et_comment.setText("");
						list_view.startRefresh();
					} else {
						MyToast.makeText(mContext, result.Msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					MyToast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
