/*
 * Lets the player page through Pacman model names, showing one gray 3D text under a Switch, or a
 * fallback message when the list is empty. The name list is passed in or fetched from
 * Pacman.getModelList on the first initialize. Forward and backward trigger that initialization
 * when needed and move a shared index. A separate boolean flag is set by selectSpielModus and read
 * back, and it takes no part in the display.
 */
package bellevel.intro;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;

import bellevel.pacman.Pacman;

/**
 * Realisiert einen anw&auml;hlbaren Menueintrag, der ein Pacman-Auswahlmen&uuml; darstellt.
 * 
 */

public class MenuEntry_SelectPacman implements MenuEntry {

	// child 0: empty list message, child 1: model name text
	private Switch pcmSW = new Switch(0);

	private Appearance app = new Appearance();
	private Text3D string = null;

	private Vector vPacmans = null;
	private int pcmPos = 0;
	private boolean initDone = false;

	/**
	 * Defaults to true; it is only stored and returned, and cloneEntry does not carry it over.
	 */
	private boolean friendly = true;

	public MenuEntry_SelectPacman() {
		this(null);
	}

	public MenuEntry_SelectPacman(Vector pcl) {
		vPacmans = pcl;

		pcmSW = new Switch(0);
		pcmSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
		pcmSW.setCapability(Switch.ALLOW_SWITCH_READ);
		pcmSW.setBounds(Defaults.BIG_BOUNDS);

		// empty modellist handling
		Shape3D shape = new Shape3D();
		shape.setGeometry(
			new Text3D(
				Defaults.MENU_FONT3D,
				"Keine Pacmans gefunden!!! ",
				new Point3f(0.0f, -(1.5f), 0.0f)));
		pcmSW.addChild(shape);

		TransformGroup tg = new TransformGroup();
		app.setMaterial(Defaults.GRAY_MATERIAL);

		Point3f position = new Point3f(0.0f, 0.0f, 0.0f);
		string = new Text3D(Defaults.MENU_FONT3D, "", position);
		// allow changing the text later
		string.setCapability(Text3D.ALLOW_STRING_WRITE);
		string.setCapability(Text3D.ALLOW_STRING_READ);

		Shape3D shape2 = new Shape3D();
		shape2.setAppearance(app);
		shape2.setGeometry(string);
		tg.addChild(shape2);

		pcmSW.addChild(tg);
	}

	public void initialize() {
		if (!initDone) {
			if (vPacmans == null) {
				// get modellist
				vPacmans = Pacman.getModelList();
			}
			// A missing or empty list shows the message child; otherwise the name at index 0 is
			// shown.
			if (vPacmans == null || vPacmans.size() == 0) {
				pcmSW.setWhichChild(0);
			} else {
				pcmSW.setWhichChild(1);
				showPacmanInfo((String) vPacmans.elementAt(pcmPos));
			}
			initDone = true;
		}
	}

	public void backward() {
		if (!initDone) {
			initialize();
		}
		// Moves only within the list bounds and only onto String elements; a non-String neighbour
		// leaves the index where it is.
		if (vPacmans.size() == 0 || pcmPos < 1) {
			return;
		}
		if (vPacmans.elementAt(pcmPos - 1) instanceof String) {
			showPacmanInfo((String) vPacmans.elementAt(--pcmPos));
		}
	}

	public void forward() {
		if (!initDone) {
			initialize();
		}
		// With three names, forward from index 2 returns early, so the index never passes the last
		// element.
		if (vPacmans.size() == 0 || pcmPos == vPacmans.size() - 1) {
			return;
		}
		if (vPacmans.elementAt(pcmPos + 1) instanceof String) {
			showPacmanInfo((String) vPacmans.elementAt(++pcmPos));
		}
	}

	private void showPacmanInfo(String pName) {
		// A null element prints a console message and keeps the previous text.
		if (pName != null) {
			string.setString(pName);
		} else {
			System.out.println("ERROR IN PACMAN_INFO (testmeldung).");
		}
	}

	public Node getNode() {
		return pcmSW;
	}

	public String getSelectedPacmanModel() {
		return (String) vPacmans.elementAt(pcmPos);
	}

	public void selectSpielModus(boolean friendly) {
		this.friendly = friendly;
	}

	public boolean getSelectedSpielModus() {
		return friendly;
	}

	public Object cloneEntry() {
		// The copy shares the name list but restarts at index 0, and its mode flag is back at
		// true.
		return new MenuEntry_SelectPacman(vPacmans);
	}

	public Class getTyp() {
		return MenuEntry_SelectPacman.class;
	}

}//end of class MenuEntry_SelectPacman
