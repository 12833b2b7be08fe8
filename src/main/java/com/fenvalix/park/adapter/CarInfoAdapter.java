/*
 * Binds a list of CarBean into swipeable rows, each showing the license plate with a gap after its
 * first two characters and an icon for the vehicle type. Every row wires three actions. Delete
 * sends a DELETE broadcast with the car's id toward AllCarActivity. The edit button opens
 * UpdateCarInfoActivity with the row's bean. Tapping the row body reports the position through
 * Callback, but only when the adapter was built with tag 1. The adapter keeps the caller's list as
 * passed and counts it directly, so the caller must call notifyDataSetChanged after changing it.
 */
package com.fenvalix.park.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.frame.intent.BroadExtra;
import com.android.frame.intent.Broadcast;
import com.snappydb.DB;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.activity.AllCarActivity;
import com.fenvalix.park.activity.UpdateCarInfoActivity;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.ui.SwipeListLayout;

import java.util.List;

public class CarInfoAdapter extends BaseAdapter {

    Context mContext;
    List<CarBean> carBeanList;
    private String license;
    private int model;
    CarBean carBean = null;
    private DB ParkSnappyDB;
    private String token;
    private int id;
    private int mTag;   //调取该类的 Activity 标签
    private int energy_model;
    private boolean req_delete = false;
    private Activity activity;
    private Callback callback;

    /**
     * tag is kept as mTag; it gates row taps to mcallback and is also passed to
     * UpdateCarInfoActivity, so the edit screen knows which screen opened it.
     */
    public CarInfoAdapter(Activity act, Context context, List<CarBean> carlist,
                                   int tag, Callback mcallback){
        mContext = context;
        carBeanList  = carlist;
        callback = mcallback;
        mTag = tag;
        activity = act;
    }

    /**
     * Implemented by the hosting screen to receive the adapter position of a tapped row body.
     */
    public interface Callback{
        public void click(int pos);
    }

    @Override
    public int getCount() {
        return carBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return carBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row and caches its views in a ViewHolder only when no recycled view is given;
        // reused views return their holder from the tag, so every view below must be set again on
        // each bind.
        if (convertView ==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.carinfo_item_layout,parent,false);
            viewHolder.caritem_tv_delete = (TextView)convertView.findViewById(R.id.caritem_tv_delete);
            viewHolder.caritem_tv_name = (TextView)convertView.findViewById(R.id.caritem_tv_name);
            viewHolder.bt_updateCar = (Button)convertView.findViewById(R.id.bt_updateCar);
            viewHolder.carnumadapter_sll_main = (SwipeListLayout)convertView.findViewById(R.id.carnumadapter_sll_main);
            viewHolder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
            viewHolder.img_model = (ImageView)convertView.findViewById(R.id.img_model);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Inserts two spaces at index 2: a seven-character plate "AB12345" becomes "AB  12345"; a
        // license shorter than two characters makes insert throw StringIndexOutOfBoundsException.
        license = new StringBuffer(carBeanList.get(position).getLicense()).insert(2, "  ").toString();
        viewHolder.caritem_tv_name.setText(license);

        // Model 1 picks the small-car icon and 2 the SUV icon; every other value, including 0,
        // falls through to the large-vehicle icon.
        model = carBeanList.get(position).getModel();
        if (model==1){
            viewHolder.img_model.setBackgroundResource(R.drawable.ic_car_small);//小型车
        }else if (model == 2){
            viewHolder.img_model.setBackgroundResource(R.drawable.ic_car_suv);//SUV
        }else {
            viewHolder.img_model.setBackgroundResource(R.drawable.ic_car_big);//大型车
        }

        // Listeners are replaced on every bind, so a recycled row's buttons capture the position
        // it now shows, not the one it was first built for.
        viewHolder.caritem_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                req_delete = true;
                // The id comes from the list stored through DBdataUtil at the same index, not from
                // the adapter's list, so both lists must be in the same order for the right car to
                // be deleted.
                List<CarBean> carBeanList =  DBdataUtil.getCarBeanList(mContext);
                id = carBeanList.get(position).getId();
                UserBean userBean = DBdataUtil.getUserBean(mContext);
                token = userBean.getToken();
                Logs.e("tag","id"+ id+","+token);
                // The broadcast targets AllCarActivity with action DELETE; the anonymous
                // BroadExtra adds the id field as the "id" extra to the intent.
                Broadcast broadcast = new Broadcast(mContext, AllCarActivity.class,"DELETE");
                broadcast.send(new BroadExtra() {
                    @Override
                    public void set(Intent intent) {
                        intent.putExtra("id",id);
                    }
                });
            }
        });

        viewHolder.bt_updateCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra "tag" is fixed at 2 for edit mode, and mTag passes on the caller's tag.
                Intent it= new Intent(mContext, UpdateCarInfoActivity.class);
                CarBean carBean = carBeanList.get(position);
                it.putExtra("carBean",carBean);
                it.putExtra("tag",2);
                it.putExtra("mTag",mTag);
                mContext.startActivity(it);
            }
        });

        viewHolder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any tag other than 1, row taps do nothing, and callback may then be null
                // without harm.
                if(mTag==1){
                    callback.click(position);
                }
            }
        });
        return convertView;
    }

    static  class ViewHolder{
        TextView caritem_tv_delete;
        TextView caritem_tv_name;
        Button bt_updateCar;
        RelativeLayout rl;
        SwipeListLayout carnumadapter_sll_main;
        ImageView img_model;
    }
}
