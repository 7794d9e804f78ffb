package com.norralio.video.api

fun getNewApi() = newApi

fun getLiveApi() = liveApi
