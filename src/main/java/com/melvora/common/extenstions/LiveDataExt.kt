/*
 * Helpers that move a Response LiveData between loading, error and success states, plus an observe
 * wrapper that drops null values.
 */
package com.melvora.common.extenstions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melvora.common.utils.Logger
import com.melvora.data.common.Response

fun <T> MutableLiveData<Response<T>>.isLoading(): Boolean = this.value is Response.Loading

/**
 * postValue applies the value later on the main thread, so isLoading called right after this may
 * still return false.
 */
fun <T> MutableLiveData<Response<T>>.setLoading() {
    this.postValue(Response.Loading())
}

fun <T> MutableLiveData<Response<T>>.setError(throwable: Throwable) {
    this.postValue(Response.Error(throwable))
}

fun <T> MutableLiveData<Response<T>>.setSuccess(data: T) {
    this.postValue(Response.Success(data))
}

fun <T> LiveData<Response<T>>.isLoading(): Boolean = this.value is Response.Loading

fun <T> LiveData<T>.safeObserve(owner: LifecycleOwner, observer: (T) -> Unit) {
    this.observe(owner, Observer {
        // Nulls are logged and not passed on, so observer never receives null even when T is
        // nullable.
        if (it != null) {
            observer(it)
        } else {
            Logger.d("TAG", "Live data value is null")
        }
    })
}
