/*
 * Test page listing ten entries with an image on each row. The first tap on any row's image stores
 * that row's position in a static field; later taps only log. The stored position stays readable
 * through getCheckPos from anywhere in the process.
 */
package com.beldarel.eyesapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.TestEntity;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class textFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    ListView lv;
    ImageAdapter adapter;
    List<TestEntity> list;

    /**
     * Static, so one value is shared by every instance and outlives the fragment. Only the click
     * handler below assigns it, so once set it keeps the first tapped position.
     */
    private static String checkPos;

    public static String getCheckPos() {
        return checkPos;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Entries hold the text "id:0" to "id:9". This runs after view injection, so lv is already
        // set.
        list=new ArrayList<>();
        for (int i = 0; i <10 ; i++) {
            TestEntity entity=new TestEntity();
            entity.setText("id:"+i);
            list.add(entity);
        }
        adapter=new ImageAdapter(mActivity,list);
        lv.setAdapter(adapter);

    }

    @Override
    protected int setLayout() {
        return R.layout.a_test;
    }

    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public List<TestEntity> arr;

        public ImageAdapter(Context c, List<TestEntity> arr) {
            context = c;
            inflater = LayoutInflater.from(c);
            this.arr = arr;
        }

        public int getCount() {
            return arr.size();
        }


        public Object getItem(int position) {
            return arr.get(position);
        }


        public long getItemId(int position) {
            // Row ids are just the positions.
            return position;
        }

        class ViewHolder {
            ImageView pic;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Holder pattern: a new row is inflated and its ImageView is cached in the tag, while
            // a recycled row reuses the cached one.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.imageview_layout, null);
                holder.pic = (ImageView) convertView.findViewById(R.id.metting_title);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Set on every call so that a recycled row gets a listener bound to its current
            // position. Only the image reacts to taps, and the entry's text is not shown.
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCheckPos()==null){
                        // Stores the position as text, e.g. "3" for the fourth row.
                        checkPos=""+position;
                    }else{
                        Log.e("已选择 ，不能点击了！！！");
                    }

                }
            });

            return convertView;
        }
    }
}
