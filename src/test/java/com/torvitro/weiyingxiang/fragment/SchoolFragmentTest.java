/*
 * Covers the School tab, where each category button loads a banner of headline articles and a list
 * of the rest, and ArticleDetailActivity, which shows a passed article in a WebView. The first
 * test waits for each category's rows and headline, taps into articles and switches categories. It
 * then recreates the activity to check that the tab asks again for its category. opened reads the
 * next started intent and returns the ArticleModel it carries.
 */
package com.torvitro.weiyingxiang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ArticleDetailActivity;
import com.torvitro.weiyingxiang.activity.MainActivity;
import com.torvitro.weiyingxiang.model.ArticleModel;
import com.torvitro.weiyingxiang.model.SchoolModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentTest extends AppTestSupport {

	/** The School tab: turning headline banner and list of a category; another tab; taps open articles. */
	@Test
	public void showsCategoriesBannerAndListAndOpensArticles() throws Exception {
		loadPiazza();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.rb_school).performClick();
		waitFor(() -> activity.findViewById(R.id.my_list_view) != null);
		ListView list = activity.findViewById(R.id.my_list_view);
		Gallery banner = activity.findViewById(R.id.gl_notice);
		TextView headline = activity.findViewById(R.id.tv_notice_title);
		// Ready only once both rows are in and the headline matches the banner's selected item, so
		// the checks below never see a headline from before the banner settled.
		waitFor(() -> list.getCount() == 2 && banner.getSelectedItem() != null
				&& headline.getText().toString().equals(((ArticleModel) banner.getSelectedItem()).Title));
		assertEquals(Arrays.asList("对焦与测光", "慢门拍流水"), rows(list, R.id.tv_title));
		String shown = headline.getText().toString();
		// Which headline shows depends on how far the banner has turned, so either is accepted,
		// and the one shown is kept to check the tap.
		assertTrue(Arrays.asList("三分法构图", "逆光拍摄").contains(shown));
		banner.performItemClick(banner.getSelectedView(), banner.getSelectedItemPosition(), 0);
		assertEquals(shown, opened(activity).Title);
		// A changed headline shows the banner keeps turning after a tap.
		waitFor(() -> !headline.getText().toString().equals(shown));

		activity.findViewById(R.id.tv_zb).performClick();
		waitFor(() -> rows(list, R.id.tv_title).equals(Arrays.asList("定焦还是变焦", "滤镜入门")));
		waitFor(() -> headline.getText().toString().equals("如何选三脚架"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("滤镜入门", opened(activity).Title);
		activity.findViewById(R.id.tv_jq).performClick();
		waitFor(() -> !headline.getText().toString().equals("如何选三脚架"));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.selection_view)).getChildCount());

		// Rebuilt by the system (rotation), the School tab asks again for the category it was given.
		controller.recreate();
		ListView again = controller.get().findViewById(R.id.my_list_view);
		waitFor(() -> rows(again, R.id.tv_title).equals(Arrays.asList("对焦与测光", "慢门拍流水")));
		controller.pause().stop();
	}

	/** An article of the school list, as a tap passes it, with its title and HTML content. */
	@Test
	public void articleDetailShowsTheArticle() throws Exception {
		// The second item of the t=6 list is parsed as a SchoolModel, the same way the list
		// receives it.
		ArticleModel article = JSON.parseObject(serverData("GetSchoolInfo.ashx?t=6"), SchoolModel.class).list.get(1);
		ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
						.putExtra(Intents.MODEL, article)).setup().get();
		assertEquals("风光摄影赏析", text(activity, R.id.tv_bar_title));
		WebView web = activity.findViewById(R.id.webView);
		// The content must reach the WebView as HTML data through loadDataWithBaseURL, not as a
		// URL to load.
		assertEquals("<p>山川湖海。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	private static ArticleModel opened(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		return (ArticleModel) intent.getSerializableExtra(Intents.MODEL);
	}
}
