// Stand-in for the outside photo helper com.wavefar.camera.crop.PictureActivityUtil (its code is not available): picks, takes and crops a photo through Android's own intents; only the members the app calls.
package com.wavefar.camera.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Results come to the activity's onActivityResult: 168 = camera shot (written to
 * CAPTURE_IMAGE_TARGET_PATH), 169 = picked from the album (getPickPhotoPath gives its file), 170 =
 * crop done, the cropped file's uri as the result intent's action. A crop started with from
 * "camera" carries extra "type" = "camera".
 */
public class PictureActivityUtil {

    private static final int REQUEST_TAKE_PHOTO = 168;
    private static final int REQUEST_PICK_PHOTO = 169;
    private static final int REQUEST_CROP_PHOTO = 170;

    public static final String CAPTURE_IMAGE_TARGET_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/capture_image.jpg";

    private static int viewId;

    /** Remembers which view asked for the photo. */
    public static void initViewId(int id) {
        viewId = id;
    }

    public static int getViwId() {
        return viewId;
    }

    /** Asks camera or album, then starts the chosen one. */
    public static void doPickPhotoAction(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            doTakePhoto(activity);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
                        }
                    }
                }).show();
    }

    public static void doTakePhoto(Activity activity) {
        File file = new File(CAPTURE_IMAGE_TARGET_PATH);
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** The file of a picked image (a file uri or a media store content uri). */
    public static String getPickPhotoPath(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Crops the image at path to a square into a new file beside it. */
    public static void doCropPhoto(Activity activity, String path, String from) {
        File in = new File(path);
        File out = new File(in.getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(in), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("type", from);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
}
