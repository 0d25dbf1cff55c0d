/* Stand-in for androidx.activity.result.ActivityResultLauncher. */
package androidx.activity.result

/**
 * Declares only launch; the library class adds unregister and getContract.
 */
abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}
