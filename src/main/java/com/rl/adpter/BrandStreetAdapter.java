/*
 * Binds brand-street rows in a list. Each item is a map: its title0 key fills a text label, and
 * its pic_index0 to pic_index4 keys give images for a logo, a banner and three square thumbnails.
 * getView reuses rows through a Holder stored as the row's tag, clears every slot, then fills only
 * the slots whose keys are present. The item0 to item4 values are stored as view tags and read
 * back by the click listeners, which pass them to gotoFragment. gotoFragment reads adType from
 * that object and, when the keys it needs are present, opens one of four screens through
 * Model.startNextAct with a parameter map.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.home.SearchFragment;
import com.rl.fragment.mall.MallHomeFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getItem and getCount come from LZBaseAdapter, and each item is read as a Map<String, Object>.
 */
public class BrandStreetAdapter extends LZBaseAdapter {

    /**
     * Supplied by the caller and shared by all rows; getView uses it to fetch remote images into
     * the image views.
     */
    private ImageLoaderHm<View> mlImageLoader;

    /**
     * Set once in the constructor from the first value of SystemUtils.getScreenWH, and used only
     * to size the three thumbnails when a row is inflated.
     */
    private int miScreenWidth = 0;

    /**
     * Used to inflate rows, to read dimension resources and as the context passed to
     * Model.startNextAct.
     */
    private Context moContext;

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated; it is
     * stored as the row view's tag and fetched back when the row is reused.
     */
    private class Holder {

        private ImageView moIvLogo;

        private ImageView moIvBanner;

        private TextView moTvBrandName;

        private ImageView moIvImg1;

        private ImageView moIvImg2;

        private ImageView moIvImg3;

        private View moVLine;

        private LinearLayout moLlTitle;
    }

    /**
     * The five listener classes behave the same. Each reads the clicked view's tag as a JSONObject
     * at click time, so a recycled row acts on the item it currently shows. A JSONException from
     * gotoFragment, for example a non-numeric adType, is caught and only printed.
     */
    private class onTitleClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A null tag, left when the item has no matching pic_index key, makes gotoFragment
            // return without doing anything.
            JSONObject loItem = (JSONObject) v.getTag();
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onBannerClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JSONObject loItem = (JSONObject) v.getTag();
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onImg1Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JSONObject loItem = (JSONObject) v.getTag();
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onImg2Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JSONObject loItem = (JSONObject) v.getTag();
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onImg3Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JSONObject loItem = (JSONObject) v.getTag();
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public BrandStreetAdapter(Context poContext, ImageLoaderHm<View> plImageLoader) {
        moContext = poContext;
        mlImageLoader = plImageLoader;

        miScreenWidth = SystemUtils.getScreenWH(moContext)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater loInflater = LayoutInflater.from(moContext);
            convertView = loInflater.inflate(R.layout.list_item_brand_street_content, null);

            Holder loHolder = new Holder();
            loHolder.moIvLogo = (ImageView) convertView.findViewById(R.id.item_brand_street_logo);
            loHolder.moTvBrandName = (TextView) convertView.findViewById(R.id.item_brand_street_name);
            loHolder.moIvBanner = (ImageView) convertView.findViewById(R.id.item_brand_street_banner);
            loHolder.moIvImg1 = (ImageView) convertView.findViewById(R.id.item_brand_street_img1);
            loHolder.moIvImg2 = (ImageView) convertView.findViewById(R.id.item_brand_street_img2);
            loHolder.moIvImg3 = (ImageView) convertView.findViewById(R.id.item_brand_street_img3);
            loHolder.moVLine = convertView.findViewById(R.id.item_brand_street_line);
            loHolder.moLlTitle = (LinearLayout) convertView.findViewById(R.id.item_brand_street_ll_title);

            // three square images share the row width left after the outer margins
            int liImgWidth = (int)((miScreenWidth-moContext.getResources().getDimension(R.dimen.gallery_margin)*2-moContext.getResources().getDimension(R.dimen.brand_street_margin_width)*2)/3);
            // Example: with a row width of 1080, gallery_margin 20 and brand_street_margin_width
            // 10 (all in pixels), each image is (1080 - 40 - 20) / 3 = 340 pixels square; the cast
            // drops any fraction.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(liImgWidth,liImgWidth);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(liImgWidth,liImgWidth);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(liImgWidth,liImgWidth);

            loHolder.moIvImg1.setLayoutParams(lp);
            loHolder.moIvImg2.setLayoutParams(lp2);
            // Only the middle image gets side margins, and these supply the two
            // brand_street_margin_width gaps subtracted above. The margins are set on lp2 after it
            // is attached, but the view holds that same object, so they still apply.
            lp2.setMargins((int)moContext.getResources().getDimension(R.dimen.brand_street_margin_width), 0, (int)moContext.getResources().getDimension(R.dimen.brand_street_margin_width), 0);
            loHolder.moIvImg3.setLayoutParams(lp3);
            convertView.setTag(loHolder);
        }

        // Valid for fresh and recycled rows alike, because the branch above always sets this tag
        // on a newly inflated row.
        final Holder loHolder = (Holder) convertView.getTag();

        // Items must be Map<String, Object>; the cast is unchecked.
        Map<String, Object> lmItem = (Map<String, Object>) getItem(position);

        // Each block below runs only when its key is present. The row is cleared first, so a
        // missing key, or an empty title, leaves that part blank instead of a previous row's data.
        loHolder.moTvBrandName.setText("");
        loHolder.moLlTitle.setTag(null);
        loHolder.moIvLogo.setImageResource(R.drawable.pic_bg);
        loHolder.moIvBanner.setTag(null);
        loHolder.moIvBanner.setImageResource(R.drawable.pic_bg);
        loHolder.moIvImg1.setTag(null);
        loHolder.moIvImg1.setImageResource(R.drawable.pic_bg);
        loHolder.moIvImg2.setTag(null);
        loHolder.moIvImg2.setImageResource(R.drawable.pic_bg);
        loHolder.moIvImg3.setTag(null);
        loHolder.moIvImg3.setImageResource(R.drawable.pic_bg);
        // An empty value leaves the label cleared above.
        if (lmItem.containsKey("title0")) {
            String name = lmItem.get("title0").toString();
            if (!TextUtils.isEmpty(name)) {
                loHolder.moTvBrandName.setText(name);
            }
        }

        if (lmItem.containsKey("pic_index0")) {
            // The title bar, not the logo, carries item0 and its click handler, so the title is
            // the clickable part tied to pic_index0.
            loHolder.moLlTitle.setTag(lmItem.get("item0"));
            // Example: a value of brand/7.png plus a trailing space, wrapped in double quotes,
            // becomes brand/7.png. That lacks the http prefix, so the base URL is prepended.
            String lsPicIndex0 = lmItem.get("pic_index0").toString().replaceAll("\"", "").trim();
            if (lsPicIndex0 != null) {
                // A value without an "http" prefix is treated as a relative path and appended to
                // the shop base URL. Quotes and outer spaces are stripped before the prefix is
                // checked.
                if(!lsPicIndex0.startsWith("http")){
                    lsPicIndex0 = "http://www.shop.example/"+lsPicIndex0;
                }
                // If DisplayImage returns false, the placeholder is set again so the slot stays
                // filled; a true result leaves the image to the loader.
                if (!mlImageLoader.DisplayImage(lsPicIndex0.replaceAll("\"", "").trim(), loHolder.moIvLogo, false)) {
                    loHolder.moIvLogo.setImageResource(R.drawable.pic_bg);
                }
            }
        }

        if (lmItem.containsKey("pic_index1")) {
            // pic_index1 and item1 drive the banner the same way pic_index0 and item0 drive the
            // logo and title.
            loHolder.moIvBanner.setTag(lmItem.get("item1"));
            String lsPicIndex1 = lmItem.get("pic_index1").toString().replaceAll("\"", "").trim();
            if (lsPicIndex1 != null) {
                if(!lsPicIndex1.startsWith("http")){
                    lsPicIndex1 = "http://www.shop.example/"+lsPicIndex1;
                }
                if (!mlImageLoader.DisplayImage(lsPicIndex1.replaceAll("\"", "").trim(), loHolder.moIvBanner, false)) {
                    loHolder.moIvBanner.setImageResource(R.drawable.pic_bg);
                }
            }
        }

        if (lmItem.containsKey("pic_index2")) {
            // pic_index2 to pic_index4, with item2 to item4, fill the three square images in
            // order.
            loHolder.moIvImg1.setTag(lmItem.get("item2"));
            String lsPicIndex2 = lmItem.get("pic_index2").toString().replaceAll("\"", "").trim();
            if (lsPicIndex2 != null) {
                if(!lsPicIndex2.startsWith("http")){
                    lsPicIndex2 = "http://www.shop.example/"+lsPicIndex2;
                }
                if (!mlImageLoader.DisplayImage(lsPicIndex2.replaceAll("\"", "").trim(), loHolder.moIvImg1, false)) {
                    loHolder.moIvImg1.setImageResource(R.drawable.pic_bg);
                }
            }
        }

        if (lmItem.containsKey("pic_index3")) {
            loHolder.moIvImg2.setTag(lmItem.get("item3"));
            String lsPicIndex3 = lmItem.get("pic_index3").toString().replaceAll("\"", "").trim();
            if (lsPicIndex3 != null) {
                if(!lsPicIndex3.startsWith("http")){
                    lsPicIndex3 = "http://www.shop.example/"+lsPicIndex3;
                }
                if (!mlImageLoader.DisplayImage(lsPicIndex3.replaceAll("\"", "").trim(), loHolder.moIvImg2, false)) {
                    loHolder.moIvImg2.setImageResource(R.drawable.pic_bg);
                }
            }
        }

        if (lmItem.containsKey("pic_index4")) {
            loHolder.moIvImg3.setTag(lmItem.get("item4"));
            String lsPicIndex4 = lmItem.get("pic_index4").toString().replaceAll("\"", "").trim();
            if (lsPicIndex4 != null) {
                if(!lsPicIndex4.startsWith("http")){
                    lsPicIndex4 = "http://www.shop.example/"+lsPicIndex4;
                }
                if (!mlImageLoader.DisplayImage(lsPicIndex4.replaceAll("\"", "").trim(), loHolder.moIvImg3, false)) {
                    loHolder.moIvImg3.setImageResource(R.drawable.pic_bg);
                }
            }
        }
        // The divider under the row is hidden only at the last position, for example position 9 of
        // 10. It is shown again for other positions because rows are recycled.
        if (position + 1 == getCount()) {
            loHolder.moVLine.setVisibility(View.GONE);
        } else {
            loHolder.moVLine.setVisibility(View.VISIBLE);
        }
        // Fresh listeners are attached on every bind. They keep no row data, because the target is
        // read from the view's tag when clicked.
        loHolder.moLlTitle.setOnClickListener(new onTitleClick());
        loHolder.moIvBanner.setOnClickListener(new onBannerClick());
        loHolder.moIvImg1.setOnClickListener(new onImg1Click());
        loHolder.moIvImg2.setOnClickListener(new onImg2Click());
        loHolder.moIvImg3.setOnClickListener(new onImg3Click());
        return convertView;
    }

    /**
     * A null item, or one without adType, returns at once. Each case opens a screen only if its
     * required keys exist, and any other adType value does nothing. Example:
     * {"adType":2,"shpId":15} builds the map {id=15} and calls Model.startNextAct with the name of
     * MengDianActivity and the tag shop_info.
     */
    private void gotoFragment(JSONObject piItem) throws JSONException {
        if (piItem == null || !piItem.has("adType")) {
            return;
        }
        // getInt throws JSONException when adType cannot be read as a number; the click listeners
        // catch it.
        int piAdType = piItem.getInt("adType");
        HashMap<String, Object> lmMap = new HashMap<String, Object>();
        switch (piAdType) {
            case 1:
                if (piItem.has("fq")) {
                    lmMap.put("label", piItem.get("fq"));
                    Model.startNextAct(moContext, SearchFragment.class.getName(), "ad", lmMap);
                }
                break;
            case 2:
                if (piItem.has("shpId")) {
                    lmMap.put("id", piItem.get("shpId"));
                    Model.startNextAct(moContext, MengDianActivity.class.getName(), "shop_info", lmMap);
                }
                break;
            case 3:
                // All five keys must be present, or no screen opens. commodity is passed on under
                // the name entityName.
                if (piItem.has("commodity") && piItem.has("sku") && piItem.has("offerPrice")
                        && piItem.has("title") && piItem.has("salesVolume")) {
                    lmMap.put("entityName", piItem.get("commodity"));
                    lmMap.put("sku", piItem.get("sku"));
                    lmMap.put("offerPrice", piItem.get("offerPrice"));
                    lmMap.put("title", piItem.get("title"));
                    lmMap.put("salesVolume", piItem.get("salesVolume"));
                    Model.startNextAct(moContext, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
                }
                break;
            case 4:
                if (piItem.has("mallId")) {
                    lmMap.put("id", piItem.get("mallId"));
                    Model.startNextAct(moContext, MallHomeFragment.class.getName(), "mall", lmMap);
                }
                break;
        }
    }
}
