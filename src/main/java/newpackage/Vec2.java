package newpackage;

public final class Vec2
{
    /**
     * Plain mutable pair, fields read and written directly.
     */
    float x, y;

    public Vec2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
