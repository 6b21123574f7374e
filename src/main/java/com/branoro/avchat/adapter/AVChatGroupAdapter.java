/*
 * Binds call participants to tiles: each bind starts an asynchronous display-name lookup, loads
 * the avatar, and sets the loading, video and mute views from the item's state. Bound holders are
 * also indexed by team id and account, so callers can reach one member's tile, such as its video
 * renderer, without knowing its list position. That index is kept up to date only in
 * onBindViewHolder. Lookups for a member whose tile is not bound right now return null.
 */
package com.branoro.avchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.avchat.R;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AVChatGroupAdapter extends RecyclerView.Adapter<AVChatGroupAdapter.AVChatGroupHolder> {

  private Context context;
  /**
   * The constructor replaces this initial list with the caller's list, so the caller's changes
   * show only after the adapter is notified.
   */
  private List<AVChatGroupItem> datas = new ArrayList<>();
  /**
   * A holder is kept only under the key of the item it was last bound to: binding it to another
   * member drops its earlier key.
   */
  private Map<String, AVChatGroupHolder> holders = new HashMap<>();

  public AVChatGroupAdapter(Context context, List<AVChatGroupItem> datas) {
    this.context = context;
    this.datas = datas;
  }

  @Override public AVChatGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    AVChatGroupHolder holder =
        new AVChatGroupHolder(LayoutInflater.from(context).inflate(R.layout.view_av_chat_team_item,
            null));

    return holder;
  }

  @Override public void onBindViewHolder(AVChatGroupHolder holder, int position) {

    final AVChatGroupItem item = datas.get(position);
    // This removes the holder from whatever key it had before, so each holder sits under at most
    // one key; for example, a holder moved from "t1_alice" to "t1_bob" is reachable only by the
    // second key.
    holders.values().remove(holder);
    holders.put(getItemKey(item), holder);
    // The lookup runs off the main thread and its answer is shown on it, unless the holder has
    // been rebound to another member meanwhile (the tag holds the bound item). The account is
    // shown when the lookup fails or the name is empty.
    holder.nickNameText.setTag(item);
    Organization.getInstance(holder.nickNameText.getContext())
        .getUser(OrgRequestHeaderBuilder.min(), item.account,
            CommonApplication.getApp().getBaseAppKey())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new OrgObserver<OrganizationUser>(holder.nickNameText.getContext()) {
          @Override public void onSuccess(OrganizationUser organizationUser) throws Exception {
            if (holder.nickNameText.getTag() == item) {
              holder.nickNameText.setText(
                  !TextUtils.isEmpty(organizationUser.getName()) ? organizationUser.getName()
                      : item.account);
            }
          }

          @Override public void onFailed(Throwable e) {
            MLog.e(e);
            e.printStackTrace();
            if (holder.nickNameText.getTag() == item) {
              holder.nickNameText.setText(item.account);
            }
          }
        });
    CommonApplication.getApp()
        .loadProfilePicture(holder.avatarImage, item.account, false, null);

    // State 0 shows the spinner and keeps the surface invisible but still laid out. State 1 shows
    // video only when it is live, and the mute icon when the member is muted. States 2 and 3 show
    // the spinner and remove the surface. Any other value leaves the views as the recycled holder
    // last had them.
    if (item.state == 0) {
      holder.loadingImage.setVisibility(View.VISIBLE);
      holder.surfaceView.setVisibility(View.INVISIBLE);
      holder.stateText.setVisibility(View.GONE);
    } else if (item.state == 1) {
      holder.loadingImage.setVisibility(View.GONE);
      holder.surfaceView.setVisibility(item.videoLive ? View.VISIBLE : View.INVISIBLE);
      holder.stateText.setVisibility(View.GONE);
      if (item.isMuted) {
        holder.muteImg.setVisibility(View.VISIBLE);
        // The volume image is hidden only for muted members; the unmuted branch does not touch it.
        holder.volumeImg.setVisibility(View.GONE);
      } else {
        holder.muteImg.setVisibility(View.GONE);
      }
    } else if (item.state == 2
        || item.state == 3) {
      holder.loadingImage.setVisibility(View.VISIBLE);
      holder.surfaceView.setVisibility(View.GONE);
      holder.stateText.setVisibility(View.GONE);
    }
    updateVolume(item.volume);
  }

  private void updateVolume(int volume) {

  }

  /**
   * 语音的状态信息
   */
  public void updateVolumeBar(AVChatGroupItem item) {

    // Finds nothing when the member has no bound tile, and then does nothing.
    AVChatGroupHolder holder = holders.get(getItemKey(item));

    if (holder != null) {
      holder.updateVolume(item);
    }
  }

  @Override public int getItemCount() {
    return datas.size();
  }

  /**
   * For example, team "t1" and account "alice" give "t1_alice"; the same account in two teams gets
   * two keys.
   */
  private String getItemKey(AVChatGroupItem item) {
    return item.teamId + "_" + item.account;
  }

  /**
   * Returns null when no tile is bound for the item, so callers must check before attaching a
   * video stream.
   */
  public AVChatSurfaceViewRenderer getViewHolderSurfaceView(AVChatGroupItem item) {
    AVChatGroupHolder holder = holders.get(getItemKey(item));
    if (holder != null) {
      return holder.getSurfaceView();
    }
    return null;
  }

  public class AVChatGroupHolder extends RecyclerView.ViewHolder {

    private final static int DEFAULT_AVATAR_THUMB_SIZE = 60;

    private ImageView avatarImage;
    private View loadingImage;
    private TextView nickNameText;
    private TextView stateText;
    private ProgressBar volumeBar;
    private AVChatSurfaceViewRenderer surfaceView;
    private ImageView volumeImg;
    private ImageView muteImg;

    public AVChatGroupHolder(View itemView) {
      super(itemView);
      avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image);
      loadingImage = itemView.findViewById(R.id.av_chat_loading_view);
      surfaceView = (AVChatSurfaceViewRenderer) itemView.findViewById(R.id.surface);
      nickNameText = (TextView) itemView.findViewById(R.id.nick_name_text);
      stateText = (TextView) itemView.findViewById(R.id.avchat_state_text);
      volumeBar = (ProgressBar) itemView.findViewById(R.id.avchat_volume);
      volumeImg = (ImageView) itemView.findViewById(R.id.av_chat_volume_img);
      muteImg = (ImageView) itemView.findViewById(R.id.av_chat_mute_img);
    }

    public void updateVolume(AVChatGroupItem item) {

    }

    public AVChatSurfaceViewRenderer getSurfaceView() {
      return surfaceView;
    }
  }
}
