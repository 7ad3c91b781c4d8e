package bellevel.intro;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Point3f;

/**
 * Realisiert einen nicht anw&auml;hlbaren Menueintrag.
 * 
 */
public class MenuEntry_SimpleText implements MenuEntry {

	protected Point3f pos = new Point3f(0.0f, 0.0f, 0.0f);
	protected String string;
	private Text3D text3d = null;
	private Shape3D shape = null;
	private Appearance app = null;

	/**
	 * Draws the text in red, using the given Point3f as the Text3D position.
	 */
	public MenuEntry_SimpleText(String string, Point3f pos) {
		this.string = string;
		this.pos = pos;
		shape = new Shape3D();
		text3d = new Text3D(Defaults.MENU_FONT3D, string, pos);

		// allow changing the text later
		text3d.setCapability(Text3D.ALLOW_STRING_WRITE);
		text3d.setCapability(Text3D.ALLOW_STRING_READ);

		shape.setGeometry(text3d);
		app = new Appearance();
		app.setMaterial(Defaults.RED_MATERIAL);
		shape.setAppearance(app);
	}

	public MenuEntry_SimpleText(String string) {
		this(string, new Point3f(0.0f, 0.0f, 0.0f));
	}

	public Node getNode() {
		return shape;
	}

	public Object cloneEntry() {
		// The clone receives the same Point3f instance, not a copy.
		return new MenuEntry_SimpleText(new String(string), pos);
	}

	/**
	 * Returns the string.
	 * @return String
	 */
	public String getString() {
		return string;
	}

	/**
	 * Sets the string.
	 * @param s The string to set
	 */
	public void setString(String s) {
		// A null argument keeps the previous text but still applies it to the geometry again.
		if (s != null) {
			string = s;
		}
		text3d.setString(string);
	}

	public Class getTyp() {
		return MenuEntry_SimpleText.class;
	}

}//end of class MenuEntry_SimpleText
