/*
 * Binds one team call tile. inflate caches the tile's child views and starts the loading
 * animation. refresh then shows the member's name and picture, lays the tile out by its state, and
 * ends with updateVolume for the mute and volume icons. The base class runs inflate and then
 * refresh on each convert, so both steps repeat on every bind. getSurfaceView exposes the tile's
 * renderer to outside callers.
 */
package com.branoro.avchat.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.avchat.R;
import com.branoro.avchat.common.AVChatTeamItem;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TeamAVChatItemViewHolder extends TeamAVChatItemViewHolderBase {

    private static final int DEFAULT_AVATAR_THUMB_SIZE = 60;

    private View rootView;

    private ImageView avatarImage;

    private View loadingView;

    private ImageView loadingImg;

    private AVChatSurfaceViewRenderer surfaceView;

    private TextView nickNameText;

    private TextView stateText;

    private ImageView volumeImg; // 音量图标

    private ProgressBar volumeBar; // 音量条

    private ImageView muteImg; // 禁音图标

    public TeamAVChatItemViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflate(BaseViewHolder holder) {
        rootView = holder.getView(R.id.av_chat_item_root);
        avatarImage = holder.getView(R.id.avatar_image);
        loadingView = holder.getView(R.id.av_chat_loading_view);
        loadingImg = holder.getView(R.id.av_chat_loading_img);
        surfaceView = holder.getView(R.id.surface);
        nickNameText = holder.getView(R.id.nick_name_text);
        stateText = holder.getView(R.id.avchat_state_text);
        volumeBar = holder.getView(R.id.avchat_volume);
        volumeImg = holder.getView(R.id.av_chat_volume_img);
        muteImg = holder.getView(R.id.av_chat_mute_img);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws. Since
        // inflate runs on every bind, start is called each time.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void refresh(final AVChatTeamItem data) {

        MLog.d("holder refresh account:"+data.account+"\r\nvideoLive:"+data.videoLive);

        // The lookup runs off the main thread. Its answer is shown only while the tile still shows
        // this item (the tag), as the tile may be rebound meanwhile. An empty name or a failure
        // shows the account instead.
        nickNameText.setTag(data);
        // The account is the lookup key. OrgObserver receives the result on the main thread, where
        // the tag is checked.
        Organization.getInstance(nickNameText.getContext()).getUser(OrgRequestHeaderBuilder.min(), data.account, CommonApplication.getApp().getBaseAppKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<OrganizationUser>(nickNameText.getContext()) {
                    @Override
                    public void onSuccess(OrganizationUser result) throws Exception {
                        // Reference comparison: a result arriving after the tile was bound to
                        // another item is dropped.
                        if (nickNameText.getTag() == data) {
                            nickNameText.setText(!TextUtils.isEmpty(result.getName())?result.getName():data.account);
                        }
                    }
                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        e.printStackTrace();
                        if (nickNameText.getTag() == data) {
                            nickNameText.setText(data.account);
                        }
                    }
                });

        CommonApplication.getApp().loadProfilePicture(avatarImage,data.account,false,true,null);
        // Only state 1 sets a click listener below, so a recycled tile drops its earlier one here.
        rootView.setOnClickListener(null);
        // State 0 shows the loading view and keeps the surface INVISIBLE, so the surface still
        // holds its space in the layout.
        if (data.state == 0) {

            loadingView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.INVISIBLE);
            stateText.setVisibility(View.GONE);

        } else if (data.state == 1) {

            loadingView.setVisibility(View.GONE);
            // needGone wins over videoLive. For example, needGone false with videoLive false gives
            // INVISIBLE, while needGone true gives GONE whatever videoLive is.
            if (data.needGone){
                surfaceView.setVisibility(View.GONE);
            }else{
                surfaceView.setVisibility(data.videoLive ? View.VISIBLE : View.INVISIBLE);
            }
            stateText.setVisibility(View.GONE);
            // When the item is not muted, only the mute icon is hidden here. updateVolume at the
            // end decides the volume icon.
            if (data.isMuted) {
                muteImg.setVisibility(View.VISIBLE);
                volumeImg.setVisibility(View.GONE);
            } else {
                muteImg.setVisibility(View.GONE);
            }

            // Only state 1 sets a click listener, holding this bind's item.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read from the adapter at click time, so it can be set after
                    // the tile was bound.
                    if (getAdapter().getOnItemClickListener()!=null)
                    {
                        getAdapter().getOnItemClickListener().onItemClick(data);
                    }
                }
            });

        } else if (data.state == 2 ||
                data.state == 3) {

            // States 2 and 3 show the loading view and hide the surface and both icons. Other
            // state values change only the listener and name set above.
            loadingView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            muteImg.setVisibility(View.GONE);
            volumeImg.setVisibility(View.GONE);
        }
        // Runs after every state branch, so in states 2 and 3 a muted item, or one with volume
        // above 0, shows its icon again.
        updateVolume(data);
    }

    private static String makeAvatarThumbNosUrl(String url, int thumbSize) {
        String avatarThumb;
        if (TextUtils.isEmpty(url)) {
            avatarThumb = url;
        } else {
            avatarThumb = thumbSize > 0 ? NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, thumbSize, thumbSize) :
                    url;
        }
        return avatarThumb;
    }

    /**
     * Null until inflate has run for this holder.
     */
    public AVChatSurfaceViewRenderer getSurfaceView() {
        return surfaceView;
    }

    /**
     * Muted wins: the mute icon is shown, the volume icon hidden, and the volume ignored.
     * Otherwise a volume above 0 shows the volume icon and hides the mute icon, while 0 or less
     * hides only the volume icon and leaves the mute icon as refresh set it.
     */
    public void updateVolume(AVChatTeamItem data) {
        if (data.isMuted) {
            muteImg.setVisibility(View.VISIBLE);
            volumeImg.setVisibility(View.GONE);
            return;
        }

        if (data.volume > 0) { // 有音量
            muteImg.setVisibility(View.GONE);
            volumeImg.setVisibility(View.VISIBLE);
        } else {
            volumeImg.setVisibility(View.GONE);
        }
    }
}
