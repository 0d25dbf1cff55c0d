/*
 * Turns a list index into the key of that list item.
 */
package vn.ap.simport.node

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
