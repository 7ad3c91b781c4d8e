/*
 * Builds the animated opening scene: a textured background, lights, a loaded ship model, a block
 * of extruded title text and a camera flight along a fixed path. createEnteringScene must run
 * before setEnable has any effect, because it creates the behavior that setEnable forwards to. The
 * path interpolator moves a private transform group rather than the real view.
 * EnteringSceneBehavior copies that transform onto the universe's view platform each frame and,
 * near the end of the path, reports back through enteringSceneDone, which hands control to the
 * Intro.
 */
package bellevel.intro;

import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Frame;

import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Font3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.PositionPathInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class EnteringRoomScene
{
    //the interpolator for animation
    private PositionPathInterpolator interpolator = null;

    private SimpleUniverse su = null;
    /**
     * Target of the path interpolator only; it is never attached to the scene, so the camera moves
     * only when the behavior copies this group's transform to the view platform.
     */
    private TransformGroup viewTG = new TransformGroup();
    private EnteringSceneBehavior behavior = null;
    private Intro intro = null;

    //constructor
    public EnteringRoomScene( SimpleUniverse simpleU, Intro intro )
    {
        su = simpleU;
        // Kept so enteringSceneDone can pass the end of the flight on to the owner.
        this.intro = intro;
    }

    //creates the text nodes
    private Shape3D sceneText( String text, Point3f position )
    {
        // Every line shares the monospaced font from Defaults, whose glyphs are about one unit
        // high, so lines placed 1.5 units apart in y do not overlap.
        Font3D font3d = Defaults.INPUT_FONT3D;
        Text3D text3d = new Text3D( font3d, text, position );
        Shape3D shape = new Shape3D( text3d );

        return shape;
    }

    protected TransformGroup createEnteringScene()
    {
        //root node of current scene
        TransformGroup objRoot = new TransformGroup();
        // Both capabilities let the returned root's transform be read and rewritten after it goes
        // live.
        objRoot.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
        objRoot.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );

        //roundrange for behaviors, background
        BoundingSphere bounds = new BoundingSphere( new Point3d( 0.0,0.0,0.0 ), 100.0);

        //add the background and a directional light (sun ?)
        TransformGroup bgGroup = new TransformGroup();
        objRoot.addChild( bgGroup );
        // The new Frame only serves as the image observer TextureLoader needs; the model path is
        // relative to the working directory.
        TextureLoader bgTexture = new TextureLoader( Defaults.BASE_PATH + "space2.jpg", new Frame() );
        ImageComponent2D bgImage = bgTexture.getImage();
        Background bg = new Background( bgImage );
        bg.setApplicationBounds( bounds );
        bgGroup.addChild(bg);
        // The light points along +x, -y and mostly -z, so it falls into the screen from the upper
        // left.
        DirectionalLight dLight = new DirectionalLight(	new Color3f( 1.0f, 1.0f, 1.0f ),
                                                        new Vector3f( 7.0f, -7.0f, -25.0f ) );
        dLight.setInfluencingBounds( bounds );
        objRoot.addChild( dLight );

        // add the spaceship
        Transform3D scale = new Transform3D();
        Transform3D translate = new Transform3D();
        // The ship group takes translate, placing the model at z = -90.5, just beyond the camera
        // path's last point at z = -89.1.
        scale.setScale( 0.9 );
        translate.set( new Vector3f( 0.0f, 0.0f, -90.5f ) );
        scale.mul( translate );
        TransformGroup schiff2 = new TransformGroup( translate );
        schiff2.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
        schiff2.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
        schiff2.addChild( Intro.loadTGfrom3DS( "entering_ship.3ds" ) );
        objRoot.addChild( schiff2 );

        //add the text
        scale.setScale( 1.1 );
        Transform3D rotate = new Transform3D();
        translate.set( new Vector3f( 13.1f,0.0f,2.5f ) );
        // The text transform is rotate × scale × translate, so the offset (13.1, 0, 2.5) is
        // applied first and the 30-degree turn about y last, angling the text block beside the
        // flight path.
        rotate.rotY( Math.PI / 6 );
        rotate.mul( scale );
        rotate.mul( translate );
        TransformGroup textTG = new TransformGroup( rotate );
        textTG.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
        textTG.addChild( sceneText( "Johann Wolfgang Goethe-Universität", new Point3f( 0.5f, 0.0f , 9.5f) ) );
        textTG.addChild( sceneText( "Fachbereich Biologie und Informatik ", new Point3f( 0.5f, -1.5f , 9.5f) ) );
        textTG.addChild( sceneText( "Institut Informatik ", new Point3f( 0.5f, -3.0f , 9.5f) ) );
        textTG.addChild( sceneText( "Professur für Graphische Datenverarbeitung ", new Point3f( 0.5f, -6.0f , 9.5f) ) );
        textTG.addChild( sceneText( "Prof. Dr.-Ing. Hans Beispiel ", new Point3f( 0.5f, -7.5f , 9.5f) ) );
        textTG.addChild( sceneText( "Java3D Praktikum ", new Point3f( 0.5f, -10.5f , 9.5f) ) );
        textTG.addChild( sceneText( "Wintersemester 01/02 ", new Point3f( 0.5f, -12.0f , 9.5f) ) );
        objRoot.addChild( textTG );

        //create the path interpolator
        Transform3D yAxis = new Transform3D();
        // Eleven knots pair with the eleven positions below and must rise from 0 to 1; between two
        // knots the position is blended linearly, e.g. an alpha value of 0.14 lies halfway between
        // knots 0.09 and 0.19 and gives (0.75, 0, 0.75).
        float[] knots = { 0.0f, 0.09f, 0.19f, 0.29f, 0.39f, 0.49f, 0.59f, 0.69f, 0.79f, 0.89f, 1.0f };
        // Alpha loops forever (-1), triggers 2 seconds after its start time, rises from 0 to 1
        // over 35 seconds with 15-second acceleration and deceleration ramps, and does not hold at
        // 1.
        Alpha alpha = new Alpha( -1, 2000, 0, 35000, 15000, 0 );
        Point3f[] positions = new Point3f[11];
        positions[0] = new Point3f( 0.0f, 0.0f, 5.0f );
        positions[1] = new Point3f( 0.5f, 0.0f, 1.5f );
        positions[2] = new Point3f( 1.0f, 0.0f, 0.0f );
        positions[3] = new Point3f( 1.5f, 0.0f, -3.0f );
        positions[4] = new Point3f( 1.9f, 0.0f, -8.0f );
        positions[5] = new Point3f( 1.5f, 0.0f, -10.9f );
        positions[6] = new Point3f( 1.1f, 0.0f, -25.2f );
        positions[7] = new Point3f( 0.9f, 0.0f, -50.5f );
        positions[8] = new Point3f( 0.7f, 0.0f, -70.0f );
        positions[9] = new Point3f( 0.5f, 0.0f, -89.1f );
        // The last point repeats the previous one, so for alpha 0.89 to 1.0 the view stays at z =
        // -89.1; the behavior hands off at 0.95, inside this still segment.
        positions[10] = positions[9];

        // yAxis is an identity transform, so the positions are used as given in the target's own
        // frame.
        interpolator = new PositionPathInterpolator( alpha, viewTG, yAxis, knots, positions );
        interpolator.setSchedulingBounds( bounds );
        objRoot.addChild( interpolator );
        // Stays off until EnteringSceneBehavior.setEnable(true) switches it on.
        interpolator.setEnable( false );

        //create and register behaviour
        AmbientLight ambientLight = new AmbientLight( Defaults.COLOR_WHITE );
        ambientLight.setInfluencingBounds( Defaults.BIG_BOUNDS );
        objRoot.addChild( ambientLight );
        // The behavior needs su to reach the view platform and this scene to report completion.
        behavior = new EnteringSceneBehavior( su, this, interpolator );
        objRoot.addChild( behavior );

        return objRoot;
    }

    protected void setEnable( boolean enable )
    {
        // Calls made before createEnteringScene find no behavior and do nothing.
        if( behavior != null ) behavior.setEnable( enable );
    }

    //forward call
    protected void enteringSceneDone()
    {
        intro.enteringSceneDone();
    }

}
