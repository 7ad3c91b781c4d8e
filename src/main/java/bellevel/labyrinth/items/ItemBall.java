/*
 * Item index 0 loads models/ball.wrl, scores 5 and never respawns.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemBall extends ItemToolkit{
	public ItemBall() {
		super(0);
	}
	public ItemBall(Point3d pos) {
		super(0,pos);
	}
}
