/*
 * Downloads attachments on a background thread and opens them in another app. A singleton bound to
 * the application context passes each download to MessagingController.downloadPart.
 * downloadAttachment returns a lazy Observable that the caller subscribes to. viewAttachment runs
 * its own chain that ends by opening the file on the main thread through a FileProvider URI.
 */
package com.drarezo.mail.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.branoro.bean.ToastBean;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.AttachmentViewInfo;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 附件的下载与打开。
 */
public class NewAttachmentController {
    private static NewAttachmentController sInstance;
    private final Context mContext;

    private NewAttachmentController(Context context) {
        mContext = context;
    }

    public static synchronized NewAttachmentController getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is kept, so the singleton holds no activity; a different
        // application context replaces the instance.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new NewAttachmentController(app);
        }
        return sInstance;
    }

    /** 在后台依次下载，发出下载成功的附件；下载失败的跳过。 */
    public Observable<AttachmentViewInfo> downloadAttachment(List<AttachmentViewInfo> attachments) {
        // concatMap runs one download at a time, in list order. onErrorResumeNext turns a failed
        // download into an empty stream, so that attachment is dropped and the rest still run.
        // Nothing happens until subscription, and items are emitted on the io scheduler.
        return Observable.fromIterable(attachments)
                .concatMap(attachment -> Observable.fromCallable(() -> {
                    MessagingController.getInstance(mContext).downloadPart(attachment);
                    return attachment;
                }).onErrorResumeNext(Observable.<AttachmentViewInfo>empty()))
                .subscribeOn(Schedulers.io());
    }

    /** 打开附件；未下载时先下载（进度见 ProgressFileOutputStream）。 */
    public void viewAttachment(Activity activity, AttachmentViewInfo attachment) {
        if (attachment.isContentAvailable) {
            open(activity, attachment);
            return;
        }
        // The download runs on io and open runs on the main thread, which startActivity and the
        // toast need.
        Observable.fromCallable(() -> {
            MessagingController.getInstance(mContext).downloadPart(attachment);
            return attachment;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> open(activity, a),
                        e -> ToastBean.getInstance().showToast(R.string.mail_attachment_download_failed));
    }

    private void open(Activity activity, AttachmentViewInfo attachment) {
        // The authority must match a FileProvider declared as the package name plus
        // .mail.fileprovider, or getUriForFile throws. The read flag lets the chosen viewer read
        // the URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".mail.fileprovider", attachment.getFile());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, attachment.getContentType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastBean.getInstance().showToast(R.string.mail_no_viewer);
        }
    }
}
