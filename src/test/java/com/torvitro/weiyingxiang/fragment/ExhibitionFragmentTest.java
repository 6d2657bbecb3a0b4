/*
 * Hosts ExhibitionFragment alone in a plain FragmentActivity, so its list can be checked without
 * MainActivity's tabs. It checks the four article rows, a refresh that ends with the same four,
 * and a tap that passes the whole article, content included, to ArticleDetailActivity.
 */
package com.torvitro.weiyingxiang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.torvitro.weiyingxiang.AppTestSupport;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.activity.ArticleDetailActivity;
import com.torvitro.weiyingxiang.model.ArticleModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionFragmentTest extends AppTestSupport {

	/** The fragment lists the exhibition articles; a tap opens the article. */
	@Test
	public void listsExhibitionsAndOpensOne() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ExhibitionFragment()).commit();
		// The commit runs later on the main looper, so the list is looked up only once the
		// fragment's view exists.
		waitFor(() -> activity.findViewById(R.id.list_view) != null);
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		waitFor(() -> rows(list, R.id.tv_title).size() == 4);
		assertEquals(Arrays.asList("春季影展", "城市印象展", "冬雪作品展", "老街影像展"), rows(list, R.id.tv_title));
		assertEquals("春季影展作品选。", rows(list, R.id.tv_content).get(0));
		assertRefreshNotifies(list);
		waitFor(() -> rows(list, R.id.tv_title).size() == 4);

		// Position 3 leads to the fourth title, so this list has no header view shifting the
		// positions; the id is taken from the adapter.
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		ArticleModel model = (ArticleModel) intent.getSerializableExtra(Intents.MODEL);
		assertEquals("冬雪作品展", model.Title);
		assertEquals("<p>冬雪印象获奖作品。</p>", model.Content);
	}
}
