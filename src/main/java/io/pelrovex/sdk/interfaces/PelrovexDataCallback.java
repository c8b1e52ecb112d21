package io.pelrovex.sdk.interfaces;

import io.pelrovex.sdk.model.BaseResponse;

/**
 * Receives the answer of an SDK call on the main thread.
 */
public interface PelrovexDataCallback<T> {
    void onSuccess(T data);

    void onFailure(BaseResponse error);
}
