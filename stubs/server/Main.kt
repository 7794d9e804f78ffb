package server

/** Runs the backend until the process ends: `server.MainKt [port]` (none or 0: any free port). */
fun main(args: Array<String>) {
    val backend = Backend().start(args.firstOrNull()?.toInt() ?: 0)
    println("Backend listening on ${backend.url}")
}
