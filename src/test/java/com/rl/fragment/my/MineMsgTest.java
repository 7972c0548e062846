package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;
import com.rl.ShopTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class MineMsgTest extends ShopTestBase {

    @Test
    public void messagesPageByPageOpenedAndDeleted() throws Exception {
        JSONObject user = loggedIn("13800000007", "secret7");
        // 9 messages the server made for this user, besides the 3 system messages every user sees
        JSONArray own = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            own.put(new JSONObject().put("id", "u" + i).put("title", "订单消息" + i).put("content", "内容" + i)
                    .put("time", "2026-12-1" + (i % 10) + " 08:00"));
        }
        user.put("messages", own);

        Activity list = open(MineMsgFragment.class);
        final LZBaseAdapter rows = rows(list, R.id.mine_msg_lv);
        waitFor(() -> rows.getCount() == 10);
        assertEquals("订单消息9", ((Map<?, ?>) rows.getItem(0)).get("messageTitle"));
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> rows.getCount() == 12);
        assertEquals("欢迎来到萌街", ((Map<?, ?>) rows.getItem(9)).get("messageTitle"));

        // opened in detail (the list counts its header row): its text shows and the server marks it read
        ((ListView) list.findViewById(R.id.mine_msg_lv)).performItemClick(null, 10, 0);
        final Activity detail = openOver(list);
        waitFor(() -> shadowOf(detail).getResultCode() == MineMsgDetailFragment.RESULT_MINE_MSG_CODE);
        assertEquals(12, rows.getCount()); // the list beneath does not take the detail's answer
        assertEquals("欢迎来到萌街", ((TextView) detail.findViewById(R.id.mine_msg_detail_title)).getText().toString());
        assertEquals("2026-12-01 09:00", ((TextView) detail.findViewById(R.id.mine_msg_detail_date)).getText().toString());
        // its answer taken back (RESULT_MINE_MSG_CODE, as the detail set it): the list reloads page 1 afresh, not appended (22)
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> rows.getCount() == 10);

        // back in the list it shows read; deleted from its row, the list reloads without it
        final Activity again = open(MineMsgFragment.class);
        final LZBaseAdapter rows2 = rows(again, R.id.mine_msg_lv);
        waitFor(() -> rows2.getCount() == 10);
        assertEquals("1", ((Map<?, ?>) rows2.getItem(9)).get("readed"));
        assertEquals("0", ((Map<?, ?>) rows2.getItem(0)).get("readed"));
        rows2.getView(0, null, (ListView) again.findViewById(R.id.mine_msg_lv)).findViewById(R.id.delete).performClick();
        waitFor(() -> "u8".equals(((Map<?, ?>) rows2.getItem(0)).get("messageId")));
        assertFalse(post("myMessage", "userId", user.getString("id"), "pageNum", "1").contains("订单消息9"));
    }
}
