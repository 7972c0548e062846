// Stand-in for Baidu's map SDK (a renderer, not rebuilt here): the map shown by a MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private final MapView mView;
    LatLng mTarget;
    float mZoom;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
        mView.invalidate();
    }
}
