/*
 * Builds a JSON object that describes the signed-in user, from the application interface returned
 * by WebAidlManger. getUserInfo hands it straight to a Callback. updateToken first runs
 * ModuleBean's auto-login observable and then rebuilds the object, showing a loading indicator on
 * BaseActivity contexts. When the avatar is missing, getUserObject fetches it with a blocking call
 * and caches it in ConfigBean under "sys_avatar" plus the uid, the same key QiYuHelper reads.
 */
package com.branoro.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.branoro.bean.ConfigBean
import com.branoro.common.sdk.log.MLog
import com.branoro.commonui.activity.BaseActivity
import com.branoro.map.sdk.MapSDK
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.model.MapUserInfo
import com.branoro.web.WebAidlManger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

object UserPluginHelper {
    /**
     * Pairs a storing time in milliseconds with a user object; release resets it to null.
     */
    private var userInfoPair: Pair<Long, JSONObject>? = null
    @JvmStatic
    @SuppressLint("CheckResult")
    @Synchronized
    fun getUserInfo(context: Context, args: JSONArray?, callback: Callback) {
        // The object is built on the caller's thread and may block on the avatar fetch;
        // @Synchronized makes concurrent calls run one at a time.
        callback.onResult(getUserObject(context))
    }


    @JvmStatic
    @SuppressLint("CheckResult")
    fun updateToken(context: Context): Observable<JSONObject> {
        // The loading indicator appears as soon as this method is called, before anything
        // subscribes.
        if (context is BaseActivity) {
            context.showLoading()
        }
        return ModuleBean.getInstance(context).autoLoginObservable
            .map {
                // The user object is rebuilt after each auto-login emission, so it reflects any
                // refreshed tokens.
                getUserObject(context)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally hides the indicator whether the chain completes, errors or is
                // disposed.
                if (context is BaseActivity) {
                    context.hideLoading()
                }
            }
            .subscribeOn(Schedulers.io())
    }

    private fun updateUserInfoPair(data: JSONObject) {
        userInfoPair = Pair(System.currentTimeMillis(), data)
    }

    @JvmStatic
    fun release() {
        userInfoPair = null
    }

    private fun getUserObject(context: Context?): JSONObject {
        // The result stays empty when the map is not logged in or the first call throws; keys put
        // before a later exception remain.
        val result = JSONObject()
        runCatching {
            val aidlFactory = WebAidlManger.getInterface()
            val iApplication = aidlFactory.iApplication
            if (iApplication.isMapLogin) {
                val user = iApplication.mapCurrentUser
                val imInfo = iApplication.imUserInfo
                // Android's JSONObject.put with a null value removes the key, so missing fields
                // are left out of the result rather than stored as null.
                result.put("uid", user?.uid)
                try {
                    // The same token goes under both keys; if reading it throws, both keys are
                    // absent.
                    result.put("idm_token", iApplication.idmToken)
                    result.put("extraToken", iApplication.idmToken)
                } catch (e: Exception) {
                    result.put("idm_token", null)
                    result.put("extraToken", null)
                }
                try {
                    val imInfo = iApplication.imUserInfo
                    // Any missing level in this chain throws, and the catch leaves Cookie absent.
                    result.put("Cookie", imInfo.user.extras.cookies);
                } catch (e: Exception) {
                    result.put("Cookie", null);
                }

                if (user != null) {
                    val mapExtra = iApplication.getOrgUserExtras(user)
                    if (!TextUtils.isEmpty(mapExtra)) {
                        MLog.d("extra $mapExtra")

                        runCatching {
                            // A parse failure skips only vendorId, and the raw extra string is
                            // still stored; optString gives "" when vendorId is missing.
                            result.put("vendorId", JSONObject(mapExtra).optString("vendorId"))
                        }
                        result.put("extra", mapExtra)
                    }
                }
                result.put("mail", user?.email)
                var avatar: String? = null
                user?.uid?.let {
                    avatar = ConfigBean.getInstance().get("sys_avatar" + it, "")
                }
                // On a cache miss, the first avatar response is awaited on the calling thread;
                // only a non-empty URL is cached, so later calls skip the fetch.
                if (avatar.isNullOrBlank()) {
                    runCatching {
                        MapSDK.provideMapRestClient(context).userAvatar.blockingFirst().apply {
                            avatar = this.data.url
                            if (!TextUtils.isEmpty(avatar)) {
                                ConfigBean.getInstance().config(
                                    "sys_avatar" + user?.uid,
                                    avatar
                                )

                            }
                        }
                    }
                }
                result.put("avatar", avatar)
                result.put("cn", user?.name)
                result.put("gender", user?.sex)
                result.put("mobile", user?.mobile)
                result.put("fullDeptName", user?.fullDeptName)
                result.put("departmentName", user?.deptName)
                result.put("dept", user?.deptName)
                result.put("address", user?.address)
                val extra = user?.getExtras(MapUserInfo.UserExtras::class.java)
                if (extra != null) {
                    result.put("employeenumber", extra.employeeNumber);
                    result.put("positionName", extra.positionName);
                }
                // The access token is added only when the map uid is non-empty.
                if (!TextUtils.isEmpty(iApplication.mapUid)) {
                    result.put("ssoToken", iApplication.accessToken)
                }
                if (null != imInfo?.privileges) {
                    // Roles are added only when the privileges object is present.
                    result.put("roles", imInfo.privileges.roles);
                }
                //idCard
                try {
                    // Uses the same nested lookup as Cookie, so any missing level leaves idCard
                    // absent.
                    val imInfo = iApplication.imUserInfo
                    result.put("idCard", imInfo.user.extras.idcard);
                } catch (e: Exception) {
                    result.put("idCard", null);
                }
            }
        }
        return result
    }

    /**
     * Receives the user object built by getUserInfo.
     */
    interface Callback {
        fun onResult(data: JSONObject)
    }
}
