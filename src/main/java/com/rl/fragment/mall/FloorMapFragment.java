/*
 * Shows a shopping-mall floor-plan screen with a horizontal strip of floor tabs, a WebView for the
 * chosen floor's plan, and a collapsible list of that floor's shops. init reads two serialized
 * lists from the hosting activity's intent, wraps each floor's plan markup in a small HTML page
 * and adds one tab per floor through addChoose. Tab order, urlDatas, widthDatas and the outer list
 * of mChildListMap all share the same floor index, so a tab click can use its stored position to
 * pick the page, the scroll offset and the shop list. Floor 0 is shown first.
 */
package com.rl.fragment.mall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class FloorMapFragment extends AbsTitleNetFragment {
    private HorizontalScrollView scroll;
    private LinearLayout sell_choose;
    /**
     * Zoom and layout settings below are applied once here; every floor page loaded later reuses
     * them.
     */
    private WebView mWebView;
    /**
     * One complete HTML document per floor, filled in init in the same order as the tabs.
     */
    private ArrayList<String> urlDatas = new ArrayList<String>();
    /**
     * Measured full width of each tab in pixels, indexed like the tabs, used to compute the scroll
     * offset that brings a clicked tab to the left edge.
     */
    private ArrayList<Integer> widthDatas = new ArrayList<Integer>();
    private RelativeLayout dianpu;
    private ScrollView dianpu_scroll;
    private LinearLayout dianpu_content;
    /**
     * Outer index is the floor position, inner list holds that floor's shops, each a map read
     * through its "shpName" key.
     */
    ArrayList<ArrayList<Map<String, Object>>> mChildListMap;

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.floor_map_fragment;
    }

    @Override
    protected int getTitleBarType() {
        return 3;
    }

    @Override
    protected boolean onPageBack() {
        return false;
    }

    @Override
    protected boolean onPageNext() {
        return false;
    }

    @Override
    protected void initTitle() {
        setTitleText("平面图");
    }

    @Override
    protected void initView(View v) {
        scroll = (HorizontalScrollView) v.findViewById(R.id.scroll);
        sell_choose = (LinearLayout) v.findViewById(R.id.sell_choose);
        mWebView = (WebView) v.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");//设置编码
        settings.setJavaScriptEnabled(true);//设置javascript支持
        mWebView.getSettings().setSupportZoom(true); //设置是否支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true); //设置是否使用内置缩放控件
        // Built-in zoom was just enabled for pinch zoom, so this tries to hide the on-screen zoom
        // buttons it brings.
        setZoomControlGone(mWebView);
        mWebView.getSettings().setUseWideViewPort(true);    
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    
        // Wide viewport plus overview mode start a page zoomed out to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true); 
        dianpu = (RelativeLayout) v.findViewById(R.id.dianpu);
        dianpu_scroll = (ScrollView) v.findViewById(R.id.dianpu_scroll);
        dianpu_content = (LinearLayout) v.findViewById(R.id.dianpu_content);
        // Tapping the shop header toggles the shop list between visible and gone.
        dianpu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dianpu_scroll.getVisibility() == View.VISIBLE){
                    dianpu_scroll.setVisibility(View.GONE);
                }else{
                    dianpu_scroll.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    /**
     * 隐藏webview的缩放按钮
     * @param webView
     */
    public void setZoomControlGone(View webView){
        Class classType;
        Field field;
        try {
                classType = WebView.class;
                 // Looks up a private WebView field by name; if the platform has no such field,
                 // NoSuchFieldException is caught and printed, and the default zoom buttons stay.
                 field = classType.getDeclaredField("mZoomButtonsController");
                 field.setAccessible(true);
                  // A fresh controller whose zoom controls are hidden is stored into the field,
                  // replacing the one the WebView would show.
                  ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
                  mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
                  try {
                       field.set(webView,mZoomButtonsController);
                  } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                 } catch (IllegalAccessException e) {
                                       e.printStackTrace();
                 }
              } catch (SecurityException e) {
                            e.printStackTrace();
              } catch (NoSuchFieldException e) {
                           e.printStackTrace();
              }
    }
    
    @Override
    protected void init(Bundle savedInstanceState) {
        // Each entry must carry floorName, floorAliasName and floorPlan; a missing key makes
        // toString throw.
        ArrayList<Map<String, Object>> groupList = (ArrayList<Map<String, Object>>) getActivity().getIntent().getSerializableExtra("groupList");
        for(int i=0;i<groupList.size();i++){
            String floorName = groupList.get(i).get("floorName").toString();
            String floorAliasName = groupList.get(i).get("floorAliasName").toString();
            String floorPlan = groupList.get(i).get("floorPlan").toString();
            // The tab label joins name and alias with no separator, and the loop index becomes the
            // tab's position.
            addChoose(floorName+floorAliasName,i);
            StringBuffer html = new StringBuffer(); 
            html.append("<!DOCTYPE html>");
            html.append("<html>");
            html.append("<head><meta content=\"text/html; charset=utf-8\"></head>");
            html.append("<body>");
            html.append(floorPlan);
            html.append("</body>");
            html.append("</html>");
            // The second argument to replaceAll is treated as a regular expression, so each dot in
            // the pattern matches any character.
            String url = new String(html).replaceAll("www.mall.example","203.0.113.10");
            urlDatas.add(url);
        }
        // Reads entry 0, so the intent must supply at least one floor or this throws.
        mWebView.loadDataWithBaseURL(null, urlDatas.get(0), "text/html", "UTF-8", null);
        mChildListMap = (ArrayList<ArrayList<Map<String,Object>>>) getActivity().getIntent().getSerializableExtra("mChildListMap");
        dianpu_content.removeAllViews();
        // Builds rows of three shop names; the index advances by three per row, so 7 shops give
        // rows at 0, 3 and 6, with only the first slot filled in the last row.
        for(int i=0;i<mChildListMap.get(0).size();){
            View mView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.dianpu_content, null);
            TextView one = (TextView) mView.findViewById(R.id.one);
            TextView two = (TextView) mView.findViewById(R.id.two);
            TextView three = (TextView) mView.findViewById(R.id.three);
            one.setText(mChildListMap.get(0).get(i).get("shpName").toString());
            if(mChildListMap.get(0).size()>i+1){
                two.setText(mChildListMap.get(0).get(i+1).get("shpName").toString());
            }
            if(mChildListMap.get(0).size()>i+2){
                three.setText(mChildListMap.get(0).get(i+2).get("shpName").toString());
            }
            i=i+3;
            dianpu_content.addView(mView);
        }
        
    }

    @Override
    protected void registerMsgListeners() {
    }
    
    /**
     * Adds one floor tab to the strip and records its width; called once per floor in index order,
     * so the tab's child index in sell_choose equals clickPos.
     */
    public void addChoose(String clickName,int clickPos){
        View mView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.floor_choose_content, null);
        LinearLayout choose_view = (LinearLayout) mView.findViewById(R.id.choose_view);
        TextView choose_name = (TextView) mView.findViewById(R.id.choose_name);
        TextView choose_line = (TextView) mView.findViewById(R.id.choose_line);
        
        choose_name.setText(clickName);
        // UNSPECIFIED specs let the views report their natural size before they are attached to
        // any parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        choose_view.measure(w, h);
        int mHeight = choose_view.getMeasuredHeight();
        int mWidth = choose_view.getMeasuredWidth();
        
        // The underline is sized to the label block's width and is 4 pixels tall.
        choose_line.setLayoutParams(new LinearLayout.LayoutParams(mWidth, 4));

        mView.measure(w, h);
        int mWidthAll = mView.getMeasuredWidth();
        widthDatas.add(mWidthAll);
        // Only the first tab starts underlined, matching floor 0 loaded in init.
        if(clickPos == 0){
            choose_line.setVisibility(View.VISIBLE);
        }else{
            choose_line.setVisibility(View.INVISIBLE);
        }
        // Tags carry the position, the label and its underline so the shared listener knows which
        // tab was hit.
        choose_name.setTag(R.id.tag_first, clickPos);
        choose_name.setTag(R.id.tag_second, choose_name);
        choose_name.setTag(R.id.tag_third, choose_line);
        choose_name.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag(R.id.tag_first);
                TextView tag = (TextView) v.getTag(R.id.tag_second);
                TextView line = (TextView) v.getTag(R.id.tag_third);
                // Walks every tab, showing the clicked tab's underline and hiding all others.
                for(int i=0;i<sell_choose.getChildCount();i++){
                    if(pos == i){
                        line.setVisibility(View.VISIBLE);
                    }else{
                        View selectView = sell_choose.getChildAt(i);
                        TextView line_textview = (TextView) selectView.findViewById(R.id.choose_line);
                        line_textview.setVisibility(View.INVISIBLE);
                    }
                }
                
                // Sums the widths of all tabs before pos; with widths 120, 90 and 150 and pos 2
                // the offset is 210.
                int needMove = 0;
                for(int i=0;i<widthDatas.size();i++){
                    if(pos > i){
                        needMove = needMove + widthDatas.get(i);
                    }
                }
                scroll.smoothScrollTo(needMove, 0);
                String url = urlDatas.get(pos);
                mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
                
                // Collapses the shop list before it is rebuilt for the new floor, so it reopens
                // only when the header is tapped.
                dianpu_scroll.setVisibility(View.GONE);
                dianpu_content.removeAllViews();
                // Same three-per-row layout as in init, now for the clicked floor.
                for(int i=0;i<mChildListMap.get(pos).size();){
                    View mView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.dianpu_content, null);
                    TextView one = (TextView) mView.findViewById(R.id.one);
                    TextView two = (TextView) mView.findViewById(R.id.two);
                    TextView three = (TextView) mView.findViewById(R.id.three);
                    one.setText(mChildListMap.get(pos).get(i).get("shpName").toString());
                    if(mChildListMap.get(pos).size()>i+1){
                        two.setText(mChildListMap.get(pos).get(i+1).get("shpName").toString());
                    }
                    if(mChildListMap.get(pos).size()>i+2){
                        three.setText(mChildListMap.get(pos).get(i+2).get("shpName").toString());
                    }
                    i=i+3;
                    dianpu_content.addView(mView);
                }
            }
        });
        
        sell_choose.addView(mView);
    }
}
