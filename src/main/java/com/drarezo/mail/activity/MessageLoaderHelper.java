/*
 * Loads one message for a screen in two chained background steps through the given LoaderManager.
 * Loader 1 reads the LocalMessage for the current MessageReference, and when it finishes it
 * restarts loader 2, which extracts the MessageViewInfo. Both run through CallableLoader, which
 * keeps its last result and delivers it again when loading starts over. Results go to mCallbacks;
 * onDestroy and onDestroyChangingConfigurations set it to null to stop delivery, and onDestroy
 * also drops both loaders.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.MessageViewInfo;

import java.util.concurrent.Callable;

/**
 * 加载一封邮件：先用 Loader 从本地库读出 LocalMessage，再在后台取出显示内容（MessageViewInfo）。
 * 两步的结果都在主线程回调；Loader 随页面的 LoaderManager 保留，配置变化后重建的页面接着得到结果。
 */
public class MessageLoaderHelper {
    private static final int LOCAL_MESSAGE_LOADER_ID = 1;
    private static final int DECODE_MESSAGE_LOADER_ID = 2;

    public interface MessageLoaderCallbacks {
        void onMessageDataLoadFinished(LocalMessage message);

        void onMessageDataLoadFailed();

        void onMessageViewInfoLoadFinished(MessageViewInfo messageViewInfo);

        void onMessageViewInfoLoadFailed(MessageViewInfo messageViewInfo);

        void setLoadingProgress(int current, int max);

        void startIntentSenderForMessageLoaderHelper(IntentSender si, int requestCode, Intent fillIntent, int flagsMask,
                                                     int flagValues, int extraFlags);

        void onDownloadErrorMessageNotFound();

        void onDownloadErrorNetworkError();
    }

    private final Context mContext;
    private final LoaderManager mLoaderManager;
    private MessageLoaderCallbacks mCallbacks;
    private MessageReference mMessageReference;
    private LocalMessage mLocalMessage;

    public MessageLoaderHelper(Context context, LoaderManager loaderManager, FragmentManager fragmentManager,
                               MessageLoaderCallbacks callbacks) {
        // Only the application context is kept, and the loaders and Preferences use it, so loaders
        // kept across a configuration change do not hold on to the activity.
        mContext = context.getApplicationContext();
        mLoaderManager = loaderManager;
        mCallbacks = callbacks;
    }

    public void asyncStartOrResumeLoadingMessage(MessageReference messageReference, Parcelable cachedDecryptionResult) {
        mMessageReference = messageReference;
        // initLoader reuses a loader already kept under this id without calling onCreateLoader, so
        // after the screen is recreated the cached message comes back and the new reference is not
        // read. asyncReloadMessage forces a fresh read.
        mLoaderManager.initLoader(LOCAL_MESSAGE_LOADER_ID, null, mLocalMessageCallbacks);
    }

    /** 重新读本地库并重新取出显示内容（如内嵌图片下载之后）。 */
    public void asyncReloadMessage() {
        mLoaderManager.restartLoader(LOCAL_MESSAGE_LOADER_ID, null, mLocalMessageCallbacks);
    }

    public void onDestroy() {
        mLoaderManager.destroyLoader(LOCAL_MESSAGE_LOADER_ID);
        mLoaderManager.destroyLoader(DECODE_MESSAGE_LOADER_ID);
        mCallbacks = null;
    }

    public void onDestroyChangingConfigurations() {
        mCallbacks = null;
    }

    private final LoaderManager.LoaderCallbacks<LocalMessage> mLocalMessageCallbacks = new LoaderManager.LoaderCallbacks<LocalMessage>() {
        @Override
        public Loader<LocalMessage> onCreateLoader(int id, Bundle args) {
            // The reference, and the message in the second loader, are copied into locals when the
            // loader is created. The background work then uses the values of that moment, even if
            // the fields change later.
            MessageReference reference = mMessageReference;
            return new CallableLoader<>(mContext, () -> {
                Account account = Preferences.getPreferences(mContext).getAccount(reference.getAccountUuid());
                // A missing account, or an exception in the read that CallableLoader turns into
                // null, ends in onMessageDataLoadFailed.
                return account == null ? null
                        : new LocalFolder(mContext, account, reference.getFolderName()).getMessage(reference.getUid());
            });
        }

        @Override
        public void onLoadFinished(Loader<LocalMessage> loader, LocalMessage message) {
            // Results that arrive after the callbacks were cleared are dropped, and mLocalMessage
            // is then not updated either.
            if (mCallbacks == null) {
                return;
            }
            mLocalMessage = message;
            if (message == null) {
                mCallbacks.onMessageDataLoadFailed();
                return;
            }
            mCallbacks.onMessageDataLoadFinished(message);
            // restartLoader rather than initLoader, so each new local message gets a new
            // extraction instead of an older cached view info.
            mLoaderManager.restartLoader(DECODE_MESSAGE_LOADER_ID, null, mDecodeCallbacks);
        }

        @Override
        public void onLoaderReset(Loader<LocalMessage> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<MessageViewInfo> mDecodeCallbacks = new LoaderManager.LoaderCallbacks<MessageViewInfo>() {
        @Override
        public Loader<MessageViewInfo> onCreateLoader(int id, Bundle args) {
            LocalMessage message = mLocalMessage;
            return new CallableLoader<>(mContext, () -> MessageViewInfo.extract(message));
        }

        @Override
        public void onLoadFinished(Loader<MessageViewInfo> loader, MessageViewInfo info) {
            if (mCallbacks == null) {
                return;
            }
            // isFailed decides which callback is called; both callbacks receive the same info
            // object.
            if (info.isFailed()) {
                mCallbacks.onMessageViewInfoLoadFailed(info);
            } else {
                mCallbacks.onMessageViewInfoLoadFinished(info);
            }
        }

        @Override
        public void onLoaderReset(Loader<MessageViewInfo> loader) {
        }
    };

    /** Runs the callable in the background; an exception gives null. */
    private static class CallableLoader<T> extends AsyncTaskLoader<T> {
        private final Callable<T> mCallable;
        private T mResult;

        CallableLoader(Context context, Callable<T> callable) {
            super(context);
            mCallable = callable;
        }

        @Override
        protected void onStartLoading() {
            // A non-null cached result is delivered again without reloading. A null result,
            // including one from a failed call, starts a new load every time.
            if (mResult != null) {
                deliverResult(mResult);
            } else {
                forceLoad();
            }
        }

        @Override
        public T loadInBackground() {
            try {
                return mCallable.call();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void deliverResult(T data) {
            // Every delivered value, null included, is stored for onStartLoading.
            mResult = data;
            super.deliverResult(data);
        }
    }
}
