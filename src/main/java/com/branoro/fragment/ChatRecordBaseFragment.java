/*
 * Base fragment for chat-record pages: it builds the page view, reads the conversation from its
 * arguments and runs a one-time lazy load, and switches the shared action bar between normal and
 * edit mode. onCreateView takes the host's action bar custom view and its select-all checkbox,
 * then inflates or reuses the root view. onViewCreated runs beforeInject (managers, sid, sidType,
 * name), then ButterKnife binding, then afterView. lazyLoad fires once, only after onResume has
 * run and the page is visible, whichever happens first. switchMode flips isEdit and
 * restoreActionBar syncs the back button, select-all box and manage label to it.
 */
package com.branoro.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branoro.R;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;

public abstract class ChatRecordBaseFragment extends McBaseFragment {
    public static final String SID_ARG = "sid";
    public static final String NAME_ARG = "name";
    protected String mSid;
    protected String mUid;
    protected String mName;
    protected boolean isEdit = false;
    protected boolean hasInit = false;
    protected boolean loaded = false;
    protected boolean canLoadMore = true;
    protected MessageManager mMessageManager;
    protected SidManager sidManager;
    private boolean mIsVisibleToUser;
    protected View mRootView;
    private Unbinder unbinder;
    protected View barView;
    protected View backButton;
    protected TextView editButton;
    protected CheckBox selectButton;
    protected int sidType = 0;//0 联系人，1群聊，2公众号


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires a McBaseActivity host whose support action bar has a custom view containing
        // actionbar_back and is a RelativeLayout (see createSelectAllButton).
        if(!(getActivity() instanceof McBaseActivity)){
            throw new IllegalArgumentException("activity must extends ChatRecordActivity");
        }
        McBaseActivity activity = (McBaseActivity) getActivity();
        barView = activity.getSupportActionBar().getCustomView();
        backButton = barView.findViewById(R.id.actionbar_back);
        selectButton = createSelectAllButton(barView);
        // A cached root view may still be attached to the previous container; it is detached
        // because Android refuses to add a view that already has a parent.
        if(cacheRootView() && mRootView != null) {
            ViewGroup mViewGroup = (ViewGroup) mRootView.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(mRootView);
            }
        }else{
            mRootView = inflater.inflate(getLayoutId(),container,false);
        }
        return mRootView;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        beforeInject();
        // beforeInject runs first so that the arguments and managers are ready before binding and
        // before afterView uses them.
        unbinder = ButterKnife.bind(this, view);
        afterView();
    }

    protected void afterView() {
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @CallSuper
    protected void beforeInject() {
        mMessageManager = MIMClient.getManager(MessageManager.class);
        sidManager = MIMClient.getManager(SidManager.class);
        // getArguments() must be non-null and carry SID_ARG; a sid of type GROUPCHAT gives sidType
        // 1, SERVICE_NO gives 2, anything else 0.
        mSid = getArguments().getString(SID_ARG);
        SidManager.Type type = sidManager.getType(mSid);
        switch (type){
            case GROUPCHAT:sidType = 1;break;
            case SERVICE_NO:sidType = 2;break;
            default:sidType = 0;break;
        }
        mName = getArguments().getString(NAME_ARG);
    }

    @Override
    public void onResume() {
        super.onResume();
        hasInit = true;
        // Covers a visible hint that arrived before onResume: hint true with hasInit false loads
        // nothing, then onResume sets hasInit and loads here.
        if (mIsVisibleToUser && !loaded) {
            lazyLoad();
        }
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Once loaded is true, later visibility only refreshes the action bar, so a page shown
        // again keeps its data and reapplies its own edit state to the shared bar.
        if (isVisibleToUser && hasInit) {
            restoreActionBar();
            if (!loaded) {
                lazyLoad();
            }
        }
    }

    @CallSuper
    protected void lazyLoad() {
        // Overrides must call super, or loaded stays false and every onResume or visible hint
        // loads again.
        loaded=true;
    }

    /**
     * Splits RecyclerView scroll callbacks into edge and direction events; the top check comes
     * first, so a list too short to scroll reports only onScrolledToTop.
     */
    abstract static class OnVerticalScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!recyclerView.canScrollVertically(-1)) {
                // We have reached the very top of the list
                onScrolledToTop();
            } else if (!recyclerView.canScrollVertically(1)) {
                // We have reached the very bottom of the list
                onScrolledToBottom();
            }
            if (dy < 0) {
                onScrolledUp(dy);
            } else if (dy > 0) {
                onScrolledDown(dy);
            }
        }

        /**
         * The dy variants forward to the no-argument hooks, so subclasses may override either
         * form.
         */
        public void onScrolledUp(int dy) {
            onScrolledUp();
        }
        public void onScrolledDown(int dy) {
            onScrolledDown();
        }
        public void onScrolledToTop() {
        }
        public void onScrolledUp() {
        }
        public void onScrolledDown() {
        }
        public void onScrolledToBottom() {
        }
    }

    protected void restoreActionBar() {
        // Looked up on each call; if the bar has no action_manage view the label update is skipped
        // but visibility still switches.
        editButton = barView.findViewById(com.branoro.connect.R.id.action_manage);
        if (isEdit) {
            backButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
            if(editButton!=null) {
                editButton.setText(com.branoro.im.sdk.R.string.cancel);
            }
        }else{
            backButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
            if(editButton!=null) {
                editButton.setText(com.branoro.connect.R.string.label_app_manage);
            }
        }

    }

    public final void switchMode() {
        // The activity receives !isEdit, so entering edit mode passes false to
        // ChatRecordActivity.setEnable and leaving it passes true.
        isEdit = !isEdit;
        if(getActivity() instanceof ChatRecordActivity){
            ((ChatRecordActivity) getActivity()).setEnable(!isEdit);
        }
        restoreActionBar();
    }

    private static CheckBox createSelectAllButton(View barView) {
        int padding = ScreenUtil.dip2px(barView.getContext(),10);
        // Reuses a checkbox already added to the bar, so several fragments sharing one action bar
        // do not stack duplicates.
        CheckBox selectButton = barView.findViewById(com.branoro.wrap.R.id.allSelectButton);
        if(selectButton==null) {
            selectButton = new CheckBox(barView.getContext());
            selectButton.setId(com.branoro.wrap.R.id.allSelectButton);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With no check drawable the box shows only its text, which the listener switches
            // between the select-all and cancel labels.
            selectButton.setButtonDrawable(null);
            selectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setText(isChecked ? com.branoro.im.sdk.R.string.cancel : com.branoro.connect.R.string.chat_record_all_select);
                }
            });
            selectButton.setGravity(Gravity.CENTER);
            selectButton.setPadding(padding, padding, padding, padding);
            selectButton.setText(com.branoro.connect.R.string.chat_record_all_select);

            final int[] attrs = {R.attr.actionbar_text_color};
            TypedArray a = barView.getContext().obtainStyledAttributes(attrs);
            // Falls back to opaque black when the theme lacks actionbar_text_color.
            int textColor = a.getColor(0, 0xff000000);
            a.recycle();
            selectButton.setTextColor(textColor);
            selectButton.setLayoutParams(lp);
            selectButton.setVisibility(View.GONE);
            ((RelativeLayout) barView).addView(selectButton);
        }
        return selectButton;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.branoro.connect.R.id.action_manage) {
            // Every fragment with an options menu can get this item; only the visible one toggles,
            // but each consumes the event.
            if (mIsVisibleToUser) switchMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true：重复使用rootView，false：不缓存rootView，每次onCreateView都会重新创建。
     */
    protected boolean cacheRootView(){
        return false;
    }

    @LayoutRes
    protected abstract int getLayoutId();
    protected final boolean hasDeleted(IMMessage msg){
        // Deleted ids are one string per sid under "delIds_" plus the sid; the check is a plain
        // substring match of the mid in that string.
        String delIds = ConfigBean.getInstance().get("delIds_" + msg.getSId(),"", true);
        return delIds.contains(msg.getMid());
    }

    protected final boolean online(IMMessage message) {
        // Reads the raw body text, so it matches only the exact form "online":1 with no whitespace
        // around the colon.
        return message.getBody().contains("\"online\":1");
    }
}
