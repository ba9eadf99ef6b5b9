/*
 * Binds XWSDEntity items to the same meetinglv_item layout used for meeting rows. The city slot
 * shows the hit count and the date slot shows the time. addList appends entries and clearData
 * empties them, each followed by notifyDataSetChanged. showLable turns a label image on or off for
 * all rows. The overlay icon is cleared for items of type "6" and shown for every other item.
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
import com.beldarel.eyesapp.entity.XWSDEntity;

import java.util.ArrayList;
import java.util.List;

public class OperationAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The two-argument constructor keeps this empty list. The four-argument one uses the caller's
	 * list, which addList and clearData then change in place.
	 */
	private List<XWSDEntity> list = new ArrayList<>();
	private LayoutInflater inflater;
	private boolean isBlack;
	/**
	 * Applies to every row alike. Both branches in getView set the visibility, so recycled rows
	 * follow it.
	 */
	private boolean showLable;

	public OperationAdapter(Context mContext, List<XWSDEntity> list, boolean isBlack, boolean showLable) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.list = list;
		this.isBlack = isBlack;
		this.showLable = showLable;
	}

	public OperationAdapter(Context mContext, boolean isBlack) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.isBlack = isBlack;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void addList(List<XWSDEntity> list) {
		// A null argument is ignored. Otherwise the entries are added to the end.
		if (null == list) {
			return;
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据的方法。
	 */
	public void clearData() {
		// Calls notifyDataSetChanged only when rows were actually removed.
		if (null != list && list.size() != 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView img;
		ImageView label;
		ImageView black;
		TextView title;
		TextView browse;
		TextView time;
		TextView center_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.meetinglv_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.meetinglv_im);
			holder.label = (ImageView) convertView.findViewById(R.id.meetinglv_label_iv);
			holder.black = (ImageView) convertView.findViewById(R.id.vidio_black);
			holder.title = (TextView) convertView.findViewById(R.id.meetinglv_title);
			// These ids are declared as Buttons in the other adapter. The TextView cast works
			// because Button extends TextView.
			holder.browse = (TextView) convertView.findViewById(R.id.meetinglv_city);
			holder.time = (TextView) convertView.findViewById(R.id.meetinglv_date);
			holder.center_title = (TextView) convertView.findViewById(R.id.title_center);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			holder.browse.setText(list.get(position).getHits());
			holder.time.setText(list.get(position).getTime());
			if (showLable) {

				holder.label.setVisibility(View.VISIBLE);
			} else {
				holder.label.setVisibility(View.GONE);
			}

			// Only type "6" clears the overlay. Any other value, including null, shows the
			// shipintubiao drawable, and setting it on every bind resets recycled rows.
			if (list.get(position).getType() != null && list.get(position).getType().equals("6")) {
				holder.black.setImageDrawable(null);
			} else {
				holder.black.setImageResource(R.drawable.shipintubiao);
			}
			holder.title.setText(list.get(position).getTitle());
			// A BitmapUtils is created on each bind and loads getPicurl into the row image.
			BitmapUtils bu = new BitmapUtils(mContext);
			bu.display(holder.img, list.get(position).getPicurl());

		}

		return convertView;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
