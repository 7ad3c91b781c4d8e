/*
 * Item index 10 loads models/pill-orange.wrl at scale 0.020; isTakable returns true for it.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemOrangePill extends ItemToolkit {
    public ItemOrangePill() {
        super(10);
    }

    public ItemOrangePill(Point3d position) {
        super(10, position);
    }
}
