/*
 * Caches the text, picture and round avatar views of one grid card so binding skips repeated
 * lookups.
 */
package com.beldarel.eyesapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.views.CircleImageView;

class StaggeredGridHolder extends RecyclerView.ViewHolder{
	TextView  content, name;
	ImageView  pic;

	CircleImageView face;

	/**
	 * Looks each view up once, inside the card view passed in.
	 */
	public StaggeredGridHolder(View itemView) {
		super(itemView);
		content = (TextView) itemView.findViewById(R.id.sg_item);
		name = (TextView)itemView.findViewById(R.id.photo_name);
		pic = (ImageView) itemView.findViewById(R.id.photo_iv);
		face = (CircleImageView)itemView.findViewById(R.id.photo_face);
	}

}
