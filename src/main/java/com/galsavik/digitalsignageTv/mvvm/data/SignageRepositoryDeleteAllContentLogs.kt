/*
 * Clears all content logs through the content-log DAO, and throws NullPointerException if DBHelper
 * returns no instance.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

suspend fun deleteAllContentLogs() {
    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)
        ?.contentsLogDao()!!.deleteAllLogs()
}
