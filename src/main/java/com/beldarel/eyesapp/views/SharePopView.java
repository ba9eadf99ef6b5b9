/*
 * Popup panel of share buttons tied to an Activity, sharing one link with a title and an image
 * through the UMeng social share library. ShowSharePop inflates the panel and wires every button
 * to one click listener, which builds a share action and picks the target platform by view id. The
 * share callback reports the outcome in a toast, and on success it posts the stored user id to the
 * share-score endpoint. closePopupWindow drops the window, so the next ShowSharePop builds a fresh
 * one.
 */
package com.beldarel.eyesapp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class SharePopView {
	private Activity context;
	private PopupWindow sharePop;
	private String url, title, img;
	/**
	 * Button views from the most recent inflate; each new popup replaces them.
	 */
	View close, pyq, kj, qq, wb, wx,yj;

	public SharePopView(Activity context, String url, String title, String img) {
		this.context = context;
		this.url = url;
		this.title = title;
		this.img = img;
	}

	/**
	 * Runs when the share library reports back; only the success path contacts the server, while
	 * failure and cancel just show a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			doNetWork();
			Log.e("------", "分享chenggong");
			Toast.makeText(context, share_media + "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(context, share_media + " 分享失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(context, share_media + " 取消分享",
					Toast.LENGTH_SHORT).show();
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null image URL falls back to a bundled drawable, so the share always carries an
			// image.
			UMImage image = img == null ? new UMImage(context, R.drawable.xinwenmoren)
					: new UMImage(context, img);
			ShareAction shareAction = new ShareAction(context);
			// The default title is written back to the field, so later clicks on this instance
			// reuse it.
			if (title == null)
				title = "国际眼科时讯";
			// Built on every click, the close button included, although only the platform branches
			// call share().
			shareAction.setCallback(umShareListener).withTitle(title)
					.withText("国际眼科时讯").withTargetUrl(url).withMedia(image);
			switch (v.getId()) {
			case R.id.close:
				closePopupWindow();
				break;
			case R.id.share_wx:
				shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
				break;
			case R.id.share_pyq:
				shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
				break;
			case R.id.share_qq:
				shareAction.setPlatform(SHARE_MEDIA.QQ).share();
				break;
			case R.id.share_yj:
				shareAction.setPlatform(SHARE_MEDIA.EMAIL).share();
				break;
				case R.id.share_kj:
				shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
				break;
			case R.id.share_wb:
				shareAction.setPlatform(SHARE_MEDIA.SINA).share();
				break;
			}
		}
	};

	public void ShowSharePop(View parent) {
		Log.e("------", "showsharepop");
		// Does nothing while the popup is already showing, so repeated taps do not stack windows.
		if (sharePop == null || !sharePop.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.share_pop_layout, null);
			close = contentView.findViewById(R.id.close);
			pyq = contentView.findViewById(R.id.share_pyq);
			kj = contentView.findViewById(R.id.share_kj);
			qq = contentView.findViewById(R.id.share_qq);
			wb = contentView.findViewById(R.id.share_wb);
			wx = contentView.findViewById(R.id.share_wx);
            yj = contentView.findViewById(R.id.share_yj);
			// 创建一个PopuWidow对象
			sharePop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 在底部居中显示
			sharePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 设置背景透明
			ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
			sharePop.setBackgroundDrawable(colorDrawable);
			// 不获取焦点
			sharePop.setFocusable(false);
			// 设置点击屏幕之外可以消失
			sharePop.setOutsideTouchable(true);
			// 以下拉方式显示
			sharePop.showAsDropDown(contentView);
            // Every button, close included, goes through clickListener, which routes the click by
            // view id.
            wb.setOnClickListener(clickListener);
            yj.setOnClickListener(clickListener);
			pyq.setOnClickListener(clickListener);
			qq.setOnClickListener(clickListener);
			kj.setOnClickListener(clickListener);
			wx.setOnClickListener(clickListener);
			close.setOnClickListener(clickListener);
		}
	}

	public void closePopupWindow() {
		if (sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
			// The reference is cleared after dismissing, so ShowSharePop sees null and builds a
			// new window next time.
			sharePop.update();
			sharePop = null;
		}
	}

	private void doNetWork() {
		RequestParams params = new RequestParams("UTF-8");
		// The user id is read from shared preferences under "userId"; both callbacks are empty, so
		// the outcome of this request is ignored.
		params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
		Network.doPost("Other/shareScore", params, new CallBack1<DataEntity>() {

			@Override
			public void doSuccess(DataEntity entity) {

			}

			@Override
			public void doFailure(DataEntity entity) {

			}
		});
	}
}
