/*
 * Shows metadata for one level at a time as four gray 3D text lines under a Switch, or a fallback
 * message when no levels exist. The level list is either passed in or loaded lazily by initialize,
 * which forward and backward call first when needed. Both then step a shared index and redraw the
 * four lines, each cut to maxLength characters.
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

import bellevel.util.LevelHandler;
import bellevel.util.LevelMetaInfo;

/**
 * Realisiert einen anw&auml;hlbaren Menueintrag, der ein Levelmen&uuml; darstellt.
 * 
 */

public class MenuEntry_LevelInfo implements MenuEntry {

	/**
	 * Longest text per line; a longer title, mission, version or date is truncated, e.g. a
	 * 30-character title keeps its first 25.
	 */
	private int maxLength = 25;

	// child 0: empty list message, child 1: level info texts
	private Switch lvlSW = new Switch(0);

	private Appearance app = new Appearance();
	private Shape3D shapes[] = new Shape3D[4];
	private Point3f positions[] = new Point3f[4];
	private Text3D strings[] = new Text3D[4];

	private Vector vLevels = null;
	private int levPos = 0;
	private boolean initDone = false;

	public MenuEntry_LevelInfo() {
		this(null);
	}

	public MenuEntry_LevelInfo(Vector lmi) {
		vLevels = lmi;

		lvlSW = new Switch(0);
		lvlSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
		lvlSW.setCapability(Switch.ALLOW_SWITCH_READ);
		lvlSW.setBounds(Defaults.BIG_BOUNDS);

		// empty Levellist handling
		Shape3D shape = new Shape3D();
		shape.setGeometry(
			new Text3D(
				Defaults.MENU_FONT3D,
				"Keine Levels gefunden!!! ",
				new Point3f(0.0f, -(1.5f), 0.0f)));
		lvlSW.addChild(shape);

		TransformGroup tg = new TransformGroup();
		app.setMaterial(Defaults.GRAY_MATERIAL);

		for (int i = 0; i < shapes.length; i++) {
			// Stacks the four lines downward 1.5 units apart: y = 0, -1.5, -3 and -4.5.
			positions[i] = new Point3f(0.0f, -i * 1.5f, 0.0f);
			strings[i] = new Text3D(Defaults.MENU_FONT3D, "", positions[i]);
			// allow changing the text later
			strings[i].setCapability(Text3D.ALLOW_STRING_WRITE);
			strings[i].setCapability(Text3D.ALLOW_STRING_READ);

			shapes[i] = new Shape3D();
			shapes[i].setAppearance(app);
			shapes[i].setGeometry(strings[i]);
			tg.addChild(shapes[i]);
		}

		lvlSW.addChild(tg);

	}

	public void initialize() {
		if (!initDone) {
			if (vLevels == null) {
				// get levellist
				vLevels = new LevelHandler().getLevels();
			}
			// A missing or empty list selects the message child; otherwise the level at the
			// current index, initially 0, is drawn.
			if (vLevels == null || vLevels.size() == 0) {
				lvlSW.setWhichChild(0);
			} else {
				lvlSW.setWhichChild(1);
				showLevelInfo((LevelMetaInfo) vLevels.elementAt(levPos));
			}
			// Set in both branches, so the list is fetched at most once per entry.
			initDone = true;
		}
	}

	public void backward() {
		// initialize runs before the bounds check, so an entry made without a list loads it first.
		if (!initDone) {
			initialize();
		}
		// Stops at the first element; the instanceof test below also leaves the index unchanged
		// when the neighbour is not level metadata.
		if (vLevels.size() == 0 || levPos < 1) {
			return;
		}
		if (vLevels.elementAt(levPos - 1) instanceof LevelMetaInfo) {
			showLevelInfo(
				(LevelMetaInfo) vLevels.elementAt(--levPos));
		}
	}

	public void forward() {
		if (!initDone) {
			initialize();
		}
		// At the last index, e.g. 2 in a list of three, forward returns early, so the index stays
		// inside the list.
		if (vLevels.size() == 0 || levPos == vLevels.size() - 1) {
			return;
		}
		if (vLevels.elementAt(levPos + 1) instanceof LevelMetaInfo) {
			showLevelInfo(
				(LevelMetaInfo) vLevels.elementAt(++levPos));
		}
	}

	private void showLevelInfo(LevelMetaInfo lmInfo) {
		if (lmInfo != null) {
			strings[0].setString(
				(lmInfo.getTitle().length() > maxLength
					? lmInfo.getTitle().substring(0, maxLength)
					: lmInfo.getTitle()));
			strings[1].setString(
				(lmInfo.getMission().length() > maxLength
					? lmInfo.getMission().substring(0, maxLength)
					: lmInfo.getMission()));
			strings[2].setString(
				(lmInfo.getVersion().length() > maxLength
					? lmInfo.getVersion().substring(0, maxLength)
					: lmInfo.getVersion()));
			strings[3].setString(
				(lmInfo.getDate().length() > maxLength
					? lmInfo.getDate().substring(0, maxLength)
					: lmInfo.getDate()));
		} else {
			System.out.println("ERROR IN LEVEL_INFO (testmeldung).");
		}
	}

	public Node getNode() {
		return lvlSW;
	}

	/**
	 * Returns the entry at the current index, which is the one last drawn by showLevelInfo.
	 */
	public LevelMetaInfo getLevelInfo() {
		return (LevelMetaInfo) vLevels.elementAt(levPos);
	}
	
	public Object cloneEntry() {
		// The copy shares this list but starts again at index 0 with empty texts until its own
		// initialize runs.
		return new MenuEntry_LevelInfo(vLevels);
	}

	public Class getTyp() {
		return MenuEntry_LevelInfo.class;
	}

}//end of class MenuEntry_LevelInfo
