/*
 * Lets the user take a photo with the camera or pick one from the gallery, crops it to 240 by 240,
 * saves the crop as a PNG and returns its path to the hosting activity. Each click listener starts
 * a camera capture or a gallery pick. Those results come back through onActivityResult, which
 * passes the image to startPhotoZoom. The crop result comes back to the same method, where
 * saveFaceImage writes the file and setResult reports "face" and "get_id" before the activity
 * finishes. The capture, the save and the returned path all share facePath, and view_id and from
 * are read once when the view is set up.
 */
package com.rl.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.Constant;
import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 设置头像
 */
public class SettingPhotoFragment extends AbsTitleNetFragment{
    /**
     * These three request codes tell apart the results that arrive in onActivityResult, so they
     * must stay distinct.
     */
    private final int REQUEST_CODE_PHOTO = 2000;
    private final int REQUEST_CODE_CAMERA = 2001;
    private final int REQUEST_CODE_CROP   = 2002;
    private int view_id;
    private String from;
    /**
     * The name is fixed once when the fragment is created, as the current millisecond count
     * followed by ".png". Every later step builds its path from it, so changing it between steps
     * would break the link between the captured, cropped and returned file.
     */
    private String facePath = System.currentTimeMillis() + ".png";
    /**
     * Holds the cropped bitmap. A non-null value after saveFaceImage means the PNG was written.
     */
    private Bitmap photo;

    private TextView      tv_getfrom_camera;
    private TextView      tv_getfrom_photo;
    private TextView      tv_getfrom_cancel;
    private LinearLayout mLayout_operation;
    private RelativeLayout layout_photo;

    private Animation     mAnimation_bgAlpha;
    private Animation     mAnimation_bottomIn;

    /**
     * 初始化控件成员
     * @param v
     */
    protected void initMembers(View v) {
        // Both values come from the hosting activity's intent. view_id falls back to -1 when
        // "set_id" is absent and is echoed back unchanged as "get_id".
        from = getActivity().getIntent().getStringExtra("from");
        view_id = getActivity().getIntent().getIntExtra("set_id",-1);
        tv_getfrom_camera = (TextView) v.findViewById(R.id.tv_getfrom_camera);
        tv_getfrom_photo = (TextView) v.findViewById(R.id.tv_getfrom_photo);
        tv_getfrom_cancel = (TextView) v.findViewById(R.id.tv_getfrom_cancel);
        layout_photo = (RelativeLayout) v.findViewById(R.id.layout_photo);
        mLayout_operation = (LinearLayout) v.findViewById(R.id.mLayout_operation);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected int getTitleView() {
        return 0;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_setting_photo;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void registerMsgListeners() {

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
    protected void initView(View v) {
        // Members must be looked up before listeners are attached, because setEventsListeners
        // dereferences the three text views.
        initMembers(v);
        setEventsListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    protected void setEventsListeners() {
        tv_getfrom_camera.setOnClickListener(new OnPhotoByCamaraListener());
        tv_getfrom_photo.setOnClickListener(new OnPhotoByAlbumListener());
        tv_getfrom_cancel.setOnClickListener(new OnPhotoCancelListener());
    }

    private class OnPhotoByCamaraListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            getImageFromCamera();
        }
    }
    private class OnPhotoCancelListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Cancelling reports RESULT_CANCELED with no data and closes the page.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }
    private class OnPhotoByAlbumListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            getImageFromPhoto();
        }
    }

    /** 从相册获取 */
    private void getImageFromPhoto() {
        Intent intent = new Intent();

        intent.setType("image/*");//相片类型
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The picker returns a content Uri in data.getData(), which the REQUEST_CODE_PHOTO branch
        // hands to the crop step.
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /** 从相机获取 */
    private void getImageFromCamera() {
        // EXTRA_OUTPUT makes the camera write the full image to Constant.downLoad plus facePath
        // rather than return a thumbnail. The camera branch of onActivityResult reads that same
        // path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.downLoad + facePath)));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out of the picker, camera or
        // crop, is ignored and the page stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO:
                     if (data != null) startPhotoZoom(data.getData(), from);
                    break;
                case REQUEST_CODE_CAMERA:
                    // When Constant.downLoad is null, the cache directory path is checked instead.
                    // Cropping starts only if the chosen file exists.
                    if (Constant.downLoad != null){
                        File croupFile = new File(Constant.downLoad + facePath);
                        if (croupFile.exists()){
                            startPhotoZoom(Uri.fromFile(croupFile), from);
                        }
                    } else {
                        File croupFile = new File(getActivity().getCacheDir() + facePath);
                        if (croupFile.exists()) startPhotoZoom(Uri.fromFile(croupFile), from);
                    }
                    break;
                case REQUEST_CODE_CROP:
                    Intent loIntent = new Intent();
                    // Reset so that a bitmap from an earlier crop cannot pass for a successful
                    // save.
                    photo = null;
                    if (data != null) saveFaceImage(data);
                    if (photo != null) {
                        // The reported path follows the same directory rule that saveFaceImage
                        // used, so "face" names the file just written.
                        if (Constant.downLoad == null) {
                            loIntent.putExtra("face",getActivity().getCacheDir() + facePath);
                            loIntent.putExtra("get_id",view_id);
                            getActivity().setResult(Activity.RESULT_OK,loIntent);
                        } else {
                            loIntent.putExtra("get_id",view_id);
                            loIntent.putExtra("face",Constant.downLoad + facePath);
                            getActivity().setResult(Activity.RESULT_OK, loIntent);
                        }
                    } else {
                        // A missing or unsaved crop result is still reported as RESULT_OK, but with an empty
                        // "face". Callers must treat an empty path as no new image.
                        loIntent.putExtra("get_id",view_id);
                        loIntent.putExtra("face",  "");
                        getActivity().setResult(Activity.RESULT_OK, loIntent);
                    }
                    getActivity().finish();
                    break;
            }
        }
    }


    /**
     * 保存图片
     * @param picdata
     */
    public void saveFaceImage(Intent picdata) {
        // The crop activity returns the image inline under the "data" extra because startPhotoZoom
        // sets "return-data" to true. With no extras, photo stays null.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            File file ;
            // Any existing file at the target path is deleted before writing, so the PNG replaces
            // the camera capture that used the same name.
            if (Constant.downLoad == null) {
                file = new File(getActivity().getCacheDir() + facePath);
                if (file.exists()) file.delete();
            } else {
                file = new File(Constant.downLoad + facePath);
                if (file.exists()) file.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // If compress returns false or writing throws, photo is set to null, which
                // onActivityResult reports as an empty "face".
                if (!photo.compress(Bitmap.CompressFormat.PNG, 100, fos)) photo = null;
                fos.flush();
            } catch (Exception e) {
                photo = null;
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so the file handle is released even when writing
                // fails.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void startPhotoZoom(Uri uri, String from) {
        // Asks the crop activity for a square 240 by 240 result returned inline, which arrives
        // back in onActivityResult under REQUEST_CODE_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

}
