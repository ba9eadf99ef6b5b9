/*
 * Loads the user's messages from "Message/messageList" once during initData and shows them in a
 * ListView. The MessageAdapter is given messageList, this fragment, an edit flag and rowSelected.
 * rowSelected holds one flag per message and is passed to every adapter built here; the select-all
 * toggle rewrites all flags and replaces the adapter. The delete label and select icon are changed
 * through deleteText and isChoose, and tapping a row opens the details page with that message's
 * URL.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.MessageAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.MessageListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MyMessageFragment extends BaseFragment {
    @ViewInject(R.id.message_lv)
    private ListView messageLv;
    @ViewInject(R.id.message_delete_all)
    private TextView deleteAll;
    @ViewInject(R.id.message_select_all)
    private ImageView selectAll;
    @ViewInject(R.id.message_bottom_ll)
    private LinearLayout deleteLayout;
    private MessageAdapter adapter;
    private boolean isEdit;
    /**
     * Appended to on each successful response and never cleared here; rowSelected is sized from
     * it.
     */
    private List<MessageListEntity.MessageEntity> messageList = new ArrayList<>();
    /**
     * Null until the first successful response, then one entry per messageList row, all false at
     * first.
     */
    private boolean[] rowSelected;
    private boolean isSelectAll = false;

    @OnClick(R.id.message_select_all)
    private void onClickSelectAll(View view) {
        if (isSelectAll) {
            isSelectAll = false;
        } else {
            isSelectAll = true;
        }
        isAll(isSelectAll);
    }

    /**
     * 是否全选
     */
    public void isChoose(boolean choose) {
        if (choose) {
            selectAll.setBackgroundResource(R.drawable.xuanze_01_blue);
        } else {
            selectAll.setBackgroundResource(R.drawable.xuanze_01);
        }
    }

    /**
     * 改变删除的个数
     */
    public void deleteText(int count) {
        deleteAll.setText("删除（" + count + "）");
    }

    /**
     * 图片的切换
     */
    public void isAll(Boolean isSelectAll) {
        // With an empty list the loop never runs, so the icon and count keep their last state;
        // otherwise 4 messages selected give "删除（4）", and clearing gives "删除（0）".
        for (int i = 0; i < messageList.size(); i++) {
            if (isSelectAll) {
                rowSelected[i] = true;
                selectAll.setBackgroundResource(R.drawable.xuanze_01_blue);
                deleteText(messageList.size());
            } else {
                rowSelected[i] = false;
                selectAll.setBackgroundResource(R.drawable.xuanze_01);
                deleteText(0);
            }
        }
        // A new adapter is set so every row redraws with the changed flags and the current isEdit.
        adapter = new MessageAdapter(messageList,this,isEdit,rowSelected);
        adapter.notifyDataSetChanged();
        messageLv.setAdapter(adapter);
    }

    @OnClick(R.id.message_delete_all)
    private void onClickDeleteAll(View view) {
        // Needs adapter, which exists only after a successful load or a select-all toggle.
        adapter.deleteAll();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_my_message;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("消息");
    }

    @Override
    protected void initData() {
        // The request goes out before the base initData runs; its result arrives later through the
        // callback.
        doNetWork();
        super.initData();
    }


    private void doNetWork() {
        // A missing userId is sent as "".
        String userId = SharedPreUtils.getString("userId", "");
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("userid", userId);
        Network.doPost("Message/messageList", requestParams, new CallBack1<MessageListEntity>() {
            @Override
            public void doSuccess(final MessageListEntity messageEntity) {
                // Only error code 0 fills the list; any other code shows the server's info as a
                // toast.
                if (messageEntity.getError_code() == 0) {
                    for (int i = 0; i < messageEntity.getNewsList().size(); i++) {
                        // Each message is copied field by field: id, time, title and url are
                        // carried, and any other fields are not.
                        MessageListEntity.MessageEntity messageEntity1 = new MessageListEntity.MessageEntity();
                        messageEntity1.setId(messageEntity.getNewsList().get(i).getId());
                        messageEntity1.setTime(messageEntity.getNewsList().get(i).getTime());
                        messageEntity1.setTitle(messageEntity.getNewsList().get(i).getTitle());
                        messageEntity1.setUrl(messageEntity.getNewsList().get(i).getUrl());
                        messageList.add(messageEntity1);
                    }
                    // A new array sized to the whole list starts all false, so no row begins
                    // selected.
                    rowSelected = new boolean[messageList.size()];
                    adapter = new MessageAdapter(messageList,MyMessageFragment.this, false,rowSelected);
                    messageLv.setAdapter(adapter);
                    messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("className", DrugDetailsFragment.class.getName());
                            // The tapped position indexes the response's own list, and
                            // concatenating "" turns the url into a string.
                            bundle.putString("url", messageEntity.getNewsList().get(position).getUrl()+"");
                            SubPageActivity.launch(mActivity,bundle);
                        }
                    });
                } else {
                    WinToast.toast(mActivity, messageEntity.getInfo());
                }
            }

            @Override
            public void doFailure(DataEntity dataEntity) {
                // Failures that reach doFailure show only their info text; the list is left as it
                // is.
                WinToast.toast(mActivity, dataEntity.getInfo());
            }


        });
    }

}
