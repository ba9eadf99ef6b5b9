/*
 * Shows editable operation entries, each with a description field, a picture and a delete icon,
 * and writes typed descriptions back into the backing list. The list is public and starts empty,
 * so callers fill it and notify the adapter. Picture and delete clicks both reach this adapter's
 * onClick, which passes the view to the Callback; each clicked view carries its row position as
 * its tag so the callback can tell which row was hit.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.OperativeEntity;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class OperativeAdapter extends BaseAdapter implements OnClickListener {

	private Callback mCallback;
	private LayoutInflater inflater;
	public List<OperativeEntity> list;
	private Context mContext;
	class ViewHolder {
		EditText description;
		ImageView pic;
		ImageView del;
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
	/**
	 * The callback is invoked on every picture or delete click, so it must not be null.
	 */
	public OperativeAdapter(Context c,Callback mCallback){
		this.mContext=c;
		inflater=LayoutInflater.from(c);
		list=new ArrayList<OperativeEntity>();
		this.mCallback = mCallback;
 
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.operative_item, null);
			vh.description=(EditText) convertView.findViewById(R.id.operative_et);
			vh.pic=(ImageView) convertView.findViewById(R.id.operative_iv);
			vh.del=(ImageView) convertView.findViewById(R.id.operative_delete);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		if(!list.isEmpty()){
			vh.description.setText(list.get(position).getDescription());
			// Entries without a bitmap show the add-picture drawable, so a recycled view's old
			// image is replaced either way.
			if(list.get(position).getBitmap()!=null){
				vh.pic.setImageBitmap(list.get(position).getBitmap());
			}else{
				vh.pic.setImageResource(R.drawable.tianjiayingx);
			}
		}
		// Position tags are rewritten on each bind because recycled views move between rows.
		vh.pic.setTag(position);
		vh.pic.setOnClickListener(this);
		vh.del.setTag(position);
		vh.del.setOnClickListener(this);
		vh.description.setText(list.get(position).getDescription());
		final String des = vh.description.getText().toString();
		// The new listener replaces the one from the view's previous row, so focus changes write
		// into the current position's entity; the text is saved on gaining or losing focus, and
		// only while the position is still inside the list.
		vh.description.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("^^^^^^^^^^^^^^^^^^", des);
				if (list.size() > 0 && position < list.size()) {
					OperativeEntity entity = list.get(position);
					entity.setDescription(((EditText) v).getText().toString());
					list.set(position, entity);
				}
			}
		});
		return convertView;
	}

	public  interface Callback {

		void click(View v);

	}

	@Override
	public void onClick(View v) {
		mCallback.click(v);

	}

}
