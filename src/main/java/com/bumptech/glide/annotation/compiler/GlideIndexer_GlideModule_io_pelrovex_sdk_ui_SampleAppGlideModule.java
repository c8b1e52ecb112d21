/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.bumptech.glide.annotation.compiler;

public class GlideIndexer_GlideModule_io_pelrovex_sdk_ui_SampleAppGlideModule {
}
