/*
 * Edits the additional history of a case. initData reads the "id" argument, shows the loading
 * indicator and fills the text fields from "Case/getAddInfo". The "下一步" title button posts the
 * field texts and the user id to "/Case/saveInfo" and opens ImagFragment with the id the server
 * returns. The title back button and the hardware back key both go through setBackSave, which asks
 * whether to keep a draft, then either saves through the same request and finishes the activity or
 * finishes without saving.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.AddInfoEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.IdEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.socialize.utils.Log;

public class AdditionalInformationFragment extends BaseFragment {
  @ViewInject(R.id.past_disease)
  private TextView past_disease;
  @ViewInject(R.id.person_history)
  private TextView person_history;
  @ViewInject(R.id.family_history)
  private TextView family_history;
  @ViewInject(R.id.diagnosis)
  private TextView diagnosis;
  @ViewInject(R.id.review)
  private TextView review;
  @ViewInject(R.id.treat_record)
  private TextView treat_record;
  @ViewInject(R.id.operation_name)
  private TextView operation_name;
  @ViewInject(R.id.operation_info)
  private TextView operation_info;
  String id;

  /**
   * Reassigned to this fragment each time initData runs, so it refers to the most recently
   * initialised one.
   */
  public static AdditionalInformationFragment instance;

  @Override
  protected void initData() {
    super.initData();
    instance = this;
    Bundle bundle = getArguments();
    // Without arguments id stays null, and getInfo still sends the request with it.
    if(bundle!=null){
      id = bundle.getString("id");
    }
    isLoading();
    getInfo();
  }


  @Override
  protected void initView() {
    super.initView();
    setTitleText("发布病例");
    setTitleRightBtnText("下一步", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The indicator is shown before posting, and doNetWork's callbacks dismiss it on both
        // success and failure.
        isLoading();
        doNetWork(false);
      }
    });

    setBackListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setBackSave();
      }
    });
  }

  private void getInfo(){
    RequestParams params = new RequestParams("UTF-8");
    params.addBodyParameter("id", id);
    Network.doPost("Case/getAddInfo", params, new CallBack1<AddInfoEntity>() {
      @Override
      public void doSuccess(AddInfoEntity entity) {
        past_disease.setText(entity.getPast_disease());
        person_history.setText(entity.getPerson_history());
        family_history.setText(entity.getFamily_history());
        diagnosis.setText(entity.getDiagnosis());
        treat_record.setText(entity.getTreat_record());
        operation_name.setText(entity.getOperation_name());
        operation_info.setText(entity.getOperation_info());
        // The indicator is dismissed in both callbacks, so either outcome ends the loading state.
        isLoading().dismiss();
      }

      @Override
      public void doFailure(DataEntity entity) {
        isLoading().dismiss();
      }
    });

  }


  /**
   * isBack decides what a successful save does. True shows a draft-saved toast and finishes the
   * activity; false opens ImagFragment with the returned id without finishing this one. Both paths
   * send the same body, including the fixed status value "2".
   */
  private void doNetWork(final boolean isBack){
    RequestParams params = new RequestParams("UTF-8");
    params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
    params.addBodyParameter("past_disease", past_disease.getText().toString());
    params.addBodyParameter("person_history", person_history.getText().toString());
    params.addBodyParameter("family_history", family_history.getText().toString());
    params.addBodyParameter("diagnosis", diagnosis.getText().toString());
    params.addBodyParameter("treat_record", treat_record.getText().toString());
    params.addBodyParameter("operation_name", operation_name.getText().toString());
    params.addBodyParameter("operation_info", operation_info.getText().toString());
    params.addBodyParameter("status", "2");
    Network.doPost("/Case/saveInfo", params, new CallBack1<IdEntity>() {
      @Override
      public void doSuccess(final IdEntity entity) {
        isLoading().dismiss();
        if(isBack){
          WinToast.toast(mActivity, "保存草稿成功");
          mActivity.finish();
        }else {
          Bundle bundle = new Bundle();
          bundle.putString("id", entity.getId());
          bundle.putString("className", ImagFragment.class.getName());
          SubPageActivity.launch(mActivity, bundle);
        }
      }

      @Override
      public void doFailure(DataEntity entity) {
        // On failure the server's info message is shown and the activity stays open, so the user
        // can edit and try again.
        WinToast.toast(mActivity, entity.getInfo());
        isLoading().dismiss();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The view must be focusable and hold focus, otherwise the key listener below gets no key
    // events.
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    getView().setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up half of a back press is handled, so one press opens the dialog once.
        // Returning true consumes the press so the activity doesn't close before the user answers,
        // and other keys return false for normal handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
          Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "back");
          setBackSave();
          return true;
        }
        return false;
      }
    });
  }

  private void setBackSave(){
    // "保存" saves with isBack true, which finishes the activity only after the server confirms;
    // "放弃" finishes at once and discards the edits.
    showAlertDialog("是否保存为草稿", "", "保存", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        doNetWork(true);
      }
    }, "放弃", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        mActivity.finish();
      }
    });
  }

  @Override
  protected int setLayout() {
    return R.layout.fragment_additional_information;
  }
}
