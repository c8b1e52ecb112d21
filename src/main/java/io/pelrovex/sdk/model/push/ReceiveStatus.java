/*
 * Push statuses, whose lowercase constant names are sent as strings via toString.
 */
package io.pelrovex.sdk.model.push;

public enum ReceiveStatus {
    receive,
    dismiss,
    open
}
