/*
 * Receives exactly one outcome of a Pelrovex call, delivered on the main thread.
 */
package io.pelrovex.sdk.interfaces;

import io.pelrovex.sdk.model.BaseResponse;

public interface PelrovexDataCallback<T> {
    void onSuccess(T data);

    void onFailure(BaseResponse error);
}
