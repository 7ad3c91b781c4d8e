/*
 * Builds the Java 3D scene graph for the intro room: loaded 3DS room models, credit panels that
 * take turns in a Switch, two directional lights, and a Pacman figure moved by three path
 * interpolators. createRoom assembles everything and, through pacmanToCredits, creates the
 * interpolators and the PacmanRoomSceneBehavior. The getters and control methods therefore see
 * non-null objects only after createRoom has run. Control runs in a loop: setEnable hands a
 * sequence number to the behavior, which moves the camera and calls back setRotPosPathInterpolator
 * to start that interpolator. Each frame the behavior stops the running interpolator near the end
 * of its alpha and moves the camera again.
 */
package bellevel.intro;

import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Font;

import javax.media.j3d.Alpha;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Node;
import javax.media.j3d.RotPosPathInterpolator;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Switch;
import javax.media.j3d.SwitchValueInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import bellevel.pacman.animation.PacmanObjTrans;
import bellevel.util.Debug;

/**
 * Klasse PacmanRoomScene
 * Erzeugt den Szenegraphen für den Raum der Intro-Szene.
 */

public class PacmanRoomScene {

	/**
	 * The three phases of the Pacman path; all drive the same pacmanTG, are created disabled in
	 * pacmanToCredits, and are switched on only through setRotPosPathInterpolator.
	 */
	private RotPosPathInterpolator rotPosPathInt1	;
	private RotPosPathInterpolator rotPosPathInt2	;
	private RotPosPathInterpolator rotPosPathInt3	;
	
	/**
	 * Timing of the three phases; the behavior reads them back through each interpolator's
	 * getAlpha() rather than from these fields.
	 */
	private Alpha alpha1;
	private Alpha alpha2;
	private Alpha alpha3;
	/**
	 * Period in milliseconds of one full pass of the credits Switch through all its groups.
	 */
	private static final int CREDITS_SWITCH_TIME = 20000;
	
	/**
	 * Unit sphere at the origin, used as the scheduling bounds of the third phase only.
	 */
	public static BoundingSphere LITTLE_BOUNDS = new BoundingSphere(
	        /* Center */ new Point3d(0,0,0),
	        /* Radius */ 1);
	
	private SimpleUniverse su = null;

	private TransformGroup viewTG = new TransformGroup();

	/**
	 * Created in pacmanToCredits; while it is still null, setEnable, setDisable and setViewPos do
	 * nothing.
	 */
	private PacmanRoomSceneBehavior behavior = null;
	private Intro intro = null;

    /**
     * Konstruktor
     * Merkt sich das SimpleUniverse und das Intro.
     *
     * @param simpleU SimpleUniverse, dessen View-Plattform gesteuert wird.
     * @param intro Das zugehoerige Intro.
     */

	public PacmanRoomScene(SimpleUniverse simpleU, Intro intro) 
	{
		// Kept for the behavior, which is built later in pacmanToCredits and moves this universe's
		// view platform.
		su = simpleU;
		this.intro = intro;
	}
	
	
	
	
    /**
     * Groups two loaded 3DS models under one untransformed TransformGroup, like switchCreditsJava
     * but with a second model in place of the text panel.
     */
    private TransformGroup switchCredits(String nameFile, String symbolFile)
    {
    	
    	TransformGroup targetTG = new TransformGroup();
    	
    	targetTG.addChild(Intro.loadTGfrom3DS(nameFile));
    	targetTG.addChild(Intro.loadTGfrom3DS(symbolFile));

		return targetTG;
    }
    
 	/**
 	 * Returns true only when index names an interpolator that is currently enabled, printing which
 	 * one; any other index, or a disabled interpolator, gives false. Needs createRoom to have run,
 	 * since the fields are null before that.
 	 */
 	public boolean isActiveInterpolator(int index)
 	{
		
 	   
		if (index == 1 && rotPosPathInt1.getEnable() ==true)
		{
		    System.out.println("rotPosPathInt1 aktiv...");
			return true;
			
		}
			
		if (index == 2 && rotPosPathInt2.getEnable() ==true) 
		{
		    System.out.println("rotPosPathInt2 aktiv...");
			return true;
		}
			
		if (index == 3 && rotPosPathInt3.getEnable() ==true) 
		{
		    System.out.println("rotPosPathInt3 aktiv...");
			return true;
		}
			
		else
            return false;
 	}

	/**
	 * Checks in the order 1, 2, 3 and returns the first enabled index, or 0 if none is enabled;
	 * with 2 and 3 both enabled it returns 2.
	 */
	public int getActiveInterpolatorIndex()
	{
	
		if (rotPosPathInt1.getEnable() ==true)
		{
			return 1;
			
		}
			
		if (rotPosPathInt2.getEnable() ==true) 
		{
			return 2;
		}
			
		if (rotPosPathInt3.getEnable() ==true) 
		{
			return 3;
		}
			
		return 0;
	}

	
	
	
	/**
	 * The behavior records status as its rotStatus when it is 0 to 3, moves the camera to the
	 * travel view and calls back to start that interpolator.
	 */
	protected void setEnable(int status)
	{
		// Setze behavior-status auf Enabled
		
		if (behavior != null)
			behavior.setEnable(status);	
		
	}
	

	/**
	 * The behavior stops the interpolator numbered status and resets its rotStatus to 0.
	 */
	protected void setDisable(int status)
	{
		// Setze behavior-status auf Disabled
		
		if (behavior != null)
			behavior.setDisable(status);	
	}
	
	/**
	 * Stoppe alle aktuell laufenden Behavior
	 */
	protected void setAllDisable()
	{
		// Each setDisable call resets the behavior's rotStatus, so afterwards it is 0.
		for (int i=1; i<4; i++)
		{
			// Disables interpolators 1, 2 and 3 in turn through the behavior.
			behavior.setDisable(i);
		}
		
	}
	
	/**
	 * Setzt die View-Position
	 * 
	 * @param viewPos
	 * 		Position der View
	 */
	protected void setViewPos(int viewPos)
	{
		// Camera positions 1 to 4 are defined in the behavior; any other value puts the view
		// platform at the identity transform.
		if (behavior != null)
			behavior.setViewPos(viewPos);
	}
	
	

	/**
	 * Erzeugt eine Pacman-Figur, welche durch das Enviroment vom Zimmer
	 * Fahren soll.
	 * 
	 * @return
	 *     Rueckgabe des kompletten Motion-Verlauf der Figur im TransformGroup.
	 */
	private TransformGroup pacmanToCredits()
	{

		// Outer group returned to the caller; it holds the figure, all three interpolators and the
		// behavior, so they become live together.
		TransformGroup pacmanMotionTG = new TransformGroup();
		pacmanMotionTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// Skalierung und Translation der Pacman-Figur
		Transform3D trans = new Transform3D();
		Transform3D scale = new Transform3D();
	    //Skalieren und translatieren
	    trans.set(new Vector3f(0.0f, 3f, 0f));
	    scale.setScale(7.0f);
	    // trans becomes translate(0,3,0) times scale(7): the model is scaled first and then
	    // lifted, so a model point at (0,1,0) ends at (0,10,0).
	    trans.mul(scale);
		TransformGroup loadPacmanTG = new TransformGroup(trans);
		loadPacmanTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

           loadPacmanTG.addChild(new PacmanObjTrans("./models/pacman/body_low.wrl", true, false));
	    
	    // All three interpolators write this group each frame, hence ALLOW_TRANSFORM_WRITE; the
	    // fixed scale and lift stay in loadPacmanTG beneath it, so the path never overwrites them.
	    TransformGroup pacmanTG = new TransformGroup();
	    pacmanTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	    pacmanTG.addChild(loadPacmanTG);
	    
	    pacmanMotionTG.addChild(pacmanTG);
	    // Identity axis transform shared by all three interpolators, so the path positions are
	    // used as given in pacmanMotionTG's coordinates.
	    Transform3D yAxis = new Transform3D();

	    //***************Phase 1: Allgemeines Umherfahren***************
	    alpha1 = new Alpha(-1, Alpha.INCREASING_ENABLE | Alpha.DECREASING_ENABLE,
	                0, 0, 17000, 0, 0, 0, 0, 0);

	    // Knots are alpha values: with alpha1 rising from 0 to 1 over 17000 ms, the figure reaches
	    // the second point at 0.3 (5.1 s), the third at 0.7 (11.9 s) and the last at 1.0 (17 s).
	    float[] float_array = {0.0f, 0.3f, 0.7f, 1.0f};
	    Quat4f[] quats_array = new Quat4f[4];
	    quats_array[0] = new Quat4f(0.0f, 0.0f, 0.0f, 0.0f);
	    quats_array[1] = new Quat4f(0.0f, 0.0f, 0.0f, 0.0f);
	    quats_array[2] = new Quat4f(0.0f, 0.0f, 0.0f, 0.0f);
	    quats_array[3] = new Quat4f(0.0f, 0.0f, 0.0f, 0.0f);


	    // One position per knot, all on the plane y = 0. The behavior stops at alpha 0.95, five
	    // sixths of the way from the third point to the last, about (-5.83, 0, -58.67).
	    Point3f[] pos_array = new Point3f[4];
	    pos_array[0] = new Point3f(0.0f, 0.0f, -10.0f);
	    pos_array[1] = new Point3f(-1.5f, 0.0f, -3.0f);
	    pos_array[2] = new Point3f(-20.0f, 0.0f, -37.0f);
	    pos_array[3] = new Point3f(-3.0f, 0.0f, -63.0f);
	    
	    rotPosPathInt1 = new RotPosPathInterpolator(alpha1, pacmanTG, yAxis,
	        float_array, quats_array, pos_array);

	    // Scheduled anywhere within BIG_BOUNDS, but disabled, so it stays still until
	    // setRotPosPathInterpolator(1) enables it.
	    rotPosPathInt1.setSchedulingBounds(Defaults.BIG_BOUNDS);
	    rotPosPathInt1.setEnable(false);
	    pacmanMotionTG.addChild(rotPosPathInt1);
	    
	    
	    //***************Phase 2***************
	    alpha2 = new Alpha(-1, Alpha.INCREASING_ENABLE | Alpha.DECREASING_ENABLE,
	                0, 0, 8000, 0, 0, 0, 0, 0);

	    // Two knots give a straight run from (-19,0,-45) to (-3,0,-63) over the 8000 ms of alpha2;
	    // the behavior ends it at alpha 0.95, 7.6 s in.
	    float[] float_array2 = {0.0f, 1.0f};
	    Quat4f[] quats_array2 = new Quat4f[2];
	    quats_array2[0] = new Quat4f(0.0f, 0.0f, 0.0f, 0.0f);
	    quats_array2[1] = new Quat4f(0.0f, 0.0f, 0.0f, 0.0f);

	    Point3f[] pos_array2 = new Point3f[2];
	    pos_array2[0] = new Point3f(-19.0f, 0.0f, -45.0f);
	    pos_array2[1] = new Point3f(-3.0f, 0.0f, -63.0f);
	    
	    rotPosPathInt2 = new RotPosPathInterpolator(alpha2, pacmanTG, yAxis,
	        float_array2, quats_array2, pos_array2);

	    rotPosPathInt2.setSchedulingBounds(Defaults.BIG_BOUNDS);
	    rotPosPathInt2.setEnable(false);
	    pacmanMotionTG.addChild(rotPosPathInt2);
	    
	    
	    //***************Phase 3***************
	    alpha3 = new Alpha(-1, Alpha.INCREASING_ENABLE | Alpha.DECREASING_ENABLE,
	                0, 0, 10000, 0, 0, 0, 0, 0);

	    // Travels phase 2's line in reverse, from (-3,0,-63) back to (-19,0,-45), over 10000 ms.
	    float[] float_array3 = {0.0f, 1.0f};
	    Quat4f[] quats_array3 = new Quat4f[2];
	    quats_array3[0] = new Quat4f(0.0f, 0.1f, 0.0f, 0.0f);
	    quats_array3[1] = new Quat4f(0.0f, 0.1f, 0.0f, 0.0f);

	    Point3f[] pos_array3 = new Point3f[2];
	    pos_array3[0] = new Point3f(-3.0f, 0.0f, -63.0f);
	    pos_array3[1] = new Point3f(-19.0f, 0.0f, -45.0f);
	    
	    rotPosPathInt3 = new RotPosPathInterpolator(alpha3, pacmanTG, yAxis,
	        float_array3, quats_array3, pos_array3);

	    // Unlike phases 1 and 2, this phase is scheduled only while the view platform's activation
	    // region meets LITTLE_BOUNDS.
	    rotPosPathInt3.setSchedulingBounds(LITTLE_BOUNDS);
	    rotPosPathInt3.setEnable(false);
	    pacmanMotionTG.addChild(rotPosPathInt3);
	    
	    
	    
	    // Must come after all three interpolators exist, because the behavior's constructor copies
	    // them through the getters; built earlier, it would hold nulls.
	    behavior = new PacmanRoomSceneBehavior(su, this);
	    pacmanMotionTG.addChild(behavior);
	    
	    return pacmanMotionTG;
	   
	    
	}   
 
	
	/**
	 * Called back by the behavior's setEnable; it only enables, never disables, and ignores
	 * indices other than 1 to 3.
	 */
	protected void setRotPosPathInterpolator(int index)
	{
		Debug.out(this.getClass().getName(), "setRotPosPathInterpolator("+ index + ")", Debug.LEVEL_NOTICE);
		switch (index)
		{
			case 1: rotPosPathInt1.setEnable(true); break;
			case 2: rotPosPathInt2.setEnable(true); break;
			case 3: rotPosPathInt3.setEnable(true); break;
			
		}
		
	}
	
	
	
	/**
	 * Builds one credit line: nameTrans = translate(vector) · rotY(PI/2.7) · scale(2.5), so the
	 * text is enlarged 2.5 times, turned about 66.7 degrees around Y and then placed at vector.
	 */
	private TransformGroup creditsName(String name, Vector3f vector)
	{
		
		Transform3D nameGroesse = new Transform3D();
		nameGroesse.setScale(2.5);
		Transform3D nameRot = new Transform3D();
		
		nameRot.rotY(Math.PI / 2.7d);
		
		nameRot.mul(nameGroesse);
		
		Transform3D nameTrans = new Transform3D();
		nameTrans.set(vector);
		nameTrans.mul(nameRot);
		  
		TransformGroup nameTG = new TransformGroup(nameTrans);
		
		Text2D nameText = new Text2D(name, Defaults.COLOR_WHITE, "Helvetica",  60, Font.PLAIN);
		
		nameTG.addChild(nameText);
		
		return nameTG;
	}
	
	/**
		Erzeugt eine Transform Group speziell für die Credits. Lediglich das Zusammenfügen ist nötig.
		@param credits Der Text mit den Namen
		@param symbolFile Das Objekt
		@return Gruppe mit Credit-Text und -Objekt.
		*/
	private TransformGroup switchCreditsJava(TransformGroup credits, String symbolFile)
    {

    	// Pairs one name panel with its 3DS symbol, so the Switch shows or hides both as one
    	// child.
    	TransformGroup targetTG = new TransformGroup();
    	
    	targetTG.addChild(credits);
    	targetTG.addChild(Intro.loadTGfrom3DS(symbolFile));

        
		return targetTG;
    }
	
	
	/**
	 * Assembles the whole room and returns its root; it must run before any control method,
	 * because it is what creates the interpolators and the behavior.
	 */
	public TransformGroup createRoom()
	{
		
		
		TransformGroup objRoot = new TransformGroup();
		
		/** Erzeuge PacMan-Zimmer */	
		
		TransformGroup raumTG = new TransformGroup();
		// Static room models, loaded by file name through Intro.loadTGfrom3DS, all placed
		// untransformed under raumTG.
		TransformGroup scene_room = Intro.loadTGfrom3DS("scene_menu_back.3ds");
		raumTG.addChild(scene_room);
		
		
	
		raumTG.addChild(Intro.loadTGfrom3DS("scene_menu_title.3ds"));

		raumTG.addChild(Intro.loadTGfrom3DS("scene_wand_dach.3ds"));

		raumTG.addChild(Intro.loadTGfrom3DS("scene_boden.3ds"));
				
		raumTG.addChild(Intro.loadTGfrom3DS("scene_credits_tisch.3ds"));

		raumTG.addChild(Intro.loadTGfrom3DS("scene_credits_agcLogo.3ds"));

		objRoot.addChild(raumTG);
        
		
		// The F1 hint goes into raumTG, not the Switch, so it stays visible while the credit
		// panels change.
		raumTG.addChild(creditsName("Zurueck zum Menue: F1 ", new Vector3f(-29.0f, 5.5f, -42.0f)));

		
		// Every credits group uses the same rows: a heading at y 11.5, z -42, then names one unit
		// lower each at z -41.
		TransformGroup namePacman = new TransformGroup();
		namePacman.addChild(creditsName(".....Pacman Gruppe.....", new Vector3f(-29.0f, 11.5f, -42.0f)));
		namePacman.addChild(creditsName("Jan Beispiel ", new Vector3f(-29.0f, 10.5f, -41.0f)));
		namePacman.addChild(creditsName("Karl Muster ", new Vector3f(-29.0f, 9.5f, -41.0f)));
		namePacman.addChild(creditsName("Felix Probe ", new Vector3f(-29.0f, 8.5f, -41.0f)));
		
		
		TransformGroup nameMonster = new TransformGroup();
		nameMonster.addChild(creditsName(".....Monster Gruppe.....", new Vector3f(-29.0f, 11.5f, -42.0f)));
		nameMonster.addChild(creditsName("Anna Platzhalter ", new Vector3f(-29.0f, 10.5f, -41.0f)));
		nameMonster.addChild(creditsName("Rudi Testmann ", new Vector3f(-29.0f, 9.5f, -41.0f)));
		nameMonster.addChild(creditsName("Tom Vorlage ", new Vector3f(-29.0f, 8.5f, -41.0f)));
		
		
		TransformGroup nameLabyrinth = new TransformGroup();
		nameLabyrinth.addChild(creditsName(".....Labyrinth Gruppe.....", new Vector3f(-29.0f, 11.5f, -42.0f)));
		nameLabyrinth.addChild(creditsName("Lena Demo ", new Vector3f(-29.0f, 10.5f, -41.0f)));
		nameLabyrinth.addChild(creditsName("Georg Beispielmann ", new Vector3f(-29.0f, 9.5f, -41.0f)));
		nameLabyrinth.addChild(creditsName("Frieda Mustermann ", new Vector3f(-29.0f, 8.5f, -41.0f)));
		nameLabyrinth.addChild(creditsName("Moritz Probst ", new Vector3f(-29.0f, 7.5f, -41.0f)));
		nameLabyrinth.addChild(creditsName("Pablo Ejemplo Ficticio ", new Vector3f(-29.0f, 6.5f, -41.0f)));
		
		
		TransformGroup nameKamera = new TransformGroup();
		nameKamera.addChild(creditsName(".....Kamera Gruppe.....", new Vector3f(-29.0f, 11.5f, -42.0f)));
		nameKamera.addChild(creditsName("Anton Erdacht ", new Vector3f(-29.0f, 10.5f, -41.0f)));
		nameKamera.addChild(creditsName("Pablo Ejemplo Ficticio ", new Vector3f(-29.0f, 9.5f, -41.0f)));
		
		
		TransformGroup nameIntro = new TransformGroup();
		nameIntro.addChild(creditsName(".....Netz&Intro Gruppe.....", new Vector3f(-29.0f, 11.5f, -42.0f)));
		nameIntro.addChild(creditsName("Maria Fiktiv ", new Vector3f(-29.0f, 10.5f, -41.0f)));
		nameIntro.addChild(creditsName("Chris Erfunden  ", new Vector3f(-29.0f, 9.5f, -41.0f)));
		nameIntro.addChild(creditsName("Nina Ausgedacht ", new Vector3f(-29.0f, 8.5f, -41.0f)));

		
		
				
		Switch creditsSW = new Switch();
		// ALLOW_SWITCH_WRITE lets the interpolator change the shown child while the graph is live.
		creditsSW.setCapability(Switch.ALLOW_SWITCH_WRITE);
		creditsSW.setCapability(Switch.ALLOW_SWITCH_READ);
        creditsSW.setBounds(Defaults.BIG_BOUNDS);
        // The order of addChild sets the display order, from index 0 up to 4.
        creditsSW.addChild(switchCreditsJava(namePacman,"scene_credits_pacman.3ds"));
        creditsSW.addChild(switchCreditsJava(nameLabyrinth,"scene_credits_labyrinth.3ds"));
        creditsSW.addChild(switchCreditsJava(nameMonster,"scene_credits_monster.3ds"));
        creditsSW.addChild(switchCreditsJava(nameKamera,"scene_credits_kamera.3ds"));
        creditsSW.addChild(switchCreditsJava(nameIntro,"scene_credits_laptop.3ds"));

        objRoot.addChild(creditsSW);
		
		
		// Loops forever (-1), rising from 0 to 1 every 20000 ms; the interpolator maps that value
		// onto child indices 0 to 4, so each of the five groups is shown in turn in every cycle.
		Alpha creditsAlpha = new Alpha(-1, CREDITS_SWITCH_TIME);
		// The child index range is taken from creditsSW's child count at construction, which is
		// why all five children are added before this line.
		SwitchValueInterpolator creditsInp = new SwitchValueInterpolator(creditsAlpha, creditsSW);
		// Runs only while the view platform's activation region meets a unit sphere at (8, 8,
		// -31).
		creditsInp.setSchedulingBounds(new BoundingSphere(new Point3d(8.0,8.0,-31.0),1));
	    objRoot.addChild(creditsInp);
		
		
		//Erzeuge Lichtquellen
		Transform3D t3d = new Transform3D();
		t3d.set( new Vector3f(0f,5f,5f) );
		TransformGroup directLights = new TransformGroup(t3d);// move first light up and back
		objRoot.addChild( directLights );

		// Both lights are grey and reach everything within BIG_BOUNDS; this one shines up and
		// toward negative z, the next one straight down.
		DirectionalLight dLight1 = new DirectionalLight(
		    Defaults.COLOR_GREY1,
		    new Vector3f( 0,20f,-60f ) );	//Richtung
		dLight1.setInfluencingBounds(Defaults.BIG_BOUNDS);
		directLights.addChild(dLight1);

		DirectionalLight dLight2 = new DirectionalLight(
		    Defaults.COLOR_GREY1,
		    new Vector3f( 0,-20f, 0f ) );//Richtung
		dLight2.setInfluencingBounds(Defaults.BIG_BOUNDS);
		directLights.addChild(dLight2);
	
		
		// Added last; this call assigns the interpolator and behavior fields, so only from here on
		// do the getters and control methods work with live objects.
		objRoot.addChild(pacmanToCredits());

		
		return objRoot;
		
	}




 /**
  * Read once by the behavior's constructor; returns null before pacmanToCredits has run, as do the
  * other two getters.
  */
 public RotPosPathInterpolator getRotPosPathInt1()
 {
     return rotPosPathInt1;
 }

 public RotPosPathInterpolator getRotPosPathInt2()
 {
     return rotPosPathInt2;
 }

 public RotPosPathInterpolator getRotPosPathInt3()
 {
     return rotPosPathInt3;
 }


}
