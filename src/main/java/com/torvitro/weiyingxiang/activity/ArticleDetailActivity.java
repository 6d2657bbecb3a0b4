package com.torvitro.weiyingxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.model.ArticleModel;
import com.torvitro.widget.TitleBar;

/**
 * 文章详情（小学堂、影展）
 */
public class ArticleDetailActivity extends Activity {
	TitleBar title_bar;
	WebView webView;
	ArticleModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail_activity);
		model = (ArticleModel) getIntent().getSerializableExtra(Intents.MODEL);
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(model.Title);
		title_bar.setLeftButtonToBackButton(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.loadDataWithBaseURL(null, model.Content, "text/html", "UTF-8", null);
	}
}
