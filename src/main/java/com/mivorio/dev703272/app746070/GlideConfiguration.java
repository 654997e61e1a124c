package com.mivorio.dev703272.app746070;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module that changes only the bitmap decode preference.
 */
public class GlideConfiguration implements GlideModule {
  @Override
  public final void a(GlideBuilder builder) {
    // PREFER_ARGB_8888 favors full 32-bit colour, at 4 bytes per pixel.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
