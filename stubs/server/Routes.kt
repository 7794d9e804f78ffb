package server

/** Every endpoint group, each in its own file as `fun Backend.<group>Routes()`, is registered here. */
internal fun Backend.registerRoutes() {
    accountRoutes()
    wechatRoutes()
    loginRoutes()
    messageRoutes()
    settingRoutes()
    walletRoutes()
    payRoutes()
    webRoutes()
    videoRoutes()
    profileRoutes()
    searchRoutes()
    publishRoutes()
    editProfileRoutes()
    commentRoutes()
    videoActionRoutes()
}
