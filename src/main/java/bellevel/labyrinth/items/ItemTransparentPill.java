package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

/**
 * Das durchsichtige Element. Der "Cloaking Device"
 */
public class ItemTransparentPill extends ItemToolkit{

	/**
	 * Das durchsichtige Element. Der "Cloaking Device" ohne Position
	 */
	public ItemTransparentPill () {
		// Both constructors must pass the same 12 to ItemToolkit.
		super(12);
	}
	
	/**
	 * Das durchsichtige Element. Der "Cloaking Device"
	 * @param position
	 */
	public ItemTransparentPill (Point3d position) {
		super(12, position);
	}
}
