/*
 * Lists the user's favorite, non-hidden modules and lets each row open or download its module, or
 * be removed after a confirm dialog. When the view is built, it registers for EventBus
 * module-refresh events and a connectivity broadcast receiver. It shows the locally known modules
 * at once, then reloads them after a server refresh. onDestroyView undoes each registration, so
 * the two lifecycle methods must stay in step. Every reload rebuilds the list from ModuleBean
 * rather than changing rows in place.
 */
package com.branoro.fragment;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.connect.R;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 首页的应用：当前用户已添加的应用及其状态，点击打开或下载，长按移除；
 * 页面存在期间监听网络变化，下载中网络变化时询问是否继续。
 */
public class AppFragment extends McBaseFragment {
    /**
     * One receiver instance is reused, so the same object is registered when the view is built and
     * unregistered when it is destroyed.
     */
    private final ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver();
    private ModuleAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_app, container, false);
        mAdapter = new ModuleAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                ModuleUIHelper.handleModuleClick(getActivity(), mAdapter.getItem(position)));
        // Returning true consumes the long press so the row's click handler does not also fire.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            ModuleUIHelper.showDeleteConfirmDialog(getActivity(), mAdapter.getItem(position),
                    module -> ModuleBean.getInstance(mContext).removeFavorite(module));
            return true;
        });
        // Each of these three registrations is undone in onDestroyView; registering again without
        // that would fail or leak.
        EventBus.getDefault().register(this);
        mActivity.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectionChangeReceiver.Observer.getInstance().attach(getActivity());
        // Fills the list from what ModuleBean already holds, before the refresh below returns.
        load();
        ModuleBean.getInstance(mContext).refreshModules()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(modules -> load(), e -> ToastBean.getInstance()
                        .showToast(getString(R.string.module_refresh_failed, e.getMessage())));
        return list;
    }

    /**
     * Delivered on the main thread because load touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        load();
    }

    private void load() {
        List<ModuleInfo> modules = new ArrayList<>();
        // Only modules that are marked favorite and not hidden are shown; an empty result leaves
        // an empty list.
        for (ModuleInfo module : ModuleBean.getInstance(mContext).getModules()) {
            if (module.isFavorite() && !module.isHidden()) {
                modules.add(module);
            }
        }
        mAdapter.setData(modules);
    }

    @Override
    public void onDestroyView() {
        // Teardown follows the reverse order of setup in onCreateView.
        ConnectionChangeReceiver.Observer.getInstance().onDestroy();
        mActivity.unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private class ModuleAdapter extends McBaseAdapter<ModuleInfo> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_module, parent, false);
            }
            ModuleInfo module = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_module_name)).setText(module.getName());
            ProgressButton button = convertView.findViewById(R.id.pb_module);
            // The button's look comes from the module's current state each time the row is bound,
            // so a reload updates progress.
            ModuleUIHelper.updateProgressButton(module, button);
            // The button runs the same action as tapping the row.
            button.setOnClickListener(v -> ModuleUIHelper.handleModuleClick(getActivity(), module));
            return convertView;
        }
    }
}
