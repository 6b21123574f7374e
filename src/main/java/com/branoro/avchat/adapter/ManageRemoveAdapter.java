/*
 * Lists room members whose rows can be swiped open to show a delete action. Each bind starts an
 * asynchronous name lookup and loads the avatar. Swiping is allowed or blocked by the member's
 * user type. Taps on delete are passed, with the row's member, to the listener given to
 * setOnClickDeleteListener.
 */
package com.branoro.avchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.branoro.avchat.R;
import com.branoro.avchat.rest.result.RoomDetailResult;
import com.branoro.avchat.widget.CircleImageView;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ManageRemoveAdapter extends RecyclerView.Adapter<ManageRemoveAdapter.MyViewHolder> {

  private Context mContext;
  private List<RoomDetailResult.RoomMember> mDatas;
  /**
   * Null until set, and taps on delete are ignored while it stays null.
   */
  private OnClickDeleteListener mDeleteListener;

  public ManageRemoveAdapter(Context context, List<RoomDetailResult.RoomMember> datas) {
    mContext = context;
    mDatas = datas;
  }

  @Override
  public ManageRemoveAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    MyViewHolder viewHolder = new MyViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.view_av_chat_manage_remove_item, parent,
            false));
    return viewHolder;
  }

  @Override public void onBindViewHolder(final MyViewHolder holder, int position) {
    final RoomDetailResult.RoomMember item = mDatas.get(position);
    // The lookup runs off the main thread and its answer is shown on it, unless the holder has
    // been rebound to another member meanwhile (the tag holds the bound item). The user id is
    // shown when the lookup fails or the name is empty.
    holder.nameTv.setTag(item);
    Organization.getInstance(mContext).getUser(OrgRequestHeaderBuilder.min(), item.getUserId(),
        CommonApplication.getApp().getBaseAppKey()).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new OrgObserver<OrganizationUser>(mContext) {
      @Override public void onSuccess(OrganizationUser organizationUser) throws Exception {
        if (holder.nameTv.getTag() == item) {
          holder.nameTv.setText(
              !TextUtils.isEmpty(organizationUser.getName()) ? organizationUser.getName()
                  : item.getUserId());
        }
      }

      @Override public void onFailed(Throwable e) {
        MLog.e(e);
        if (holder.nameTv.getTag() == item) {
          holder.nameTv.setText(item.getUserId());
        }
      }
    });

    CommonApplication.getApp().loadProfilePicture(holder.headImg,item.getUserId(),null);

    // members of user type 1 cannot be removed
    if (item.getUserType() == 1) {
      // Both branches set the icon and the swipe flag, so a recycled row never keeps the previous
      // member's setting.
      holder.deleteImg.setBackgroundResource(R.drawable.ic_av_chat_delete_disable);
      holder.swipeLayout.setSwipeEnabled(false);
    } else {
      holder.deleteImg.setBackgroundResource(R.drawable.ic_av_chat_delete_n);
      holder.swipeLayout.setSwipeEnabled(true);
    }

    // A new listener on each bind makes a recycled row report its current member; mDeleteListener
    // is read at tap time, so a listener set after binding still takes effect.
    holder.deleteTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mDeleteListener != null) {
          mDeleteListener.onClickDelete(item);
        }
      }
    });
  }


  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {

    public TextView nameTv;
    public CircleImageView headImg;
    public TextView deleteTv;
    public ImageView deleteImg;
    public SwipeLayout swipeLayout;

    public MyViewHolder(View itemView) {
      super(itemView);
      // The layout's root view must be a SwipeLayout, or this cast throws.
      swipeLayout = (SwipeLayout) itemView;
      deleteImg = (ImageView) itemView.findViewById(R.id.av_chat_delete_img);
      nameTv = (TextView) itemView.findViewById(R.id.av_chat_member_name_tv);
      headImg = (CircleImageView) itemView.findViewById(R.id.av_chat_img_head);
      deleteTv = (TextView) itemView.findViewById(R.id.av_chat_delete);
    }
  }

  /**
   * Does not notify the adapter, so the caller must do so for the new list to show.
   */
  public void setDatas(List<RoomDetailResult.RoomMember> datas) {
    this.mDatas = datas;
  }

  public void setOnClickDeleteListener(OnClickDeleteListener listener) {
    mDeleteListener = listener;
  }

  public interface OnClickDeleteListener {

    void onClickDelete(RoomDetailResult.RoomMember item);
  }
}
