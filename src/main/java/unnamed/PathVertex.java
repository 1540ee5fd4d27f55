/*
 * Point on a path that carries a direction, which starts as a unit vector and then accumulates
 * further unit directions through extend and join.
 */
package unnamed;

public final class PathVertex {

    public final float x, y;
    public float dx = 0, dy = 0;
    public boolean reversed = false;

    public PathVertex(float x, float y, float ux, float uy) {
        this.x = x;
        this.y = y;
        double len = Math.sqrt(ux * ux + uy * uy);
        if (len != 0) {
            this.dx = (float) (ux / len);
            this.dy = (float) (uy / len);
        }
    }


    /**
     * Extend this vertex to include the slope from the previous point to a new point.
     */
    public final void extend(float x, float y) {
        float ux = x - this.x;
        float uy = y - this.y;
        double len = Math.sqrt(ux * ux + uy * uy);
        if (len != 0) {
            ux /= len;
            uy /= len;
        }
        // When the new direction exactly cancels the stored one, the sum would be zero, so the
        // vertex is marked reversed and the direction is turned a quarter turn instead; stored
        // (1,0) and new (-1,0) give (0,-1).
        if (ux == -dx && uy == -dy) {
            reversed = true;
            dx = -uy;
            dy = ux;
        } else {
            // Sums are not renormalized: (1,0) plus (0,1) leaves (1,1).
            dx += ux;
            dy += uy;
        }
    }


    /**
     * Join this vertex to another vertex.
     */
    public final void join(PathVertex other) {
        if (other.dx == -dx && other.dy == -dy) {
            reversed = true;
            dx = -other.dy;
            dy = other.dx;
        } else {
            dx += other.dx;
            dy += other.dy;
        }
    }


    @Override
    public final String toString() {
        return "(" + x + "," + y + " " + dx + "," + dy + ")";
    }
}
