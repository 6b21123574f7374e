/*
 * Displays a news article or notice in a WebView whose HTML page comes from the app's assets, and
 * fills that page by calling its JavaScript functions with JSON. Intent extras, or a JSON "extra"
 * payload that overrides them, set the item id, the type flag and the comment module id. When the
 * page finishes loading, getData fetches the detail from one of two endpoints chosen by flag.
 * refreshUi then either renders the notice at once or first loads a page of comments, so that
 * showContent and showComment push article and comment JSON into the page. The page calls back
 * through MyContent for paging, profiles, images and attachments. Comment calls share the token
 * field that getToken fills asynchronously.
 */
package com.branoro.news.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.bean.NewsBean;
import com.branoro.news.rest.request.Dto;
import com.branoro.news.rest.request.GetCommentRequest;
import com.branoro.news.rest.request.SetCommentRequest;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.rest.result.NewsAddCommentResult;
import com.branoro.news.rest.result.NewsCommentResult;
import com.branoro.news.rest.result.NewsDetailResult;
import com.branoro.news.rest.result.TokenResult;
import com.branoro.news.rest.result.TransFileResult;
import com.branoro.news.util.LanguageUtil;
import com.branoro.news.util.ShareTimeUtil;
import com.branoro.news.util.ZipUtils;
import com.branoro.wrap.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    /**
     * Article id used by both detail requests and the share link; the "extra" JSON in onCreate can
     * overwrite it.
     */
    String fdID;
    /**
     * The value "1" selects notice mode: the comment bar is hidden, getMip3Detail is used, and
     * refreshUi renders without loading comments.
     */
    String flag;
    /**
     * Starts as the intent value; onOptionsItemSelected replaces it with the first image found in
     * the content, if any.
     */
    String imgurl;
    /**
     * Filled by refreshUi once content arrives; sharing does nothing while this is still null.
     */
    String[] contentParts;

    NewsBean newsBean;
    InputMethodManager manager;
    @BindView(R.id.wv)
    WebView wv;
    /**
     * Starts as an empty object so showContent and sharing can read it before any response;
     * getMip3Detail fills this instance in place, while getMip4Detail replaces it with the
     * server's object.
     */
    NewsDetailResult.NewsDetailData detailData;
    @BindView(R.id.empty_layout)
    RelativeLayout empty_layout;
    @BindView(R.id.view_detail_comment)
    RelativeLayout view_detail_comment;
    @BindView(R.id.et_comment_detail)
    EditText et_comment_detail;
    /**
     * One-based comment page; getCommentData resets it to 1 for a fresh load and increments it for
     * "more".
     */
    int pageNo = 1;
    /**
     * Page size sent to the server; a page with fewer rows than this is treated as the last one.
     */
    int rowSize = 10;
    @BindView(R.id.tv_comment_all)
    TextView tv_comment_all;
    /**
     * Comment total shown in tv_comment_all; every non-empty page overwrites it with the server
     * row count, and each successful post adds one locally.
     */
    int count = 0;
    @BindView(R.id.ll)
    LinearLayout ll;
    /**
     * Module id that comments are fetched for and posted to; it is also put in the share payload.
     */
    String commentId;
    /**
     * Language sent to the detail endpoint; when it is empty, LanguageUtil supplies the language
     * instead.
     */
    String langType;
    @BindView(R.id.ll_comment)
    View ll_comment;
    /**
     * Set once any comment page has rows; sendComment uses it to choose between inserting the new
     * comment locally and reloading page 1.
     */
    private boolean hasComment = false;
    CommonApplication application;
    /**
     * Empty until getToken succeeds; comment URLs read whatever value it holds when they are
     * built, so earlier calls carry an empty value.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        // Shows and hides the soft keyboard for the comment box.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        application = (CommonApplication) getApplicationContext();
        newsBean = NewsBean.getInstance(this);
        fdID = getIntent().getStringExtra("fdID");
        flag = getIntent().getStringExtra("flag");
        imgurl = getIntent().getStringExtra("imgurl");
        commentId = getIntent().getStringExtra("commentId");
        langType = getIntent().getStringExtra("langType");
        detailData = new NewsDetailResult.NewsDetailData();
        // Starts the token request before the page loads; nothing waits for it to finish.
        getToken();
        // When a non-empty "extra" JSON is present, its three keys replace fdID, flag and
        // commentId read above, and optString yields "" for a missing key. For example, a payload
        // whose type key is "1" switches the screen to notice mode. Invalid JSON is only logged,
        // and the plain extras stay in effect.
        if (getIntent() != null) {
            if (getIntent().hasExtra("extra")) {
                String extra = getIntent().getStringExtra("extra");
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        JSONObject json = new JSONObject(extra);
                        fdID = json.optString("fdRelId");
                        flag = json.optString("mideaType");
                        commentId = json.optString("fdRelNews");
                    } catch (JSONException e) {
                        Log.e("MLog", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        // flag must be non-null by this point, set either by the intent or by the extra payload.
        if (flag.equals("1")) {
            ll_comment.setVisibility(View.GONE);
            getCustomActionBar().setTitle(R.string.notice_detail);
        } else {
            getCustomActionBar().setTitle(R.string.news_detail);
        }
        // JavaScript is needed both for the page's own scripts and for the MyContent bridge. File
        // and content access stay on for the local page. On API 16 and above, scripts in file URLs
        // are denied access to other file URLs and to other origins.
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        wv.clearCache(true);
        wv.setWebChromeClient(new WebChromeClient());
        // The page reaches the bridge as the global object MyContent, and only methods annotated
        // with @JavascriptInterface are callable from it.
        wv.addJavascriptInterface(new MyContent(), "MyContent");
        wv.loadUrl("file:///android_asset/detail.html");
        // getData runs only after the page has finished loading, so that the JavaScript functions
        // later called by URL already exist in it.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getData();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before the activity's own teardown
        // runs.
        wv.removeAllViews();
        wv.destroy();
        ((ViewGroup) wv.getParent()).removeView(wv);
        super.onDestroy();
    }

    /**
     * Methods here are invoked by page script on the WebView's bridge thread rather than the UI
     * thread. Calls that touch views are therefore posted with runOnUiThread. Every target screen
     * is opened with an implicit action prefixed by the host package name from CommonApplication.
     */
    public class MyContent {
        @JavascriptInterface
        public void getMoreComments() {
            // getCommentData changes views and pageNo, so it is posted to the UI thread, and true
            // requests the next page.
            runOnUiThread(() -> getCommentData(true));
        }

        @JavascriptInterface
        public void getUserMessage(String jid) {
            Intent intent = new Intent();
            // Opens the profile screen of the comment author whose id the page passes, which is
            // the jid set in showComment or disposeMessage.
            intent.setAction(application.getServerPackageName()+".VCardActivity");
            intent.putExtra("uid", jid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void readBigImg(int pos, String[] listJson) {
            Intent intent = new Intent();
            intent.setAction(application.getServerPackageName()+".PicViewerActivity");
            intent.putExtra("urls", listJson);
            intent.putExtra("url_pos", pos);
            startActivity(intent);

        }

        @JavascriptInterface
        public void openFile(String fileId, String extention) {
            switch (extention.toLowerCase()) {
                case "png":
                case "jpg":
                case "jpeg":
                    Intent intent = new Intent();
                    intent.setAction(application.getServerPackageName()+".PicViewerActivity");
                    // Download URL is news_file_trans_url, then a fixed download path, then
                    // fileId.
                    String imgUrl = getString(R.string.news_file_trans_url) + "/mas-api/restful/mip4download/YOUR_APP_KEY/mip-bucket/" + fileId;
                    intent.putExtra("urls", new String[]{imgUrl});
                    intent.putExtra("url_pos", 0);
                    startActivity(intent);
                    break;
                case "txt":
                    Intent txtIntent = new Intent();
                    txtIntent.setAction(application.getServerPackageName()+".TxtDisplayActivity");
                    String txtUrl = getString(R.string.news_file_trans_url) + "/mas-api/restful/mip4download/YOUR_APP_KEY/mip-bucket/" + fileId;
                    txtIntent.putExtra("txt_url", txtUrl);
                    txtIntent.putExtra("txt_identifier", fileId);
                    txtIntent.putExtra("txt_title", "附件");
                    startActivity(txtIntent);
                    break;
                default:
                    // Other types are converted on the server and shown as pages
                    runOnUiThread(DetailActivity.this::showLoading);
                    addDisposable(newsBean.getFileRestClient().getFileTransUrl(application.getAccessToken(), extention, fileId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<TransFileResult>() {
                                @Override
                                public void accept(TransFileResult result) throws Exception {
                                    hideLoading();
                                    if (result != null) {
                                        // A result code of 1 means the conversion succeeded. Pages
                                        // that are null or have a null URL are skipped, and the
                                        // rest go to the viewer in order. For example, three pages
                                        // where the second has no URL yield a list of two. Any
                                        // other code shows an unsupported-type toast, and a null
                                        // result shows a conversion-failed toast.
                                        if (result.getResult() == 1) {
                                            ArrayList<String> urls = new ArrayList<>();
                                            for (TransFileResult.Page page : result.getPages()) {
                                                if (page != null && page.getUrl() != null) {
                                                    urls.add(page.getUrl());
                                                }
                                            }
                                            Intent intent = new Intent(application.getServerPackageName()+".PdfDisplayActivity");
                                            intent.putExtra("pdfs", urls);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(DetailActivity.this, "对不起，暂不支持此类型文件查看", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(DetailActivity.this, "附件转换失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failed conversion request only hides the progress
                                    // indicator, with no message.
                                    hideLoading();
                                }
                            }));

            }
        }
    }

    @OnClick(R.id.view_detail_comment)
    void writeComment() {
        // Reveals the comment input, focuses it and asks for the keyboard, which can only attach
        // to a focused field.
        view_detail_comment.setVisibility(View.VISIBLE);
        et_comment_detail.requestFocus();
        manager.showSoftInput(et_comment_detail, InputMethodManager.SHOW_IMPLICIT);

    }

    @OnClick(R.id.tv_cancle_comment_detail)
    void cancleComment() {
        // The keyboard is hidden before the input panel goes away.
        manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
        view_detail_comment.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_send_comment_detail)
    void sendComment() {
        // Input is trimmed, so text that is only whitespace counts as empty and is rejected with a
        // toast.
        String newscomment = et_comment_detail.getText().toString().trim();
        if (TextUtils.isEmpty(newscomment)) {
            Toast.makeText(this, R.string.notext, Toast.LENGTH_SHORT).show();
            return;
        } else {
            sendComment(newscomment);
        }

    }

    /**
     * Posts text as a comment on module commentId, marked not anonymous with style 0. The outcome
     * is handled on the main thread, and loading is hidden on both success and failure. Requests
     * still running are dropped when the activity is destroyed.
     */
    void sendComment(String text) {
        showLoading();
        SetCommentRequest request = new SetCommentRequest();
        request.setFdModuleId(commentId);
        request.setFdModuleName("mip-Announcement");
        request.setFdReply(text);
        request.setFdAnonymous(0);
        request.setFdStyle(0);

        // The token's query parameter name depends on whether the package name contains ".test";
        // the same choice is made in getCommentData.
        String tokenKey;
        if (getPackageName().contains(".test")) {
            tokenKey = "mideatest_sso_token=";
        } else {
            tokenKey = "midea_sso_token=";
        }

        newsBean.getRestClient().addComment(getString(R.string.new_comment_url) + "mip/sys/comment/sysComment/saveSysComment?" + tokenKey + token, request)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsAddCommentResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsAddCommentResult>() {
                    @Override
                    public void accept(NewsAddCommentResult result) throws Exception {
                        // When comments are already shown, disposeMessage inserts the new one at
                        // the top of the page and clears the input. When this is the first
                        // comment, the count rises by one and page 1 is reloaded so the list
                        // appears. A null or unsuccessful result also goes to disposeMessage,
                        // which shows the failure toast.
                        if (hasComment || result == null || !result.isSuccess()) {
                            disposeMessage(result);
                        } else {
                            et_comment_detail.setText("");
                            count++;
                            tv_comment_all.setText(String.valueOf(count));
                            manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
                            view_detail_comment.setVisibility(View.GONE);
                            getCommentData(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(DetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Builds a comment entry for the signed-in user and adds it to the top of the page through
     * addCommentsToTop. The input text must be read before the field is cleared. The department
     * keeps only the text after its last underscore, so "A_B_Sales" becomes "Sales", and the date
     * is a fixed "just now" style label.
     */
    void disposeMessage(NewsAddCommentResult data) {
        if (data != null && data.isSuccess()) {
            count++;
            tv_comment_all.setText(String.valueOf(count));
            manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
            view_detail_comment.setVisibility(View.GONE);
            // Appending the current time makes the avatar URL different on every call.
            String img = "https://headphoto.example/muc-api/api/emp/getUserHeadPhoto?sourceId=YOUR_SOURCE_ID&uid=" + application.getMcUser().getUid() + "&timeStamp=" + System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            String department = application.getMcUser().getDepartmentName();
            if (department.contains("_")) {
                department = department.substring(department.lastIndexOf("_") + 1, department.length());
            }
            try {
                jsonObject.put("date", "刚刚");
                jsonObject.put("img", img);
                jsonObject.put("title", department);
                jsonObject.put("name", application.getMcUser().getCn());
                jsonObject.put("content", et_comment_detail.getText().toString());
                jsonObject.put("jid", application.getMcUser().getUid());
            } catch (JSONException e) {
                Log.e("MLog", e.getMessage());
                e.printStackTrace();
            }
            // The JSON object text is inserted directly as the argument of the JavaScript call.
            String json = jsonObject.toString();
            et_comment_detail.setText("");
            wv.loadUrl("javascript:addCommentsToTop(" + json + ")");
            Toast.makeText(this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs off the main thread: copies the bundled zip into dir, makes sure dir/detail exists,
     * unzips into it and waits one second. On the main thread it then loads the unpacked page
     * through loadWeb. Failures are only logged, and in that case no page is loaded.
     */
    public void initSDData(final String dir) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                copyRawToSd(dir);
                // The target folder is created before unzipping into it.
                if (!new File(dir + "/detail").exists()) {
                    new File(dir + "/detail").mkdirs();
                }
                ZipUtils.unZipFile(dir + "/detail.zip", dir + "/detail");
                Thread.sleep(1000);
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean value) {
                        loadWeb();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MLog", e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Streams the raw resource into dir/detail.zip in 8 KB chunks, replacing any existing content.
     * The loop ends when read returns -1 at the end of the stream. I/O errors are logged and leave
     * the file as far as it was written.
     */
    public void copyRawToSd(String dir) {
        InputStream is = getResources().openRawResource(R.raw.detail);
        FileOutputStream fos;
        try {
            String path = dir + "/detail.zip";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            Log.e("MLog", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("MLog", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads the unpacked detail.html from getStoragePath and installs the same page-finished hook
     * used in onCreate.
     */
    void loadWeb() {
        String url = "file://" + getStoragePath() + "/detail/detail.html";
        wv.loadUrl(url);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getData();
            }
        });
    }

    void getData() {
        // Loading is shown here; it is hidden by the detail callbacks, or later by the comment
        // callbacks.
        showLoading();

        // TextUtils.equals tolerates a null flag here; any value other than "1" takes the
        // content-service path.
        if (TextUtils.equals("1", flag)) {
            getMip3Detail();
        } else {
            getMip4Detail();
        }

    }

    private void getToken(){
        // The result is handled on the io thread because no observeOn is used. A result code of 0
        // means success, and the message then holds the token. The token is UTF-8 URL-encoded so
        // it can be appended to a query string as is. Errors are swallowed, which leaves token
        // empty.
        newsBean.getRestClient().getToken("mas.token.getSsoToken",application.getAccessToken())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TokenResult>() {
                    @Override
                    public void accept(TokenResult tokenResult) throws Exception {
                        if (tokenResult.getResult()==0){
                            token = URLEncoder.encode(tokenResult.getMsg(),"UTF-8");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Notice path: maps only the first element of the returned list into detailData, then calls
     * refreshUi, which in notice mode hides loading and renders the page.
     */
    private void getMip3Detail() {
        newsBean.getRestClient().getNewsDetailResult("mip.news.noticelist", fdID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DetailResult>>() {
                    @Override
                    public void accept(List<DetailResult> detailResult) throws Exception {
                        detailData.setFdTitle(detailResult.get(0).getDocSubject());
                        // Publish time is parsed with the pattern "yyyy-MM-dd HH:mm" into epoch
                        // milliseconds. On a parse failure, the time in detailData is left as it
                        // was.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            Date d = sdf.parse(detailResult.get(0).getDocPublishTime());
                            detailData.setDocCreateTime(d.getTime());
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }

                        detailData.setFdContentMain(detailResult.get(0).getDocContent());
                        detailData.setAuthorName(detailResult.get(0).getDocCreator());
                        // The hit count arrives as text; "12" becomes 12.
                        detailData.setFdContentClicks(Integer.parseInt(detailResult.get(0).getDocHits()));

                        refreshUi(detailData);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error, loading is hidden and the page stays without content.
                        hideLoading();
                        Log.e("error", throwable.toString());

                    }
                });

    }

    private void getMip4Detail() {
        // The language comes from langType when it is set, otherwise from LanguageUtil. Loading is
        // hidden when the request ends, whatever the outcome. Only a successful response that
        // carries data replaces detailData and renders. A failure response shows the server's
        // message, and a null response shows a generic toast.
        newsBean.getRestClient().getNewsDetail(getString(R.string.new_base_url) + "mip-cms/rest/content/details", !TextUtils.isEmpty(langType) ? langType : LanguageUtil.getLangType(), fdID)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsDetailResult>bindUntilEvent((ActivityEvent.DESTROY)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsDetailResult>() {
                    @Override
                    public void accept(NewsDetailResult newsDetailResult) throws Exception {
                        if (newsDetailResult != null) {
                            if (newsDetailResult.isSuccess()) {
                                if (newsDetailResult.getData() != null) {
                                    detailData = newsDetailResult.getData();
                                    refreshUi(newsDetailResult.getData());
                                }
                            } else {
                                Toast.makeText(DetailActivity.this, newsDetailResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MLog", throwable.getMessage());
                    }
                });


    }

    /**
     * Prepares sharing data, then chooses how to render. Articles load comment page 1, and its
     * callback calls showContent. Notices are rendered at once with comments hidden. Null data
     * hides loading and shows the empty layout.
     */
    void refreshUi(NewsDetailResult.NewsDetailData detailData) {
        if (detailData != null) {

            String fdContentMain = detailData.getFdContentMain();
            if (fdContentMain != null) {
                // The regex matches the three-character sequence CR LF TAB; content without that
                // sequence yields a one-element array.
                contentParts = detailData.getFdContentMain().split("\\r\\n\\t");
            }

            if (!"1".equals(flag)) {
                getCommentData(false);
            } else {
                hideLoading();
                showContent(false);
                ll.setVisibility(View.VISIBLE);
            }
        } else {
            hideLoading();
            empty_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the app-specific external files directory when external storage is mounted and that
     * directory is available; otherwise it uses internal files.
     */
    public String getStoragePath() {
        File pathFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pathFile = getExternalFilesDir(null);
            if (pathFile == null) {
                pathFile = getFilesDir();
            }
        } else {
            pathFile = getFilesDir();
        }
        return pathFile.getAbsolutePath();
    }

    /**
     * ismore false resets pageNo to 1, and true increments it. So the first load asks for page 1,
     * and two later "more" requests ask for pages 2 and 3. Each request asks for rowSize rows of
     * module commentId, with the page numbers sent as strings.
     */
    void getCommentData(boolean ismore) {
        showLoading();
        if (!ismore) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        Dto dto = new Dto();
        dto.setFdModuleId(commentId);
        dto.setFdModuleName("mip-Announcement");
        dto.setFdStyle(0);
        GetCommentRequest request = new GetCommentRequest();
        request.setDto(dto);
        request.setPage(String.valueOf(pageNo));
        request.setPageSize(String.valueOf(rowSize));

        String tokenKey;
        if (getPackageName().contains(".test")) {
            tokenKey = "mideatest_sso_token=";
        } else {
            tokenKey = "midea_sso_token=";
        }

        newsBean.getRestClient().getComment(getString(R.string.new_comment_url) + "mip/sys/comment/sysComment/findByModuleId?" + tokenKey + token, request)
                .subscribeOn(Schedulers.io())
                .compose(this.<NewsCommentResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<NewsCommentResult>() {
                    @Override
                    public void accept(NewsCommentResult result) throws Exception {
                        // Every outcome, including errors, calls refreshCommentUi. A missing or
                        // failed result is treated as an empty page, so the page's loading state
                        // is cleared and a first load still renders the article.
                        if (result != null) {
                            if (result.isSuccess()) {
                                refreshCommentUi(ismore, result.getData());
                            } else {
                                refreshCommentUi(ismore, null);
                                Toast.makeText(DetailActivity.this, result.getMsg().toString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            refreshCommentUi(ismore, null);
                            Toast.makeText(DetailActivity.this, "获取评论失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshCommentUi(ismore, null);
                    }
                });


    }

    /**
     * A non-empty page sets hasComment and takes the row count from the server. On a first load it
     * renders the article with comments enabled before appending, so content is initialised before
     * comments are added. A short page, such as 7 rows of 10, switches off the "loading more"
     * indicator and shows the end marker. An empty or null page does the same, and on a first load
     * it renders the article with comments hidden.
     */
    void refreshCommentUi(boolean ismore, NewsCommentResult.CommentData data) {

        List<NewsCommentResult.CommentData.Comment> list = null;
        if (data != null) {
            list = data.getList();
        }

        if (list != null && list.size() > 0) {
            hasComment = true;

            count = data.getRowCount();
            if (!ismore) {
                showContent(true);
            }
            if (list.size() < rowSize) {
                wv.loadUrl("javascript:showMoreCommentsLoading(" + false + ")");
                wv.loadUrl("javascript:showNotMore(" + true + ")");

            }
            showComment(list);
        } else {
            wv.loadUrl("javascript:showMoreCommentsLoading(" + false + ")");
            wv.loadUrl("javascript:showNotMore(" + true + ")");
            if (!ismore) {
                showContent(false);
            }
        }

        // The count label and the content container are updated on every outcome.
        tv_comment_all.setText(String.valueOf(count));

        ll.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the article to the page as a one-element JSON array through initContent, after telling
     * the page whether to show the comment section. Any exception is logged, and in that case
     * initContent is never called.
     */
    public void showContent(boolean showComments) {
        try {
            String docSubject = detailData.getFdTitle();
            // A creation time above zero is formatted as "yyyy-MM-dd HH:mm"; otherwise the raw
            // number, such as "0", is sent.
            String docCreateTime = String.valueOf(detailData.getDocCreateTime());
            if (detailData.getDocCreateTime() > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date(detailData.getDocCreateTime());
                docCreateTime = simpleDateFormat.format(date);
            }

            String docContent = detailData.getFdContentMain();
            String content = turnString(docContent);
            String docCreator = detailData.getAuthorName();
            String docHits = String.valueOf(detailData.getFdContentClicks());

            // Each attachment becomes a JSON string. The extension is taken from the last dot in
            // its path and appended to both the display name and the document id. For example,
            // path "x/report.pdf", name "Report" and id "abc" give fileName "Report.pdf" and
            // fileId "abc.pdf". A path with no dot throws, and the outer catch then stops
            // rendering.
            List<NewsDetailResult.NewsDetailData.Attachment> list = detailData.getAttachmentDtos();
            String fileList = "[]";
            if (list != null && list.size() > 0) {
                String[] files = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    NewsDetailResult.NewsDetailData.Attachment attachment = list.get(i);
                    JSONObject object = new JSONObject();
                    object.put("size", attachment.getFdAttachmentSize());
                    String fdAttachmentPath = attachment.getFdAttachmentPath();
                    String substring = attachment.getFdAttachmentPath().substring(fdAttachmentPath.lastIndexOf(".", fdAttachmentPath.length()));
                    object.put("fileName", attachment.getFdAttachmentName() + substring);
                    object.put("fileId", attachment.getFdDocId() + substring);
                    files[i] = object.toString();
                }
                // Arrays.toString joins the JSON strings into text like "[{...}, {...}]". The page
                // receives this as a string value, not as a nested array.
                fileList = Arrays.toString(files);
            }
            JSONObject artilceObject = new JSONObject();
            JSONArray artileArray = new JSONArray();
            try {
                artilceObject.put("docSubject", docSubject);
                artilceObject.put("docCreateTime", docCreateTime);
                artilceObject.put("docContent", content);
                artilceObject.put("docCreator", docCreator);
                if (docHits == null || docHits.isEmpty()) {
                    docHits = "0";
                }
                artilceObject.put("docHits", docHits);
                artilceObject.put("fileList", fileList);

                // Localized labels for the page
                String new_comment = getString(R.string.h5_label_new_comment);
                String attachment = getString(R.string.h5_label_attachment);
                String creatorStr = getString(R.string.h5_label_creator);
                String noDetail = getString(R.string.h5_label_no_detail);
                String noMoreComment = getString(R.string.h5_label_no_more_conment);
                String loading = getString(R.string.h5_label_loading);
                artilceObject.put("commentStr", new_comment);
                artilceObject.put("attachmentStr", attachment);
                artilceObject.put("creatorStr", creatorStr);
                artilceObject.put("noDetailStr", noDetail);
                artilceObject.put("noMoreCommentStr", noMoreComment);
                artilceObject.put("loadingStr", loading);
                artilceObject.put("baseUrl", getString(R.string.base_url));

            } catch (Exception e) {
                Log.e("MLog", e.getMessage());
                e.printStackTrace();
            }
            artileArray.put(artilceObject);
            // The comment visibility flag is sent before the content, so the page knows whether to
            // show the comment section when it builds the article.
            wv.loadUrl("javascript:showComments(" + showComments + ")");
            wv.loadUrl("javascript:initContent(" + artileArray.toString() + ")");
        } catch (Exception e) {
            Log.e("MLog", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Converts one page of comments into a JSON array and appends all of them to the page with a
     * single addComments call.
     */
    public void showComment(List<NewsCommentResult.CommentData.Comment> data) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            String head = "https://headphoto.example/muc-api/api/emp/getUserHeadPhoto?sourceId=YOUR_SOURCE_ID&uid=";
            String name = data.get(i).getDocCreatorName();
            String docCreate = data.get(i).getFdDepartmentId();
            // The department keeps only the text after its last underscore, as in disposeMessage.
            if (docCreate != null && docCreate.contains("_")) {
                docCreate = docCreate.substring(docCreate.lastIndexOf("_") + 1, docCreate.length());
            }
            String uid = data.get(i).getFdUid();
            // The avatar URL uses the comment's uid, or a fixed fallback id when the uid is empty,
            // and the current time is appended.
            if (!TextUtils.isEmpty(data.get(i).getFdUid())) {
                head += data.get(i).getFdUid();
            } else {
                head += "mipjt1";
            }
            head += "&timeStamp=" + System.currentTimeMillis();
            // An anonymous comment (flag 1) shows the localized anonymous name, no department and
            // a fixed avatar.
            if (data.get(i).getFdAnonymous() == 1) {
                name = getString(R.string.comment_anonymous);
                docCreate = "";
                head = "https://headphoto.example/muc-api/api/emp/getUserHeadPhoto?sourceId=YOUR_SOURCE_ID&uid=nidaye";
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long docCreateTime = data.get(i).getDocCreateTime();
            // Negative creation times are clamped to 0 before ShareTimeUtil.prettyTime formats
            // them.
            if (docCreateTime < 0) {
                docCreateTime = 0;
            } else {
                docCreateTime = data.get(i).getDocCreateTime();
            }
            String time = ShareTimeUtil.prettyTime(docCreateTime);
            String fdRemark = data.get(i).getFdReply();

            try {
                jsonObject.put("img", head);
                // Empty values are sent as "" so the page never receives null for these keys.
                jsonObject.put("jid", !TextUtils.isEmpty(uid) ? uid : "");
                jsonObject.put("name", name);
                jsonObject.put("title", !TextUtils.isEmpty(docCreate) ? docCreate : "");
                jsonObject.put("date", !TextUtils.isEmpty(time) ? time : "");
                jsonObject.put("content", fdRemark);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                Log.e("MLog", e.getMessage());
                e.printStackTrace();
            }
        }
        wv.loadUrl("javascript:addComments(" + jsonArray.toString() + ")");
    }

    // Unescapes HTML entities and strips line breaks and tabs
    public String turnString(String html) {
        // Entities are replaced in this order, so "&amp;" is decoded after "&lt;" and "&gt;":
        // "a&amp;lt;b" becomes "a&lt;b", not "a<b". Line breaks and tabs are removed, and the
        // curly quote entities are deleted rather than converted. A null html throws, and
        // showContent catches that.
        return html.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&nbsp;", " ")
                .replace("&quot;", "\"")
                .replace("&qpos;", "\'")
                .replace("\n", "")
                .replace("\t", "")
                .replace("\r", "")
                .replace("&rdquo;", "")
                .replace("&ldquo;", "");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share action to the toolbar.
        getMenuInflater().inflate(R.menu.news_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {

            if (detailData != null && contentParts != null) {
                String title = detailData.getFdTitle();
                // The summary is the content as plain text. Text longer than 25 characters is cut
                // to its first 20, so 30 characters become 20 while 25 stay whole, and the result
                // is then trimmed.
                String content = Html.fromHtml(detailData.getFdContentMain()).toString();
                if (content.length() > 25) {
                    content = content.substring(0, 20);
                }

                String url;

                // The share link uses a different alias for notices and for articles, with the
                // article id appended.
                if ("1".equals(flag)) {
                    url = getString(R.string.base_url) + "/pre.do?alias=mip.news.noticedetails&fdId=" + fdID;
                } else {
                    url = getString(R.string.base_url) + "/pre.do?alias=mip.news.details&fdId=" + fdID;
                }
                content = content.trim();

                // The first image in the article becomes the share thumbnail
                for (String text : contentParts) {
                    if (text.contains("src=")) {
                        String[] data = text.split(" ");
                        for (String s : data) {
                            if (s.contains("src=")) {
                                int start = s.indexOf("\"");
                                int end = s.lastIndexOf("\"");
                                String url2 = s.substring(start + 1, end);
                                if (url2.contains("http")) {
                                    imgurl = url2;
                                } else {
                                    imgurl = getString(R.string.base_url) + url2;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }

                try {
                    // The payload carries the same three keys that onCreate reads from the "extra"
                    // JSON, plus an option field.
                    JSONObject json = new JSONObject();
                    json.put("fdRelId", fdID);
                    json.put("fdRelNews", commentId);
                    json.put("option", "detail");
                    json.put("mideaType", flag);
                    startShareActivity(2, getPackageName(), json.toString(), title, content, imgurl, url, 1);
                } catch (Exception e) {
                    Log.e("MLog", e.getMessage());
                    e.printStackTrace();
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Packs the share fields into extras and opens the share screen through an implicit action
     * prefixed by the host package name.
     */
    void startShareActivity(int open, String widgetID, String widgetExtra, String title, String content, String image, String addressUrl, int identity_share) {
        Intent intent = new Intent(application.getServerPackageName()+".ShareActivity");
        intent.putExtra("openType", open);
        intent.putExtra("widgetId", widgetID);
        intent.putExtra("widgetExtra", widgetExtra);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("imageUrl", image);
        intent.putExtra("url", addressUrl);
        intent.putExtra("shareRange", identity_share);
        startActivity(intent);
    }
}
