package com.norralio.video.util

import com.bumptech.glide.request.RequestOptions
import com.norralio.video.R

/** Glide options for user avatars: round, with a placeholder while loading or on error. */
val userCommonOptions: RequestOptions = RequestOptions().circleCrop()
    .placeholder(R.color.c_e8e).error(R.color.c_e8e)

/** Glide options for goods and gift pictures. */
val goodsCommonOptions: RequestOptions = RequestOptions().centerCrop()
    .placeholder(R.color.color_f3).error(R.color.color_f3)
