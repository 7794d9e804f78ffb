/*
 * Stand-in for XBanner's BaseBannerInfo: the type of a banner page's model.
 */
package com.stx.xhb.androidx.entity

interface BaseBannerInfo
