/*
 * Shows messages with their title and time. In edit mode, a checkbox image replaces the next
 * arrow. The selection is kept in two places that must stay in step: the caller's rowSelected
 * array, by position, and chooseList, by entry. btnListener flips both and reports the new count
 * to MyMessageFragment through isChoose and deleteText. deleteAll removes the selected rows,
 * clears the flags and refreshes the list.
 */
package com.beldarel.eyesapp.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.MessageListEntity;
import com.beldarel.eyesapp.fragment.mine.MyMessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list with an edit mode. rowSelected[i] holds the selection of row i and must be at
 * least as long as list. chooseList holds the selected entries.
 */
public class MessageAdapter extends BaseAdapter {
	List<MessageListEntity.MessageEntity> list = new ArrayList<MessageListEntity.MessageEntity>();
	private LayoutInflater inflater;
	private boolean isEdit = false;
	private MyMessageFragment fragment;
	/**
	 * Holds the caller's array itself, so the fragment sees every toggle made here.
	 */
	private boolean[] rowSelected;
	private List<MessageListEntity.MessageEntity> chooseList=new ArrayList<MessageListEntity.MessageEntity>();
	public MessageAdapter(List<MessageListEntity.MessageEntity> list, MyMessageFragment fragment,
			boolean isEdit, boolean[] rowSelected) {
		super();
		this.isEdit = isEdit;
		this.list = list;
		this.fragment = fragment;
		this.rowSelected = rowSelected;
		inflater = LayoutInflater.from(fragment.getActivity());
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_lv_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.message_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.message_item_date);
			holder.edit = (ImageView) convertView
					.findViewById(R.id.message_edit);
			holder.next=(ImageView) convertView.findViewById(R.id.message_next);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The checkbox image and its listener are set on every bind, so a recycled row shows and
		// toggles the position it is bound to now.
		if (rowSelected[position]) {
			holder.edit.setBackgroundResource(R.drawable.xuanze_01_blue);
		} else {
			holder.edit.setBackgroundResource(R.drawable.xuanze_01);
		}
		// A new listener is made on each bind. It captures the position this row now shows and the
		// row's image view.
		holder.edit.setOnClickListener(new btnListener(position,
				holder.edit));
		if (list.size() > 0) {
			holder.title.setText(list.get(position).getTitle());
			holder.time.setText(list.get(position).getTime());
			// Edit mode shows the checkbox and hides the arrow. Normal mode does the reverse.
			if (isEdit) {
				holder.edit.setVisibility(View.VISIBLE);
				holder.next.setVisibility(View.GONE);
			} else {
				holder.edit.setVisibility(View.GONE);
				holder.next.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView time;
		ImageView edit;
		ImageView next;
	}

	@OnClick(R.id.MessageFragment_facevalue)
	private void onClickDeleteAll(View view){
		
	}
	public void deleteAll(){
		// Walks backwards so that removing index i never shifts the indices still to be checked.
		// For example, with 5 rows, removing index 3 leaves indices 0 to 2 unchanged.
		for (int i = list.size()-1; i >=0; i--) {
			if(rowSelected[i]){
				chooseList.remove(list.get(i));
				list.remove(i);
			}
		}			
			// Surviving rows have moved to lower positions, so their old flags no longer match
			// them. Every flag from 0 to the new size is cleared.
			for (int i = 0; i < list.size(); i++) {
				rowSelected[i] = false;
			}
			notifyDataSetChanged();
	}
	class btnListener implements View.OnClickListener {
		private int position;
		private ImageView imageView;

		public btnListener(int position, ImageView imageView) {
			this.position = position;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View v) {
			
			// Reads the flag before it is flipped at the end. The old state decides whether the
			// entry is added to chooseList or removed from it.
			if(!rowSelected[position]){
				imageView.setBackgroundResource(R.drawable.xuanze_01_blue);
				chooseList.add(list.get(position));
				Log.e("-----------", chooseList.size()+"---true---");
			}else{
				chooseList.remove(list.get(position));
				imageView.setBackgroundResource(R.drawable.xuanze_01);
				Log.e("-----------", chooseList.size()+"---false---");
			}
			// Reports "all selected" when the counts are equal, for example 4 chosen out of 4
			// rows. This holds only while chooseList has no duplicates, which the toggling keeps.
			if(chooseList.size()==list.size()){
				fragment.isChoose(true);
			}else{
				fragment.isChoose(false);
			}
			
			fragment.deleteText(chooseList.size());
			rowSelected[position] = !rowSelected[position];

		}

	}
}
