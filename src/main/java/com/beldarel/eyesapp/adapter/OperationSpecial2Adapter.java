/*
 * Backs a list of specialty rows whose text turns blue for the row recorded as selected under the
 * adapter's type key and black otherwise. The selection map comes from the caller and is kept by
 * reference, so setSelected writes into the caller's map, and adapters built over one map share
 * their selections per type. getView binds the name and then calls update, which reads the map on
 * each bind.
 */
package com.beldarel.eyesapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.SelectEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationSpecial2Adapter extends BaseAdapter{

	private Map<Integer,Integer>selectedPositions=new HashMap<Integer, Integer>();
	private Context mContext;
	
	private LayoutInflater inflater;
	
	private List<MeetingSearchItemEntity> list = new ArrayList<MeetingSearchItemEntity>();
	
	public OperationSpecial2Adapter(List<MeetingSearchItemEntity> list,Context c,
			int type,Map<Integer,Integer>map){
		this.type = type;
		this.list=list;
		this.mContext=c;
		inflater=LayoutInflater.from(c);
		category_id = SelectEntity.getCategory_operation();
		field_id = SelectEntity.getField_operation();
		// Not copied: entries written by setSelected are seen by the caller and by any other
		// adapter given the same map.
		selectedPositions=map;
	}

	class ViewHolder{
		TextView title;
		ImageView next;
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
		return position;
	}
	private int type;
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// Inflates only when no recycled view is given; the holder rides in the view's tag so
		// recycled rows skip the lookups.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.fragment_items, null);
			
			vh.title=(TextView) convertView.findViewById(R.id.text);
			vh.next=(ImageView) convertView.findViewById(R.id.next_btn);
			vh.next.setVisibility(View.GONE);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		if(list.size()>0){
			
			vh.title.setText(list.get(position).getSpecialname());
			
		}
		// Colour is reapplied on every bind because a recycled view may still carry the previous
		// row's colour.
		update(vh.title,type,position);
		return convertView;
	}
	
	private int category_id;
	private int field_id;
	/**
	 * Records position as the selected row for type, then redraws so every visible row is
	 * recoloured.
	 */
	public void setSelected(int type,int position) {
		selectedPositions.put(type, position);
		notifyDataSetChanged();
	}
	@SuppressLint("ResourceAsColor")
	void update(TextView title ,int type,int position){
		// Needs an entry for type in the map, since the stored Integer is unboxed for the == test.
		// Example: map {2→4} with type 2 paints row 4 blue and the others black.
		if(selectedPositions.get(type)==position){
			title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
		}else{
			title.setTextColor(mContext.getResources().getColor(R.color.text_black));
		}
	}

}
