/*
 * A function object that always returns true when invoked.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

object AutoReturnCondition: () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }

}
