/*
 * Shows a gray yes/no toggle text whose boolean state and displayed label ("Ja " or "Nein ") are
 * always kept in step by changing both together.
 */
package bellevel.intro;

import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;

/**
 * Realisiert einen anw&auml;hlbaren Menueintrag, der ein Ja-/Nein-Entscheidungemn&uuml;
 * darstellt.
 * 
 */
 
public class MenuEntry_JaNeinSimpleText extends MenuEntry_SimpleText {

	private boolean state = false;

	public MenuEntry_JaNeinSimpleText(Point3f pos, boolean isActive) {
		super((isActive ? "Ja " : "Nein "), pos);
		this.state = isActive;
	}

	/**
	 * Flips the state, then rewrites the label through the parent's setString, so the stored
	 * string and the 3D text change together.
	 */
	public void changeState() {
		state = !state;
		if (state) {
			setString("Ja ");
		} else {
			setString("Nein ");
		}
	}
	
	public boolean getState() {
		return state;
	}

	public Node getNode() {
		Shape3D shape = (Shape3D) super.getNode();
		shape.getAppearance().setMaterial(Defaults.GRAY_MATERIAL);

		return shape;
	}

	public Object cloneEntry() {
		return new MenuEntry_JaNeinSimpleText(new Point3f(pos), state);
	}

	public Class getTyp() {
		return MenuEntry_JaNeinSimpleText.class;
	}

}//end of class MenuEntry_JaNeinSimpleText
