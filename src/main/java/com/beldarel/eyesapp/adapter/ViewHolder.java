/*
 * Groups a row's description field, picture and delete icon views.
 */
package com.beldarel.eyesapp.adapter;

import android.widget.EditText;
import android.widget.ImageView;

class ViewHolder {
	EditText description;
	ImageView pic;
	ImageView del;
}
