/*
 * Callback whose invoke does nothing, so calling it has no effect.
 */
package unnamed;

final class NoopCallback implements
        Callback
{
	public final void invoke()
	{
	}
}
