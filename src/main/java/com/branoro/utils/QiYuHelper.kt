/*
 * Keeps a per-account on/off flag for a staff-assistant entry view and opens the Unicorn service
 * screen when that view is tapped. The flag lives in ConfigBean under a key made from a fixed
 * prefix plus the last login-page username, and defaults to true. bindView hides the view, shows
 * it once the stored flag loads on an io thread, sends throttled taps to open, and registers this
 * object as a lifecycle observer. antaServiceCheck saves a new flag and updates the same view.
 * setUser, called on its own, pushes the logged-in user's profile to Unicorn as a JSON array.
 */
package com.branoro.utils

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.util.TimeUtil
import com.branoro.bean.ConfigBean
import com.branoro.common.sdk.log.MLog
import com.branoro.connect.R
import com.branoro.map.sdk.MapSDK
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * The object keeps a View in a static field, and onDestroy clears it.
 */
@SuppressLint("StaticFieldLeak")
object QiYuHelper : LifecycleObserver {

    /**
     * The username is appended to this prefix, so each account gets its own flag, for example
     * "key_anta_service_user1".
     */
    private const val KEY_ANTA_SERVICE = "key_anta_service_"
    /**
     * Holds only the most recently bound view; while it is null, antaServiceCheck just saves the
     * flag.
     */
    private var staffAssistantView: View? = null

    @JvmStatic
    @SuppressLint("CheckResult")
    fun antaServiceCheck(enable: Boolean) {
        // The write runs on an io thread and the visibility change on the main thread; if the
        // write throws, the error is logged and visibility is left as it was.
        Observable.just(enable)
            .doOnNext {
                ConfigBean.getInstance()
                    .config(
                        KEY_ANTA_SERVICE + ConfigBean.getInstance().get("sys_last_login_page_username"),
                        it
                    )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                staffAssistantView?.visibility = if (it) View.VISIBLE else View.GONE
            }, {
                MLog.e(it)
            })
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun getAntaServiceCheck(): Observable<Boolean> {
        // fromCallable defers the read until subscription; an account with no stored value reads
        // true, so the view is shown.
        return Observable.fromCallable<Boolean> {
            ConfigBean.getInstance().getBoolean(
                KEY_ANTA_SERVICE + ConfigBean.getInstance().get("sys_last_login_page_username"),
                true
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun bindView(lifecycle: Lifecycle?, view: View?) {
        // If either argument is null, nothing is bound.
        if (lifecycle != null && view != null) {
            // The view stays hidden until the stored flag arrives, so it never flashes for a
            // disabled account.
            view.visibility = View.GONE
            staffAssistantView = view
            getAntaServiceCheck().subscribe {
                view.visibility = if (it) View.VISIBLE else View.GONE
            }
            RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)//防止500ms内重复点击
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    open(view.context)
                }
            // Registering lets onDestroy release the view when the owner is destroyed.
            lifecycle.addObserver(this)
        }
    }

    @JvmStatic
    fun setUser(context: Context?) {


        // Any exception while building or sending the user info is swallowed, and Unicorn keeps
        // whatever info it had.
        runCatching {

            // When no one is logged in, the Unicorn user info is left unchanged.
            if (MapSDK.isLogin()) {
                val yingshiUserInfo = YSFUserInfo()
                //设置用户 id
                yingshiUserInfo.userId = MapSDK.getUid()
                //设置授权验证信息
                yingshiUserInfo.authToken = "auth-token-from-user-server"
                val user = MapSDK.getCurrentUser()
                val uid = user.uid
                val userName = user.name
                val mobile = user.mobile
                val email = user.email
                val sex = user.sex

                // The time of this call is sent as the last login value.
                val lastLogin =
                    TimeUtil.formatDateToYMDHMS(Date().time)


                // Each entry has a key and value; mobile_phone is flagged hidden, and the entries
                // with index and label also carry an order number and a caption.
                val infoArray = JSONArray()
                val realNameObj = JSONObject()
                realNameObj.put("key", "real_name")
                realNameObj.put("value", userName)
                infoArray.put(realNameObj)
                val mobilePhoneObj = JSONObject()
                mobilePhoneObj.put("key", "mobile_phone")
                mobilePhoneObj.put("hidden", true)
                mobilePhoneObj.put("value", mobile)
                infoArray.put(mobilePhoneObj)
                val emailObj = JSONObject()
                emailObj.put("key", "email")
                emailObj.put("value", email)
                infoArray.put(emailObj)
                val avatarObj = JSONObject()
                avatarObj.put("key", "avatar")
                // Reads the avatar URL that UserPluginHelper caches under "sys_avatar" plus the
                // uid, or an empty string if none is cached.
                avatarObj.put("value", ConfigBean.getInstance().get("sys_avatar" + uid, ""))
                infoArray.put(avatarObj)
                val accountObj = JSONObject()
                accountObj.put("index", 0)
                accountObj.put("key", "account")
                accountObj.put("label", "账号")
                accountObj.put("value", uid)
                accountObj.put("href", "")
                infoArray.put(accountObj)
                val sexObj = JSONObject()
                sexObj.put("index", 1)
                sexObj.put("key", "sex")
                sexObj.put("label", "性别")
                sexObj.put("value", sex)
                infoArray.put(sexObj)

                val regDateObj = JSONObject()
                regDateObj.put("index", 5)
                regDateObj.put("key", "reg_date")
                regDateObj.put("label", "注册日期")
                // The registration date is always sent empty.
                regDateObj.put("value", "")
                infoArray.put(regDateObj)

                val previousObj = JSONObject()
                previousObj.put("index", 6)
                previousObj.put("key", "last_login")
                previousObj.put("label", "上次登录时间")
                previousObj.put("value", lastLogin)
                infoArray.put(previousObj)

                //用户信息拼接成一个 JSON 数组
                yingshiUserInfo.data = infoArray.toString()

                MLog.i("Unicorn userInfo: ${yingshiUserInfo.data}")
                //修改全局用户信息
                Unicorn.setUserInfo(yingshiUserInfo)
            }
        }
    }

    @JvmStatic
    private fun open(context: Context?) {
        // The title is null when context is null, and the same title is used for the screen and
        // the consult source.
        val title = context?.getString(R.string.staff_assistant)
        Unicorn.openServiceActivity(
            context, title,
            ConsultSource(
                "https://service.example/",
                title,
                null
            )
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Only logs; stopping does not release the view.
        MLog.i("QiYuHelper onStop")
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Drops the view so the static field stops holding it after its owner is destroyed.
        staffAssistantView = null

    }
}
