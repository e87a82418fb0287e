/*
 * Adds a repository extension that passes headers, agent name and email, and an optional file part
 * unchanged to ApiService's upload instance.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody

suspend fun SignageRepository.postAppDebugLog(headerMap: HashMap<String, String>,
                                              agentName: RequestBody,
                                              agentEmail: RequestBody,
                                              fileToUpload: MultipartBody.Part?) = ApiService.getUploadInstance().uploadDebugLog(headerMap, agentName, agentEmail, fileToUpload)
