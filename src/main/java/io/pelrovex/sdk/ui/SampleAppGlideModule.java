/*
 * Empty LibraryGlideModule subclass that adds no components or options.
 */
package io.pelrovex.sdk.ui;

import com.bumptech.glide.module.LibraryGlideModule;

public class SampleAppGlideModule extends LibraryGlideModule {
}
