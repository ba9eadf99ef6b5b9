/*
 * Feeds a list view with photography entries; each row shows a title, the real name followed by
 * the page count, and an image loaded from the entry's picture URL. Entries live in an in-memory
 * list. addList appends to it and clearData empties it, and each change calls notifyDataSetChanged
 * so the view asks getCount and getView again. getView reuses recycled rows through a holder kept
 * in the view's tag, so child views are looked up only when a row is first inflated.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.PhotographyListEntity;

import java.util.ArrayList;
import java.util.List;

public class photoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the one-argument constructor gives a count of 0. The two-argument
	 * constructor replaces it with the caller's list reference, which addList and clearData then
	 * modify in place.
	 */
	private List<PhotographyListEntity.PhotographyEntity> list = new ArrayList<PhotographyListEntity.PhotographyEntity>();

	public photoAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public photoAdapter(Context context, List<PhotographyListEntity.PhotographyEntity> list) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are cleared or added ahead of
		// others.
		return position;
	}

	public void addList(List<PhotographyListEntity.PhotographyEntity> list) {
		// A null list is ignored and the view is not refreshed.
		if (list == null) {
			return;
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Calls notifyDataSetChanged, so the list view never reads a count that changed unseen.
	 */
	public void clearData() {
		// An already empty list returns early, skipping a refresh that would change nothing.
		if (list == null || list.size() == 0) {
			return;
		}
		this.list.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView img;
		TextView title, count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row: inflate one and cache its three child views in
		// the tag; otherwise take the cached holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_photo, null);
			holder.img = (ImageView) convertView.findViewById(R.id.photo);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			holder.title.setText(list.get(position).getTitle());
			// The count line concatenates name, page and a suffix, e.g. realname "abc" with page
			// 12 gives "abc(12张)".
			holder.count.setText(list.get(position).getRealname() + "("
					+ list.get(position).getPage() + "张)");
			// A new BitmapUtils is created for every bound row, and display puts the image at
			// getPicurl into the row's ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.img, list.get(position).getPicurl());
		}

		return convertView;
	}
}
