package jp.belsafen.pushapp.okushima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.belsafen.pushapp.AppDriver;
import jp.belsafen.pushapp.okushima.utility.DirectChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The direct chat: the name, the sign-up, and the messages of both sides. */
public class DirectChatTest extends AppDriver {
    private MainActivity main;
    private String sid;

    @Before
    public void openChatStart() {
        sid = register();
        main = start(MainActivity.class, new Intent());
        choose(main, "チャット");
    }

    private void enterName(String name) {
        ((EditText) main.findViewById(R.id.editArea)).setText(name);
    }

    private DatabaseReference thread(String name) {
        return FirebaseDatabase.getInstance().getReference().child("messages").child(name + "," + sid);
    }

    /** The thread as the database keeps it: each message's fields, by key. */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> stored(String name) {
        final Map<String, Map<String, Object>> out = new TreeMap<>();
        thread(name).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out.putAll(snapshot.getValue(Map.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out;
    }

    /** The texts of the chat's rows. */
    private List<List<String>> chat() {
        RecyclerView list = main.findViewById(R.id.msgListView);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static DirectChatMessage from(String title, String text, long date) {
        DirectChatMessage m = new DirectChatMessage(title, text, 0, 1);
        m.date = date;
        return m;
    }

    @Test
    public void nameRulesThenSignUpOnceOpensChatTitled() {
        View start = main.findViewById(R.id.start_button);
        assertFalse(start.isEnabled());
        enterName("山田!");
        assertEquals(View.VISIBLE, main.findViewById(R.id.error).getVisibility());
        assertFalse(start.isEnabled());
        enterName("山田");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.error).getVisibility());
        assertEquals("山田", prefs().getString("USERNAME", null));
        click(start);
        assertTrue(prefs().getBoolean("AUTH", false));
        assertEquals("チャット", main.mTitleText.getText().toString());
        assertTrue(main.findViewById(R.id.msgListView) != null);

        main.onBackPressed();
        idle();
        enterName("山田");
        click(main.findViewById(R.id.start_button));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.msgListView) != null);
    }

    @Test
    public void chatShowsBothSidesSendsAndMarksRead() {
        String me = sid + "@directchat.com";
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        thread("山田").push().setValue(from("admin", "ご予約ありがとうございます", now - day));
        thread("山田").push().setValue(from(me, "よろしくお願いします", now - day + 60000));
        idle();
        enterName("山田");
        click(main.findViewById(R.id.start_button));

        String yesterday = android.text.format.DateFormat.format("HH:mm", now - day).toString();
        List<List<String>> rows = chat();
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList(android.text.format.DateFormat.format("MM:dd(E)", now - day).toString()), rows.get(0));
        assertEquals(Arrays.asList("ご予約ありがとうございます", yesterday), rows.get(1));
        assertTrue(main.findViewById(R.id.msgListView).findViewById(R.id.text_user_comment) != null);
        for (Map<String, Object> m : stored("山田").values()) {
            assertEquals(1, m.get("userRead"));
        }

        EditText field = main.findViewById(R.id.editArea);
        field.setText("19時に伺います");
        click(main.findViewById(R.id.sendMessageButton));
        idle();
        assertEquals("", field.getText().toString());
        assertFalse(main.findViewById(R.id.sendMessageButton).isEnabled());
        assertEquals(Arrays.asList(sid), server.notices);
        List<Map<String, Object>> stored = new ArrayList<>(stored("山田").values());
        assertEquals(me, stored.get(3 - 1).get("title"));
        assertEquals("19時に伺います", stored.get(2).get("content"));

        thread("山田").push().setValue(from("admin", "お待ちしております", now + 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list scrolls to the newest
        rows = chat();
        assertEquals(Arrays.asList("お待ちしております", android.text.format.DateFormat.format("HH:mm", now + 1000).toString()),
                rows.get(rows.size() - 1));

        main.onBackPressed();
        idle();
        thread("山田").push().setValue(from("admin", "また後ほど", now + 2000));
        idle();
        List<Map<String, Object>> after = new ArrayList<>(stored("山田").values());
        assertEquals(0, after.get(after.size() - 1).get("userRead"));
        assertEquals(1, after.get(after.size() - 2).get("userRead"));
    }

    @Test
    public void chatBroughtBackByBackListensAgain() throws Exception {
        long now = System.currentTimeMillis();
        thread("山田").push().setValue(from("admin", "ご予約ありがとうございます", now - 60000));
        idle();
        enterName("山田");
        click(main.findViewById(R.id.start_button));
        int listeners = layoutListeners(main);
        choose(main, "クーポン");
        main.onBackPressed();
        idle();
        assertEquals(listeners, layoutListeners(main));
        assertEquals(Arrays.asList(android.text.format.DateFormat.format("MM:dd(E)", now - 60000).toString()), chat().get(0));
        assertEquals("ご予約ありがとうございます", chat().get(1).get(0));
        thread("山田").push().setValue(from("admin", "お待ちしております", now));
        idle();
        assertEquals("お待ちしております", chat().get(chat().size() - 1).get(0));
    }

    @Test
    public void pausedChatLeavesNewMessagesUnreadUntilResumed() {
        enterName("山田");
        click(main.findViewById(R.id.start_button));
        controller.pause();
        thread("山田").push().setValue(from("admin", "お待ちしております", System.currentTimeMillis()));
        idle();
        assertEquals(0, stored("山田").values().iterator().next().get("userRead"));
        controller.resume();
        idle();
        assertEquals(1, stored("山田").values().iterator().next().get("userRead"));
        assertEquals("お待ちしております", chat().get(chat().size() - 1).get(0));
    }
}
