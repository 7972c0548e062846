/*
 * Binds a list of TimeSell items to rows that show a picture, name, discount, countdown and a "go"
 * button. setData, addData and clear change the adapter's own list and then call
 * notifyDataSetChanged so the list redraws. getView recycles rows through a holder kept in the
 * view tag and fills every field from the item at that position. Both the picture and the button
 * open StubActivity hosting TimeSellInfoFragment, with the item's fields passed as extras.
 * Everything in getView sits in one try block, so a failing step is logged and the view is still
 * returned.
 */
package com.rl.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rl.activity.StubActivity;
import com.rl.fragment.timesell.TimeSellInfoFragment;
import com.rl.model.TimeSell;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description:限时购适配器
 */
public class TimeSellNewAdapter extends BaseAdapter {
    private Context mContext;
    private DecimalFormat fnum;
    private LayoutInflater mLayoutInflater;
    private ImageLoaderHm<View> mImageLoaderHm;
    /**
     * Owned by the adapter; callers' lists are copied in by reference per element, so later
     * changes to a caller's list do not alter the rows.
     */
    private ArrayList<TimeSell> datas = new ArrayList<TimeSell>();

    public TimeSellNewAdapter(Context context, ImageLoaderHm<View> imageLoaderHm) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mImageLoaderHm = imageLoaderHm;
        // 保留一个小数
        fnum = new DecimalFormat("##0.0");
    }

    /**
     * Clears first, so this replaces all rows; a null list throws before notifyDataSetChanged
     * runs.
     */
    public void setData(ArrayList<TimeSell> allDatas) {
        datas.clear();
        for (int i = 0; i < allDatas.size(); i++) {
            datas.add(allDatas.get(i));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the current rows, for paging.
     */
    public void addData(ArrayList<TimeSell> allDatas) {
        datas.addAll(allDatas);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    public void clear(){
        datas.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public TimeSell getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // Inflated without a parent and tagged with its holder, so each recycled row skips
                // the findViewById lookups.
                convertView = mLayoutInflater.inflate(R.layout.list_item_time_sell, null);
                HoldChild child = new HoldChild();
                child.pic = (ImageView) convertView.findViewById(R.id.pic);
                child.name = (TextView) convertView.findViewById(R.id.name);
                child.zhe = (TextView) convertView.findViewById(R.id.zhe);
                child.time = (TextView) convertView.findViewById(R.id.time);
                child.go = (TextView) convertView.findViewById(R.id.go);
                convertView.setTag(child);
            }
            HoldChild holdChild = (HoldChild) convertView.getTag();
            TimeSell a = getItem(position);
            String url = null;
            try {
                // picUrl must be a JSON object holding "picB"; bad JSON or a missing key is caught
                // here and leaves url null.
                JSONObject j = new JSONObject(a.picUrl);
                url = j.get("picB") + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url != null && !url.startsWith("http"))
                url = "http://www.shop.example/" + url;
            // Shows the placeholder when there is no URL or the loader reports it could not
            // display the image.
            if (url == null || !mImageLoaderHm.DisplayImage(url, holdChild.pic, false)) {
                holdChild.pic.setImageResource(R.drawable.pic_bg);
            }
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The image is full screen width and 9/19 of it tall; the double cast avoids integer
            // 9/19 = 0, e.g. width 1080 gives 511.57, cast to 511.
            double d = (double) 9 / 19 * width;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int)d);
            holdChild.pic.setLayoutParams(params);

            // 活动名称
            if ("null".equals(a.limitedName)) {
                // The server sends the literal text "null"; writing "" back into the item also
                // changes what the click extras carry.
                a.limitedName = "";
            }
            holdChild.name.setText(a.limitedName);


            // 折扣
            if ("null".equals(a.discount)) {
                a.discount = "0";
            }
            // The discount is a fraction shown in tenths, e.g. "0.85" becomes 8.5 and shows "8.5";
            // a non-numeric value throws, so the rest of this row is not bound.
            float f = Float.parseFloat(a.discount) * 10;
            String zhe = String.valueOf(fnum.format(f));
            holdChild.zhe.setText(zhe);

            // time
            long d_ts = a.time / (24 * 60 * 60);
            // a.time is seconds split into days, hours, minutes and seconds, e.g. 93784 gives 1
            // day, 2 h, 3 min, 4 s.
            long h_ts = (a.time % (24 * 60 * 60)) / (60 * 60);
            long m_ts = (a.time % (24 * 60 * 60)) % (60 * 60) / 60;
            long s_ts = (a.time % (24 * 60 * 60)) % (60 * 60) % 60;
            // "c2" items count down to the start; every other chooseId counts down to the end.
            if("c2".equals(a.chooseId)){
                holdChild.time.setText("距活动开始:"+d_ts+"天"+h_ts+"时"+m_ts+"分"+s_ts+"秒");
            }else{
                holdChild.time.setText("距活动结束:"+d_ts+"天"+h_ts+"时"+m_ts+"分"+s_ts+"秒");
            }

            // The item is stored in the tag and read back on click, so a recycled button opens
            // whichever item it was last bound to.
            holdChild.go.setTag(a);
            holdChild.go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    TimeSell a = (TimeSell) arg0.getTag();
                    Intent i = new Intent(mContext, StubActivity.class);
                    i.putExtra("fragment", TimeSellInfoFragment.class.getName());
                    i.putExtra("time", a.time);
                    i.putExtra("limitedName", a.limitedName);
                    i.putExtra("prmApplyId", a.prmApplyId);
                    i.putExtra("picUrl", a.picUrl);
                    i.putExtra("chooseId",a.chooseId);
                    mContext.startActivity(i);
                }
            });

            holdChild.pic.setTag(a);
            holdChild.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    TimeSell a = (TimeSell) arg0.getTag();
                    Intent i = new Intent(mContext, StubActivity.class);
                    i.putExtra("fragment", TimeSellInfoFragment.class.getName());
                    i.putExtra("time", a.time);
                    i.putExtra("limitedName", a.limitedName);
                    i.putExtra("prmApplyId", a.prmApplyId);
                    i.putExtra("picUrl", a.picUrl);
                    i.putExtra("chooseId",a.chooseId);
                    mContext.startActivity(i);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class HoldChild {
        ImageView pic;
        TextView name, zhe, time, go;
    }

}
