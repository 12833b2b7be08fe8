/*
 * Lists place search results as rows with a title, an address and a distance in km. One icon,
 * chosen by the adapter-wide tag, marks all rows as either history entries or location results.
 */
package com.fenvalix.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.park.R;
import com.fenvalix.park.bean.PoiResultBean;

import java.util.List;

/**
 * 目的地选择适配器
 */
public class DestinationAdapter extends BaseAdapter {

    //标题和地址信息
    private List<PoiResultBean> poiResultBeanList;
    private List<String> distanceList;
    private Context mContext;
    public int tag;

    /**
     * tag 1 shows the history icon and any other value shows the location icon; strlist is read at
     * the same positions as list, so it must hold at least as many entries.
     */
    public DestinationAdapter(int tag,
                              List<PoiResultBean> list,List<String> strlist, Context context){

        poiResultBeanList = list;
        distanceList = strlist;
        mContext = context;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        // The row count comes from the place list alone; distanceList is never used to size the
        // view.
        return poiResultBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return poiResultBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.destination_button_layout,parent,false);
            viewHolder.xt_ad_name = (TextView)convertView.findViewById(R.id.xt_ad_name);
            viewHolder.xt_ad_dec = (TextView)convertView.findViewById(R.id.xt_ad_dec);
            viewHolder.xt_distance = (TextView)convertView.findViewById(R.id.xt_distance);
            viewHolder.img_icon= (ImageView)convertView.findViewById(R.id.img_icon);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The icon is set on every bind, so a recycled row never keeps another mode's icon.
        if(tag==1)
            viewHolder.img_icon.setBackgroundResource(R.drawable.ic_history);//历史
        else
            viewHolder.img_icon.setBackgroundResource(R.drawable.ic_location);//位置

        viewHolder.xt_ad_name.setText(poiResultBeanList.get(position).getTitle().toString());
        viewHolder.xt_ad_dec.setText(poiResultBeanList.get(position).getAdress().toString());
        // The distance string is shown as given plus a unit suffix, for example "3.2" becomes
        // "3.2km"; no rounding or conversion happens here.
        String dis = distanceList.get(position).toString()+"km";
        viewHolder.xt_distance.setText(dis);
        return convertView;
    }

    class ViewHolder{
        TextView xt_ad_name;
        TextView xt_ad_dec;
        TextView xt_distance;
        ImageView img_icon;
    }
}
