/*
 * Item index 2 loads models/apple-red.wrl at scale 0.010 and scores 7.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemRedApple extends ItemToolkit {
	public ItemRedApple() {
		super(2);
	}

	public ItemRedApple(Point3d position) {
		super(2, position);
	}
}
