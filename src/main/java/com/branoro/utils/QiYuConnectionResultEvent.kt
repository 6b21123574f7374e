/*
 * Logs the outcome of a staff-connection request reported by the Unicorn SDK. Code 200 counts as
 * success and logs the staff type, and anything else logs the code.
 */
package com.branoro.utils

import android.content.Context
import com.branoro.common.sdk.log.MLog
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.qiyukf.unicorn.api.event.entry.ConnectionStaffResultEntry

class QiYuConnectionResultEvent : UnicornEventBase<ConnectionStaffResultEntry?> {
    override fun onEvent(
        connectionStaffResultEntry: ConnectionStaffResultEntry?,
        context: Context?,
        callback: EventCallback<ConnectionStaffResultEntry?>?
    ) {
        // A null entry takes the else branch and logs "null" as the code.
        if (connectionStaffResultEntry != null && connectionStaffResultEntry.code == 200) {
            MLog.i(
                "请求客服成功，请求到的客服类型为:" + connectionStaffResultEntry.staffType
            )
        } else {
            MLog.i(
                "请求客服失败，失败的类型:" + (connectionStaffResultEntry?.code)
            )
        }
    }

}
