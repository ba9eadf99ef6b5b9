/*
 * Shows the comments for one item and lets a logged-in user add one. The item id and type come
 * from the fragment arguments in initData and are kept in fields, because both the list request
 * and the add-comment request send them. Each list response builds a new adapter and click
 * handler. A comment is written in a bottom popup, and a successful post closes it and reloads the
 * list.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.CommentListAdapter;
import com.beldarel.eyesapp.entity.CommentListEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalDataFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;

public class CommentListFragment extends BaseFragment{
	@ViewInject(R.id.listview)
	private ListView lv;
	private CommentListAdapter adapter;
	@ViewInject(R.id.noData)
	private TextView myEmpty;
	/**
	 * Set once from the arguments in initData; sendContentNetWork relies on them being set before
	 * a comment can be posted.
	 */
	String pastId,type;
	@Override
	protected void initView() {
		setTitleText("评论");
		super.initView();
	}
	@Override
	protected void initData() {
		super.initData();
		// Assumes the arguments bundle was supplied, since a null bundle makes the next line
		// throw. The loading text is set as the empty view until the response arrives.
		Bundle extras = getArguments();
		pastId = extras.getString("pastId");
		type = extras.getString("type");
		doNetWork(pastId,type);
		myEmpty.setText("正在加载……");
		lv.setEmptyView(myEmpty);
	}
	/**
	 * Posts the id and type to the comment list endpoint. Each success replaces the adapter rather
	 * than appending, so a reload after posting shows the whole fresh list.
	 */
	private void doNetWork(String pastId, String type) {
		RequestParams p = new RequestParams("UTF-8");
		p.addBodyParameter("pastid", pastId);
		p.addBodyParameter("type", type);
		Network.doPost("Comment/commentList", p, new CallBack1<CommentListEntity>() {

			@Override
			public void doSuccess(final CommentListEntity entity) {
				adapter = new CommentListAdapter(entity.getNewsList(),mActivity);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Only rows whose auth field is "0" open the author's profile, keyed by
						// that row's uid; every other value shows a toast instead. The entity
						// captured here is the one from this response, so positions match the
						// adapter's rows.
						if(entity.getNewsList().get(position).getAuth().equals("0")){
							Bundle extras = new Bundle();
							extras.putString("className", PersonalDataFragment.class.getName());
							extras.putString("object_id", entity.getNewsList().get(position).getUid());
							SubPageActivity.launch(mActivity, extras);
						}else{
							WinToast.toast(mActivity, "此用户暂未开通个人主页！");
						}
					}
				});
			}

			@Override
			public void doFailure(DataEntity d) {
				// A failure whose message is the server's no-data text is shown in the empty view.
				// Any other failure message goes to a toast and leaves the empty view's text
				// unchanged.
				if(d.getInfo().equals("无数据")){
					myEmpty.setText("暂无数据");
					lv.setEmptyView(myEmpty);
				}else{
					WinToast.toast(mActivity, d.getInfo());
				}
			}
		});
	}
	/**
	 * The popup only opens when the login check returns true.
	 */
	@OnClick({R.id.make_comment})
	private void writeComment(View v) {
		// 去评论
		if (EYESApplication.getInstance().authLoginForToast(mActivity))
			showPop();
	}
	/**
	 * Holds the open comment popup; closePopupWindow sets it back to null so the next showPop
	 * builds a fresh one.
	 */
	private PopupWindow mPopupWindow;

	private void showPop() {
		// Guards against stacking a second popup on repeated taps. A popup dismissed by an outside
		// touch is not nulled, but isShowing is then false, so a new one is built.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.detail_comment_write, null);
		View write_cancle = layout.findViewById(R.id.write_cancle);
		final View send = layout.findViewById(R.id.write_send);
		final EditText content = (EditText) layout.findViewById(R.id.write_comment_et);
		send.setFocusable(true);
		// create the popup window
		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.WRAP_CONTENT;
		// The last argument makes the window focusable so the EditText can take keyboard input.
		mPopupWindow = new PopupWindow(layout, width, height, true);

		mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		write_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contentStr = content.getText().toString();
				// Blank input is rejected with a prompt; otherwise the send view is made
				// non-focusable before the post starts.
				if (Utils.isNotBlank(contentStr)) {
					send.setFocusable(false);
					sendContentNetWork(contentStr);
				} else {
					WinToast.toast(mActivity, "请输入您的评论");
				}

			}
		});

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Closes the popup window when touch outside of it - when looses focus
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(layout);
	}

	private void closePopupWindow() {
		// Does nothing if the popup is absent or already dismissed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	private void sendContentNetWork(String comment) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("pastid", pastId);
		// The user id is read from shared preferences at send time, not kept in a field.
		params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
		params.addBodyParameter("type", type);
		params.addBodyParameter("content", comment);
		Network.doPost("Comment/addComment", params, new CallBack1<UserInfoEntity>() {

			@Override
			public void doSuccess(UserInfoEntity t) {
				WinToast.toast(mActivity, "评论成功！");
				// On success the popup closes and the list is reloaded with the same id and type
				// so the new comment appears.
				closePopupWindow();
				doNetWork(pastId, type);
			}

			@Override
			public void doFailure(DataEntity d) {
				// On failure the popup stays open with the typed text, and only the server's
				// message is shown.
				WinToast.toast(mActivity, d.getInfo());
			}
		});

	}
	@Override
	protected int setLayout() {
		return R.layout.fragment_comment_list;
	}

}
