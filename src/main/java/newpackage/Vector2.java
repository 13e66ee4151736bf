/*
 * Mutable pair of float coordinates set at construction.
 */
package newpackage;

public final class Vector2
{
    float x, y;

    public Vector2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
