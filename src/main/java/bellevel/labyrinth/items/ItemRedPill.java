/*
 * Item index 11 loads models/pill-red.wrl, scaled by 0.020; isTakable returns false.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemRedPill extends ItemToolkit {
    public ItemRedPill() {
        super(11);
    }

    public ItemRedPill(Point3d position) {
        super(11, position);
    }
}
