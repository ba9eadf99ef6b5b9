/*
 * Shows the before, during and after surgery image lists of one case and lets the user add,
 * upload, describe and remove up to three images per phase. Each phase has a list that is shared
 * with its adapter and a ListView. initData loads the case's existing images from the server, or
 * adds one blank row per phase. Tapping a row's picture records the phase in type_op and the row
 * index in that adapter's tag. A camera, crop or gallery result is then uploaded and written back
 * into that row. Finish or back encodes every uploaded row into one string and saves it as
 * published or as a draft.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.GetPicEntity;
import com.beldarel.eyesapp.entity.IdEntity;
import com.beldarel.eyesapp.entity.ImageEntity;
import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.FileUtil;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description:病例资料页面
 */
public class ImagFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
     * pick, a camera shot and a crop apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
    /**
     * camera() and the camera branch of onActivityResult both build this same file in the external
     * storage root, so the crop step can find the photo the camera wrote.
     */
    private static final String PHOTO_FILE_NAME = "photo.jpg";
    /**
     * Set only when a camera result arrives, and deleted after the cropped bitmap is uploaded.
     */
    private File tempFile;
    /**
     * One adapter per phase: adapter serves list and preoperative, adapter1 serves list1 and
     * intraoperative, adapter2 serves list2 and postoperative.
     */
    MyAdapter adapter;
    MyAdapter adapter1;
    MyAdapter adapter2;
    @ViewInject(R.id.preoperative)
    private ListView preoperative;
    @ViewInject(R.id.intraoperative)
    private ListView intraoperative;
    @ViewInject(R.id.postoperative)
    private ListView postoperative;

    /**
     * Phase codes, stored in each adapter and in type_op; their values match the phase digit
     * written into the imgs string by getImagesUrl.
     */
    private static final int PRE = 1;
    private static final int INTRA = 2;
    private static final int POST = 3;
    /**
     * Phase of the row whose picture was last tapped, set by showPhotoPop; upload uses it to pick
     * the adapter that gets the result.
     */
    private int type_op;
    /**
     * Passed by reference to the adapters, so rows added here show after notifyDataSetChanged and
     * rows edited in the adapter are read back by getImagesUrl.
     */
    private List<OperativeEntity> list = new ArrayList<>();
    private List<OperativeEntity> list1 = new ArrayList<>();
    private List<OperativeEntity> list2 = new ArrayList<>();
    @ViewInject(R.id.image_data_scroll)
    private ScrollView scrollView;//添加图片后滚动到底部
    /**
     * Null whenever no picker popup is open, because closePopupWindow clears it after dismissing.
     */
    private PopupWindow mPopupWindow;
    /**
     * Holds the most recent decoded or cropped image; it is recycled in onDestroy.
     */
    Bitmap bitmap;

    /**
     * Case id from the fragment arguments; it is sent as "id" to load images and as "case_id" when
     * saving.
     */
    String id;

    @Override
    protected int setLayout() {
        return R.layout.fragment_image_data;
    }


    @Override
    protected void initView() {
        super.initView();
        setTitleText("发布病例");
        setTitleRightBtnText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Giving focus to the button takes it from any description EditText, whose focus
                // listener then stores the typed text into the list before getImagesUrl reads it.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                isLoading();
                // Status "3" publishes the case; setBackSave sends "2" to save a draft instead.
                doNetWork("3");
            }
        });
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same focus move as the finish button, so an unsaved description is stored before
                // the draft dialog can save it.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                setBackSave();
            }
        });
    }

    public int getType_op() {
        return type_op;
    }

    public void setType_op(int type_op) {
        this.type_op = type_op;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // With no arguments id stays null and is sent as is to both endpoints.
            id = bundle.getString("id");
        }


        // Adapters must exist before getPic runs, because its callbacks fill the lists and notify
        // these adapters.
        adapter = new MyAdapter(mActivity, list, preoperative, PRE);
        adapter1 = new MyAdapter(mActivity, list1, intraoperative, INTRA);
        adapter2 = new MyAdapter(mActivity, list2, postoperative, POST);

        preoperative.setAdapter(adapter);
        intraoperative.setAdapter(adapter1);
        postoperative.setAdapter(adapter2);

        // The loading dialog is dismissed by getPic's success or failure callback.
        isLoading();
        getPic();
    }


    /**
     * 添加术前图片
     *
     * @param view
     */
    @OnClick(R.id.add_operative)
    private void addImageClick(View view) {
        // A new row is refused while the last row has neither a local bitmap nor a server URL, so
        // a phase never holds two empty rows.
        if (list.size() > 0) {
            if (list.get(list.size() - 1).getBitmap() == null && list.get(list.size() - 1).getImageUrl() == null) {
                WinToast.toast(mActivity, "请先上传图片");
                return;
            }
        }
        // Caps each phase at three rows; the later size < 3 test is always true once this check
        // passes.
        if (list.size() >= 3) {
            WinToast.toast(mActivity, "最多可上传3张图片");
            return;
        }
        if (list.size() < 3) {
            // A blank row shows the placeholder image in getView and waits for the user to tap it.
            OperativeEntity ent = new OperativeEntity();
            ent.setBitmap(null);
            ent.setDescription("");
            list.add(ent);
            adapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(preoperative);
        }
    }

    /**
     * 添加术中图片
     *
     * @param view
     */
    @OnClick(R.id.add_operative_mid)
    private void addImageMidClick(View view) {
        if (list1.size() > 0) {
            if (list1.get(list1.size() - 1).getBitmap() == null && list1.get(list1.size() - 1).getImageUrl() == null) {
                WinToast.toast(mActivity, "请先上传图片");
                return;
            }
        }
        if (list1.size() >= 3) {
            WinToast.toast(mActivity, "最多可上传3张图片");
            return;
        }

        if (list1.size() < 3) {
            OperativeEntity ent = new OperativeEntity();
            ent.setBitmap(null);
            ent.setDescription("");
            list1.add(ent);

            adapter1.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(intraoperative);
            // After the add, list1 is not empty and the last visible index is at most its size
            // minus one, so the scroll is posted.
            if (intraoperative.getLastVisiblePosition() < list1.size()) {
                // Posting runs the scroll after this click handling returns, once the new row has
                // been added to the layout.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
                    }
                });
            }

        }
    }

    /**
     * 添加术后图片
     *
     * @param view
     */
    @OnClick(R.id.add_operative_last)
    private void addImageLastClick(View view) {
        if (list2.size() > 0) {
            if (list2.get(list2.size() - 1).getBitmap() == null && list2.get(list2.size() - 1).getImageUrl() == null) {
                WinToast.toast(mActivity, "请先上传图片");
                return;
            }
        }
        if (list2.size() >= 3) {
            WinToast.toast(mActivity, "最多可上传3张图片");
            return;
        }

        if (list2.size() < 3) {
            OperativeEntity ent = new OperativeEntity();
            ent.setBitmap(null);
            ent.setDescription("");
            list2.add(ent);
            adapter2.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(postoperative);
            // Post-operative rows are the lowest section, so every add scrolls the page to the
            // bottom unconditionally.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
                }
            });
        }
    }

    /**
     * 获取图片
     */
    private void getPic() {
        // Loads the case's saved images and splits them into the three phase lists, keeping each
        // entry's description and URL; the bitmap stays null, so getView draws these rows through
        // ImageLoader.
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("id", id);
        Network.doPost("Case/getPicture", params, new CallBack1<GetPicEntity>() {
            @Override
            public void doSuccess(GetPicEntity entity) {
                // A phase with no saved images gets one blank row through the add handler, which
                // accepts a null view; the list is still empty then, so neither of its checks
                // stops the add.
                if (entity.getBefore().size() == 0) {
                    addImageClick(null);
                } else {
                    for (int i = 0; i < entity.getBefore().size(); i++) {
                        OperativeEntity operativeEntity = new OperativeEntity();
                        operativeEntity.setDescription(entity.getBefore().get(i).getDescription());
                        operativeEntity.setImageUrl(entity.getBefore().get(i).getImageUrl());
                        list.add(operativeEntity);
                    }
                }
                adapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(preoperative);

                if (entity.getIng().size() == 0) {
                    addImageMidClick(null);
                } else {
                    for (int i = 0; i < entity.getIng().size(); i++) {
                        OperativeEntity operativeEntity = new OperativeEntity();
                        operativeEntity.setDescription(entity.getIng().get(i).getDescription());
                        operativeEntity.setImageUrl(entity.getIng().get(i).getImageUrl());
                        list1.add(operativeEntity);
                    }
                }
                adapter1.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(intraoperative);

                if (entity.getAfter().size() == 0) {
                    addImageLastClick(null);
                } else {
                    for (int i = 0; i < entity.getAfter().size(); i++) {
                        OperativeEntity operativeEntity = new OperativeEntity();
                        operativeEntity.setDescription(entity.getAfter().get(i).getDescription());
                        operativeEntity.setImageUrl(entity.getAfter().get(i).getImageUrl());
                        list2.add(operativeEntity);
                    }
                }
                adapter2.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(postoperative);

                // Every phase has been filled before the loading dialog closes.
                isLoading().dismiss();
            }

            @Override
            public void doFailure(DataEntity entity) {
                addImageClick(null);
                addImageMidClick(null);
                addImageLastClick(null);
                isLoading().dismiss();
            }
        });
    }


    /**
     * 调用切图
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Asks a crop activity for a square crop of the camera photo, scaled to 250 by 250 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);// 输出图片大小
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // return-data makes the crop activity put the cropped bitmap in the result's "data" extra,
        // which the PHOTO_REQUEST_CUT branch reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    //摄像头、相册选择地址；
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, but the super call below still runs.
        if (resultCode == mActivity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_GALLERY:
                    Uri uri = data.getData();
                    ContentResolver cr = mActivity.getContentResolver();
                    try (InputStream in = cr.openInputStream(uri)) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A sample size of 4 decodes a quarter of the width and height, so a 4000
                        // by 3000 photo becomes 1000 by 750, sixteen times fewer pixels.
                        opts.inSampleSize = 4; //缩放倍数
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                        // The gallery path uploads directly and skips the crop step.
                        upload(bitmap, type_op);
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage(), e);
                    }

                    break;

                case PHOTO_REQUEST_CAMERA:
                    // The camera wrote to the file named in camera(); the photo is only cropped
                    // when external storage is mounted.
                    if (hasSdcard()) {
                        tempFile = new File(Environment
                                .getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        crop(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(mActivity, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case PHOTO_REQUEST_CUT:
                    try {
                        // Cropping is uploaded like a gallery pick, then the temporary camera file
                        // is deleted; any exception, such as a null tempFile, is caught and
                        // printed.
                        bitmap = data.getParcelableExtra("data");
                        upload(bitmap, type_op);
                        boolean result = tempFile.delete();// 删除临时文件
                        System.out.println("delete = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 提交操作
     */
    private void doNetWork(final String status) {
        // Saves the case's images with a status: "2" from the draft dialog, "3" from the finish
        // button. On success both paths close the activity; on failure the server's info message
        // is shown and the activity stays open.
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("case_id", id);
        params.addBodyParameter("status", status);
        params.addBodyParameter("imgs", getImagesUrl());
        Network.doPost("/Case/saveImg", params,
                new CallBack1<IdEntity>() {
                    @Override
                    public void doSuccess(IdEntity entity) {
                        // Only the draft status gets the draft message; any other status is
                        // treated as published.
                        if (status.equals("2")) {
                            WinToast.toast(mActivity, "保存草稿成功");
                            mActivity.finish();
                            isLoading().dismiss();
                        } else {
                            WinToast.toast(mActivity, "发布成功");
                            // Publishing also calls onDestroy on the instance fields of the two
                            // other case fragments before the activity finishes.
                            BasicInformationFragment.instance.onDestroy();
                            AdditionalInformationFragment.instance.onDestroy();
                            mActivity.finish();
                            isLoading().dismiss();
                        }
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        WinToast.toast(mActivity, entity.getInfo());
                        isLoading().dismiss();
                    }
                });

    }

    /**
     * 获取上传图片地址，拼接
     */
    private String getImagesUrl() {
        // Builds the imgs value: each row with a server URL becomes
        // url**description**phase**index, with entries joined by "##". Rows that were never
        // uploaded are left out. For example, one uploaded pre-op row "a" described "d" gives
        // "a**d**1**1##".
        String imgUrl = "";
        String imgUrlPre = "";
        String imgUrlMid = "";
        String imgUrlLast = "";
        int j = 0;
        int k = 0;
        int l = 0;
        // split stays empty only while no pre-op or intra-op row has been seen; otherwise it
        // becomes "##" and ends each post-op entry.
        String split = "";
        for (OperativeEntity det : list) {
            if (det.getImageUrl() != null) {
                // Pre-op numbering counts only rows that have a URL, so indexes run 1, 2, 3
                // without gaps.
                j += 1;
                imgUrlPre += det.getImageUrl() + "**" + det.getDescription() + "**1**" + j + "##";
            }
            split = "##";
        }

        for (OperativeEntity det : list1) {
            // Intra-op numbering counts every row before the URL check, so a skipped row leaves a
            // gap; uploaded rows 1 and 3 keep indexes 1 and 3.
            k += 1;
            if (det.getImageUrl() != null) {
                imgUrlMid += det.getImageUrl() + "**" + det.getDescription() + "**2**" + k + "##";
            }
            split = "##";
        }

        for (OperativeEntity det : list2) {
            if (det.getImageUrl() != null) {
                l += 1;
                // With no pre-op or intra-op rows, the first post-op entry has no trailing "##".
                // Any later post-op entry ends with it.
                imgUrlLast += det.getImageUrl() + "**" + det.getDescription() + "**3**" + l + split;
            }
            split = "##";
        }
        // Phases are always joined in pre, intra, post order.
        imgUrl = imgUrlPre + imgUrlMid + imgUrlLast;
        Log.e("------------------", "fafdafa" + imgUrl);
        return imgUrl;
    }

    /**
     * Saves the bitmap to a local file and uploads it with the stored user id. The callbacks write
     * into the row recorded in the phase adapter's tag: loading while progress is reported, bitmap
     * and URL on success, both cleared on failure.
     */
    private void upload(final Bitmap photo, final int type) {
        // The string returned by saveFile is passed as the "url" file parameter of the upload.
        String url = FileUtil.saveFile(mActivity, "case.png", photo);// 保存到本地
        Map<String, String> params = new TreeMap<>();
        params.put("userid", SharedPreUtils.getString("userId"));
        Map<String, String> fileParams = new TreeMap<>();
        fileParams.put("url", url);
        Network.uploadImg("Case/uploadImage", params, fileParams, new CallBack1<ImageEntity>() {

            @Override
            public void doSuccess(ImageEntity entity) {
                Log.e("------------img", entity.getImg());
                WinToast.toast(mActivity, "上传成功！");
                // Any type other than INTRA or POST, including the default 0 of type_op, updates
                // the pre-op adapter.
                switch (type) {
                    case PRE:
                    default:
                        adapter.setData(photo, entity.getImg(), false);
                        adapter.notifyDataSetChanged();
                        break;
                    case INTRA:
                        adapter1.setData(photo, entity.getImg(), false);
                        adapter1.notifyDataSetChanged();
                        break;

                    case POST:
                        adapter2.setData(photo, entity.getImg(), false);
                        adapter2.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Every progress callback marks the row as loading, so getView shows the GIF in
                // place of the picture.
                super.onLoading(total, current, isUploading);
                switch (type) {
                    case PRE:
                    default:
                        adapter.setData(null, null, true);
                        adapter.notifyDataSetChanged();
                        break;
                    case INTRA:
                        adapter1.setData(null, null, true);
                        adapter1.notifyDataSetChanged();
                        break;

                    case POST:
                        adapter2.setData(null, null, true);
                        adapter2.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void doFailure(DataEntity entity) {
                // Clearing both bitmap and URL puts the row back to the placeholder, while setData
                // keeps its description.
                WinToast.toast(mActivity, entity.getInfo());
                switch (type) {
                    case PRE:
                    default:
                        adapter.setData(null, null, false);
                        adapter.notifyDataSetChanged();
                        break;
                    case INTRA:
                        adapter1.setData(null, null, false);
                        adapter1.notifyDataSetChanged();
                        break;

                    case POST:
                        adapter2.setData(null, null, false);
                        adapter2.notifyDataSetChanged();
                        break;
                }
            }
        });

    }


    /**
     * Adapter for one phase's rows. Each row has a description box, a delete button, a picture and
     * a loading GIF, and the adapter remembers in tag which row an upload result belongs to.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public List<OperativeEntity> arr;
        private ListView listView;
        private int type;//1、术前;2、术中;3、术后

        public MyAdapter(Context context, List<OperativeEntity> data, ListView listView, int type) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // The list is kept by reference, not copied, so the fragment and the adapter change
            // the same rows.
            this.arr = data;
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
            // Inflates and caches the row's views on first use; a recycled view reuses its holder
            // from the tag. The listeners are then set again so they capture this row's position.
            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.operative_item, null);

                holder.description = (EditText) v.findViewById(R.id.operative_et);
                holder.del = (ImageView) v.findViewById(R.id.operative_delete);
                holder.pic = (ImageView) v.findViewById(R.id.operative_iv);
                holder.gif = (GifView) v.findViewById(R.id.img_gif);
                holder.gif.setGifImage(R.drawable.loading);
                holder.gif.setShowDimension(100, 100);
                holder.gif.setGifImageType(GifView.GifImageType.COVER);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            /**
             * 赋值
             */
            holder.description.setText(arr.get(position).getDescription());
            // The image source is chosen in order: a local bitmap from a fresh upload, then a
            // server URL loaded by ImageLoader, then the add-image placeholder.
            if (arr.get(position).getBitmap() != null) {
                holder.pic.setImageBitmap(arr.get(position).getBitmap());
            } else if (arr.get(position).getImageUrl() != null) {
                ImageLoader.getInstance().displayImage(arr.get(position).getImageUrl(), holder.pic);
            } else {
                Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.tianjiayingx);
                holder.pic.setImageBitmap(pic);
            }

            /**
             * Gif正在加载中
             */
            if (arr.get(position).isLoading()) {
                holder.gif.setVisibility(View.VISIBLE);
                holder.pic.setVisibility(View.GONE);
            } else {
                holder.gif.setVisibility(View.GONE);
                holder.pic.setVisibility(View.VISIBLE);
            }

            holder.description.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On a row with no image, the press is consumed so the box cannot be edited;
                    // otherwise it is enabled and given focus as a text field.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (arr.get(position).getBitmap() == null && arr.get(position).getImageUrl() == null) {
                            WinToast.toast(mActivity, "请先上传图片，再添加描述");
                            return true;//并非禁止，只是不响应点击事件
                        } else {
                            v.setEnabled(true);
                            EditText edit = (EditText) v;
                            edit.requestFocus();
                            v.setFocusable(true);
                            v.setFocusableInTouchMode(true);
                            edit.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                    }
                    return false;
                }
            });

            // The listener runs on both gaining and losing focus. Each time, it replaces the row
            // with a new entity holding the current text, bitmap and URL. The size check skips
            // positions that no longer exist after a delete.
            holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (arr.size() > 0) {
                        //位置仍有效时保存输入的描述
                        if (position < arr.size()) {
                            EditText edit = (EditText) view;
                            OperativeEntity e = new OperativeEntity();
                            e.setBitmap(arr.get(position).getBitmap());
                            e.setDescription(edit.getText().toString());
                            e.setImageUrl(arr.get(position).getImageUrl());
                            arr.set(position, e);
                            Log.e("edit", "position:" + position + "    str:" + edit.getText().toString());
                        }
                    }
                }
            });

            //删除操作
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the row at this position from the shared list, then the tag is
                    // adjusted below.
                    arr.remove(position);
                    // The row awaiting an upload moves up when a row above it goes; when it goes
                    // itself, tag is cleared and setData drops that upload's answers.
                    tag = position < tag ? tag - 1 : position == tag ? -1 : tag;
                    // Deleting the last row adds a blank one, so a phase always keeps at least one
                    // row to tap.
                    if (arr.size() < 1) {
                        OperativeEntity ent = new OperativeEntity();
                        ent.setBitmap(null);
                        ent.setDescription("");
                        ent.setImageUrl(null);
                        arr.add(ent);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(listView);
                    }
                }
            });

            //选择照片
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records which row to fill, so later upload callbacks call setData on this
                    // row.
                    tag = position;
                    InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden before the popup covers the bottom of the
                    // screen.
                    inputMethodManager.hideSoftInputFromWindow(ImagFragment.this.getView().getWindowToken(), 0);
                    showPhotoPop(type);
                }
            });

            return v;
        }

        /**
         * Starts at 0 and is set to a row index on each picture tap; -1 means the target row was
         * deleted, so setData is ignored until another picture is tapped.
         */
        int tag;

        //重新赋值
        public void setData(Bitmap pic, String url, boolean isLoading) {
            // A new entity takes the given bitmap, URL and loading flag but keeps the description
            // already typed for that row.
            if (tag < 0) return;
            OperativeEntity ent = new OperativeEntity();
            ent.setBitmap(pic);
            ent.setImageUrl(url);
            ent.setDescription(arr.get(tag).getDescription());
            ent.setLoading(isLoading);
            arr.set(tag, ent);
            notifyDataSetChanged();
        }


        class ViewHolder {
            EditText description;
            ImageView pic;
            ImageView del;
            GifView gif;
        }
    }

    /**
     * Recycles only the last bitmap held in the field and skips it if already recycled.
     */
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events through the listener
        // set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key release and consumed, so the draft dialog shows in place
                // of the default back action.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "back");
                    setBackSave();
                    return true;
                }
                return false;
            }
        });
    }

    private void setBackSave() {
        // Asks whether to save a draft; saving sends status "2", and the other choice closes the
        // activity without saving.
        showAlertDialog("是否保存为草稿", "", "保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                doNetWork("2");
            }

        }, "放弃", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mActivity.finish();
            }

        });
    }

    /**
     * 显示上传图片方式
     */
    private void showPhotoPop(int type) {
        // type_op is recorded even if the popup is already open, so the next result goes to this
        // phase.
        type_op = type;
        // A new popup is built only when none is showing, so taps never stack popups.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            View popupView = LayoutInflater.from(mActivity).inflate(R.layout.photo_pop_layout, null);
            View photo = popupView.findViewById(R.id.photo);
            View gallery = popupView.findViewById(R.id.gallery_choose);
            View cancel = popupView.findViewById(R.id.cancel);
            // A full-width popup that takes focus, anchored to the bottom centre of the fragment's
            // view; each button closes it after starting its action.
            mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    camera();
                    closePopupWindow();
                }
            });
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gallery();
                    closePopupWindow();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupWindow();
                }
            });
        }
    }

    /**
     * 弹出相册
     */
    public void gallery() {
        // Opens an image picker, and its result comes back as PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 弹出摄像头
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            // Without mounted external storage no output file is given, and onActivityResult then
            // shows the no-storage toast and skips cropping.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        // External storage counts as available only in the MEDIA_MOUNTED state.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 销毁图片上传方式弹窗
     */

    private void closePopupWindow() {
        // Nulling the field lets showPhotoPop build a fresh popup on the next tap.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

}
