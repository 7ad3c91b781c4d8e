package bellevel.labyrinth.items;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Material;
import javax.media.j3d.MediaContainer;
import javax.media.j3d.Node;
import javax.media.j3d.PointLight;
import javax.media.j3d.PointSound;
import javax.media.j3d.Sound;
import javax.media.j3d.Switch;
import javax.media.j3d.SwitchValueInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import bellevel.labyrinth.P3DException;

public class ItemTorch extends Item {

	// Alle Seiten gegen den Uhrzeigersinn
	public final static int SIDE_RIGHT = 0; 
	/**
	 * These values index rotationen, so the counter-clockwise order right 0, front 1, left 2, back
	 * 3 must stay in step with that array.
	 */
	public final static int SIDE_LEFT = 2;
	public final static int SIDE_FRONT = 1;
	public final static int SIDE_BACK = 3;
	
	private TransformGroup view;
	private int side = SIDE_RIGHT;
	private int animation_duration = 300;
	private MediaContainer soundcontainer;

	// Vier Rotationsbeschreibungen zu den vier moeglichen Seiten an denen die Fackel haengen kann
	private AxisAngle4f rotationen[] = {
		new AxisAngle4f(0,1,0,(float) Math.PI), // Rechts
		new AxisAngle4f(0,1,0,(float) (3*Math.PI/2)), // Vorn
		new AxisAngle4f(0,0,0,0), // Links
		new AxisAngle4f(0,1,0,(float) (Math.PI/2)) // Hinten
	};

	// Farben
	private Color3f brown=new Color3f(0.357f, 0.192f, 0.043f);
	private Color3f darkGray=new Color3f(0.25f,0.25f,0.25f);
	// Farben der Flamme, die nacheinander angezeigt werden
	private Color3f lights[] = {new Color3f(0.9f,0.9f,0.5f),
		new Color3f(0.86f,0.7f,0.4f),
		new Color3f(0.83f,0.5f,0.3f),
		new Color3f(0.80f,0.3f,0.2f),
		new Color3f(0.83f,0.5f,0.3f),
		new Color3f(0.86f,0.7f,0.4f)};
	
	/**
	 * Attenuation for each PointLight as constant, linear and quadratic terms: 5/d² only, so at
	 * distance 0.5 the light has 1/(5·0.25) = 0.8 of its strength.
	 */
	private Point3f attent = new Point3f(0,0,5);

	/**
	 * Erzeugt eine Fackel fuer Seite Rechts, ohne Sound
	 */
	public ItemTorch () {
		side = 0;
	}
	
	/**
	 * Erzeugt eine Fackel fuer Seite "side", ohne Sound
	 * @param side Die Seite an der die Fackel haengen soll (SIDE_LEFT, ...)
	 */
	public ItemTorch (int side) throws Exception {
		this.setSide(side);
	}

	/**
	 * Erzeugt eine Fackel fuer Seite "side" mit Sound aus "soundcontainer"
	 * @param side Die Seite an der die Fackel haengen soll (SIDE_LEFT, ...)
	 * @param soundcontainer Quelle des Sounds
	 * @throws Exception bei ungueltiger Seite
	 */
	public ItemTorch (int side, MediaContainer soundcontainer) throws Exception {
		this.soundcontainer = soundcontainer;
		this.setSide(side);
	}

	/**
	 * Only 0 to 3 are accepted because side indexes the four entries of rotationen; any other
	 * value throws before build() could index past the array.
	 */
	public void setSide(int side) throws Exception {
		if (side <= 3 && side >= 0)
			this.side = side;
		else 
			throw new P3DException("Ung\u00fcltige seite im ItemTorch.setSide");
	}
	
	/**
	 * Milliseconds for one pass through all six flame states, so 300 gives about 50 ms per state.
	 * It only affects later getNode() calls.
	 */
	public void setDuration (int duration) {
		animation_duration = duration;
	}

	public int getDuration() {
		return animation_duration;
	}
	
	public void setSound(MediaContainer sound) {
		this.soundcontainer = sound;
	}
	
	/**
	 * Fackeln sind nicht einsammelbar 
	 */
	public boolean isTakable() {
		return false;
	}
	
	/**
	 * Every call builds a fresh graph and replaces view, so changes to side, duration or sound
	 * apply only to graphs built afterwards.
	 */
	public Node getNode() {
		build();
		return view;
	}
	
	private void build() {
		Transform3D tr = new Transform3D();
		// Rotation nach Seite
		tr.setRotation(rotationen[side]);
		// The parts below are placed for the left wall, whose rotation is zero; the other sides
		// turn the whole torch about the Y axis.
		view = new TransformGroup(tr);

		// Stiel //
		tr = new Transform3D();
		tr.setTranslation(new Vector3f(-0.47f,0.1f,0f));
		tr.setRotation(new AxisAngle4f(0,0,1,-0.3f));
		TransformGroup trGr = new TransformGroup(tr);
		Appearance app = new Appearance();
		app.setMaterial(new Material(brown,black,white,brown,10f));
		// Cone
		trGr.addChild(new Cone(0.02f,-0.2f, app));
		// Cylinder (Block)
		tr = new Transform3D();
		tr.setTranslation(new Vector3f(0f,0.12f,0f));
		TransformGroup trGr2 = new TransformGroup(tr);
		trGr2.addChild(new Cylinder(0.02f,0.06f,app));
		trGr.addChild(trGr2);
		view.addChild(trGr);
		
		///////// Block ////////////
		tr = new Transform3D();
        tr.setTranslation(new Vector3f(-0.44f,0.2f,0f));
        trGr = new TransformGroup(tr);
        app = new Appearance();
		app.setMaterial(new Material(darkGray,black,black,black,60f));
		trGr.addChild(new Cylinder(0.025f,0.01f,app));
		tr.setTranslation(new Vector3f(-0.04f,0f,0.03f));
		tr.setRotation(new AxisAngle4f(0,1,0,0.3f));
		trGr2 = new TransformGroup(tr);
		trGr2.addChild(new Box(0.04f,0.005f,0.005f,app));
		trGr.addChild(trGr2);
		tr = new Transform3D();
		tr.setTranslation(new Vector3f(-0.04f,0f,-0.03f));
		tr.setRotation(new AxisAngle4f(0,1,0,-0.3f));
		trGr2 = new TransformGroup(tr);
		trGr2.addChild(new Box(0.04f,0.005f,0.005f,app));
		trGr.addChild(trGr2);
		view.addChild(trGr);
		
		///////// Flamme ///////////
		tr = new Transform3D();
		tr.setTranslation(new Vector3f(-0.41f,0.3f,0f));
		trGr = new TransformGroup(tr);
		
		///////// Sound ////////////
		PointSound sound = new PointSound(soundcontainer, 1f, 0f, 0f, 0f);
		sound.setSchedulingBounds(new BoundingBox(new Point3d(-2,-0.5,-2), new Point3d(2,0.5,2)));
		sound.setBounds(new BoundingBox(new Point3d(-2,-0.5,-2), new Point3d(2,0.5,2)));
		sound.setEnable(true);
		sound.setLoop(Sound.INFINITE_LOOPS);
		// Gain falls from 0.5 at the flame to 0.25 at 1, 0.1 at 2 and silence at 4 units.
		Point2f distanz_volume[] = {new Point2f(0f,0.5f),new Point2f(1f,0.25f),new Point2f(2f,0.1f),new Point2f(4f,0f)};
		sound.setDistanceGain(distanz_volume);
		trGr.addChild(sound);
		
		// Switch
		Switch lightSwitch = new Switch(0);
		// The interpolator changes the shown child on the live graph, which needs this write
		// capability.
		lightSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		
		/* Licht */
		Point3f point = new Point3f(0f,0f,0f);
		// The same radius-4 sphere limits the lights' reach and when the interpolator runs.
		BoundingSphere bounds = new BoundingSphere(new Point3d(0,0,0), 4);
		float radien[] = {0.07f,0.066f,0.072f,0.068f,0.071f,0.069f};
		// Child i of the switch is flame state i, so the count of 6 must match lights and radien.
		for (int i=0; i < 6; i++) {
			PointLight light = new PointLight(lights[i],point,attent);
			light.setInfluencingBounds(bounds);
			trGr2 = new TransformGroup(); 
			app = new Appearance();
			app.setMaterial(new Material(lights[i],black,white,lights[i],30f));
			trGr2.addChild(new Sphere(radien[i],app)); 
			trGr2.addChild(light);
			lightSwitch.addChild(trGr2);
		}

		// Interpolator
		Alpha alpha = new Alpha(-1, // -1 Repeat forever
				Alpha.INCREASING_ENABLE, 
				0, // No offset from 0 time  
				0, // Phasenbeginn = 0
				animation_duration, // Increasing duration
				0, // Increasing ramp
				0, // At one
				0, // Decreasing
				0, // Decreasing ramp
				0); // At zero
		SwitchValueInterpolator intpol = new SwitchValueInterpolator(alpha, lightSwitch);
		intpol.setSchedulingBounds(bounds);

		trGr.addChild(lightSwitch);
		trGr.addChild(intpol);
		view.addChild(trGr);
	}
	
}
