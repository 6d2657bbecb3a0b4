/*
 * Hosts the four bottom tabs and swaps one fragment per tab into a shared container. It also shows
 * a notice when the stored user has new messages, friends or followers. Tab clicks go through
 * MyOnClickListener, which tracks currIndex; change() then re-checks the radio button for
 * currIndex wherever the checked one may be wrong. The member tab needs a stored user, and without
 * one it opens LoginActivity, which sets the static is_login_back so onResume can open the member
 * tab on return. Back returns to the first tab before offering to exit.
 */
package com.torvitro.weiyingxiang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;
import com.torvitro.weiyingxiang.Intents;
import com.torvitro.weiyingxiang.R;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.fragment.ActionFragment;
import com.torvitro.weiyingxiang.fragment.MemberFragment;
import com.torvitro.weiyingxiang.fragment.PiazzaFragment;
import com.torvitro.weiyingxiang.fragment.SchoolFragment;
import com.torvitro.weiyingxiang.model.MemberCenterModel;
import com.torvitro.weiyingxiang.model.ResultModel;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/** Tab */
	public static RadioButton rb_piazza;// 广场
	public static RadioButton rb_action;// 活动
	public static RadioButton rb_school;// 学校
	public static RadioButton rb_member;// 个人中心
	LinearLayout ll_tip;
	/** Fragment */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/** 当前页 */
	private int currIndex = 1;
	private FragmentTransaction transaction;
	/**
	 * Set by LoginActivity after a login started from the member tab, and cleared here as soon as
	 * onResume has acted on it.
	 */
	public static boolean is_login_back = false;
	// loopj 1.4.4 holds a handler only weakly: kept here so a GC cannot drop its response
	private AsyncHttpResponseHandler centerHandler;

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (is_login_back) {
			// A user is now stored, so this click switches to the member fragment and sets
			// currIndex to 3.
			rb_member.callOnClick();
			is_login_back = false;
		}
		// Restores the checked button to currIndex. For example, tapping the member tab with no
		// user stored checks that radio button but leaves currIndex at its old value, so on return
		// the previous tab is re-checked.
		change();
	}

	private void change() {
		// Indexes follow the fragments list order: 0 piazza, 1 action, 2 school, 3 member.
		switch (currIndex) {
		case 0:
			rb_piazza.setChecked(true);
			break;
		case 1:
			rb_action.setChecked(true);
			break;
		case 2:
			rb_school.setChecked(true);
			break;
		case 3:
			rb_member.setChecked(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		UmengUpdateAgent.update(this);

		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		rb_piazza = (RadioButton) findViewById(R.id.rb_piazza);
		rb_member = (RadioButton) findViewById(R.id.rb_member);
		rb_action = (RadioButton) findViewById(R.id.rb_action);
		rb_school = (RadioButton) findViewById(R.id.rb_school);
		rb_piazza.setOnClickListener(new MyOnClickListener(0));
		rb_action.setOnClickListener(new MyOnClickListener(1));
		rb_school.setOnClickListener(new MyOnClickListener(2));
		rb_member.setOnClickListener(new MyOnClickListener(3));

		fragments.add(new PiazzaFragment());
		fragments.add(new ActionFragment());
		fragments.add(new SchoolFragment(3));
		fragments.add(new MemberFragment());
		// Only the action fragment is added at start; every later switch replaces whatever
		// fragment sits in the container.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, fragments.get(1));
		transaction.commit();

		// 查看是否有新消息、新好友或新关注
		if (!UserData.getInstance(this).isEmpty()) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(
					"http://api.example:8081/Interface/Center.ashx?&Mid="
							+ UserData.getInstance(this).getId(),
					centerHandler = new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							System.out.println(content);
							if (content != null && !content.equals("")) {
								ResultModel result = JSON.parseObject(content,
										ResultModel.class);
								if (result.State) {
									MemberCenterModel model = JSON
											.parseObject(result.Data,
													MemberCenterModel.class);
									// Any positive count shows the tip. In this class only tapping
									// the member tab hides it again.
									if (model.NewMessagerNo > 0
											|| model.NewFriendNo > 0
											|| model.NewAttentionNo > 0) {
										ll_tip.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					});
		}
	}

	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Opening the member tab clears the tip, even when the tap leads to login.
			if (index == 3) {
				ll_tip.setVisibility(View.GONE);
			}
			if (index == 3 && UserData.getInstance(MainActivity.this).isEmpty()) {// 会员中心
				// The MAIN_MEMBER type makes LoginActivity raise is_login_back on success.
				// currIndex stays unchanged, so change() can restore the previous tab if the user
				// backs out.
				startActivity(new Intent(MainActivity.this, LoginActivity.class)
						.putExtra(Intents.TYPE, Intents.Login.MAIN_MEMBER));
			} else {
				// Re-tapping the current tab does not rebuild its fragment.
				if (index != currIndex) {
					currIndex = index;
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.fragment_container,
							fragments.get(index));
					transaction.commit();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// On any tab but the first, back switches to the first tab instead of leaving.
		if (currIndex != 0) {
			rb_piazza.callOnClick();
			// callOnClick already sets currIndex to 0 through MyOnClickListener. Setting it here
			// again and calling change() makes sure the first radio button is checked.
			currIndex = 0;
			change();
		} else {
			// On the first tab, back asks for confirmation before finishing the activity.
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(
							"是否确认退出" + getResources().getString(R.string.app_name)
									+ "？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).setNegativeButton("取消", null).create().show();
		}
	}

}
