/*
 * Builds each row of a shop list from a map of string keys: shop name, logo, up to three item
 * pictures and three scores. getView reuses rows through a Holder stored as the view's tag and
 * loads every picture through the shared ImageLoaderHm. It turns each score into a label whose
 * number and arrow are colored and resized by setColorText. Items come from getItem in
 * LZBaseAdapter and must be Map<String, Object>. A missing key falls back to empty text, a
 * placeholder picture, a hidden slot or a score of 5.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 *孟点的店铺
 */
public class MengDianAdapter extends LZBaseAdapter {
        /**
         * Used to inflate rows, to read the margin dimension and to convert dp to pixels in
         * setColorText.
         */
        private Context moConText;
        /**
         * Supplied by the caller; every picture in every row goes through this one loader.
         */
        private ImageLoaderHm<View> mImageLoaderHm ;
        public MengDianAdapter(Context poContext, ImageLoaderHm<View> poImageLoaderHm) {
                this.moConText = poContext;
                this.mImageLoaderHm = poImageLoaderHm;
        }
        
        @SuppressLint("InflateParams") 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                Holder loHolder = null;
                // A row is inflated and its views looked up only when no recycled view is offered;
                // recycled rows go straight to reading the Holder from the tag.
                if (convertView == null) {
                        LayoutInflater loInflater = LayoutInflater.from(moConText);
                        // Inflated with a null parent, so the root's layout params from the XML
                        // are not applied; the picture container's height is therefore set by hand
                        // below.
                        convertView = loInflater.inflate(R.layout.list_item_mengdian, null);
                        loHolder = new Holder();
                        // Width fills the row; the height is replaced two lines further on.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        loHolder.layout = (LinearLayout)convertView.findViewById(R.id.mLL_contaniner);
                        // 三张图片平分屏幕宽度，高度取单张宽度
                        params.height = (int)((SystemUtils.getScreenWH(moConText)[0]-moConText.getResources().getDimension(R.dimen.margin)*4)/3);
                        // Four margins are subtracted before dividing by three, e.g. a 1080 px
                        // wide screen with a 12 px margin gives (1080 − 48) / 3 = 344 px.
                        loHolder.layout.setLayoutParams(params);
                        loHolder.moTvShopName = (TextView)convertView.findViewById(R.id.mengdian_item_shopname);
                        loHolder.moTvMiaoshuNum = (TextView)convertView.findViewById(R.id.mengdian_item_tv_miaoshu);
                        loHolder.moTvFuwuNum = (TextView)convertView.findViewById(R.id.mengdian_item_tv_fuwu);
                        loHolder.moTvWuliuNum = (TextView)convertView.findViewById(R.id.mengdian_item_tv_wuliu);
                        loHolder.moIvShopLogo = (ImageView)convertView.findViewById(R.id.mengdian_item_logo);
                        loHolder.moIvShopPic1 = (ImageView)convertView.findViewById(R.id.mengdian_item_pic1);
                        loHolder.moIvShopPic2 = (ImageView)convertView.findViewById(R.id.mengdian_item_pic2);
                        loHolder.moIvShopPic3 = (ImageView)convertView.findViewById(R.id.mengdian_item_pic3);
                        // The tag is what lets a recycled row find its views again below.
                        convertView.setTag(loHolder);
                }
                // Read back in both branches, so new and recycled rows share the filling code that
                // follows.
                loHolder = (Holder)convertView.getTag();
                // Unchecked cast: each item must be a Map<String, Object>, otherwise a
                // ClassCastException is thrown here.
                @SuppressWarnings("unchecked")
                Map<String, Object> lmItem = (Map<String, Object>)getItem(position);
                // Every view is assigned on every call, even to empty text, a placeholder or a
                // hidden state, so a recycled row does not keep the previous shop's values.
                if(lmItem.containsKey("shpName")){
                    loHolder.moTvShopName.setText(lmItem.get("shpName").toString());
                }else{
                    loHolder.moTvShopName.setText("");
                }
                if(lmItem.containsKey("shpLogo")){
                    // toString is called on the value, so a key that is present but mapped to null
                    // throws NullPointerException.
                    String path = lmItem.get("shpLogo").toString();
                    // Relative paths get a fixed host prefix; any value already starting with
                    // http, including https, is left as it is.
                    if(!path.startsWith("http")){
                        path = "http://www.store.example/"+path;
                    }
                    // Double quotes are stripped and whitespace trimmed before loading; when
                    // DisplayImage returns false the placeholder drawable is shown instead.
                    if(path!=null&&!mImageLoaderHm.DisplayImage(path.replaceAll("\"", "").trim(), loHolder.moIvShopLogo, false)){
                    	loHolder.moIvShopLogo.setImageResource(R.drawable.pic_bg);
                    }
                }else{
                    loHolder.moIvShopLogo.setImageResource(R.drawable.pic_bg);
                }
                // The three item pictures use the same path handling and placeholder fallback as
                // the logo.
                if(lmItem.containsKey("skuPics1")){
                    String path = lmItem.get("skuPics1").toString();
                    if(!path.startsWith("http")){
                        path = "http://www.store.example/"+path;
                    }
                    if(path!=null&&!mImageLoaderHm.DisplayImage(path.replaceAll("\"", "").trim(), loHolder.moIvShopPic1, false)){
                    	loHolder.moIvShopPic1.setImageResource(R.drawable.pic_bg);
                    }
                    loHolder.moIvShopPic1.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the slot's space, so the remaining pictures
                    // stay in their own thirds of the row.
                    loHolder.moIvShopPic1.setVisibility(View.INVISIBLE);
                }
                if(lmItem.containsKey("skuPics2")){
                    String path = lmItem.get("skuPics2").toString();
                    if(!path.startsWith("http")){
                        path = "http://www.store.example/"+path;
                    }
                    if(path!=null&&!mImageLoaderHm.DisplayImage(path.replaceAll("\"", "").trim(), loHolder.moIvShopPic2, false)){
                    	loHolder.moIvShopPic2.setImageResource(R.drawable.pic_bg);
                    }
                    loHolder.moIvShopPic2.setVisibility(View.VISIBLE);
                }else{
                    loHolder.moIvShopPic2.setVisibility(View.INVISIBLE);
                }
                if(lmItem.containsKey("skuPics3")){
                    String path = lmItem.get("skuPics3").toString();
                    if(!path.startsWith("http")){
                        path = "http://www.store.example/"+path;
                    }
                    if(path!=null&&!mImageLoaderHm.DisplayImage(path.replaceAll("\"", "").trim(), loHolder.moIvShopPic3, false)){
                    	loHolder.moIvShopPic3.setImageResource(R.drawable.pic_bg);
                    }
                    loHolder.moIvShopPic3.setVisibility(View.VISIBLE);
                }else{
                    loHolder.moIvShopPic3.setVisibility(View.INVISIBLE);
                }               
                // The three scores share one rule: a missing key, an empty string or the text
                // "null" gives 5.
                float service; 
                if(lmItem.containsKey("service")){
                    String ser = lmItem.get("service").toString();
                    if(!TextUtils.isEmpty(ser) && !ser.equals("null")){
                    	// Only the first three characters are parsed, e.g. "4.875" becomes "4.8" →
                    	// 4.8, while "5" is parsed whole as 5.0; text that is not a number throws
                    	// NumberFormatException out of getView.
                    	if(ser.length()>=3)
                    		service=Float.parseFloat(ser.substring(0, 3));
                    	else
	                        service = Float.parseFloat(ser);
                    }else{
                        service = 5;
                    }
                }else{
                    service = 5;
                }
                float delivery ;
                if(lmItem.containsKey("delivery")){
                    String del = lmItem.get("delivery").toString();
                    if(!TextUtils.isEmpty(del) && !del.equals("null")){
                    	if(del.length()>=3)
                    		delivery=Float.parseFloat(del.substring(0, 3));
                    	else 
	                        delivery = Float.parseFloat(del);
                    }else{
                        delivery = 5;
                    }
                }else{
                    delivery = 5;
                }
                float describes ;
                if(lmItem.containsKey("describes")){
                    String des = lmItem.get("describes").toString();
                    if(!TextUtils.isEmpty(des) && !des.equals("null")){
                    	if(des.length()>=3)
                    		describes=Float.parseFloat(des.substring(0, 3));
                    	else
	                        describes = Float.parseFloat(des);
                    }else{
                    	describes = 5;
                    }
                }else{
                	describes = 5;
                }
                // A score of 5 or more gets an up arrow and the first color, anything lower a down
                // arrow and the second; float concatenation prints 5 as "5.0", so the default
                // reads "服务5.0↑".
                String tv;
                if(service>=5){
                        tv = "服务"+service+"↑";
                        // Start index 2 skips the two-character label, so in "服务4.8↓" only "4.8↓"
                        // is colored and resized.
                        loHolder.moTvFuwuNum.setText(setColorText(tv, Color.parseColor("#FD0145"), 2,tv.length()));
                }else{
                	tv = "服务"+service+"↓";
                    loHolder.moTvFuwuNum.setText(setColorText(tv, Color.parseColor("#17C07A"), 2,tv.length()));
                }
                // Same threshold, arrows and colors as the service score.
                if(describes>=5){
                    tv = "描述"+describes+"↑";
            		loHolder.moTvMiaoshuNum.setText(setColorText(tv, Color.parseColor("#FD0145"), 2,tv.length()));
                }else{
                	tv = "描述"+describes+"↓";
            		loHolder.moTvMiaoshuNum.setText(setColorText(tv, Color.parseColor("#17C07A"), 2,tv.length()));
                }
                // Same threshold, arrows and colors as the service score.
                if(delivery>=5){
                	tv = "物流"+delivery+"↑";
                    loHolder.moTvWuliuNum.setText(setColorText(tv, Color.parseColor("#FD0145"), 2,tv.length()));
                }else{
                	tv = "物流"+delivery+"↓";
                    loHolder.moTvWuliuNum.setText(setColorText(tv, Color.parseColor("#17C07A"), 2,tv.length()));
                }
                return convertView;
        }
        
        /**
         * Applies a foreground color and a 12 dp absolute text size to the characters from start
         * up to end; callers pass the string length as end so both spans reach the last character.
         */
        private SpannableString setColorText(String str, int color, int start, int end){
            SpannableString sp = new SpannableString(str);
            // EXCLUSIVE_INCLUSIVE means text inserted right at the end would take the span, while
            // text inserted at the start would not.
            sp.setSpan(new ForegroundColorSpan(color), start , end , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(SystemUtils.dp2px(moConText, 12)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return sp;
        }
        /**
         * Caches the views found in a row so recycled rows skip findViewById.
         */
        private class Holder {
                private TextView moTvShopName;
                private TextView moTvMiaoshuNum;
                private TextView moTvFuwuNum;
                private TextView moTvWuliuNum;
                private ImageView moIvShopLogo;
                private ImageView moIvShopPic1;
                private ImageView moIvShopPic2;
                private ImageView moIvShopPic3;
                /**
                 * Only used while a row is created, to set the picture container's height.
                 */
                private LinearLayout layout;
        }
}
