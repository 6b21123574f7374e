/*
 * Robolectric walk-through of the news module: the four-page home, search, the article and notice
 * detail screens, and the screens those open through the web page's script bridge. Tests change
 * the backend's seed JSON to shape what the server returns. They drive lists with synthetic touch
 * pulls and item clicks, read started intents from Robolectric's shadows and build the next
 * activity from them. The WebView never loads pages here, so openDetail() fires onPageFinished
 * itself, and js() reads the last script the screen loaded.
 */
package com.branoro.news.activity;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.PdfDisplayActivity;
import com.branoro.activity.PicViewerActivity;
import com.branoro.activity.ShareActivity;
import com.branoro.activity.TxtDisplayActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.backend.Backend;
import com.branoro.news.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.backend();
        AppTestSupport.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        AppTestSupport.closeScreens();
    }

    /** Opens the news home as ModuleUIHelper.openNews does and waits for its four pages. */
    private NewsMainActivity openNews() {
        // The component is named by strings, as an outside caller would name it. The wait below
        // then needs 10 rows on the first page and 3 on each of the other three.
        Intent intent = new Intent().setComponent(new ComponentName("com.branoro.connect",
                "com.branoro.news.activity.NewsMainActivity"));
        NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class, intent).setup().get();
        waitFor(() -> rows(page(main, 0)) == 10 && rows(page(main, 1)) == 3 && rows(page(main, 2)) == 3
                && rows(page(main, 3)) == 3);
        return main;
    }

    private static PullToRefreshListView page(NewsMainActivity main, int i) {
        // Returns null until the page's fragment has a view; rows() maps that to -1, so openNews
        // keeps waiting instead of throwing.
        View view = main.mFragments.get(i).getView();
        return view == null ? null : view.findViewById(R.id.lv_news);
    }

    private static int rows(PullToRefreshListView list) {
        return list == null ? -1 : list.getRefreshableView().getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view bound by ButterKnife (its listener ignores a second tap in the same frame). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the tap posted before the caller's next step, so a following tap is
        // handled as a separate one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pull from y `from` to y `to` on the list. */
    private static void pull(PullToRefreshListView list, float from, float to) {
        // All events share one timestamp at x 50. The moves go to 1/8, 1/2 and the whole distance,
        // so a pull from 400 to 10 moves through 351.25, 205 and 10 before lifting.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (float y : new float[]{from + (to - from) / 8, from + (to - from) / 2, to}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
    }

    private static void scrollTo(ListView lv, int position) {
        // A new selection moves nothing until a layout pass, so the list is measured and laid out
        // again at its current size.
        lv.setSelection(position);
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
    }

    private static Intent tapRow(Activity activity, PullToRefreshListView list, int position) {
        ListView lv = list.getRefreshableView();
        // The row view comes from the adapter, and the position doubles as the id; the result is
        // the next recorded started intent, or null when the click started nothing.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeTabsPagesRefreshLoadMoreAndOpen() {
        NewsMainActivity main = openNews();
        ViewPager pager = main.findViewById(R.id.vp_container);
        assertEquals("新闻资讯", main.getSupportActionBar().getTitle());
        // The first recommended row shows its tag and title separately.
        View row = page(main, 0).getRefreshableView().getAdapter().getView(0, null, null);
        assertEquals("公司", ((TextView) row.findViewById(R.id.item_tag)).getText().toString());
        assertEquals("2024 年安全生产月启动", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        int[] tabs = {R.id.rb_recommend, R.id.rb_innews, R.id.rb_outnews, R.id.rb_notice};
        // Tabs are tapped out of order, so each check proves the pager jumps to the tapped page;
        // the checked tab is drawn at text size 20.
        for (int i : new int[]{3, 1, 2, 0}) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(20f, ((RadioButton) main.findViewById(tabs[i])).getTextSize(), 0.1f);
        }
        // The other direction: moving the pager checks the matching tab.
        pager.setCurrentItem(3);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_notice)).isChecked());

        PullToRefreshListView recommend = page(main, 0);
        ListView lv = recommend.getRefreshableView();
        // With the last of the 10 rows selected, an upward pull loads two more rows; a downward
        // pull from the top then reloads and leaves the first 10.
        scrollTo(lv, 9);
        pull(recommend, 400, 10);
        waitFor(() -> rows(recommend) == 12);
        scrollTo(lv, 0);
        pull(recommend, 10, 400);
        waitFor(() -> rows(recommend) == 10);

        // News rows open DetailActivity with flag 0 and pass the article and comment ids; notice
        // rows pass flag 1.
        Intent detail = tapRow(main, recommend, 0);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n01", detail.getStringExtra("fdID"));
        assertEquals("c01", detail.getStringExtra("commentId"));
        assertEquals("0", detail.getStringExtra("flag"));
        Intent notice = tapRow(main, page(main, 3), 0);
        assertEquals("g01", notice.getStringExtra("fdID"));
        assertEquals("1", notice.getStringExtra("flag"));
    }

    /** A row of each news page: a title with "]" before "[" keeps its tag, and the relative cover loads. */
    @Test
    public void bracketTitlesAndCovers() {
        JsonArray articles = backend.seed.getAsJsonObject("news").getAsJsonArray("articles");
        // Titles are rewritten before the home loads. A stray ] before the [ must not hide the
        // bracketed tag, full-width brackets work the same way, and a [ with no closing ] keeps
        // the whole title with no tag.
        articles.get(1).getAsJsonObject().addProperty("fdTitle", "6]月[制度] 差旅报销");
        articles.get(12).getAsJsonObject().addProperty("fdTitle", "1】号【内部】食堂菜单");
        articles.get(16).getAsJsonObject().addProperty("fdTitle", "半年]报[外部");
        NewsMainActivity main = openNews();
        // Each pair is a page index and a row index, one for each edited article.
        int[][] rows = {{0, 1}, {1, 0}, {2, 1}};
        String[] tags = {"制度", "内部", ""}, titles = {"差旅报销", "食堂菜单", "半年]报[外部"};
        ImageView[] covers = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            View row = page(main, rows[i][0]).getRefreshableView().getAdapter().getView(rows[i][1], null, null);
            TextView tag = row.findViewById(R.id.item_tag);
            // A hidden tag counts as no tag.
            assertEquals(tags[i], tag.getVisibility() == View.VISIBLE ? tag.getText().toString() : "");
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            covers[i] = row.findViewById(R.id.item_icon);
        }
        // Each relative cover path must end up as a decoded bitmap.
        waitFor(() -> Arrays.stream(covers).allMatch(c -> c.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void searchWithinThePageCategory() {
        NewsMainActivity main = openNews();
        shadowOf(main).clickMenuItem(R.id.action_search);
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = search.findViewById(R.id.lv_search);
        // A pull before any keyword is entered only shows the message1 toast.
        pull(list, 10, 400);
        assertEquals(search.getString(R.string.message1), ShadowToast.getTextOfLatestToast());

        EditText box = search.findViewById(R.id.search_et);
        box.setText("安全");
        // Enter, sent as key down then key up, starts the search for the typed keyword.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows(list) == 3);
        assertEquals("n11", tapRow(search, list, 2).getStringExtra("fdID"));
        // A load-more the server fails ends the pull and asks for the same page next time.
        JsonElement articles = backend.seed.getAsJsonObject("news").remove("articles");
        scrollTo(list.getRefreshableView(), 2);
        // An upward pull at the last row requests the next page, which now fails.
        pull(list, 400, 10);
        waitFor(() -> search.getString(R.string.news_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed page leaves pageNo at 1; after the articles are restored, the same pull loads
        // page 2.
        assertEquals(1, search.pageNo);
        backend.seed.getAsJsonObject("news").add("articles", articles);
        pull(list, 400, 10);
        // The wait also needs the list's child at index 2 to be hidden once that load ends.
        waitFor(() -> search.pageNo == 2 && list.getChildAt(2).getVisibility() == View.GONE);

        box.setText("火星");
        // A key down alone starts this search; with no results the list is hidden and the empty
        // layout shown.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows(list) == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    private DetailActivity openDetail(Intent intent) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView wv = detail.findViewById(R.id.wv);
        // The screen first loads its bundled page; onPageFinished is then called by hand, and the
        // test waits for ll to become visible.
        assertEquals("file:///android_asset/detail.html", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/detail.html");
        waitFor(() -> detail.ll.getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String js(DetailActivity detail) {
        // The screen talks to the page through loadUrl calls, so the last loaded URL is the most
        // recent script.
        return shadowOf(detail.wv).getLastLoadedUrl();
    }

    /** The host screen the detail opened by action, built with that intent. */
    private static <T extends Activity> T host(DetailActivity detail, Class<T> screen) {
        // The screen can start after the bridge call returns, so the test waits for it. The intent
        // must carry an action named after the screen and resolve to that class through the
        // manifest.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.branoro.connect." + screen.getSimpleName(), intent.getAction());
        assertEquals(screen.getName(), intent.resolveActivity(detail.getPackageManager()).getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Whether the image view shows a served picture (4:3, as the stand-in draws them), not its placeholder. */
    private static boolean shows(ImageView image) {
        // The check allows |3w - 4h| up to 4: a 400 by 300 picture gives 0, and 401 by 300 gives
        // 3.
        int w = image.getDrawable().getIntrinsicWidth(), h = image.getDrawable().getIntrinsicHeight();
        return image.getDrawable() instanceof BitmapDrawable && Math.abs(w * 3 - h * 4) <= 4;
    }

    @Test
    public void attachmentsPicturesAndCardsShow() {
        NewsMainActivity main = openNews();
        DetailActivity detail = openDetail(tapRow(main, page(main, 0), 0));
        // The object the page reaches under the name MyContent; the test calls its methods
        // directly, as page script would.
        DetailActivity.MyContent bridge = (DetailActivity.MyContent) shadowOf(detail.wv).getJavascriptInterface("MyContent");

        bridge.openFile("d102.txt", "txt");
        TxtDisplayActivity txt = host(detail, TxtDisplayActivity.class);
        // The text file is read in the background, so the test waits for the text view to fill.
        waitFor(() -> !text(txt, com.branoro.connect.R.id.tv_host).isEmpty());
        assertEquals("附件", txt.getTitle().toString());
        assertEquals("活动安排\n6 月 3 日 启动仪式\n6 月 10 日 消防演练\n6 月 28 日 总结表彰\n",
                text(txt, com.branoro.connect.R.id.tv_host));

        bridge.openFile("d101.pdf", "pdf");
        PdfDisplayActivity pdf = host(detail, PdfDisplayActivity.class);
        // A PDF arrives as one image URL per page, three here.
        List<String> urls = pdf.getIntent().getStringArrayListExtra("pdfs");
        assertEquals(3, urls.size());
        assertTrue(urls.get(0).endsWith("d101.pdf/page1.png") && urls.get(2).endsWith("d101.pdf/page3.png"));
        LinearLayout pages = pdf.findViewById(com.branoro.connect.R.id.ll_host);
        // The layout holds two other views before the three page images, which sit at indexes 2 to
        // 4.
        assertEquals(2 + 3, pages.getChildCount());
        waitFor(() -> shows((ImageView) pages.getChildAt(2)) && shows((ImageView) pages.getChildAt(3))
                && shows((ImageView) pages.getChildAt(4)));

        // Both a picture tapped in the article and a PNG attachment open the picture viewer.
        bridge.readBigImg(0, new String[]{"http://127.0.0.1:18080/img/safety.jpg"});
        PicViewerActivity pic = host(detail, PicViewerActivity.class);
        waitFor(() -> shows(pic.findViewById(com.branoro.connect.R.id.iv_host)));
        bridge.openFile("d103.png", "png");
        PicViewerActivity poster = host(detail, PicViewerActivity.class);
        waitFor(() -> shows(poster.findViewById(com.branoro.connect.R.id.iv_host)));

        // Asking for a user's card opens VCardActivity with that user's details as text.
        bridge.getUserMessage("lisi");
        VCardActivity card = host(detail, VCardActivity.class);
        waitFor(() -> !text(card, com.branoro.connect.R.id.tv_host).isEmpty());
        assertEquals("李四\n部门：测试部\n职位：测试\n手机：13800000002\n邮箱：lisi@connect.test",
                text(card, com.branoro.connect.R.id.tv_host));
    }

    @Test
    public void shareReachesTheChosenChat() {
        NewsMainActivity main = openNews();
        // This detail screen's page never finished loading, so its share tap starts nothing.
        DetailActivity loading = Robolectric.buildActivity(DetailActivity.class, tapRow(main, page(main, 0), 0)).setup().get();
        shadowOf(loading).clickMenuItem(R.id.action_share);
        assertNull(shadowOf(loading).getNextStartedActivity());
        DetailActivity detail = openDetail(tapRow(main, page(main, 0), 0));
        shadowOf(detail).clickMenuItem(R.id.action_share);
        ShareActivity share = host(detail, ShareActivity.class);
        // The share carries the article's cover picture.
        assertEquals("http://127.0.0.1:18080/img/safety.jpg", share.getIntent().getStringExtra("imageUrl"));
        ListView chats = share.findViewById(com.branoro.connect.R.id.lv_sessions);
        // The chooser lists four chats; the one at position 1 is the team chat read back below.
        waitFor(() -> chats.getCount() == 4);
        View row = chats.getAdapter().getView(1, null, chats);
        assertEquals("移动开发组", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        shadowOf(chats).performItemClick(1);
        waitFor(share::isFinishing);
        assertEquals("已分享到 移动开发组", ShadowToast.getTextOfLatestToast());

        // The shared message is the bracketed tag, the title and a link with the article id n01.
        // It must be the team chat's last row, prefixed by the sender.
        String sent = "[公司] 2024 年安全生产月启动\nhttp://127.0.0.1:18080/pre.do?alias=mip.news.details&fdId=n01";
        ChatActivity chat = AppTestSupport.open(ChatActivity.class,
                new Intent().putExtra(ChatActivity.EXTRA_SID, "team_1001"));
        ListView messages = chat.findViewById(com.branoro.connect.R.id.lv_messages);
        waitFor(() -> messages.getCount() > 0 && ((TextView) messages.getAdapter().getView(messages.getCount() - 1,
                null, messages)).getText().toString().equals("我：" + sent));
    }

    @Test
    public void articleWithCommentsAndNotice() throws Exception {
        NewsMainActivity main = openNews();
        DetailActivity detail = openDetail(tapRow(main, page(main, 0), 0));
        DetailActivity.MyContent bridge = (DetailActivity.MyContent) shadowOf(detail.wv).getJavascriptInterface("MyContent");
        assertEquals("新闻详情", detail.getSupportActionBar().getTitle());
        // The first article has 12 comments, but the page first gets only the newest ten, 12 down
        // to 3; getMoreComments sends the rest.
        assertEquals("12", text(detail, R.id.tv_comment_all));
        assertTrue(js(detail).contains("第12条评论") && js(detail).contains("第3条评论") && !js(detail).contains("第2条评论"));
        bridge.getMoreComments();
        waitFor(() -> js(detail).contains("第1条评论"));

        // An article without comments: an empty one is refused, two are posted and shown.
        DetailActivity second = openDetail(tapRow(main, page(main, 0), 1));
        click(second, R.id.tv_comment_write);
        assertEquals(View.VISIBLE, second.findViewById(R.id.view_detail_comment).getVisibility());
        // An empty comment is refused with the notext toast.
        click(second, R.id.tv_comment_send);
        assertEquals(second.getString(R.string.notext), ShadowToast.getTextOfLatestToast());
        JsonObject article = backend.seed.getAsJsonObject("news").getAsJsonArray("articles").get(1).getAsJsonObject();
        // The post follows the seed's current fdRelNews: c99 makes it fail and c02 makes it
        // succeed. The test switches the value while the screen stays open.
        article.addProperty("fdRelNews", "c99");
        click(second, R.id.tv_comment_write);
        second.et_comment_detail.setText("写得好");
        click(second, R.id.tv_comment_send);
        waitFor(() -> second.getString(R.string.comment_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A failed post leaves the count at 0 and the input panel open.
        assertEquals("0", text(second, R.id.tv_comment_all));
        assertEquals(View.VISIBLE, second.findViewById(R.id.view_detail_comment).getVisibility());
        article.addProperty("fdRelNews", "c02");
        // Each successful post must reach the page and clear the input box.
        for (String comment : new String[]{"写得好", "赞一个"}) {
            click(second, R.id.tv_comment_write);
            second.et_comment_detail.setText(comment);
            click(second, R.id.tv_comment_send);
            waitFor(() -> js(second).contains(comment));
            assertEquals("", second.et_comment_detail.getText().toString());
        }
        // New comments are added to the top of the page with the poster's name.
        assertTrue(js(second).startsWith("javascript:addCommentsToTop(") && js(second).contains("张三"));
        assertEquals("2", text(second, R.id.tv_comment_all));
        int stored = 0;
        // The backend must hold exactly two comments for c02 from the logged-in uid.
        for (JsonElement c : backend.seed.getAsJsonObject("news").getAsJsonArray("comments")) {
            stored += c.getAsJsonObject().get("fdModuleId").getAsString().equals("c02")
                    && c.getAsJsonObject().get("fdUid").getAsString().equals("zhangsan") ? 1 : 0;
        }
        assertEquals(2, stored);

        DetailActivity notice = Robolectric.buildActivity(DetailActivity.class,
                tapRow(main, page(main, 3), 0)).setup().get();
        // Notices are checked without the bundled page. The script must call initContent with the
        // title, the time and the server base URL, whose slashes are escaped in the JSON.
        shadowOf(notice.wv).getWebViewClient().onPageFinished(notice.wv, "");
        waitFor(() -> js(notice).contains("initContent"));
        assertTrue(js(notice).contains("端午节放假安排") && js(notice).contains("2024-06-05 09:00")
                && js(notice).contains("\"baseUrl\":\"http:\\/\\/127.0.0.1:18080\""));
        // Notices hide the comment bar.
        assertEquals(View.GONE, notice.ll_comment.getVisibility());
        assertEquals("公告详情", notice.getSupportActionBar().getTitle());
        // detail.html must be packaged in the app's assets.
        assertNotNull(notice.getAssets().open("detail.html"));
    }
}
