package com.norralio.video.api

/** The services of the current environment's host (see [HostConfig]). */
val newApi: NewApi get() = HostConfig.service()

val liveApi: LiveApi get() = HostConfig.service()
