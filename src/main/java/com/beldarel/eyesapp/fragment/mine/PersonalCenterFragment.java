/*
 * Shows and edits the signed-in user's profile, covering name, sex, birthday, contact details,
 * hospital, title, specialty and certificate, and uploads a new avatar or certificate photo.
 * initData loads the profile by the stored user id and fills the form, caching several values in
 * SharedPreUtils. Taps open wheel pop-ups, a date picker, selection sub-pages or a camera/gallery
 * chooser, and the chosen image goes through the system crop screen before it is uploaded. The
 * title-bar "完成" button posts the whole form back. isClickType, set before the chooser opens,
 * decides which temp file, crop shape, upload endpoint and preference key every later step of the
 * photo flow uses.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.ImageEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.login.HospitalSelectFragment;
import com.beldarel.eyesapp.fragment.login.SpecialSelectFragment;
import com.beldarel.eyesapp.fragment.login.TitlePersonalFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.FileUtil;
import com.beldarel.eyesapp.utils.PictureUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.WheelView;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class PersonalCenterFragment extends BaseFragment {

    private static final String TAG = PersonalCenterFragment.class.getName();
    /**
     * Fields marked static are written by injection on each new instance, so the static setters
     * and DatePickerFragment always reach the labels of the fragment created most recently.
     */
    @ViewInject(R.id.personal_name)
    private EditText name;
    @ViewInject(R.id.personal_sex)
    private TextView sex;
    @ViewInject(R.id.personal_birth)
    private static TextView birth;
    @ViewInject(R.id.personal_phone)
    private TextView phonenum;
    @ViewInject(R.id.personal_email)
    private EditText email;
    @ViewInject(R.id.personal_hospital)
    private static TextView hospital;
    @ViewInject(R.id.personal_title)
    private static  TextView title;
    @ViewInject(R.id.personal_papers)
    private static TextView papers_tv;
    @ViewInject(R.id.personal_special)
    private static TextView special;
    @ViewInject(R.id.personal_face)
    private CircleImageView mFace;
    @ViewInject(R.id.papers)
    private static ImageView papers_iv;
    /**
     * The wheel pop-up shows these in this order, and SetPersonData maps "男" to "1" and any other
     * text to "2".
     */
    private static final String[] SEXES = new String[] {"男","女"};
    /**
     * Kept in the same order as the codes "1" to "4" in getPapersType and setPapersType.
     */
    private static final String[] PAPERS = new String[] {"医师资格证","医师执业证","医学学位证","医学学历证"};

    /* 用来标识请求照相功能的activity */
    private static final int PHOTO_REQUEST_CAMERA = 1;

    /* 用来标识请求gallery的activity */
    private static final int PHOTO_REQUEST_GALLERY = 2;

    /* 用来标识请求裁剪图片后的activity */
    private static final int PHOTO_REQUEST_CUT = 3;

    /* 拍照的照片存储位置 */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Camera output for the certificate, kept apart from PHOTO_FILE_NAME so the result handler can
     * find the right file from isClickType alone.
     */
    private static final String PAPERS_FILE_NAME = "temp_papers.jpg";
    /**
     * Set only on the camera path and deleted after the cropped image is uploaded.
     */
    private File tempFile;
    /**
     * Created once when the class loads and never refreshed, so the date picker opens on that
     * moment and ages are measured from that year.
     */
    private static Calendar calendar = Calendar.getInstance();
    private GifView isload;
    /**
     * Either "face" or "papers". It must keep its value from the chooser tap until the crop result
     * arrives, because camera(), onActivityResult and upload all branch on it.
     */
    private String isClickType;
    /**
     * Holds the cropped image until the upload succeeds, when it is drawn into the avatar or the
     * certificate view.
     */
    private Bitmap bitmap;
    private PopupWindow photoPop;

    String id;

    @Override
    protected int setLayout() {
        return R.layout.fragment_personal_center;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("个人资料");
        // The loading animation belongs to the host activity's layout. It stays hidden until an
        // upload reports progress.
        isload = (GifView) mActivity.findViewById(R.id.img_gif);
        isload.setGifImage(R.drawable.loading);
        isload.setShowDimension(100,100);
        isload.setGifImageType(GifView.GifImageType.COVER);
        isload.setVisibility(View.GONE);

        setTitleRightBtnText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loading blocks a second submit while one is running. It is set back to true when
                // the certificate check fails or the request fails, and on success the activity
                // finishes.
                if(loading){
                    loading = false;
                    Log.e("!!!!!!!","666" +SharedPreUtils.getString("user_zs_url"));
                    // With no certificate image stored, the form is sent without checking a
                    // certificate type; otherwise the type label is checked first.
                    if (SharedPreUtils.getString("user_zs_url").equals("")) {
                        SetPersonData(id);
                    } else{
                        if(!papers_tv.getText().equals("")){
                            SetPersonData(id);
                        }else {
                            WinToast.toast(mActivity,"请选择证书类型");
                            loading = true;
                        }
                    }
                }
            }
        });
    }
    /**
     * Starts true so the first tap on "完成" can submit.
     */
    private boolean loading = true;
    @Override
    protected void initData() {
        super.initData();
        id = SharedPreUtils.getString("userId");
        getPersonData(id);

    }
    /**
     * Shared by both image loads: the avatar load builds it with the "personal" placeholder, and
     * the certificate load replaces it with the "zhengjian" placeholder.
     */
    DisplayImageOptions options;
    private void initImageLoader(){
        options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.personal)
                        .showImageForEmptyUri(R.drawable.personal)
                        .showImageOnFail(R.drawable.personal)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .considerExifParams(true)
                        .build();
    }

    @OnClick({R.id.personal_title, R.id.personal_hospital, R.id.personal_sex, R.id.personal_papers,
            R.id.personal_special, R.id.personal_birth, R.id.personal_face, R.id.papers, R.id.personal_name})
    private void onClickPersonal(View view){
        switch(view.getId()){
            case R.id.personal_title:
                // The current title is passed as "selected" so the sub-page can show it as chosen;
                // the specialty case below does the same.
                Bundle mBundle = new Bundle();
                mBundle.putString("className", TitlePersonalFragment.class.getName());
                mBundle.putString("selected", title.getText().toString());
                SubPageActivity.launch(mActivity, mBundle);
                break;
            case R.id.personal_hospital:
                SubPageActivity.launch(mActivity, HospitalSelectFragment.class.getName());
                break;
            case R.id.personal_sex:
                showPop(SEXES,sex);
                break;
            case R.id.personal_papers:
                showPop(PAPERS,papers_tv);
                break;
            case R.id.personal_special:
                Bundle mBundles = new Bundle();
                mBundles.putString("className", SpecialSelectFragment.class.getName());
                mBundles.putString("selected", special.getText().toString());
                SubPageActivity.launch(mActivity, mBundles);
                break;
            case R.id.personal_birth:
                showDatePickerDialog();
                break;
            case R.id.personal_face:
                // Set before the chooser opens because the camera, gallery, crop and upload steps
                // that follow all read it.
                isClickType = "face";
                showPhotoPop();
                break;
            case R.id.papers:
                isClickType = "papers";
                showPhotoPop();
                break;

        }
    }

    /**
     * Holds whichever pop-up is open, the wheel or the photo chooser. closePopupWindow clears it,
     * so the next showPop call builds a fresh window.
     */
    private PopupWindow mPopupWindow;
    /**
     * The last item reported by the open wheel. Empty means it has not been scrolled.
     */
    String text = "";
    /**
     * Shows a wheel of items at the bottom of the screen and writes the confirmed item into
     * target. Nothing is built while a pop-up is already showing.
     */
    private void showPop(final String[] items, final TextView target){
        if(null ==mPopupWindow || !mPopupWindow.isShowing()){
            // Cleared on every opening so a value scrolled to in an earlier pop-up is not mistaken
            // for a choice in this one.
            text = "";
            LayoutInflater mLayoutInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = mLayoutInflater.inflate(R.layout.wheel_view, null);

            WheelView mWheelView = (WheelView)popView.findViewById(R.id.wheel_view_wv);
            View submit = popView.findViewById(R.id.wheel_sex_submit);
            View cancel = popView.findViewById(R.id.wheel_sex_cancel);

            mWheelView.setOffset(2); //偏移量
            mWheelView.setItems(Arrays.asList(items));
            mWheelView.setSeletion(3);
            mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // Only a scroll updates text, so a wheel that is never touched leaves it
                    // empty.
                    text = item;
                }
            });
            mPopupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未滚动选择时默认取最后一项
                    String selected;
                    // Example: confirming the sex wheel without scrolling writes "女", and the
                    // certificate wheel writes "医学学历证".
                    if (text.equals("")) {
                        selected =items[items.length-1];
                    } else {
                        selected = text;
                    }
                    target.setText(selected);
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
     * Opens the camera/gallery/cancel chooser at the bottom of the screen. Each choice closes it,
     * and camera and gallery start an activity whose result comes back in onActivityResult.
     */
    private void showPhotoPop(){
        if(null ==photoPop || !photoPop.isShowing()) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = mLayoutInflater.inflate(R.layout.photo_pop_layout, null);
            View photo = popView.findViewById(R.id.photo);
            View choose = popView.findViewById(R.id.gallery_choose);
            View cancel = popView.findViewById(R.id.cancel);
            // Stored in mPopupWindow so closePopupWindow can dismiss it the same way as the wheel
            // pop-up.
            mPopupWindow = new PopupWindow(popView, WindowManager.LayoutParams
                    .MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    camera();
                    closePopupWindow();
                }
            });
            choose.setOnClickListener(new View.OnClickListener() {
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
     * The null check makes repeat calls harmless, for example when a button handler runs after the
     * window is already gone.
     */
    private void closePopupWindow(){
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            mPopupWindow=null;
        }
    }

    /**
     * Static so the fragment manager can re-create it with no reference to the outer fragment. For
     * that reason it reaches the form only through the static calendar, birth and birth_text.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on the date held by the static calendar, not on the birthday loaded
            // from the server.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Date date = new Date();
            int sysYear = calendar.get(Calendar.YEAR);
            view.setMaxDate(date.getTime());
            // The month from the picker counts from 0, so 1 is added: month index 4 and day 7 are
            // stored as "year-5-7".
            birth_text = year+"-" + (month+1) + "-" +day;
            // The label shows only an age in whole years, calendar year minus picked year, so a
            // year 30 before the calendar's gives "30岁" whatever the month or day.
            birth.setText((sysYear-year)+"岁");
        }
    }
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    /**
     * Static, so a caller needs no instance, and it writes into the label bound by the latest
     * instance. The two setters below work the same way.
     */
    public static void SetHospitalData(String hospital_text){
        hospital.setText(hospital_text);
    }
    public static void SetSpecialData(String special_text){
        special.setText(special_text);
    }
    public static void SetTitleData(String title_text){
        title.setText(title_text);
    }

    /**
     * Fetches the profile for the given user id. The "personalCenter" key given to CallBack1 goes
     * with doCache, which sends a cached response through the same doSuccess path as a fresh one.
     */
    private void getPersonData(String id) {
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("userid",id);
        Network.doPost("User/getUserInfo",rp,new CallBack1<PersonalDataEntity>("personalCenter"){

            @Override
            public void doFailure(DataEntity dataEntity) {
                WinToast.toast(mActivity,dataEntity.getInfo());
            }
            @Override
            public void doCache(PersonalDataEntity dataEntity) {
                super.doCache(dataEntity);
                doSuccess(dataEntity);
            }

            @Override
           public void doSuccess(PersonalDataEntity personalDataEntity) {
                // The avatar is only requested when a URL is present. Otherwise the layout's
                // default image stays.
                if(!personalDataEntity.getUserfaceurl().equals("")){
                    initImageLoader();
                    ImageLoader.getInstance().displayImage(personalDataEntity.getUserfaceurl(), mFace,options);
                }
                // These preference values are cached for use elsewhere; "user_special" is only
                // written after a save.
                SharedPreUtils.putString("user_auth",personalDataEntity.getAuth());
                SharedPreUtils.putString("user_face_url",personalDataEntity.getUserfaceurl());
                SharedPreUtils.putString("user_hospital",personalDataEntity.getUnit());
                SharedPreUtils.putString("user_title",personalDataEntity.getDuty());
                SharedPreUtils.putString("user_name",personalDataEntity.getRealname());
               name.setText(personalDataEntity.getRealname());
               // Only "1" shows as "男"; any other code, including an empty one, shows as "女".
               sex.setText(personalDataEntity.getUsersex().equals("1") ? "男":"女");
               birth.setText(personalDataEntity.getBirthday());
               // Kept apart from the label because a picked date later turns the label into an
               // age, while SetPersonData sends birth_text.
               birth_text = personalDataEntity.getBirthday();
               phonenum.setText(personalDataEntity.getMobile());
               email.setText(personalDataEntity.getUseremail());
               hospital.setText(personalDataEntity.getUnit());
               special.setText(personalDataEntity.getUserbio());
               title.setText(personalDataEntity.getDuty());
               // An unknown or empty certificate code gives an empty label, which the submit
               // handler then checks when a certificate image is stored.
               papers_tv.setText(getPapersType(personalDataEntity.getZstype()));
               if (!personalDataEntity.getZsimg().equals("")) {
                   options = new DisplayImageOptions.Builder()
                           .showImageOnLoading(R.drawable.zhengjian)
                           .showImageForEmptyUri(R.drawable.zhengjian)
                           .showImageOnFail(R.drawable.zhengjian)
                           .cacheInMemory(true)
                           .cacheOnDisc(true)
                           .considerExifParams(true)
                           .build();
                   ImageLoader.getInstance().displayImage(personalDataEntity.getZsimg(), papers_iv,options);
               }
            }
        });
    }
    /**
     * Static so DatePickerFragment can write it. It holds either the server's birthday text or a
     * "year-month-day" string from the picker.
     */
    static String birth_text;
    String hospital_text;
    String title_text;
    /**
     * Sends every form field plus the stored certificate image path to the update endpoint. On
     * success it caches the edited values and closes the activity, and on failure it re-enables
     * the submit button.
     */
    private void SetPersonData(String id) {
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("userid",id);
        rp.addBodyParameter("realname",name.getText().toString());
        // Any label other than "男" is sent as "2".
        rp.addBodyParameter("usersex",sex.getText().toString().equals("男")?"1":"2");
        // The date the form holds: the loaded birthday or the picked date, not the age shown.
        rp.addBodyParameter("birthday",birth_text);
        rp.addBodyParameter("mobile",phonenum.getText().toString());
        if(Utils.isEmail(email.getText().toString())){
            rp.addBodyParameter("email",email.getText().toString());
        }else {
            WinToast.makeText(mActivity,"请输入正确的邮箱号").show();
        }
        rp.addBodyParameter("unit",hospital.getText().toString());
        rp.addBodyParameter("duty",title.getText().toString());
        rp.addBodyParameter("bio",special.getText().toString());
        // The label's text is turned back into its code, so an empty or unknown label is sent as
        // an empty string.
        rp.addBodyParameter("zstype",setPapersType(papers_tv.getText().toString()));
        Log.e("!!!!!!!!!!!!!!","user:" + papers_tv.getText().toString());
        // The server path saved by an earlier certificate upload, not a local file.
        rp.addBodyParameter("zsimg", SharedPreUtils.getString("user_zs_url"));

        Network.doPost("User/updateUserInfo",rp, new CallBack1<PersonalDataEntity>() {
            @Override
            public void doFailure(DataEntity dataEntity) {
                WinToast.toast(mActivity,dataEntity.getInfo());
                loading = true;
            }

            @Override
            public void doSuccess(PersonalDataEntity personalDataEntity) {
                // Values are read from the labels rather than the response, so the cache matches
                // what the user submitted.
                SharedPreUtils.putString("user_hospital",hospital.getText().toString());
                SharedPreUtils.putString("user_title",title.getText().toString());
                SharedPreUtils.putString("user_special",special.getText().toString());
                SharedPreUtils.putString("user_name",name.getText().toString());
                WinToast.toast(mActivity,"修改成功");
                mActivity.finish();
            }
        });
    }

    /**
     * The picked image's URI comes back under PHOTO_REQUEST_GALLERY and is then cropped.
     */
    public void gallery()
    {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    /**
     * Sends the camera to write its photo to the temp file picked by isClickType. The result
     * handler rebuilds the same path from isClickType, so the two must agree.
     */
    public void camera()
    {
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard())
        {
            if(isClickType.equals("papers")){
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment.getExternalStorageDirectory(), PAPERS_FILE_NAME)));
            }else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
            }
        }
        // Without mounted storage no output path is given, and the result handler shows a toast
        // instead of cropping.
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }
    /**
     * x and y set the aspect ratio and xo and yo the output size in pixels. Because return-data is
     * true the cropped bitmap comes back in the "data" extra, which the PHOTO_REQUEST_CUT case
     * reads.
     */
    private void crop(Uri uri, int x, int y,int xo,int yo)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", xo);
        intent.putExtra("outputY", yo);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only or absent card gives false.
     */
    private boolean hasSdcard()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Uploads the file at filepath for the stored user id under the form field "url". On success
     * the server's image path is saved under the preference key sharepre, and that key picks which
     * view shows the cropped bitmap.
     */
    private void upload(String url,String filepath,String sharepre){
        Map<String , String> params = new TreeMap<>();
        params.put("userid", SharedPreUtils.getString("userId"));
        Map<String,String> files = new TreeMap<>();
        files.put("url",filepath);

        Network.uploadImg(url, params, files, new CallBack1<ImageEntity>() {
            @Override
            public void doFailure(DataEntity dataEntity) {
                WinToast.toast(mActivity,dataEntity.getInfo());
                isload.setVisibility(View.GONE);
            }

            @Override
            public void doSuccess(ImageEntity imageEntity) {
                // For "user_zs_url" this is the value SetPersonData later sends as zsimg and the
                // submit handler checks before allowing a save.
                SharedPreUtils.putString(sharepre,imageEntity.getImg());
                WinToast.toast(mActivity,"上传成功！");
                if(sharepre.equals("user_face_url")){
                    mFace.setImageBitmap(PictureUtils.getCircleBitmap(bitmap));
                }else if(sharepre.equals("user_zs_url")){
                    papers_iv.setImageBitmap(bitmap);
                    isload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Progress callbacks show the loading animation; failure and a certificate upload
                // hide it again.
                isload.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * Holds the last gallery URI, which is handed straight to crop.
     */
    Uri uri;
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
                // 从相册返回的数据
                if (data != null) {
                    //得到图片的Uri
                    uri = data.getData();
                    // Avatars are cropped square, 1:1 at 250x250, and certificates wide, 16:9 at
                    // 640x360. The camera branch below uses the same pairs.
                    if(isClickType.equals("face")) {
                        crop(uri,1,1,250,250);
                    }else {
                        crop(uri,16,9,640,360);
                    }
                }
                break;

            case PHOTO_REQUEST_CAMERA:
                // 从相机返回的数据; a cancelled camera leaves no photo to crop.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (hasSdcard()) {
                    if(isClickType.equals("face")) {
                        // Rebuilds the path camera() passed as the output, so the crop reads the
                        // photo the camera just wrote.
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        crop(Uri.fromFile(tempFile),1,1,250,250);
                    }else {
                        tempFile = new File(Environment.getExternalStorageDirectory(), PAPERS_FILE_NAME);
                        crop(Uri.fromFile(tempFile),16,9,640,360);
                    }

                } else {
                    Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_REQUEST_CUT:
                // 从剪切图片返回的数据; a cancelled crop uploads nothing.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                try {
                    // Any exception here is caught, printed and told to the user, and the upload
                    // is skipped.
                    bitmap = data.getParcelableExtra("data");
                    if(isClickType.equals("face")) {
                        //头像上传
                        upload("User/uploadUserImage", FileUtil.saveFile(mActivity,"temphead.png",bitmap),"user_face_url");
                        // Deleting only the camera temp file; on the gallery path tempFile may be
                        // null, and the && keeps delete from being called then.
                        boolean d = tempFile != null && tempFile.delete();
                        System.out.println("delete = " + d);
                    }else {
                        //证书上传
                        upload("User/uploadZsImage", FileUtil.saveFile(mActivity,"temppapers.png",bitmap),"user_zs_url");
                        boolean d = tempFile != null && tempFile.delete();
                        System.out.println("delete = " + d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WinToast.toast(mActivity, "上传失败！");
                }
                break;
        }
        // Passed on for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Looks up the file-system path of a media URI through the DATA column of the first row of a
     * cursor.
     */
    private String uri2url(Uri uri) {
        String[] actual_image_column_data = { MediaStore.Images.Media.DATA };
        // managedQuery表示得到一个游标
        Cursor cursor = mActivity.managedQuery(uri, actual_image_column_data,
                null, null, null);
        int img_data_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String img_url = cursor.getString(img_data_index);
        Log.d("Infor", "img_url:" + img_url);
        return img_url;
    }
    /**
     * Turns a server certificate code into its label: "2" gives "医师执业证". Any other code, including
     * an empty one, gives "".
     */
    private String getPapersType(String zstype){
        switch (zstype) {
            case "1":
                return "医师资格证";
            case "2":
                return "医师执业证";
            case "3":
                return "医学学位证";
            case "4":
                return "医学学历证";
        }
        return "";
    }
    /**
     * Does the reverse of getPapersType, so "医师执业证" gives "2", and any text not in PAPERS gives
     * "".
     */
    private String setPapersType(String papers_tv){
        switch (papers_tv){
            case "医师资格证":
                return "1";
            case "医师执业证":
                return "2";
            case "医学学位证":
                return "3";
            case "医学学历证":
                return "4";
        }
        return "";
    }
}
