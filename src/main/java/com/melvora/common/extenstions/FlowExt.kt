package com.melvora.common.extenstions

import com.melvora.data.common.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

// Turns upstream exceptions into a Result.Error emission.
fun <T> Flow<Result<T>>.catch(): Flow<Result<T>> = catch {
    // The error becomes an emitted value and the flow then completes instead of throwing.
    emit(Result.Error(it))
}
