/*
 * A custom top bar that inflates R.layout.action_bar into itself and offers a title plus a text
 * button and an image button on each side. Both constructors run init, which styles the bar by
 * context. Inside MainActivity it keeps the left text button and uses the title colors. Anywhere
 * else it turns the left text button into a return icon and shows the left image button. The
 * public setters then change the text, images, listeners and visibility of these child views, and
 * most listener setters also make their view visible.
 */
package com.beldarel.eyesapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldarel.eyesapp.MainActivity;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ActionBar extends RelativeLayout {
	private TextView btnL;
	private ImageView imgBtnL;
	private ImageView imgBtnR;
	private TextView title;
	private TextView btnR;
	/**
	 * Shared ImageLoader instance, used only by the URL overload of SetBtnLImg.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ActionBar(Context context) {
		super(context);
		this.init(context);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		this.setBackgroundResource(R.color.actionbar_bg);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come before the findViewById calls, because the child views exist only
		// once the layout is attached to this bar as its parent.
		inflater.inflate(R.layout.action_bar, this);

		title = (TextView) this.findViewById(R.id.action_bar_title);
		btnL = (TextView) this.findViewById(R.id.action_bar_Back);
		btnR = (TextView) this.findViewById(R.id.action_bar_button);

		imgBtnL = (ImageView) findViewById(R.id.action_bar_image_back);
		imgBtnR = (ImageView) findViewById(R.id.action_bar_image_btn);
		
		if (context instanceof MainActivity) {
			// The 4.0F dip gap is converted to pixels for the current screen density before it is
			// applied.
			btnL.setCompoundDrawablePadding(Utils.dip2px(context, 4.0F));
			btnL.setTextColor(context.getResources().getColor(R.color.actionbar_title));
			title.setTextColor(context.getResources().getColor(R.color.actionbar_title));
			this.setBackgroundResource(R.drawable.shape_top_bottom_line_bg); 
		}else{
			this.setBackgroundResource(R.drawable.shape_top_bottom_line_bg); 
			btnL.setText("");
			// The left text is emptied and the return icon becomes its right compound drawable, so
			// the button shows only the icon at its intrinsic size.
			btnL.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_nav_return, 0);
			imgBtnL.setVisibility(VISIBLE);
		}
	}

	/**
	 * An Integer is passed to setText as a string resource id and a String as literal text. Any
	 * other type, or null, keeps the old text but still shows the title and the whole bar, which
	 * undoes an earlier hide().
	 */
	public void setTitle(Object object) {
		if (object instanceof Integer) {
			title.setText((Integer) object);
		} else if (object instanceof String) {
			title.setText((String) object);
		}
		title.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	public void setTitleTextColor(int color) {
		title.setTextColor(color);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Returns the left image button, not the left text button btnL.
	 */
	public ImageView getBtnL() {
		return imgBtnL;
	}

	public void showBtnL(boolean show) {
		// INVISIBLE keeps the button's layout space, while the blank-text setters use GONE and
		// remove it.
		btnL.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	public void showImgBtnL(boolean show){
		imgBtnL.setVisibility(show ? View.VISIBLE:View.INVISIBLE);
	}

	public void showImgBtnR(boolean show) {
		imgBtnR.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void setBtnLText(String text) {
		if (Utils.isBlank(text)) {
			btnL.setVisibility(GONE);
		} else {
			btnL.setText(text);
			btnL.setVisibility(VISIBLE);
		}
	}

	/**
	 * Blank text hides btnL and returns before any listener is attached.
	 */
	public void setBtnLListener(String text, OnClickListener listener) {
		if (Utils.isBlank(text)) {
			btnL.setVisibility(View.GONE);
			return;
		}
		btnL.setText(text);
		this.setBtnLListener(listener);
	}

	/**
	 * The listener is always attached, but the button is made visible only when realNeedAction is
	 * true; otherwise it becomes INVISIBLE.
	 */
	public void setBtnLListener(boolean realNeedAction, OnClickListener listener) {
		btnL.setOnClickListener(listener);
		this.showBtnL(realNeedAction);
	}

	public void setBtnLListener(OnClickListener listener) {
		btnL.setOnClickListener(listener);
		this.showBtnL(true);
	}

	public void setImgBtnLListener(OnClickListener listener){
		imgBtnL.setOnClickListener(listener);
		imgBtnL.setVisibility(VISIBLE);
	}

	public void setBtnRListener(String text, OnClickListener listener) {
		if (Utils.isBlank(text)) {
			btnR.setVisibility(View.GONE);
			return;
		}
		btnR.setText(text);
		this.setBtnRListener(listener);
	}

	/**
	 * Non-blank text is set without changing visibility, so a button hidden earlier by blank text
	 * stays hidden until setBtnRListener shows it.
	 */
	public void setBtnRText(String text) {
		if (Utils.isBlank(text)) {
			btnR.setVisibility(View.GONE);
			return;
		}
		btnR.setText(text);
	}

	public void SetBtnRImg(int res) {
		imgBtnR.setImageResource(res);
		imgBtnR.setVisibility(View.VISIBLE);
	}

	public void SetBtnLImg(int res) {
		imgBtnL.setImageResource(res);
		imgBtnL.setVisibility(VISIBLE);
	}

	/**
	 * The shared loader is configured with default settings on each call and then loads url into
	 * imgBtnL asynchronously. The view is made visible at once, before the image arrives.
	 */
	public void SetBtnLImg(Context context, String url) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.displayImage(url,imgBtnL);
		imgBtnL.setVisibility(VISIBLE);
	}

	public void setBtnRListener(OnClickListener listener) {
		btnR.setOnClickListener(listener);
		btnR.setVisibility(View.VISIBLE);
	}

	public void setImgBtnRListener(OnClickListener listener) {
		imgBtnR.setOnClickListener(listener);
		imgBtnR.setVisibility(View.VISIBLE);
	}

	public void setImgBtnRListener(int res, OnClickListener listener) {
		imgBtnR.setImageResource(res);
		imgBtnR.setOnClickListener(listener);
		imgBtnR.setVisibility(View.VISIBLE);
	}
}
