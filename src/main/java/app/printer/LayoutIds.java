/*
 * Exposes one layout identifier, assigned in a static initializer.
 */
package app.printer;

public abstract class LayoutIds
{
    public static int layoutId;

    static {
        layoutId = 2131492912;
    }
}
