/*
 * Callable that clears the given Userhand's inLayout flag each time it is invoked.
 */
package fenriria

private class ResetInLayout internal constructor(private val userhand: Userhand) : () -> Unit {
    override fun invoke() {
        userhand.inLayout = false
    }
}
