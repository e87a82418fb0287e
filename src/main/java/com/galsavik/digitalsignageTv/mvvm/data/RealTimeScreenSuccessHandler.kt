/*
 * Turns a successful real-time screen upload into a success Resource: when the response has a
 * body, it sets an OK result with code 200 on the LiveData held in resultRef, and with no body it
 * only writes a debug message.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.MutableLiveData
import common.Resource
import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

class RealTimeScreenSuccessHandler(
    private val resultRef: Ref.ObjectRef<MutableLiveData<Resource<Any>>>,
    private val repository: SignageRepository
) : (Response<ResponseBody>) -> Unit {

    override fun invoke(response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    val result = Resource<Any>(true, ApiClient.ResponseCode.OK, "Success", "", 200, null)
                    // This uses setValue, not postValue, so this handler must run on the main
                    // thread.
                    resultRef.element.setValue(result)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                AppLogger.getInstance().debug(repository.TAG, "sendRealTimeScreen: Upload request is failed")
            }
        }
    }
}
