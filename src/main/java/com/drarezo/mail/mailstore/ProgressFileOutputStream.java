/*
 * Counts bytes as they are written to an attachment file and converts them to percentages. Each
 * change is posted on EventBus from the writing thread and delivered to matching listeners on the
 * main thread. Listeners sit in one static list shared by every stream and are matched by tag. The
 * writer must end with finish or fail, since only those remove the listeners.
 */
package com.drarezo.mail.mailstore;

import android.os.Handler;
import android.os.Looper;

import com.drarezo.mail.event.AttachmentProgressEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 写附件文件并报告进度（百分比）：在主线程通知登记的同一 tag 的监听，并发出 AttachmentProgressEvent。
 * 写完调 {@link #finish()} 报 100，失败调 {@link #fail()} 报 -1；两者之后该 tag 的监听被移除。
 */
public class ProgressFileOutputStream extends FileOutputStream {
    public interface ProgressListener {
        String getTag();

        void onProgress(int percent);
    }

    /**
     * The copy-on-write list lets report remove entries while iterating and lets addListener run
     * on any thread.
     */
    private static final List<ProgressListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final String mTag;
    private final long mTotal;
    private long mWritten;
    /**
     * Starting at -1 makes the first write always report, even at 0 percent.
     */
    private int mPercent = -1;

    public ProgressFileOutputStream(File file, String tag, long total) throws FileNotFoundException {
        super(file);
        mTag = tag;
        mTotal = total;
    }

    public static void addListener(ProgressListener listener) {
        sListeners.add(listener);
    }

    @Override
    public void write(int b) throws IOException {
        super.write(b);
        written(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        written(len);
    }

    private void written(int count) {
        mWritten += count;
        // The server's size is that of the encoded part, so the count stops at 99 until finish().
        int percent = mTotal > 0 ? (int) Math.min(99, mWritten * 100 / mTotal) : 0;
        if (percent != mPercent) {
            report(percent);
        }
    }

    public void finish() {
        report(100);
    }

    public void fail() {
        report(-1);
    }

    private void report(int percent) {
        mPercent = percent;
        EventBus.getDefault().post(new AttachmentProgressEvent(mTag, percent));
        // percent is captured per call, so each posted task delivers its own value, in posting
        // order.
        sHandler.post(() -> {
            for (ProgressListener listener : sListeners) {
                if (listener.getTag().equals(mTag)) {
                    listener.onProgress(percent);
                    if (percent == 100 || percent < 0) {
                        sListeners.remove(listener);
                    }
                }
            }
        });
    }
}
