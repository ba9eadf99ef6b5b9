/*
 * Backs the list of picture-and-description rows in the case fragment. Each row shows, in order of
 * preference, an in-memory bitmap, a remote URL loaded through ImageLoader, or an add-image
 * placeholder; a GIF takes the picture's place while the row is loading. Tapping a picture records
 * its position in tag, hides the soft keyboard and opens a bottom popup offering camera or
 * gallery. Both choices start an activity for result on the fragment, and setData later writes the
 * new bitmap or URL into the row at tag. Text is saved into the entity on focus changes, and
 * deleting the last row puts back one blank row.
 */
package com.beldarel.eyesapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ant.liao.GifView;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.fragment.cases.BasicInformationFragment;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    /**
     * This is the same list object the constructor received, so every set, add and remove here
     * also changes the caller's list.
     */
    public List<OperativeEntity> arr;
    private LayoutInflater inflater;
    private BasicInformationFragment fragment;
    private static final int PHOTO_REQUEST_CAMERA = 1;//相机请求码
    private static final int PHOTO_REQUEST_GALLERY = 2;//相册请求码
    private static final int PHOTO_REQUEST_CUT = 3;//结果
    /**
     * Name of the file at the external storage root where the capture app is asked to write the
     * full photo.
     */
    private static final String PHOTO_FILE_NAME = "photo.jpg";//照片名称
    /**
     * Holds a value only while a chooser popup is open; closePopupWindow sets it back to null.
     */
    private PopupWindow mPopupWindow;
    /**
     * Position of the row whose picture was last tapped. setData writes to this index; a delete
     * moves it with its row, or sets -1 when that row itself goes.
     */
    private int tag;
    private int type;
    private ListView listView;
    private boolean isShowLoading;

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    public ImageAdapter(BasicInformationFragment fragment , List<OperativeEntity> arr ,
                        ListView listView , int type){
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
        this.arr = arr;
        this.listView = listView;
        this.type = type;

    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row view is inflated and its children are looked up only once. The GIF is
        // configured only here, because recycled views keep that setup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.operative_item, null);
            viewHolder.description = (EditText) convertView.findViewById(R.id.operative_et);
            viewHolder.del = (ImageView)convertView.findViewById(R.id.operative_delete);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.operative_iv);
            viewHolder.gif = (GifView) convertView.findViewById(R.id.img_gif);

            viewHolder.gif.setGifImage(R.drawable.loading);
            viewHolder.gif.setShowDimension(100, 100);
            viewHolder.gif.setGifImageType(GifView.GifImageType.COVER);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.description.setHint("眼别和病变描述");
        viewHolder.description.setText(arr.get(position).getDescription());
        // The bitmap is checked first, then the URL, then the placeholder, so a freshly taken
        // photo shows even if the row also has a URL.
        if(arr.get(position).getBitmap() != null){
            viewHolder.pic.setImageBitmap(arr.get(position).getBitmap());
        }else{
            if(arr.get(position).getImageUrl() != null){
                ImageLoader.getInstance().displayImage(arr.get(position).getImageUrl(), viewHolder.pic);
            }else{
                Bitmap bitmap = BitmapFactory.decodeResource(fragment.getResources() , R.drawable.tianjiayingx);
                viewHolder.pic.setImageBitmap(bitmap);
            }

        }
        // Both visibilities are set on every bind, because a recycled view may still carry the
        // other state.
        if(arr.get(position).isLoading()){//点击添加按钮时图片加载动画标志
            viewHolder.gif.setVisibility(View.VISIBLE);
            viewHolder.pic.setVisibility(View.GONE);
        }else{
            viewHolder.gif.setVisibility(View.GONE);
            viewHolder.pic.setVisibility(View.VISIBLE);
        }
        // The listeners are attached again on each bind so that they capture this row's position
        // and not the one the recycled view last showed.
        viewHolder.description.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // A row with neither a bitmap nor a URL consumes the touch by returning true.
                    // The field then never gets focus, so no text can be typed before a picture
                    // exists.
                    if(arr.get(position).getBitmap() == null && arr.get(position).getImageUrl() == null){
                        WinToast.toast(fragment.getContext() , "请先上传图片，再添加描述");
                        return true;
                    }else{
                        EditText edit = (EditText) view;
                        edit.setEnabled(true);
                        edit.requestFocus();
                        edit.setFocusable(true);
                        edit.setFocusableInTouchMode(true);
                        edit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
                // Returning false lets the EditText handle the touch normally once it has been
                // made editable.
                return false;
            }
        });
        viewHolder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing focus. The size check skips positions that
                // a delete has already removed. The row is replaced by a new entity that carries
                // the bitmap, the URL and the typed text, but not the loading flag.
                if(arr.size()>0 && position < arr.size()) {
                    EditText edit = (EditText) v;
                    OperativeEntity oper = new OperativeEntity();
                    oper.setBitmap(arr.get(position).getBitmap());
                    oper.setDescription(edit.getText().toString());
                    oper.setImageUrl(arr.get(position).getImageUrl());
                    arr.set(position, oper);
                    Log.e("edit", "position:" + position + "    str:" + edit.getText().toString());
                }
            }
        });
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arr.remove(position);
                // The row awaiting an upload moves up when a row above it goes; when it goes
                // itself, tag is cleared and setData drops that upload's answers.
                tag = position < tag ? tag - 1 : position == tag ? -1 : tag;
                // Removing the only row leaves the list empty for a moment, and a blank entity is
                // added back so one add-picture slot always remains.
                if(arr.size()<1){
                    OperativeEntity operativeEntity = new OperativeEntity();
                    operativeEntity.setBitmap(null);
                    operativeEntity.setDescription("");
                    operativeEntity.setImageUrl(null);
                    arr.add(operativeEntity);
                    notifyDataSetChanged();
                }else{
                    notifyDataSetChanged();
                    // The fragment recomputes the ListView's height only on this branch, after a
                    // removal that still leaves rows.
                    fragment.setListViewHeightBasedOnChildren(listView);
                }

            }
        });
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recorded before the popup opens, so that the later setData call lands on this
                // row.
                tag = position;
                // 隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        fragment.getView().getWindowToken(), 0);

                showPhotoPop();
            }
        });
        return convertView;
    }

    class ViewHolder {
        EditText description;
        ImageView pic , del;
        GifView gif;
    }

    /**
     * Replaces the entity at tag and carries over only its description. With isLoading true, that
     * row shows the GIF instead of the picture. With tag -1 the row is gone and nothing changes.
     */
    public void setData(Bitmap bitmap , String url , boolean isLoading ){
        if (tag < 0) return;
        OperativeEntity oper = new OperativeEntity();
        oper.setBitmap(bitmap);
        oper.setImageUrl(url);
        // The description is read from the old entity before it is replaced, so text already saved
        // by the focus listener survives the new picture.
        oper.setDescription(arr.get(tag).getDescription());
        oper.setLoading(isLoading);
        arr.set(tag, oper);
        notifyDataSetChanged();
    }

    /**
     * 展现pop
     */
    private void showPhotoPop(){
        // If a popup is already showing, nothing happens, so repeated taps do not stack windows.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
        }else{
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.photo_pop_layout, null);
            View photo = view.findViewById(R.id.photo);
            View gallery = view.findViewById(R.id.gallery_choose);
            View cancel = view.findViewById(R.id.cancel);


            // The popup spans the full width, is focusable (the last argument), and is anchored to
            // the bottom of the fragment's view.
            mPopupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.showAtLocation(fragment.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camera();
                    // The activity is started first and the popup is dismissed after it; cancel
                    // only dismisses.
                    closePopupWindow();
                }
            });

            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gallery();
                    closePopupWindow();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePopupWindow();
                }
            });
        }
    }

    /**
     * 从相册中取图片
     */
    public void gallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The request is started from the fragment, so the picked image returns to the fragment's
        // onActivityResult with code 2.
        fragment.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }


    /**
     * 拍照选择
     *外部存储.
     */
    public void camera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When external storage is mounted, the capture app is told to write the full image to
        // photo.jpg. Otherwise no output file is given, and the capture app returns its image in
        // the result Intent instead.
        if(hasSdcard()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
        }
        fragment.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * SDcard判断
     */
    private boolean hasSdcard(){//判断是否有内存卡可用
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as available; read-only or absent storage returns false.
        if(state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

    /**
     * 关闭pop
     */
    private void closePopupWindow(){
        // Clearing the field lets the next picture tap build a fresh popup.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
