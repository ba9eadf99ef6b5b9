/*
 * Launches the system image picker for one slot of an OperativeEntity list. Once the caller
 * supplies the picked bitmap through setBitmap, updata writes it into that slot of the same list.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.beldarel.eyesapp.entity.OperativeEntity;

import java.util.List;

public class PicOnClickListener implements View.OnClickListener {
	int position;
	List<OperativeEntity> list;
	Bitmap bitmap;
	Activity activity;

	public PicOnClickListener(Activity activity, int position, List<OperativeEntity> list) {
		super();
		this.position = position;
		this.list = list;
		this.activity = activity;
		Log.e("position", "position:" + position);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Bundle b = new Bundle();
		b.putInt("pos", position);
		intent.putExtras(b);
		activity.startActivityForResult(intent, 1, b);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Replaces the slot with a new entity that carries only the stored bitmap and the old
	 * description. Call setBitmap first, or the new entity's bitmap is null.
	 */
	public void updata() {
		OperativeEntity entity = new OperativeEntity();
		entity.setBitmap(bitmap);
		entity.setDescription(list.get(position).getDescription());
		list.set(position, entity);
	}
}
