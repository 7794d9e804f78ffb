package server

/** Every endpoint group, each in its own file as `fun Backend.<group>Routes()`, is registered here. */
internal fun Backend.registerRoutes() {
    accountRoutes()
    wechatRoutes()
    commentRoutes()
    atListRoutes()
    videoActionRoutes()
}
