/*
 * Share popup driven from a BaseFragment, anchored to the fragment's root view and sharing a link,
 * a title and an image through the UMeng share library. ShowSharePop inflates the button panel,
 * and each platform button runs the shared click listener. That listener builds a share action,
 * sends it to the platform chosen by view id and shows a waiting message, and the share callback
 * toasts the result. closePopupWindow dismisses and forgets the window, so the next ShowSharePop
 * rebuilds it.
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

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareView {
	private Context context;
	private String title;
	private String img;
    private String shareUrl;
    private PopupWindow sharePop;
	private BaseFragment fragment;

	public ShareView(BaseFragment fragment, String title, String img, String shareUrl) {
		this.fragment = fragment;
        // Read once at construction; the click handler casts it to Activity, so the fragment must
        // be attached to an activity when this object is created.
        this.context = fragment.getContext();
		this.title = title;
		this.img=img;
		this.shareUrl=shareUrl;
	}

	/**
	 * Toasts the outcome using the platform enum name; success triggers nothing else.
	 */
	private UMShareListener umShareListener=new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(context, share_media.name()+" 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(context, share_media.name()+" 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(context, share_media.name()+" 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Built from img directly, with no fallback image when it is null.
			UMImage image=new UMImage(context,img);
			ShareAction shareAction=new ShareAction((Activity)context);
			// For most platforms the fixed app name is the title and the item title is the body
			// text.
			shareAction.setCallback(umShareListener).withTitle("国际眼科时讯").withText(title).withTargetUrl(shareUrl).withMedia(image);
			switch (v.getId()){
				case R.id.close:
					closePopupWindow();
					break;
				case R.id.share_pyq:
					// WEIXIN_CIRCLE gets a fresh action with title and text swapped relative to
					// the default, so the item title shows as the title there.
					shareAction = new ShareAction((Activity)context);
					shareAction.setCallback(umShareListener).withTitle(title).withText("国际眼科时讯").withTargetUrl(shareUrl).withMedia(image);
					shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
					// The waiting message is shown as soon as share() returns, independent of the
					// callback's result.
					WinToast.toast(context,"正在分享，请稍等。。。");
					break;
				case R.id.share_qq:
					shareAction.setPlatform(SHARE_MEDIA.QQ).share();
					WinToast.toast(context,"正在分享，请稍等。。。");
					break;
				case R.id.share_wx:
					shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
					WinToast.toast(context,"正在分享，请稍等。。。");
					break;
				case R.id.share_wb:
					shareAction.setPlatform(SHARE_MEDIA.SINA).share();
					WinToast.toast(context,"正在分享，请稍等。。。");
					break;
				case R.id.share_kj:
					shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
					WinToast.toast(context,"正在分享，请稍等。。。");
					break;
				case R.id.share_yj:
					shareAction.setPlatform(SHARE_MEDIA.EMAIL).share();
					WinToast.toast(context,"正在分享，请稍等。。。");
					break;
			}
		}
	};
	public void ShowSharePop() {
		// Skips rebuilding while a popup is already visible.
		if (sharePop == null || !sharePop.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.share_pop_layout, null);
			View close = contentView.findViewById(R.id.close);
			View pyq = contentView.findViewById(R.id.share_pyq);
			View kj = contentView.findViewById(R.id.share_kj);
			View qq = contentView.findViewById(R.id.share_qq);
			View wb = contentView.findViewById(R.id.share_wb);
			View wx = contentView.findViewById(R.id.share_wx);
			View yj = contentView.findViewById(R.id.share_yj);
			// 创建一个PopuWidow对象
			sharePop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 在底部居中显示
			sharePop.showAtLocation(fragment.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 设置背景透明
			ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
			sharePop.setBackgroundDrawable(colorDrawable);
			// 获取焦点
			sharePop.setFocusable(true);
			// 设置点击屏幕之外可以消失
			sharePop.setOutsideTouchable(true);
			// 以下拉方式显示
			sharePop.showAsDropDown(contentView);
			// The platform buttons share clickListener, while close gets its own listener below
			// that only dismisses.
			wb.setOnClickListener(clickListener);
			yj.setOnClickListener(clickListener);
			pyq.setOnClickListener(clickListener);
			qq.setOnClickListener(clickListener);
			kj.setOnClickListener(clickListener);
            wx.setOnClickListener(clickListener);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopupWindow();
				}
			});
		}
	}

	public void closePopupWindow() {
		if (sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
			// Clearing the field makes the next ShowSharePop build a new window.
			sharePop = null;
		}
	}
}
