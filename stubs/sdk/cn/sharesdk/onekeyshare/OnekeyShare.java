// Stand-in for ShareSDK's OnekeyShare (share service, not rebuilt here): a platform list; picking one reports it shared.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

    private String mTitle;
    private String mUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    /** 选择平台后以平台名报告分享完成 */
    public void show(final Context context) {
        final String[] names = {QQ.NAME, Wechat.NAME};
        new AlertDialog.Builder(context).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a toast follows. Unlike OnekeyShare, nothing is sent to the platform, and
                // of all the setters only the title and url are kept.
                String name = ShareSDK.getPlatform(names[which]).getName();
                Toast.makeText(context, "已分享到" + name + "：" + mTitle + " " + mUrl, Toast.LENGTH_SHORT).show();
            }
        }).show();
    }
}
