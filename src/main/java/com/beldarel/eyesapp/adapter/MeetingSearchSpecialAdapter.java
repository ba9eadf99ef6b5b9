/*
 * Serves one of three data sources, chosen by the constructor: MeetingSearchItemEntity,
 * SpecialEntity or DateEntity. Each constructor fills one list and leaves the others empty.
 * getCount, getItem and getView all use the first non-empty list, in the order list, specialList,
 * dateList. The type field picks the row layout: 1 is a grid cell whose highlight follows
 * setSeclection, and 2 is a list row with an optional next arrow. After the layout is bound, the
 * text colour may be set again from specialType and the static selection held in SelectEntity.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DateEntity;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.SelectEntity;
import com.beldarel.eyesapp.entity.SpecialEntity;

import java.util.ArrayList;
import java.util.List;

public class MeetingSearchSpecialAdapter extends BaseAdapter {
	private Context mContext;
	private List<MeetingSearchItemEntity> list=new ArrayList<>();
	private List<DateEntity> dateList=new ArrayList<>();
	private List<SpecialEntity> specialList=new ArrayList<>();
	private LayoutInflater inflater;
	/**
	 * Only the values 1 and 2 pick a layout in getView.
	 */
	private int type;
	/**
	 * -1 matches no position, so no cell is highlighted until setSeclection is called.
	 */
	private int selectedPosition=-1;
	private boolean nextIsShow=false;
	/**
	 * 0 leaves colours as the layout branch set them. 1 marks the row whose numeric id equals
	 * SelectEntity.getCategory_cases(). 2 marks the row whose specialname equals
	 * SelectEntity.getField_cases().
	 */
	private int specialType=0;
	public MeetingSearchSpecialAdapter(int type,List<MeetingSearchItemEntity> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.type=type;
	}
	public MeetingSearchSpecialAdapter(int type,List<MeetingSearchItemEntity> list, Context mContext,int specialType) {
		this.specialType=specialType;
		this.list = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.type=type;
	}
	public MeetingSearchSpecialAdapter(int type,List<MeetingSearchItemEntity> list, Context mContext,boolean nextIsShow) {
		this.list = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.type=type;
		this.nextIsShow=nextIsShow;
	}
	/**
	 * 日期。
	 */
	public MeetingSearchSpecialAdapter(Context mContext,int type,List<DateEntity> list) {
		this.dateList = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.type=type;
	}
	public MeetingSearchSpecialAdapter(List<SpecialEntity> specialList, Context mContext,int type) {
		this.specialList = specialList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.type=type;
	}
	@Override
	public int getCount() {
		// The first non-empty list wins. With 3 search items and 5 dates, the count is 3.
		if (list.size()>0) {
			return list.size();
		}else if(specialList.size()>0){
			return specialList.size();
		}else{
			return dateList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (list.size()>0) {
			return list.get(position);
		}else if(specialList.size()>0){
			return specialList.get(position);
		}else{
			return dateList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only stores the position and triggers no redraw. The highlight appears on the next getView
	 * call for that row.
	 */
	public void setSeclection(int position){
		selectedPosition=position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (type==1) {
				convertView = inflater.inflate(R.layout.meeting_search_gridview_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.text);
				// The highlight is applied both when a cell is inflated and when one is reused. A
				// recycled cell may still carry the pressed background from another position.
				if (selectedPosition==position) {
					holder.title.setBackgroundResource(R.drawable.meeting_search_bg_press);
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
					Log.e("search", "1");
				}else{
					holder.title.setBackgroundResource(R.drawable.shape_search_editbg);
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
			}else if(type==2){
				convertView = inflater.inflate(R.layout.fragment_items, null);
				holder.title=(TextView) convertView.findViewById(R.id.text);
				holder.next=(ImageView) convertView.findViewById(R.id.next_btn);
				// The arrow is set only on inflation. nextIsShow is fixed for the adapter's
				// lifetime, so reused rows are already correct.
				if (nextIsShow) {
					holder.next.setVisibility(View.VISIBLE);
				}else{
					holder.next.setVisibility(View.GONE);
				}
			} 
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
			if (type==1) {
				if (selectedPosition==position) {
					holder.title.setBackgroundResource(R.drawable.meeting_search_bg_press);
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
					Log.e("search", "2");
				}else{
					holder.title.setBackgroundResource(R.drawable.shape_search_editbg);
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
			}
		}
		// The colours set below overwrite the highlight colour for search items when specialType
		// is 1 or 2, and always for special entries.
		if (list.size()>0) {
			holder.title.setText(list.get(position).getSpecialname());
			switch (specialType) {
			case 1:
				// Integer.parseInt throws NumberFormatException if the id is not a decimal
				// integer.
				if (Integer.parseInt(list.get(position).getId())==SelectEntity.getCategory_cases()) {
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
				}else{
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
				break;
			case 2:
				// TextUtils.equals also treats two null values as equal, so a null name matches a
				// null selection.
				if (TextUtils.equals(list.get(position).getSpecialname(), SelectEntity.getField_cases())) {
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
				}else{
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
				break;

			default:
				break;
			}
		}else if(specialList.size()>0){
			holder.title.setText(specialList.get(position).getName());
			// A status of "1" marks the entry blue. Any other value turns it black.
			if (specialList.get(position).getStatus().equals("1")) {
				holder.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
			}else{
				holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
			}
		}else if(dateList.size()>0){
			// Date rows only get their text, so they keep whatever colour the layout branch gave
			// them.
			holder.title.setText(dateList.get(position).getDate());
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView next;
	}
}
