/*
 * Backs a list of picture-and-description rows hosted directly by an activity, starting with one
 * empty row. Tapping a row's picture launches the system image picker with request code 1 and
 * remembers the row in tag. When a result arrives, onActivityResult decodes the chosen image
 * through the ContentResolver and puts it into that row, keeping the row's description. Text is
 * copied into the entity whenever the description field gains or loses focus.
 */
package com.beldarel.eyesapp.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.OperativeEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BaseAdapter implements PreferenceManager.OnActivityResultListener {

    /**
     * Starts with one empty entity, so the list shows a single add-picture row from the beginning.
     */
    public List<OperativeEntity> list ;
    private LayoutInflater inflater;
    int tag;
    private Activity context;

    public ImgAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        list = new ArrayList<OperativeEntity>();
        OperativeEntity operative = new OperativeEntity();
        list.add(operative);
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

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.operative_item, null);
            viewHolder.description = (EditText) convertView.findViewById(R.id.operative_et);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.operative_iv);
            viewHolder.del = (ImageView) convertView.findViewById(R.id.operative_delete);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The picture comes from the in-memory bitmap or, failing that, the add-image placeholder;
        // URLs play no part in this adapter.
        if(list.size()>0){
            viewHolder.description.setText(list.get(position).getDescription());
            if(list.get(position).getBitmap() != null){
                viewHolder.pic.setImageBitmap(list.get(position).getBitmap());
            }else{
                viewHolder.pic.setImageResource(R.drawable.tianjiayingx);
            }
        }

        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row is removed outright, so deleting the only row leaves the list empty.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        viewHolder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText edit = (EditText) v;
                // On any focus change the row is replaced by a new entity with the same bitmap and
                // the typed text. The size check skips positions that a delete has already
                // removed.
                if(list.size()>0 && position < list.size()) {
                    OperativeEntity oper = new OperativeEntity();
                    oper.setBitmap(list.get(position).getBitmap());
                    oper.setDescription(edit.getText().toString());
                    list.set(position, oper);
                }
            }
        });
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                /* 开启Picture画面Type设定为image */
                intent.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                Log.e("-----------------", "   ===");
                // The picker is started from the activity; tag is set right after, before any
                // result can arrive.
                context.startActivityForResult(intent, 1);
                tag = position;
            }
        });
        return convertView;
    }

    class ViewHolder {
        EditText description;
        ImageView pic , del;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("resultCode", "result:" + resultCode);
        // Any OK result, whatever its request code, is treated as a picked image and placed at
        // tag. Try-with-resources closes the stream. An IOException is only logged and leaves the
        // row unchanged. The method returns true on every call.
        if (resultCode == Activity.RESULT_OK) {
            /* 取得相片的Uri */
            Uri uri = data.getData();
            Log.e("uri", uri.toString());
            ContentResolver cr = context.getContentResolver();
            try (InputStream in = cr.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                OperativeEntity oper = new OperativeEntity();
                oper.setBitmap(bitmap);
                oper.setDescription(list.get(tag).getDescription());
                Log.e("--------adapter---------", "----------" + tag + "   ===");
                list.set(tag, oper);
                notifyDataSetChanged();
            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
        return true;
    }
}
