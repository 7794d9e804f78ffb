package com.norralio.video.api

/** The services of the current environment's host (see [HostConfig]). */
val newApi: NewScreenApi get() = HostConfig.service()

val liveApi: LiveScreenApi get() = HostConfig.service()
