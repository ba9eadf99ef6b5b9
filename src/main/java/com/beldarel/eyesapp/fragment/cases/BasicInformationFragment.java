/*
 * Runs the first page of publishing a case: a form with category, title, sex, age, chief
 * complaint, present illness, discussion, invited doctor and a list of up to six images. On start,
 * initData builds the image adapter and asks "Case/newCase" for a draft; success offers to restore
 * it, and failure adds one empty image row. The title-bar next button checks the fields in order
 * and posts them to "/Case/saveInfo", then opens the additional-information page with the returned
 * id; back, from the title bar or the key, offers to save the same post as a draft or to finish.
 * Picked images return through onActivityResult, are decoded or cropped, saved to a file and
 * uploaded, and the adapter is told of each stage. Most views, at_uid, birth_text and calendar are
 * static, so the public static setters and the nested date picker write into the form without an
 * instance reference.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.ImageAdapter;
import com.beldarel.eyesapp.entity.BaseInfoEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.IdEntity;
import com.beldarel.eyesapp.entity.ImageEntity;
import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.entity.SrcEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.login.SpecialSelectFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.FileUtil;
import com.beldarel.eyesapp.utils.ScreenUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WheelView;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BasicInformationFragment extends BaseFragment {

    /**
     * onActivityResult switches on these request codes; crop starts the crop activity with
     * PHOTO_REQUEST_CUT.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * The camera result is read from a file of this name in the external storage root, and the
     * crop branch deletes that file after uploading.
     */
    private static final String PHOTO_FILE_NAME = "photo.jpg";
    // 加入性别的string数组
    private static final String[] SEXES = new String[]{"男", "女"};
    // 定义性别
    String sex_text = "女";
    /**
     * Non-null only while the gender popup is open; closePopupWindow clears it so showGenderPop
     * can build a new one.
     */
    private PopupWindow mPopupWindow;
    /**
     * Last decoded or cropped image, which is handed to upload.
     */
    Bitmap bitmap;

    // 初始化日期
    static Calendar calendar = Calendar.getInstance();

    /**
     * Stored by setOnItemClickListener.
     */
    private ImageCallback imageCallback;


    // ScrollView
    @ViewInject(R.id.cases_scroll)
    private static ScrollView scrollView;

    // 病种
    @ViewInject(R.id.cases_categery_text)
    private static TextView categoryTv;

    //病例标题
    @ViewInject(R.id.cases_title)
    private static EditText casestitleEt;

    // 性别
    @ViewInject(R.id.cases_sex_text)
    private static TextView sexTv;

    // 生日
    @ViewInject(R.id.cases_birthday_text)
    private static TextView birthTv;

    // 主诉
    @ViewInject(R.id.cases_main)
    private static EditText mainEt;

    // 现病史
    @ViewInject(R.id.cases_now_disease)
    private static EditText diseaseEt;

    // 讨论说明
    @ViewInject(R.id.cases_discuss)
    private static EditText discussEt;

    // 邀请的医生
    @ViewInject(R.id.invited_doctor)
    private static TextView invited;

    // 初始化添加图片的表格
    private ImageAdapter adapter;
    /**
     * After rows change, its height is recomputed from its children so the whole list scrolls
     * inside scrollView.
     */
    @ViewInject(R.id.review)
    private static ListView lv;

    /**
     * Assigned in the camera branch of onActivityResult and deleted in the crop branch.
     */
    private File tempFile; // 拍照的临时文件


    /**
     * 操作流程的引导视图
     */
    private WindowManager windowManager;
    /**
     * Full-screen guide overlay added straight to the window by addGuideImage.
     */
    private ImageView img;


    @Override
    protected int setLayout() {
        return R.layout.fragment_basicinformation;
    }


    /**
     * Sets the title, shows the one-time guide overlay and installs the next and back handlers.
     */
    @Override
    protected void initView() {
        super.initView();
        setTitleText("发布病例");
        addGuideImage();
        setTitleRightBtnText("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去掉焦点
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                // Fields are checked in screen order, so only the first empty one is reported, and
                // nothing is posted until every check passes.
                if (categoryTv.getText().toString().equals(""))
                    WinToast.toast(mActivity, "请选择病种");
                else if (casestitleEt.getText().toString().equals(""))
                    WinToast.toast(mActivity, "请填写病例标题");
                else if (sexTv.getText().toString().equals(""))
                    WinToast.toast(mActivity, "请选择性别");
                else if (birthTv.getText().equals(""))
                    WinToast.toast(mActivity, "请选择出生日期");
                else if (mainEt.getText().toString().equals(""))
                    WinToast.toast(mActivity, "请填写主诉");
                else if (diseaseEt.getText().toString().equals(""))
                    WinToast.toast(mActivity, "请填写现病史");
                else if (discussEt.getText().toString().equals(""))
                    WinToast.toast(mActivity, "请填写讨论内容");
                else {
                    // The loading indicator started here is dismissed by doNetWork's callbacks, on
                    // failure or after the next page is launched.
                    isLoading();
                    doNetWork(false);
                }
            }
        });
        // The title-bar back button leads to the same draft prompt as the hardware back key in
        // onResume.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去掉焦点
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                setBackSave();

            }
        });
    }

    /**
     * A successful reply means a saved draft exists; on failure, addImageClick(null) runs while
     * list is still empty, so the form starts with one blank image row.
     */
    private void havedDraft() {
        //互联网
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        Network.doPost("Case/newCase", params,
                new CallBack1<BaseInfoEntity>() {
                    @Override
                    public void doSuccess(BaseInfoEntity bean) {
                        showDlg(bean);
                    }

                    @Override
                    public void doFailure(DataEntity bean) {
                        addImageClick(null);
                    }

                }
        );
    }

    /**
     * Continue copies the draft into the form, and exit finishes the activity; the dialog cannot
     * be cancelled, so one of the two must be chosen.
     */
    private void showDlg( final BaseInfoEntity entity ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("是否要继续编辑上次草稿？");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                categoryTv.setText(entity.getNewsList().getField());
                // A draft sex of "1" shows as 男, as it was saved; any other value shows as 女.
                sexTv.setText(entity.getNewsList().getSex().equals("1") ? "男" : "女");
                // Only the age in years is shown, while birth_text keeps the full draft birthday
                // so a later save resends it unchanged.
                birthTv.setText(returnYear(entity.getNewsList().getBirthday()) + "岁");
                birth_text = entity.getNewsList().getBirthday();

                casestitleEt.setText(entity.getNewsList().getTitle());
                discussEt.setText(entity.getNewsList().getDiscuss());
                diseaseEt.setText(entity.getNewsList().getNow_disease());
                mainEt.setText(entity.getNewsList().getMain());
                // Each draft image becomes a row with a URL and description but no bitmap;
                // addImageClick treats a row with a URL as filled. A draft with no images leaves
                // the list empty.
                for(SrcEntity element : entity.getReview()){
                    OperativeEntity operativeEntity = new OperativeEntity();
                    operativeEntity.setImageUrl( element.getImageUrl() );
                    operativeEntity.setDescription( element.getDescription() );
                    list.add( operativeEntity );
                }

                // The invited name is shown only when non-empty, but the id is always copied, even
                // an empty one.
                if(!entity.getNewsList().getRealname().equals("")) {
                    SetInvited( entity.getNewsList().getRealname() );
                }
                SetInvitedId( entity.getNewsList().getAt_uid() );

                // Both calls are needed after restoring rows: one redraws the rows and one resizes
                // the list to fit them inside the scroll view.
                adapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(lv);
            }
        });

        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        builder.setCancelable(false);
        if (!mActivity.isFinishing())
            builder.create().show(); // 呼叫show()方法以显示提示框
    }

    /**
     * Takes the text before the first "-" as the year and subtracts it from calendar's year; a
     * null date or a non-numeric year part throws.
     */
    private int returnYear(String date){
        return calendar.get(Calendar.YEAR) - Integer.parseInt( new String(date).split("-")[0] );
    }


    /**
     * Posts the whole form with the same status for both paths; isBack only decides what follows
     * success: a toast and finish for a draft, or the next page for the next button.
     */
    private void doNetWork(final boolean isBack)
    {
        // srcList is replaced with a new empty list on every post.
        srcList = new ArrayList<>();
        //互联网
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        // Empty when no doctor was invited or after initData reset it.
        params.addBodyParameter("at_uid", at_uid );
        params.addBodyParameter("field", categoryTv.getText().toString());
        params.addBodyParameter("title", casestitleEt.getText().toString());
        // Anything but 男, including an empty field on a draft save, is sent as "0".
        params.addBodyParameter("sex", (sexTv.getText().equals("男") ? "1" : "0" ) );
        // birth_text is set by the date picker or from a restored draft; a new form starts it null.
        params.addBodyParameter("birthday", birth_text);
        params.addBodyParameter("main", mainEt.getText().toString());
        params.addBodyParameter("now_disease", diseaseEt.getText().toString());
        params.addBodyParameter("discuss", discussEt.getText().toString());
        params.addBodyParameter("status", "2");


        Network.doPost("/Case/saveInfo", params,
                new CallBack1<IdEntity>() {
                    @Override
                    public void doSuccess(IdEntity bean) {
                        if(isBack){
                            WinToast.toast(mActivity, "保存草稿成功");
                            mActivity.finish();
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("className", AdditionalInformationFragment.class.getName());
                            // The id returned by the save lets the next page continue the same
                            // case.
                            bundle.putString("id", bean.getId());

                            SubPageActivity.launch(mActivity, bundle);

                            isLoading().dismiss();
                        }
                    }

                    @Override
                    public void doFailure(DataEntity bean) {
                        // Failure shows the server's info message and stops the loading indicator,
                        // and the form stays on this page.
                        WinToast.toast( mActivity, bean.getInfo() );
                        isLoading().dismiss();
                    }

                }
        );
    }


    @Override
    protected void initData() {
        super.initData();
        // The static instance gives code without a reference to this fragment a way to reach it.
        this.instance = this;
        // A new form starts without the invited doctor and birthday of an earlier one.
        at_uid = "";
        birth_text = null;
        // The adapter must exist before havedDraft, because both of its callbacks use it.
        adapter = new ImageAdapter( this, list, lv, -1 );
        lv.setAdapter(adapter);
        havedDraft();
    }

    // 点击添加图片的表格，添加一个图片框
    @OnClick(R.id.cases_add_image)
    private void addImageClick(View view) {

        // A new row is refused while the last row has neither a bitmap nor an image URL, so at
        // most one row waits for an upload at a time.
        if(list.size() > 0 && ( list.get( list.size() - 1 ).getBitmap() == null && list.get( list.size() - 1 ).getImageUrl() == null ) ) {
            WinToast.toast(mActivity, "请先上传图片");
        }
        else {
            // With six rows already present, the add is refused; the fifth add after one starting
            // row makes six and the next is blocked.
            if(list.size() >= 6) {
                WinToast.toast(mActivity, "最多可上传6张图片");
            }
            else if( list.size() < 6 ) {
                OperativeEntity entity = new OperativeEntity();
                entity.setBitmap(null);
                entity.setDescription("");
                list.add(entity);
                adapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(lv);
                // The scroll is posted so it runs after the list grows to its new height;
                // scrolling at once would stop short of the new row.
                new Handler().post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /*
     * 邀请的医生
     */
    private static String at_uid = "";

    /**
     * These setters write through the static view fields and throw NullPointerException if a field
     * is still null.
     */
    public static void SetCategory(String str) {
        categoryTv.setText(str);
    }

    public static void SetInvited(String str) {
        invited.setText(str);
    }

    public static void SetInvitedId(String str) {
        at_uid = str;
    }


    // 邀请医生
    @OnClick(R.id.invited_button)
    private void clickInvitedDoctor(View view) {
        // A category is required first because it is passed on as "field" to choose which doctors
        // are offered.
        if(categoryTv.getText().toString().equals("")) {
            WinToast.toast(mActivity, "请选择病种");
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("className", InvitedDoctorFragment.class.getName());
            bundle.putString("field", categoryTv.getText().toString());
            SubPageActivity.launch(mActivity, bundle);
        }
    }

    // 病种选择
    @OnClick(R.id.cases_categery)
    private void clickCategory(View view) {

        // Passes the current category so the selection page can mark it, plus "cases" as
        // fragmentName.
        Bundle bundle = new Bundle();
        bundle.putString("className", SpecialSelectFragment.class.getName());
        bundle.putString("selected", categoryTv.getText().toString() );
        bundle.putString("fragmentName", "cases");

        SubPageActivity.launch( mActivity, bundle );
    }

    // 选择性别
    @OnClick(R.id.cases_gender)
    private void clickGender(View view) {
        showGenderPop();
    }

    // 选择日期
    @OnClick(R.id.cases_birthday)
    private void clickBirth(View view) {

        showDatePickerDialog();
    }

    /* 选择性别 */

    static String birth_text;

    /**
     * A new popup is built only when none is showing, so repeated taps do not stack popups.
     */
    private void showGenderPop() {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            LayoutInflater inflate = (LayoutInflater) mActivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflate.inflate(R.layout.wheel_view, null);
            final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
            final View submit = view.findViewById(R.id.wheel_sex_submit);
            final View cancel = view.findViewById(R.id.wheel_sex_cancel);

            // 加载性别的Wheel 并且总共显示5个
            wheelView.setOffset(2);
            wheelView.setItems(Arrays.asList(SEXES));
            wheelView.setSeletion(3);

            // Wheel滚动到什么地方，对应的性别改变
            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                public void onSelected(int selectedIndex, String item) {
                    sex_text = item;
                }

            });

            // 设置popwindow
            mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM
                    | Gravity.CENTER, 0, 0);

            submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Submit copies sex_text, which may be the value from an earlier popup or the
                    // initial 女 if the wheel never reported a choice.
                    sexTv.setText(sex_text);
                    closePopupWindow();

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    closePopupWindow();
                }
            });
        }
    }

    /**
     * Nulling the field after dismiss is what lets the next showGenderPop build a fresh popup.
     */
    private void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /* 选择日期 */

    public void showDatePickerDialog() {

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show( getFragmentManager(), "datePicker");
    }

    /**
     * Static so the FragmentManager can recreate it without the outer fragment; it writes the
     * static birth_text and birthTv directly.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int year = calendar.get( Calendar.YEAR );
            int month = calendar.get( Calendar.MONTH );
            int day = calendar.get( Calendar.DAY_OF_MONTH );

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog( getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Date date = new Date();
            int thisYear = calendar.get(Calendar.YEAR);
            view.setMaxDate(date.getTime());
            // monthOfYear is 0-based, so picking the fifth of January gives the year followed by
            // "-1-5".
            birth_text = year + "-" +  (monthOfYear + 1) + "-" + dayOfMonth;
            // The age counts calendar years only: a year one less than thisYear shows 1岁 whatever
            // the month and day.
            birthTv.setText( (thisYear - year) + "岁" );
        }
    }

    /*
        选择图片
     */
    public static BasicInformationFragment instance = null;

    /**
     * Rows shown by the image adapter; each holds a bitmap or an image URL plus a description.
     */
    public List<OperativeEntity> list = new ArrayList<OperativeEntity>();

    /**
     * Reset to a new empty list by each doNetWork call.
     */
    public List<SrcEntity> srcList = new ArrayList<SrcEntity>();

    /**
     * 判断是否拥有SD卡
     */
    private boolean hasSdcard() {
        // True only when the state is exactly MEDIA_MOUNTED, so read-only or absent storage counts
        // as no card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Callback type stored through setOnItemClickListener.
     */
    public interface ImageCallback {
        public void SetImage();
    }

    /**
     * Only RESULT_OK results are handled: a camera photo goes to crop, a gallery image is uploaded
     * without cropping, and a crop result is uploaded and its temp file deleted.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {

        Log.e("---------------request", "code:" + requestCode);
        if (resultCode == mActivity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    if (hasSdcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        crop(Uri.fromFile(tempFile));

                    } else {
                        Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case PHOTO_REQUEST_GALLERY:
                    Uri uri = data.getData();
                    ContentResolver cr = this.mActivity.getContentResolver();
                    // try-with-resources closes the stream, and any failure, including null data,
                    // is logged with nothing uploaded.
                    try (InputStream in = cr.openInputStream(uri)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        //options 缩放比
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        upload(bitmap, requestCode);
                    } catch (Exception e) {
                        com.umeng.socialize.utils.Log.e("Exception", e.getMessage(), e);
                    }
                    break;

                case PHOTO_REQUEST_CUT:
                    try {
                        // The cropped bitmap comes back in the "data" extra because crop asks for
                        // return-data.
                        bitmap = data.getParcelableExtra("data");
                        upload(bitmap, requestCode);
                        // Upload starts before the delete, so a failure while deleting cannot stop
                        // the upload already started.
                        boolean d = this.tempFile.delete();
                        System.out.println("delete = " + d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 剪切图片
     */
    private void crop(Uri uri) {

        // Asks for a square 1:1 crop scaled to 250x250 and returned inline in the result rather
        // than written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250); // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 上传文件
     */
    private void upload(final Bitmap bitmap, int type) {

        // The bitmap is written to a file named "case.png" on every upload, and the path returned
        // is sent under the "url" file key.
        String url = FileUtil.saveFile(mActivity, "case.png", bitmap );

        Map<String, String> param = new TreeMap<String, String>();
        param.put( "userid", SharedPreUtils.getString("userId") );
        Map<String, String> files = new TreeMap<String, String>();
        files.put("url", url);

        Network.uploadImg("Case/uploadImage", param, files,
                new CallBack1<ImageEntity>() {
                    @Override
                    public void doSuccess(ImageEntity bean) {
                        WinToast.toast(mActivity, "上传成功！");
                        // Success passes the bitmap and the server image path with the flag false;
                        // failure passes nulls with false, and progress passes nulls with true.
                        adapter.setData(bitmap, bean.getImg(), false );
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFailure(DataEntity bean) {
                        WinToast.toast(mActivity, bean.getInfo());
                        adapter.setData(null, null, false );
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        Log.e("------------img", "load" + total);
                        adapter.setData(null, null, true );
                        adapter.notifyDataSetChanged();
                    }


                }
        );
    }

    /**
     * Keeps the callback in imageCallback.
     */
    public void setOnItemClickListener(ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only on key release so the dialog opens once per press; all
                // other keys and actions return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        setBackSave();
                        return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Saving posts the form without the next button's field checks, so empty fields are sent as a
     * draft; discarding finishes without posting.
     */
    private void setBackSave(){
        showAlertDialog( "是否保存为草稿", "",
                "保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {

                        doNetWork(true);
                    }
                },
                "放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        mActivity.finish();
                    }
                });
    }

    /**
     * Shown until the overlay is tapped once, which removes it and records the flag so later
     * visits skip it.
     */
    public void addGuideImage() {
        if (SharedPreUtils.getString("BasicInformationViewIsShow").equals("true"))
            return;
        windowManager = getActivity().getWindowManager();
        img = new ImageView(mActivity);
        img.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        img.setScaleType(ScaleType.FIT_XY);
        img.setImageResource(R.drawable.yindaocaozuo2);
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.format = PixelFormat.RGBA_8888;
        wl.gravity = Gravity.TOP | Gravity.LEFT;
        wl.width = ScreenUtils.getScreenWidth(mActivity);
        // The overlay height is the screen height less 90, with the overlay pinned at the top
        // left.
        wl.height = ScreenUtils.getScreenHeight(mActivity) - 90;
        windowManager.addView(img, wl);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                windowManager.removeView(img);
                SharedPreUtils.putString("BasicInformationViewIsShow", "true");
            }
        });
    }

}
