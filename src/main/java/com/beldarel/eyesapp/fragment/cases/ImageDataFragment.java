/*
 * Builds up to three image rows, each with a description and a bitmap, in the preoperative list
 * for a case being published. initData attaches OperativeAdapter with this fragment as its
 * callback and adds the first empty row, and the add button appends more rows up to three. The
 * adapter calls click with the row index in the view's tag. The image button opens a content
 * picker, and onActivityResult decodes the result into that row. The delete button removes that
 * row.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.adapter.OperativeAdapter;
import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageDataFragment extends BaseFragment implements OperativeAdapter.Callback {

	@ViewInject(R.id.preoperative)
	private ListView preoperative;
	@ViewInject(R.id.intraoperative)
	private ListView intraoperative;
	@ViewInject(R.id.postoperative)
	private ListView postoperative;

	@ViewInject(R.id.add_img)
	private TextView add;

	@ViewInject(R.id.image_data_scroll)
	private ScrollView scrollView;

	ImageView operative_iv;

	@Override
	protected int setLayout() {
		return R.layout.fragment_image_data;
	}

	OperativeAdapter adapter;

	@Override
	protected void initView() {
		super.initView();
		setTitleText("发布病例");
		setTitleRightBtnText("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	List<OperativeEntity> list = new ArrayList<OperativeEntity>();

	@Override
	protected void initData() {
		super.initData();
		adapter = new OperativeAdapter(mActivity, this);
		preoperative.setAdapter(adapter);
		// The first empty row is added at start by calling the click handler directly with a null
		// view.
		addImageClick(null);
	}

	@OnClick(R.id.add_img)
	private void addImageClick(View v) {
		// No more than three rows; a tap on add with three rows already present is ignored.
		if(adapter.list.size()<3){
			OperativeEntity entity = new OperativeEntity();
			entity.setDescription("");
			entity.setBitmap(null);
			adapter.list.add(entity);
			adapter.notifyDataSetChanged();
			adapter.list.set(adapter.list.size()-1, entity);
			setListViewHeightBasedOnChildren(preoperative);
		}
	}

	/**
	 * Row index from the last click; onActivityResult uses it to know which row gets the picked
	 * image.
	 */
	int tag;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled picks are ignored. The picked image goes into the row recorded in tag by click,
		// which keeps its description.
		if (resultCode == mActivity.RESULT_OK) {
			Uri uri = intent.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = mActivity.getContentResolver();
			try (InputStream in = cr.openInputStream(uri)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				OperativeEntity entity=adapter.list.get(tag);
				entity.setBitmap(bitmap);
				adapter.list.set(tag, entity);// 将Bitmap设定到对应的列表项
				adapter.notifyDataSetChanged();
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void click(View v) {
		// The clicked view's tag holds the row index as an Integer; it is unboxed here and kept
		// for the picker result.
		tag = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.operative_iv:
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 1);
			break;
		case R.id.operative_delete:
			Log.e("----------`", "dele" + (Integer) v.getTag());
			// tag is a primitive int, so List.remove(int) removes by index, not by value.
			adapter.list.remove(tag);
			adapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(preoperative);
			break;
		default:
			break;
		}
	}

}
