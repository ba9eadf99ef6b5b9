/*
 * Lets a user submit identity details for verification and change their avatar. The real name is
 * typed in, while hospital, specialty and title are chosen on picker screens that write back
 * through the static setters into static text views. Submit checks that all four are filled, posts
 * them to User/updateUserInfo and mirrors them into shared preferences. A first-time user is then
 * logged in with the stored mobile and password and sent to MainActivity; anyone else just closes
 * the screen. The avatar path runs popup, camera or gallery, crop, save, then upload.
 */
package com.beldarel.eyesapp.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.MainActivity;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.ImageEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.FileUtil;
import com.beldarel.eyesapp.utils.PictureUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class AuthenticateFragment extends BaseFragment{
	
	
	@OnClick(R.id.person_mFace)
	private void onClickFace(View view){
		showPhotoPop();
	}
	@OnClick(R.id.submit)
	private void onClickSubmit(View view){
		// All four fields must be non-empty, with only the name trimmed first; otherwise a toast
		// asks for complete details and nothing is sent.
		if(realNameEt.getText().toString().trim().equals("")||hospitalTv.getText().equals("")
				||specialTv.getText().equals("")||TitleTv.getText().equals("")){
			WinToast.toast(mActivity, "请您将认证资料填写完整");
		}else{
			// The user id from the arguments wins; without one the stored id is used.
			if (userId==null||userId.equals("")) {
				userId=SharedPreUtils.getString("userId");
			}
			Log.e("------------", userId);
			SetPersonData(userId);
			
		}
	}
	@OnClick(R.id.hosital_select)
	private void onClickHospital(View view){
		Bundle bundle = new Bundle();
		bundle.putString("className", HospitalSelectFragment.class.getName());
		// The "class" value tells the hospital picker which screen to write its choice back to;
		// the specialty picker gets the same hint under "fragmentName".
		bundle.putString("class", "authenticate");
		SubPageActivity.launch(mActivity, bundle);
	}
	@OnClick(R.id.special_select)
	private void onClickSpecial(View view){
		Bundle bundle = new Bundle();
		bundle.putString("className", SpecialSelectFragment.class.getName());
		// The current choice is passed so the picker can show it as selected.
		bundle.putString("selected", specialTv.getText().toString());
		bundle.putString("fragmentName", "authenticate");
		SubPageActivity.launch(mActivity, bundle);
	}
	@OnClick(R.id.title_select)
	private void onClickTitle(View view){
		Bundle bundle = new Bundle();
		bundle.putString("className", TitlePersonalFragment.class.getName());
		bundle.putString("selected", TitleTv.getText().toString());
		bundle.putString("class", "authenticate");
		SubPageActivity.launch(mActivity, bundle);
	}

	@ViewInject(R.id.person_mFace)
	private CircleImageView faceView;
	@ViewInject(R.id.realname_et)
	private EditText realNameEt;
	@ViewInject(R.id.actionBar)
	private ActionBar actionBar;
	@ViewInject(R.id.hosital_select)
	private RelativeLayout selectHospital;
	
	/**
	 * Static so the picker screens can reach them through the setters below while this fragment is
	 * not in front.
	 */
	@ViewInject(R.id.hospital_text)
	private static TextView hospitalTv;
	
	@ViewInject(R.id.special_text)
	private static TextView specialTv;
	@ViewInject(R.id.title_text)
	private  static TextView TitleTv;
	@ViewInject(R.id.submit)
	private static TextView submit;
	/**
	 * Taken from the arguments, or from stored preferences when missing at submit or upload time.
	 */
	private String userId;
	private String className;
	/* 头像名称 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	private PopupWindow mPopupWindow;

	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private Bitmap bitmap;
	private PopupWindow photoPop;
	Uri uri;
	DisplayImageOptions options;
	/**
	 * Only the string "true" makes a successful submit log in and open the main screen.
	 */
	private String isFirst;
	
	@Override
	protected void initView() {
		super.initView();

		actionBar.setTitle("认证");
		actionBar.setImgBtnLListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
	}
	
	/**
	 * Called by the hospital picker; it needs the view still alive, which onDestroyView keeps as
	 * long as the screen is not finishing.
	 */
	public static void SetHospitalData(String hospital){
		hospitalTv.setText(hospital);
	}
	public static void SetSpecialData(String special){
		specialTv.setText(special);
	}
	public static void SetTitleData(String title){
		TitleTv.setText(title);
	}
	
	@Override
	protected void initData() {
		super.initData();
		Bundle bundle=getArguments();
		if (bundle!=null) {
			userId=bundle.getString("userId");
			className=bundle.getString("className");
			isFirst=bundle.getString("isFirst");
		}
		// Fields start from the last stored values, so a returning user sees their earlier
		// answers.
		hospitalTv.setText(SharedPreUtils.getString("user_hospital"));
		specialTv.setText(SharedPreUtils.getString("user_special"));
		TitleTv.setText(SharedPreUtils.getString("user_title"));
		realNameEt.setText(SharedPreUtils.getString("user_name"));
	}
	
	@Override
	protected int setLayout() {
		return R.layout.fragment_authenticate;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A closed screen lets its static views go. One the system destroys keeps them: the pickers
		// hand their choice back through them.
		if (mActivity.isFinishing()) {
			hospitalTv = null;
			specialTv = null;
			TitleTv = null;
			submit = null;
		}
	}
	
	private void showPhotoPop() {
		if (photoPop == null || !photoPop.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.photo_pop_layout, null);
			View photoView = view.findViewById(R.id.photo);
			View galleryView = view.findViewById(R.id.gallery_choose);
			View cancelView = view.findViewById(R.id.cancel);
			// A focusable, full-width popup pinned to the bottom of this fragment's view; the
			// camera and gallery buttons act first and then close it.
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					camera();
					closePopupWindow();
				}
			});

			galleryView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gallery();
					closePopupWindow();
				}
			});

			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closePopupWindow();
				}
			});
		}
	}
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// With storage mounted, the camera writes the full photo to a fixed file that the
			// camera result then crops; without it, no output file is given.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	private void crop(Uri uri) {
		// 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 宽高比例
		intent.putExtra("aspectY", 1);
		// A square 1:1 crop scaled to 250 by 250, returned as a bitmap in the "data" extra rather
		// than as a file.
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 输出图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * 检查是否存在SDCard
	 *
	 * @return
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only or missing storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	private void upload(String url) {
		final Map<String, String> params = new TreeMap<String, String>();
		if (userId==null||userId.equals("")) userId=SharedPreUtils.getString("userId");
		params.put("userid", userId);
		Map<String, String> urls = new TreeMap<String, String>();
		// The local file path goes under "url" as the file to send, and userid rides along as a
		// form field.
		urls.put("url", url);
		Network.uploadImg("User/uploadUserImage", params, urls,
				new CallBack1<ImageEntity>() {

					@Override
					public void doSuccess(ImageEntity object) {
						// The returned server URL becomes user_face_url, the same key the lecture
						// tab reads for the action bar avatar; the view shows the cropped bitmap
						// made round.
						SharedPreUtils.putString("user_face_url",
								object.getImg());
						WinToast.toast(mActivity, "上传成功！");
						faceView.setImageBitmap(PictureUtils
								.getCircleBitmap(bitmap));

					}

					@Override
					public void doFailure(DataEntity object) {
						WinToast.toast(mActivity, object.getInfo());
					}

				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回调获取的
		switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				// A cancelled pick returns null data, and nothing is cropped.
				if (data != null) {
					// 得到图片的全路径
					uri = data.getData();
					crop(uri);
				}

				break;
			case PHOTO_REQUEST_CAMERA:
				// A cancelled camera leaves no photo to crop.
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				// 判断是否有SD卡
				if (hasSdcard()) {
					tempFile = new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					Uri uri = Uri.fromFile(tempFile);
					crop(uri);
				} else {
					Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// 返回的结果
			case PHOTO_REQUEST_CUT:
				try {
					// The crop result carries the bitmap itself; it is saved as temphead.png and
					// that path is uploaded. Any exception, such as null data from a cancelled
					// crop, is caught and printed, and the upload is skipped.
					bitmap = data.getParcelableExtra("data");

					String filePath = FileUtil.saveFile(mActivity, "temphead.png",
							bitmap);
					upload(filePath);

					// 将临时照片删除
					boolean b = tempFile.delete();
					System.out.println("delete = " + b);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		// Every request code, handled or not, is also passed on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void closePopupWindow(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
			// Nulled so that the next showPhotoPop builds a fresh popup.
			mPopupWindow = null;
		}
	}
	
	private void SetPersonData(String userId){
		RequestParams params=new RequestParams("UTF-8");
		params.addBodyParameter("userid", userId);
		// Server field names: the hospital goes as unit, the title as duty and the specialty as
		// bio.
		params.addBodyParameter("realname", realNameEt.getText().toString());
		params.addBodyParameter("unit", hospitalTv.getText().toString());
		params.addBodyParameter("duty", TitleTv.getText().toString());
		params.addBodyParameter("bio", specialTv.getText().toString());
		Network.doPost("User/updateUserInfo", params, new CallBack1<DataEntity>() {

			@Override
			public void doSuccess(DataEntity object) {
				SharedPreUtils.putString("user_hospital", hospitalTv.getText().toString());
				// The id is stored from the field, which onClickSubmit has already filled, so
				// later screens can find it.
				SharedPreUtils.putString("userId", AuthenticateFragment.this.userId);
				SharedPreUtils.putString("user_title", TitleTv.getText().toString());
				SharedPreUtils.putString("user_name", realNameEt.getText().toString());
				SharedPreUtils.putString("user_special", specialTv.getText().toString());
				WinToast.toast(mActivity, "您的信息已提交审核");
				// First-time users are logged in straight away with the mobile and password kept
				// in preferences; everyone else returns to the previous screen.
				if (isFirst!=null&&isFirst.equals("true")) {
					WinToast.toast(mActivity, "登录中，请稍后……");
					doPostNetwork_submit(SharedPreUtils.getString("mobile"),
							SharedPreUtils.getString("password"));
				} else {
					mActivity.finish();
				}
			}

			@Override
			public void doFailure(DataEntity object) {
				WinToast.toast(mActivity, object.getInfo());
			}
		});
		
	}
	
	private void doPostNetwork_submit(String username,String password) {

		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);

		Network.doPost("User/login", params,
				new CallBack1<UserInfoEntity>() {

					@Override
					public void doSuccess(UserInfoEntity object) {
						new SharedPreUtils(mActivity);
						SharedPreUtils.putStringData("userId", object.getUserid());
						SharedPreUtils.putStringData("mobile", object.getMobile());
						// The login reply refreshes the stored profile; the specialty is not among
						// the returned fields, so the value saved at submit stays.
						SharedPreUtils.putString("user_face_url", object.getUserfaceurl());
						SharedPreUtils.putString("user_hospital",object.getUnit());
						SharedPreUtils.putString("user_title", object.getDuty());
						SharedPreUtils.putString("user_name", object.getRealname());
						SharedPreUtils.putString("user_auth",object.getAuth());
						WinToast.toast(mActivity, "登陆成功");
						 // Signs the user in to the Umeng analytics profile under the returned
						 // user id.
						 MobclickAgent.onProfileSignIn(object.getUserid());
						// MainActivity opens before this screen finishes, so the user lands on the
						// main screen.
						Intent intent = new Intent(mActivity,MainActivity.class);
						startActivity(intent);
						mActivity.finish();
					}

					@Override
					public void doFailure(DataEntity object) {

						WinToast.toast(mActivity, object.getInfo());
						isLoading().dismiss();
					}
				});
	}
	
	
}
