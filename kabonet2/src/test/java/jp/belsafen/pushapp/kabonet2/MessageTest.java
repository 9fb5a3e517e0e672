package jp.belsafen.pushapp.kabonet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.belsafen.pushapp.AppDriver;
import jp.belsafen.pushapp.kabonet2.fragment.MessageReceiveListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Messages: inbox and sent tabs, reading, writing and replying. */
public class MessageTest extends AppDriver {
    private MainActivity main;
    private String sid;

    @Before
    public void openMessages() {
        sid = register();
        main = start(MainActivity.class, new Intent());
        choose(main, "メッセージ");
    }

    /** The list of the inbox (true) or of the sent box (false). */
    private View tab(boolean inbox) {
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("mainmessage");
        for (Fragment f : messages.getChildFragmentManager().getFragments()) {
            if (f instanceof MessageReceiveListFragment && f.getArguments().getBoolean("FLAG") == inbox) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab");
    }

    private List<String> subjects(boolean inbox) {
        android.support.v7.widget.RecyclerView list = tab(inbox).findViewById(R.id.list);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            subjects.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return subjects;
    }

    private List<String> options(View screen) {
        click(screen.findViewById(R.id.option_button));
        AlertDialog d = (AlertDialog) dialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            items.add(d.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    private void chooseOption(View screen, String option) {
        List<String> items = options(screen);
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(items.indexOf(option));
        idle();
    }

    private MenuItem sendItem() {
        for (MenuItem item : options(main)) {
            if (item.getItemId() == R.id.send_button) {
                return item;
            }
        }
        throw new AssertionError("no send item");
    }

    private void write(String subject, String body) {
        assertTrue(sendItem().isVisible());
        ((EditText) main.findViewById(R.id.createtitle)).setText(subject);
        ((EditText) main.findViewById(R.id.createdetail)).setText(body);
        choose(main, "送信");
        assertEquals("送信しました", ShadowToast.getTextOfLatestToast());
        assertFalse(sendItem().isVisible());
    }

    @Test
    public void inboxAndSentTabsWithOptions() {
        assertEquals("メッセージ", main.mTitleText.getText().toString());
        android.support.v7.widget.RecyclerView inbox = tab(true).findViewById(R.id.list);
        View newest = inbox.getChildAt(0);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.circle_view).getVisibility());
        assertEquals(Arrays.asList("2026年12月01日", "12月の営業日のお知らせ", "12月は31日から1月3日までお休みをいただきます。"),
                texts(newest));
        assertEquals(Arrays.asList("新規作成", "全てのメッセージを表示する", "未読のみ表示する", "新しい順に並び替える",
                "古い順に並び替える", "キャンセル"), options(tab(true)));
        dialog().dismiss();
        chooseOption(tab(true), "古い順に並び替える");
        assertEquals(Arrays.asList("ご登録ありがとうございます", "12月の営業日のお知らせ"), subjects(true));
        assertEquals(Arrays.asList("新規作成", "新しい順に並び替える", "古い順に並び替える", "キャンセル"), options(tab(false)));
    }

    @Test
    public void readingMarksReadAndUnreadOnlyLeavesTheRest() {
        click(((android.support.v7.widget.RecyclerView) tab(true).findViewById(R.id.list)).getChildAt(0));
        assertEquals(Arrays.asList("12月の営業日のお知らせ", "12月は31日から1月3日までお休みをいただきます。"),
                texts(main.findViewById(R.id.create_container)).subList(0, 2));
        assertTrue(server.read.get(sid).contains("m2"));
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("debug")) {
            assertFalse(log.msg, log.msg.startsWith("body:") && log.msg.contains(sid));
        }
        assertEquals(View.INVISIBLE,
                ((android.support.v7.widget.RecyclerView) tab(true).findViewById(R.id.list)).getChildAt(0)
                        .findViewById(R.id.circle_view).getVisibility());
        main.onBackPressed();
        idle();
        chooseOption(tab(true), "未読のみ表示する");
        assertEquals(Arrays.asList("ご登録ありがとうございます"), subjects(true));
    }

    @Test
    public void messagesScreenKeepsTheMenuEntriesAndHidesTheSendItem() {
        assertTrue(options(main).size() > 1);
        for (MenuItem item : options(main)) {
            assertEquals(item.getTitle().toString(), item.getItemId() != R.id.send_button, item.isVisible());
        }
    }

    @Test
    public void writeNewAndReplyThenSentTabListsThem() {
        assertFalse(sendItem().isVisible());
        click(tab(true).findViewById(R.id.create_button));
        write("予約の変更", "明日の予約を19時に変更できますか");
        click(((android.support.v7.widget.RecyclerView) tab(true).findViewById(R.id.list)).getChildAt(1));
        click(main.findViewById(R.id.create_container).findViewById(R.id.create_button));
        write("Re: ご登録", "ありがとうございます");

        List<Map<String, Object>> sent = server.outbox.get(sid);
        assertEquals("", sent.get(0).get("reply_to"));
        assertEquals("m1", sent.get(1).get("reply_to"));
        assertEquals("明日の予約を19時に変更できますか", sent.get(0).get("body"));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        assertEquals(Arrays.asList("Re: ご登録", "予約の変更"), subjects(false));
    }

    @Test
    public void sentTabCancelLeavesTheOrder() {
        click(tab(true).findViewById(R.id.create_button));
        write("一通目", "本文");
        click(tab(true).findViewById(R.id.create_button));
        write("二通目", "本文");
        chooseOption(tab(false), "古い順に並び替える");
        assertEquals(Arrays.asList("一通目", "二通目"), subjects(false));
        chooseOption(tab(false), "キャンセル");
        assertEquals(Arrays.asList("一通目", "二通目"), subjects(false));
    }

    @Test
    public void sendThatDoesNotReachTheServerSaysItFailed() {
        click(tab(true).findViewById(R.id.create_button));
        ((EditText) main.findViewById(R.id.createtitle)).setText("予約の変更");
        ((EditText) main.findViewById(R.id.createdetail)).setText("本文");
        server.stop();
        choose(main, "送信");
        assertEquals("送信に失敗しました", ShadowToast.getTextOfLatestToast());
    }
}
