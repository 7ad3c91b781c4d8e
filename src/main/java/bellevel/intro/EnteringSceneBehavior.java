/*
 * Drives the camera for the entering scene: on each frame it copies the transform the path
 * interpolator computes onto the view platform, and once the interpolator's alpha reaches 0.95 it
 * calls enteringSceneDone on the scene. Its own setEnable replaces Behavior's, so the behavior
 * keeps waking every frame and only the isActive flag decides which branch runs.
 */
package bellevel.intro;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.PositionPathInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedFrames;

import bellevel.util.Debug;

public class EnteringSceneBehavior extends Behavior
{
    private WakeupOnElapsedFrames wakeUp = null;
    private boolean isActive = false;
    private PositionPathInterpolator interpolator = null;
    private TransformGroup viewTG = null;
    /**
     * Reused each frame to carry the transform from the interpolator's target to viewTG without
     * allocating.
     */
    private Transform3D view = new Transform3D();
    private EnteringRoomScene entering_scene = null;

    public EnteringSceneBehavior(   SimpleUniverse simpleU, EnteringRoomScene entering_scene,
                                        PositionPathInterpolator interpolator )
    {
        setSchedulingBounds( Defaults.BIG_BOUNDS );
        if( simpleU != null )
        {
            viewTG = simpleU.getViewingPlatform().getViewPlatformTransform();
        }
        else
        {
            Debug.out( getClass().getName(), "SimpleUniverse is null!!!", Debug.LEVEL_CRITICAL );
        }

        this.interpolator = interpolator;
        this.entering_scene = entering_scene;
    }

    public void initialize()
    {
        // Wakes after every frame; the false argument makes the condition non-passive, so it keeps
        // frames being rendered.
        wakeUp = new WakeupOnElapsedFrames( 1, false );
        wakeupOn( wakeUp );
    }

    public void processStimulus( Enumeration criteria )
    {
        if( interpolator != null )
        {
            if( isActive )
            {
                // While active, alpha below 0.95 copies the flight position; from 0.95 on, each
                // frame calls enteringSceneDone instead.
                if( interpolator.getAlpha().value() < 0.95 )
                {
                    interpolator.getTarget().getTransform( view );
                    viewTG.setTransform( view );
                }
                else
                {
                    entering_scene.enteringSceneDone();
                }
            }
            else
            {
                Debug.out(  getClass().getName(), "processStimulus(): interpolator inaktiv. pos = " +
                            interpolator.getAlpha().value(), Debug.LEVEL_NOTICE );
                // When inactive, alpha below 0.05 turns the interpolator off and anything higher
                // turns it on, e.g. 0.3 re-enables it.
                if( interpolator.getAlpha().value() < 0.05 )
                {
                    interpolator.setEnable( false );
                }
                else
                {
                    interpolator.setEnable( true );
                }
            }
        }
        // A Java 3D behavior wakes only once per wakeupOn, so the condition must be re-armed on
        // every call.
        wakeupOn( wakeUp );
    }

    public void setEnable( boolean enable )
    {
        // Does not call the inherited setEnable; false only clears the flag and leaves the
        // interpolator's state to processStimulus.
        isActive = enable;
        if( enable ) interpolator.setEnable( true );
    }
}
