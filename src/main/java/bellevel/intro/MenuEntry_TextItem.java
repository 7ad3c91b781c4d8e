/*
 * Shows a selectable 3D text whose material marks it as active (light green) or inactive (gray).
 * The shape and its appearance stay writable so that setActive can swap the material at any time
 * after construction.
 */
package bellevel.intro;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Point3f;

/**
 * Realisiert einen anw&auml;hlbaren Menueintrag.
 * 
 */
public class MenuEntry_TextItem implements MenuEntry {

	protected Point3f pos = new Point3f(0.0f, 0.0f, 0.0f);
	protected String string;
	private Text3D text3d = null;
	private Shape3D shape = null;
	private Appearance app = null;
	protected boolean isActive = true;

	public MenuEntry_TextItem(String string, Point3f pos, boolean isActive) {
		this.string = string;
		this.pos = pos;
		this.isActive = isActive;
		shape = new Shape3D();

		// Textitem needs to switch appearance
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);

		text3d = new Text3D(Defaults.MENU_FONT3D, string, pos);
		shape.setGeometry(text3d);

		app = new Appearance();
		// material is switched later in setActive
		app.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
		app.setCapability(Appearance.ALLOW_MATERIAL_READ);
		shape.setAppearance(app);

		// Applies the initial colour through the same path used for later changes.
		setActive(isActive);
	}

	public MenuEntry_TextItem(String string) {
		this(string, new Point3f(0.0f, 0.0f, 0.0f), true);
	}

	/**
	 * Records the flag and changes the material in place on the shared appearance, so the already
	 * attached shape updates.
	 */
	public void setActive(boolean active) {
		this.isActive = active;
		if (active) {
			shape.getAppearance().setMaterial(Defaults.LIGHTGREEN_MATERIAL);
		} else {
			shape.getAppearance().setMaterial(Defaults.GRAY_MATERIAL);
		}
	}

	public Node getNode() {
		return shape;
	}

	public String getString() {
		return string;
	}

	/**
	 * @see bellevel.intro.MenuEntry#cloneEntry()
	 */
	public Object cloneEntry() {
		// Copies the text, position and active flag, so the clone gets its own geometry and the
		// same colour.
		return new MenuEntry_TextItem(new String(string), new Point3f(pos), isActive);
	}

	public Class getTyp() {
		return MenuEntry_TextItem.class;
	}

}//end of class MenuEntry_TextItem
