/*
 * List item contract: each item reports a last id, empty unless overridden.
 */
package a.tlib.base

interface IRVListBean {
    fun getLastId(): String {
        return ""
    }
}
