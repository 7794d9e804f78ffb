/*
 * Stand-in for XBanner's LocalImageInfo: a banner page showing a drawable resource.
 */
package com.stx.xhb.androidx.entity

import androidx.annotation.DrawableRes

class LocalImageInfo(@DrawableRes val xBannerUrl: Int) : BaseBannerInfo
