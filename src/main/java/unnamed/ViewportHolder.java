/*
 * Keeps a viewport config and copies its refresh rate when constructed.
 */
package unnamed;

public final class ViewportHolder
{
    public final int refreshRate;
    public final ViewportConfig source;

    public ViewportHolder(ViewportConfig source)
    {
        this.source = source;
        this.refreshRate = source.refreshRate;
    }
}
