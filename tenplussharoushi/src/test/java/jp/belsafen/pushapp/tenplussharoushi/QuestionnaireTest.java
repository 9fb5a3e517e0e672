package jp.belsafen.pushapp.tenplussharoushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Questionnaires, e-learning and the answer history, on a screen tall enough for every row. */
@Config(qualifiers = "h2000dp")
public class QuestionnaireTest extends AppDriver {
    private MainActivity main;
    private String sid;

    @Before
    public void openMain() {
        sid = register();
        main = start(MainActivity.class, new Intent());
    }

    /** Opens the list of the first category of that menu entry. */
    private void openList(String menu) {
        choose(main, menu);
        click(rows(main).get(0));
    }

    private QuestionActivity startQuestionnaire(String menu, int row) throws Exception {
        openList(menu);
        click(rows(main).get(row));
        return (QuestionActivity) follow(main);
    }

    private List<String> screen(Activity a) {
        return texts(a.findViewById(R.id.layout_root));
    }

    private void next(Activity a) {
        click(a.findViewById(R.id.next_button));
    }

    /** Chooses an item of the dialog's list. */
    private void chooseItem(int item) {
        shadowOf(((android.support.v7.app.AlertDialog) dialog()).getListView()).performItemClick(item);
        idle();
    }

    @Test
    public void categoriesThenListThenQuestionActivityWithHeaderColours() {
        openList("アンケート");
        List<View> rows = rows(main);
        assertEquals(Arrays.asList("期間：", "2026年12月01日〜2026年12月31日", "ご来店アンケート", "未回答", "設問数6"),
                texts(rows.get(0)));
        assertEquals(Arrays.asList("期間：", "期限なし", "新メニューの感想", "未回答"), texts(rows.get(1)));
        click(rows.get(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("アンケート", intent.getStringExtra("logo"));
        assertEquals("0", intent.getStringExtra("q"));
        assertEquals("63.81.181", intent.getStringExtra("hbcolor"));
        assertEquals("255.255.255", intent.getStringExtra("hfcolor"));
    }

    @Test
    public void answerEveryTypeCheckAndSend() throws Exception {
        QuestionActivity q = startQuestionnaire("アンケート", 0);
        assertTrue(screen(q).containsAll(Arrays.asList("ご来店アンケート", "6", "2026年12月01日〜2026年12月31日")));
        assertEquals("開始する", ((android.widget.Button) q.findViewById(R.id.next_button)).getText().toString());
        next(q);
        assertEquals(Arrays.asList("Q1", "必須", "本日のご来店の目的は？", "ひとつだけ選んでください", "お食事", "お持ち帰り", "その他"),
                screen(q));

        next(q);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("いずれかを選択するか\n入力してください"));
        dialog().dismiss();
        click(rows(q).get(1));
        next(q);
        assertEquals("Q2", screen(q).get(0));
        click(q.findViewById(R.id.back_button));
        assertEquals("Q1", screen(q).get(0));
        next(q);
        click(rows(q).get(0));
        click(rows(q).get(2));
        next(q);
        String[] typed = {"とても美味しかったです", "山田", "0312345678", "yamada@example.jp"};
        int[] fields = {R.id.editArea, R.id.editAreaOneLine, R.id.editAreaPhone, R.id.editAreaMail};
        for (int i = 0; i < typed.length; i++) {
            assertEquals("Q" + (i + 3), screen(q).get(0));
            ((EditText) q.findViewById(fields[i])).setText(typed[i]);
            next(q);
        }
        assertEquals(Arrays.asList("Q1", "本日のご来店の目的は？", "お持ち帰り", "Q2", "良かった点をお選びください", "味、雰囲気",
                "Q3", "ご意見をお聞かせください", "とても美味しかったです", "Q4", "お名前", "山田",
                "Q5", "電話番号", "0312345678", "Q6", "メールアドレス", "yamada@example.jp"), screen(q));
        assertEquals("送信する", ((android.widget.Button) q.findViewById(R.id.next_button)).getText().toString());
        next(q);
        assertEquals(Arrays.asList("ご回答ありがとうございました"), screen(q));
        next(q);
        assertTrue(q.isFinishing());
    }

    @Test
    public void aChoiceTappedAgainIsClearedAndNotSent() throws Exception {
        QuestionActivity q = startQuestionnaire("アンケート", 0);
        next(q);
        click(rows(q).get(1));
        click(rows(q).get(1));
        next(q);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("いずれかを選択するか\n入力してください"));
        assertEquals("Q1", screen(q).get(0));
        assertFalse(server.answers.get(sid + "/1").containsKey(1));
    }

    @Test
    public void abortAsksFirstThenCloses() throws Exception {
        QuestionActivity q = startQuestionnaire("アンケート", 1);
        q.onBackPressed();
        idle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("新メニューの感想を中断して一覧にもどりますか？"));
        chooseItem(1);
        assertFalse(q.isFinishing());
        click(q.findViewById(R.id.menu_button));
        chooseItem(0);
        assertTrue(q.isFinishing());
    }

    @Test
    public void elearningShowsRightOrWrongThenComputedScore() throws Exception {
        QuestionActivity q = startQuestionnaire("eラーニング", 0);
        assertEquals("eラーニング", q.getIntent().getStringExtra("logo"));
        next(q);
        click(rows(q).get(2));
        assertEquals(View.VISIBLE, q.findViewById(R.id.answer_image).getVisibility());
        assertTrue(screen(q).contains("指の間や爪の先まで、30秒以上かけて洗いましょう。"));
        next(q);
        click(rows(q).get(1));
        assertEquals("結果を確認", ((android.widget.Button) q.findViewById(R.id.next_button)).getText().toString());
        next(q);
        assertEquals(Arrays.asList("問題数　2問", "正解数　1問", "正解率　50%"), screen(q));
        next(q);
        assertTrue(q.isFinishing());
    }

    @Test
    public void historyShowsAnswersAndCancelWithdrawsThem() throws Exception {
        new URL(string("domainURL") + "json/question/?id=2&sid=" + sid + "&q=end&answer=3&target=1").openStream().close();
        openList("アンケート");
        choose(main, "回答履歴");
        assertEquals("回答履歴", main.mTitleText.getText().toString());
        List<String> row = texts(rows(main).get(0));
        assertEquals("新メニューの感想", row.get(row.indexOf("送信日時：") + 2));
        assertTrue(row.get(row.indexOf("送信日時：") + 1).matches("\\d+年\\d+月\\d+日　\\d+時\\d+分"));
        click(rows(main).get(0));
        assertEquals(Arrays.asList("Q1　新メニューはいかがでしたか？", "不満"), texts(rows(main).get(0)));
        click(main.findViewById(R.id.cancel));
        assertEquals("回答履歴", main.mTitleText.getText().toString());
        assertEquals(0, rows(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_no_date).getVisibility());

        String answered = string("domainURL") + "json/question/?id=2&sid=" + sid + "&q=end&answer=3&target=1";
        new URL(answered).openStream().close();
        pullDown(main);
        assertEquals(1, rows(main).size());
        new URL(string("domainURL") + "json/questionnaire/cancel/?id=2&sid=" + sid).openStream().close();
        pullDown(main);
        assertEquals(0, rows(main).size());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        server.stop();
        pullDown(main);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowShowsOnlyItsOwnTermAndCount() throws Exception {
        ((Map<String, Object>) ((List<?>) server.data.get("questionnaires")).get(1)).put("termText", "");
        openList("アンケート");
        RecyclerView list = main.findViewById(R.id.list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.limittitle).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.num)).getText().toString());
    }
}
