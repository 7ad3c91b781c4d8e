package bellevel.intro;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Interpolator;
import javax.media.j3d.RotPosPathInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Vector3f;

import bellevel.util.Debug;

/**
 *  Klasse PacmanRoomSceneBehavior
 *  Regelt das Abfahren von Pacman im Intro-Menue.
 *  Regelt den View-Transform, damit sich ein Schwenken der Kamera zwischen dem Raum und Pacman ergibt.
 */


public class PacmanRoomSceneBehavior extends Behavior
{
      private WakeupOnElapsedFrames wakeUp = null;
      private int rotStatus = 0;
      /**
       * Taken once in the constructor, so the scene must have built its interpolators before this
       * behavior is created.
       */
      private RotPosPathInterpolator interpolator1 = null;
      private RotPosPathInterpolator interpolator2 = null;
      private RotPosPathInterpolator interpolator3 = null;

      private TransformGroup viewTG = null;
      private Transform3D view = new Transform3D();
      private int activeView = 0;

      private PacmanRoomScene pacman_scene = null;
      private SimpleUniverse simpleU = null;

     /**
      * Behavior-Konstruktor.
      * Holt die Interpolatoren der Szene fuer den Intro-Ablauf.
      *
      * @param simpleU SimpleUniverse, mit dessen View-Plattform man die
      *                Kameraposition und -ausrichtung steuern kann.
      * @param pacman_scene Die Szene mit den Interpolatoren.
      */
     public PacmanRoomSceneBehavior(SimpleUniverse simpleU, PacmanRoomScene pacman_scene)
     {
        super();
        
        this.setSchedulingBounds(Defaults.BIG_BOUNDS);
        // A null simpleU is only logged. setViewPos reads simpleU directly and needs it non-null.
        if (simpleU != null) {
        	viewTG = simpleU.getViewingPlatform().getViewPlatformTransform();
             }else{
              Debug.out(this.getClass().getName(),"SimpleUniverse is null!!!", Debug.LEVEL_CRITICAL);
          }

        this.pacman_scene = pacman_scene;
        this.simpleU = simpleU;
        interpolator1 = pacman_scene.getRotPosPathInt1();
        interpolator2 = pacman_scene.getRotPosPathInt2();
        interpolator3 = pacman_scene.getRotPosPathInt3();
        
     }


    /**
     * OnElapsedFrames' definition auf 1 Frame.
     *
     */
     public void initialize()
     {
        // Wakes after every frame. Non-passive, so it keeps frames rendering even when nothing
        // else changes.
        wakeUp = new WakeupOnElapsedFrames(1, false);
        wakeupOn(wakeUp);
     }


     /**
      * Prueft nach jedem Weckruf, ob der aktive Interpolator fast
      * durchgelaufen ist, und wechselt dann die View.
      * Wenn rotStatus gleich 0 ist, wird keine Animation durchgefuehrt.
      *
      * @param criteria Enumeration (nicht benutzt)
      */
     public void processStimulus(Enumeration criteria)
     {
          // rotStatus 0 means there is nothing to watch. A sequence stops once its alpha passes
          // 0.95, before the looping alpha wraps to 0. For phase 1 that is the last 0.05 × 17000 =
          // 850 ms.
          if (rotStatus != 0)
          {
				if(rotStatus == 1)
				{
                    if (interpolator1.getAlpha().value() > 0.95){
                        interpolator1.setEnable(false);
                        // setEnable(0) sets rotStatus to 0, so this check fires once. Its switch
                        // has no case 0 and starts nothing.
                        setEnable(0);
                        setViewPos(2);
                    }
				}

			   	else if(rotStatus == 2)
				{
                    if (interpolator2.getAlpha().value() > 0.95){
                        interpolator2.setEnable(false);
                        setEnable(0);
                        setViewPos(2);
                    }
			    }

			 	else if(rotStatus == 3)
				{
                    // Phase 3 ends on view 3 instead of view 2.
                    if (interpolator3.getAlpha().value() > 0.95){
                        
                        setEnable(0);
                        setViewPos(3);
                        interpolator3.setEnable(false);
                          }
				}
               
		}

		// A wakeup condition fires only once, so it must be re-armed on every call or the behavior
		// stops.
		wakeupOn(wakeUp);                                                // neuen Weckruf (1 Frame) definieren
     }


    /**
     * Setzt rotStatus und startet den zugehoerigen Interpolator.
     *
     * @param status
     *	 	start einer bestimmten RotPosPathInterpolator-Sequence 1..3,
     *  	0 ==> keine Sequence
     *
     */
	public void setEnable(int status)    // enable a Alpha
	{
		// An out-of-range status leaves rotStatus unchanged, and the switch then restarts the
		// sequence already stored. Every start first moves the camera to view 4.
		if (status > -1 && status < 4)
		{
			rotStatus = status;         // update RotPosPathInterpolator status
		}

		switch (rotStatus)
		{
			case 1: {
                setViewPos(4);
                pacman_scene.setRotPosPathInterpolator(1);
                }
                break;
            case 2: {
                setViewPos(4);
                pacman_scene.setRotPosPathInterpolator(2);
                }
                break;
            case 3: {
                setViewPos(4);
                pacman_scene.setRotPosPathInterpolator(3);
                }
                break;
            default:break;
		}
	}

    /**
     * Stoppt den zugehoerigen Interpolator und setzt rotStatus auf 0 zurueck.
     *
     * @param status
     *	 	disable einer bestimmten RotPosPathInterpolator-Sequence 1..3,
     *  	0 ==> nichts tun
     *
     */
	public void setDisable(int status)      // disable a Alpha
	{
		// Same range rule as setEnable. After the stop rotStatus is 0, so processStimulus no longer
		// watches the stopped sequence.
		if (status > -1 && status < 4)
		{
			rotStatus = status;         // update RotPosPathInterpolator status
		}

		switch (rotStatus)
		{
			case 0: break;              // no Alpha 'runs'. do nothing
			case 1: interpolator1.setEnable(false);
                    System.out.println("Interpolator1 = false");
                    break;
			case 2: interpolator2.setEnable(false);
                    System.out.println("Interpolator2 = false");
                    break;
			case 3: interpolator3.setEnable(false);
                    System.out.println("Interpolator3 = false");
                    break;

            default:break;
		}
		rotStatus = 0;
	}

    /**
     * Changes the View, if some View_Position
     *
     * @param viewPos
     *          Kamera Position, welche gewählt werden soll
     *          value -> View-Position
     *          1 -> PacMan-Room-View
     *          2 -> PacMan-Auseinandersetzungs-View
     *          3 -> PacMan-Credits-View
     *          4 -> Ansicht waehrend der Fahrt
     *
     *
     */
     public void setViewPos(int viewPos)      // change ViewingPlatform
     {
          
          
          // Built fresh on each call. A viewPos outside 1..4 leaves the identity, which puts the
          // view platform at the origin. Views 1 and 2 use the same position.
          Transform3D universeTransform = new Transform3D();
          Transform3D tmp = new Transform3D();
          Transform3D tmp2 = new Transform3D();
          switch (viewPos)
          {
               case 1: universeTransform.set(new Vector3f(0.0f,10.0f,-38.0f)); break;
               case 2: universeTransform.set(new Vector3f(0.0f,10.0f,-38.0f)); break;
               case 3:{
                    universeTransform.set(new Vector3f(0.0f,10.0f,-38.0f));
                    // 75/180·π ≈ 1.309 rad about Y, applied after the translation, so the view
                    // turns in place.
                    tmp.rotY(75.0d / 180.0d * Math.PI);
                    universeTransform.mul(tmp);
                    }
           			   break;
               case 4:{
                    universeTransform.set(new Vector3f(20.0f,10.0f,5.0f));
                    // 2π/13 ≈ 0.483 rad, about 27.7°. With the scale below, the result is
                    // translate·rotY·scale.
                    tmp.rotY(2.0d * Math.PI / 13.0d);
                    tmp2.setScale(1.8);
                    universeTransform.mul(tmp);
                    universeTransform.mul(tmp2);
                    }
                      break;
          }   
          simpleU.getViewingPlatform().getViewPlatformTransform().setTransform(universeTransform);
     }
     
     

}// END PacMan BEHAVIOR
