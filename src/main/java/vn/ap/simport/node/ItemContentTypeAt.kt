/*
 * Turns a list index into the content type of that list item.
 */
package vn.ap.simport.node

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
