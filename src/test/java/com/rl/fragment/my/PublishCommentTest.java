/*
 * Posts a comment with stars, text and one cropped picture for a received order, then checks the
 * server tables, the user's own comment list and the goods' public comments. The order is written
 * straight into the server's orders table, and the comment screen is opened with the extras that
 * the my-orders screen passes. The picture goes through Robolectric in three steps: the chooser
 * dialog, the album intent's result, then the crop intent's result with a file written where the
 * crop asked for it.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;
import com.rl.ShopTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublishCommentTest extends ShopTestBase {

    @Test
    public void commentOnReceivedGoodsShowsInMineAndGoodsComments() throws Exception {
        JSONObject user = loggedIn("13800000027", "secret7");
        String orderId = order(user, "signIn");
        Activity activity = openPublish(orderId);
        View row = ((LinearLayout) activity.findViewById(R.id.publish_comment_Ll)).getChildAt(0);
        row.findViewById(R.id.publish_comment_show).performClick();
        row.findViewById(R.id.publish_comment_tv_ok).performClick();
        // A submit with no text is refused with a toast before anything is sent.
        assertEquals("请输入评价", awaitToast());

        ((RatingBar) row.findViewById(R.id.publish_comment_rb1)).setRating(4);
        ((RatingBar) row.findViewById(R.id.publish_comment_rb2)).setRating(3);
        ((EditText) row.findViewById(R.id.publish_comment_et)).setText("面料舒服，颜色正");
        // a picture: the first picture slot (its id is 0 now) → 从相册选择 → picked → cropped, the results coming
        // back to the activity as from the album and the crop screens
        row.findViewById(0).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 1 of the chooser is the album entry, which leads to the ACTION_GET_CONTENT
        // intent.
        choose.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 8×8 PNG is written so the screen can decode it and upload it; its bytes are what
        // the server must store.
        File picked = File.createTempFile("album", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs, so the file named in EXTRA_OUTPUT is filled with the album picture.
        Files.write(new File(cropped.getPath()).toPath(), Files.readAllBytes(picked.toPath()));
        // The cropped URI travels as the result intent's action string, passed through Intent's
        // String constructor.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent(cropped.toString()));
        row.findViewById(R.id.publish_comment_tv_ok).performClick();
        assertEquals("评价成功", awaitToast());
        assertTrue(activity.isFinishing());

        // The newest comment is the last element of the comments table.
        JSONObject comment = server.table("comments").getJSONObject(server.table("comments").length() - 1);
        assertEquals(4, comment.getInt("star"));
        assertEquals(orderId, comment.getString("orderId"));
        assertTrue(comment.getString("pics").startsWith("upload/comment/"));
        // The stored picture must match the album file byte for byte, Base64-encoded as the server
        // keeps it.
        assertEquals(java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(picked.toPath())),
                server.table("pictures").getJSONObject(0).getString("data"));

        Activity mine = open(MineCommentFragment.class);
        final LZBaseAdapter rows = rows(mine, R.id.mine_comment_lv);
        waitFor(() -> rows.getCount() == 1);
        Map<?, ?> mineRow = (Map<?, ?>) rows.getItem(0);
        assertEquals("碎花连衣裙", mineRow.get("title"));
        assertEquals("面料舒服，颜色正", mineRow.get("maijia_settings"));
        // The star value comes back as the Integer 4, not as a string.
        assertEquals(4, mineRow.get("maijia_describeDegree"));
        assertTrue(post("goodComment", "entityName", "g1").contains("面料舒服，颜色正"));
    }

    /** An order of the user in the given state with one line "L1" of goods g1 (as the order screens keep them). */
    private String order(JSONObject user, String state) throws Exception {
        // Each call makes a fresh order id with server.nextId. Its goods line "L1" for g1 must
        // match the itemId and skuId that openPublish passes.
        String orderId = server.nextId();
        server.table("orders").put(new JSONObject().put("id", orderId).put("orderNo", "NO" + orderId)
                .put("userId", user.getString("id")).put("state", state).put("amount", 199.0)
                .put("placedTime", "2026-12-01 10:00")
                .put("goods", new JSONArray().put(new JSONObject().put("id", "L1").put("goodsId", "g1").put("name", "碎花连衣裙")
                        .put("picUrl", "img/g1.png").put("price", 199.0).put("count", 1).put("spec", "颜色:红 尺码:S"))));
        return orderId;
    }

    /** The comment screen as my orders open it: the order and its goods lines (myOrder's fields). */
    private Activity openPublish(String orderId) {
        // Builds the "orderBeen" map, which holds only the order id, and a one-line "list" whose
        // isComment "0" marks the line as not yet commented.
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("id", orderId);
        ArrayList<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> line = new HashMap<String, Object>();
        line.put("isComment", "0");
        line.put("title", "碎花连衣裙");
        line.put("picUrl", "img/g1.png");
        line.put("skuId", "g1");
        line.put("itemId", "L1");
        goods.add(line);
        return open(PublishCommentFragment.class, "orderBeen", order, "list", goods);
    }
}
