/*
 * Key function that returns null for any item passed in.
 */
package vn.ap.simport.node

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
