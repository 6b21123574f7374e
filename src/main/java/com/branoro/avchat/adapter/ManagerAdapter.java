/*
 * Binds a list of DataModel rows into a RecyclerView, where each row's type picks both the layout
 * and which holder fields exist: type 1 is a mute-all toggle, type 2 an action row for adding or
 * removing members, and type 3 a room member row. Bind output depends on two flags set from
 * outside, isManager and isMuteAllEnabled, and on each member's user type, status and sound
 * status. Clicks are passed to optional listeners that are read only when the click happens. The
 * row list is shared by reference with the caller, and the adapter never calls a notify method
 * itself.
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

import com.branoro.avchat.R;
import com.branoro.avchat.rest.result.RoomDetailResult;
import com.branoro.avchat.widget.CircleImageView;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * Held by reference, not copied. getItemCount, getItemViewType and onBindViewHolder all read
     * this same list, so any change the caller makes through its own reference shows up on the
     * next bind.
     */
    private ArrayList<DataModel> mDatas;
    private OnClickMuteListener mMuteListener;
    private OnClickMuteAllListener mMuteAllListener;
    private OnClickRemoveItemListener mRemoveItemListener;
    private OnClickRedialListener mRedialListener;
    private OnClickAddItemListener mAddItemListener;
    /**
     * Starts false. It decides whether an accepted, unmuted member gets a clickable mute button,
     * and where the type 2 action rows are expected to sit.
     */
    private boolean isManager;
    /**
     * Starts true. When false, the mute-all toggle is disabled and drawn with the pressed checkbox
     * drawable.
     */
    private boolean isMuteAllEnabled=true;

    public ManagerAdapter(Context context, ArrayList<DataModel> datas){
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Read only during bind, so rows already on screen keep their old layout until they are
     * rebound.
     */
    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public boolean isMuteAllEnabled() {
        return isMuteAllEnabled;
    }

    /**
     * Takes effect only when the type 1 row is next bound. Nothing is redrawn here.
     */
    public void setMuteAllEnabled(boolean muteAllEnabled) {
        isMuteAllEnabled = muteAllEnabled;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = null;
        // Any view type other than 1, 2 or 3 falls back to the type 1 layout. The holder then
        // looks up no views, and onBindViewHolder leaves such a row untouched.
        switch (viewType){
            case DataModel.DATA_TYPE_1:
                holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_av_chat_manager_item_1,parent,false), viewType);
                break;
            case DataModel.DATA_TYPE_2:
                holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_av_chat_manager_item_2,parent,false), viewType);
                break;
            case DataModel.DATA_TYPE_3:
                holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_av_chat_manager_item_3,parent,false), viewType);
                break;
            default:
                holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_av_chat_manager_item_1,parent,false), viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,  int position) {

        // The type and the model come from the same list entry, so both describe this position.
        final int type = getItemViewType(position);
        final DataModel model = mDatas.get(position);
        if (type == DataModel.DATA_TYPE_3){

            //加载人名，头像
            // The lookup runs off the main thread. The tag marks the row's model, so a name that
            // comes back after the holder is rebound to another row is dropped.
            holder.mMemberName.setTag(model);
            // The user id is the lookup key. The name falls back to the user id when the result
            // name is empty or the call fails.
            Organization.getInstance(mContext).getUser(OrgRequestHeaderBuilder.min(), model.getRoomMember().getUserId(), CommonApplication.getApp().getBaseAppKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<OrganizationUser>(mContext) {
                        @Override
                        public void onSuccess(OrganizationUser result) throws Exception {
                            // This is a reference comparison, so only the exact model object this
                            // bind set as the tag counts. An equal but distinct object would not
                            // match.
                            if (holder.mMemberName.getTag() == model) {
                                holder.mMemberName.setText(!TextUtils.isEmpty(result.getName())?result.getName():model.getRoomMember().getUserId());
                            }

                        }
                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e(e);
                            if (holder.mMemberName.getTag() == model) {
                                holder.mMemberName.setText(model.getRoomMember().getUserId());
                            }
                        }
                    });
            // The picture is loaded by user id for every member row, whatever the member's status.
            CommonApplication.getApp().loadProfilePicture(holder.mHead,model.getRoomMember().getUserId(),null);


            // The host row hides the mute icon, the mute button and the status text, and shows only
            // the host label.
            if(model.getRoomMember().getUserType()==1){ //群主
                holder.mMuteImg.setVisibility(View.GONE);
                holder.mMuteBtn.setVisibility(View.GONE);
                holder.mStatusTv.setVisibility(View.GONE);
                holder.mHostTv.setVisibility(View.VISIBLE);
            }else{
                holder.mHostTv.setVisibility(View.GONE);
                // A status 3 row resets the button text here, because a recycled row may still
                // carry the text set by the status 2 or 4 branch.
                if(model.getRoomMember().getUserStatus()==3) { //已接听
                    holder.mStatusTv.setVisibility(View.GONE);
                    holder.mMuteBtn.setText("\u9759\u97f3");
                    // Sound status 1 with a manager viewer gives a clickable mute button. With a
                    // non-manager viewer it shows the unmute icon instead. Any other sound status
                    // shows the mute icon and no button.
                    if (model.getRoomMember().getUserSoundStatus() == 1) {
                        holder.mMuteImg.setVisibility(View.GONE);
                        if (isManager) {
                            holder.mMuteImg.setVisibility(View.GONE);
                            holder.mMuteBtn.setVisibility(View.VISIBLE);
                            // The listener captures this bind's model, so each rebind replaces it
                            // with one for the new member.
                            holder.mMuteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mMuteListener != null) {
                                        mMuteListener.onClickMute(model.getRoomMember());
                                    }
                                }
                            });
                        } else {
                            holder.mMuteBtn.setVisibility(View.GONE);
                            holder.mMuteImg.setBackgroundResource(R.drawable.ic_av_chat_unmute);
                            holder.mMuteImg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.mMuteImg.setBackgroundResource(R.drawable.ic_av_chat_mute);
                        holder.mMuteImg.setVisibility(View.VISIBLE);
                        holder.mMuteBtn.setVisibility(View.GONE);
                    }
                }else {
                    // For any status other than 3, the icon and button start hidden. Statuses 1
                    // and 5 then show the status text, statuses 2 and 4 show the button as redial,
                    // and any other value changes no further views.
                    holder.mMuteImg.setVisibility(View.GONE);
                    holder.mMuteBtn.setVisibility(View.GONE);
                        if (model.getRoomMember().getUserStatus()==1) //未响应（邀请中）
                        {
                            holder.mStatusTv.setVisibility(View.VISIBLE);
                            holder.mStatusTv.setText("\u9080\u8bf7\u4e2d...");
                        } else if (model.getRoomMember().getUserStatus()==2||model.getRoomMember().getUserStatus()==4){ //已拒绝或挂断
                            holder.mMuteBtn.setVisibility(View.VISIBLE);
                            holder.mStatusTv.setVisibility(View.GONE);
                            holder.mMuteBtn.setText("\u91cd\u62e8");
                            // The redial action reuses the mute button view, so this listener
                            // replaces any mute listener the row had before it was recycled.
                            holder.mMuteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mRedialListener!=null){
                                        mRedialListener.onClickRedial(model.getRoomMember());
                                    }
                                }
                            });
                        }
                    else if(model.getRoomMember().getUserStatus()==5){ //正在呼叫
                            holder.mStatusTv.setVisibility(View.VISIBLE);
                            holder.mStatusTv.setText("\u91cd\u62e8\u4e2d...");
                        }
                }
            }

        }else if (type == DataModel.DATA_TYPE_2){

            // The position of the action rows depends on the role. A non-manager has the add row
            // at position 0. A manager has the add row at position 1 and the remove row last.
            // Every row starts as the add row, so a recycled remove row does not keep its icon
            // and text.
            holder.mHead.setImageResource(R.drawable.av_chat_icon);
            holder.mMemberName.setText(R.string.av_chat_add_member);
            // Example: a manager list of 6 rows makes the type 2 row at position 5 the remove row
            // and the one at position 1 the add row. A type 2 row at any other position gets the
            // add look but no listener here.
            if (!isManager)
            {
                if (position==0){
                    holder.mRootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAddItemListener!=null){
                                mAddItemListener.onClickAddItem();
                            }
                        }
                    });
                }
            }else{
                // The last-position check runs before the position 1 check. In a two-row manager
                // list, position 1 therefore becomes the remove row.
                if (position==mDatas.size()-1){
                    holder.mHead.setImageResource(R.drawable.ic_av_chat_manage_delete);
                    holder.mMemberName.setText("\u79fb\u9664\u6210\u5458");
                    holder.mRootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mRemoveItemListener!=null){
                                mRemoveItemListener.onClickRemoveItem();
                            }
                        }
                    });
                }else if (position==1){
                    holder.mRootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAddItemListener!=null){
                                mAddItemListener.onClickAddItem();
                            }
                        }
                    });
                }
            }

        }else if (type == DataModel.DATA_TYPE_1){
            // Both the enabled state and the drawable follow isMuteAllEnabled; true gives the
            // normal checkbox drawable.
            holder.mMuteAll.setEnabled(isMuteAllEnabled);
            holder.mMuteAll.setBackgroundResource(isMuteAllEnabled?R.drawable.green_checkbox_normal : R.drawable.green_checkbox_pressed);
            holder.mMuteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMuteAllListener!=null){
                        // The toggle view itself is handed to the listener.
                        mMuteAllListener.onClickAllMute(holder.mMuteAll);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's own stored type is its view type, and onCreateViewHolder maps it to a layout.
        return mDatas.get(position).getType();
    }

    /**
     * Only replaces the list reference and calls no notify method. The RecyclerView shows the new
     * list only after it is told to refresh.
     */
    public void setDatas(ArrayList<DataModel> datas){
        this.mDatas = datas;
    }

    /**
     * All listener setters just store the reference. Bound rows read the fields when clicked, so a
     * listener set after binding still works for rows already shown, and a null one makes the
     * click do nothing.
     */
    public void setOnClickMuteListener(OnClickMuteListener muteListener){
        this.mMuteListener = muteListener;
    }
    public void setOnClickMuteAllListener(OnClickMuteAllListener muteAllListener){
        this.mMuteAllListener = muteAllListener;
    }
    public void setOnClickRemoveItemListener(OnClickRemoveItemListener removeItemListener){
        this.mRemoveItemListener = removeItemListener;
    }

    public void setOnClickRedialListener(OnClickRedialListener redialListener){
        this.mRedialListener = redialListener;
    }

    public void setOnClickAddItemListener(OnClickAddItemListener addItemListener){
        this.mAddItemListener = addItemListener;
    }

    public interface OnClickMuteListener{
        void onClickMute(RoomDetailResult.RoomMember roomMember);
    }

    public interface OnClickMuteAllListener{
        void onClickAllMute(ImageView muteImg);
    }

    public interface OnClickRemoveItemListener{
        void onClickRemoveItem();
    }

    public interface OnClickRedialListener{
        void onClickRedial(RoomDetailResult.RoomMember roomMember);
    }

    public interface OnClickAddItemListener{
        void onClickAddItem();
    }

    /**
     * Only the fields for the constructor's type are filled and the rest stay null, so bind code
     * must touch only the fields that belong to that row type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
         public CircleImageView mHead;
         public TextView mMemberName;
         public TextView mMuteBtn;
         public TextView mHostTv;
         public ImageView mMuteImg;
         public TextView mStatusTv;
         public ImageView mMuteAll;
         public View mRootView;
        /**
         * The type must match the layout inflated into itemView, or the lookups return null.
         */
        public MyViewHolder(View itemView,int type) {
            super(itemView);
            if (type==DataModel.DATA_TYPE_3){
                mHead = (CircleImageView) itemView.findViewById(R.id.av_chat_img_head);
                mMemberName = (TextView) itemView.findViewById(R.id.av_chat_member_name_tv);
                mMuteBtn = (TextView) itemView.findViewById(R.id.av_chat_btn_mute);
                mMuteImg = (ImageView) itemView.findViewById(R.id.av_chat_img_mute);
                mStatusTv = (TextView) itemView.findViewById(R.id.av_chat_tv_status);
                mHostTv = (TextView) itemView.findViewById(R.id.av_chat_host_tv);
            }else if (type==DataModel.DATA_TYPE_2){
                mHead = (CircleImageView) itemView.findViewById(R.id.av_chat_img_head);
                mMemberName= (TextView) itemView.findViewById(R.id.av_chat_member_name_tv);
                mRootView = itemView.findViewById(R.id.av_chat_manage_item_view);
            }else if (type==DataModel.DATA_TYPE_1){
                mMuteAll = (ImageView) itemView.findViewById(R.id.av_chat_mute_all);
            }
        }
    }

    /**
     * One list row. Its type picks the layout, and its member is read only for type 3 rows, so
     * type 1 and 2 rows may carry a null member.
     */
    public static class DataModel{
        public static final int DATA_TYPE_1 = 1;
        public static final int DATA_TYPE_2 = 2;
        public static final int DATA_TYPE_3 = 3;

        public DataModel(int type, RoomDetailResult.RoomMember member) {
            mType = type;
            mRoomMember = member;
        }

        public int getType() {
            return mType;
        }

        /**
         * The stored type is read on every getItemViewType call, so a shown row switches layout
         * only after a rebind creates a fitting holder.
         */
        public void setType(int type) {
            this.mType = type;
        }

        private int mType;
        private RoomDetailResult.RoomMember mRoomMember;

        public RoomDetailResult.RoomMember getRoomMember() {
            return mRoomMember;
        }

        public void setRoomMember(RoomDetailResult.RoomMember roomMember) {
           this.mRoomMember = roomMember;
        }
    }
}
