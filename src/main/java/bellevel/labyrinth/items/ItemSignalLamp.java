package bellevel.labyrinth.items;

import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PointLight;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.SwitchValueInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * visualizes a flashing signal lamp in a labyrinth. Allows customizing of color
 * and animations depending on color and speed
 * copes automatically with cloning
 */
public class ItemSignalLamp extends Item {

    private TransformGroup view;
    private int animation_duration = 700;
    private Color3f farbe = new Color3f(1.0f, 0.0f, 0.0f);
    private Point3f attent = new Point3f(0.0f, 0.0f, 5.0f);
    private Color3f glass = new Color3f(0.8f, 0.5f, 0.5f);
    private Color3f darkGray = new Color3f(0.25f, 0.25f, 0.25f);

    public ItemSignalLamp() {
        build();
    }

    /**
     * setColor runs build, so this constructor needs no separate build call.
     */
    public ItemSignalLamp(Color3f color) {
        setColor(color);
    }
    /**
     * set the color of the emitted light to color
     * @param color the color to set to
     */
    public void setColor(Color3f color) {
        // Each setter replaces view entirely; a node fetched earlier keeps the old look, so call
        // getNode again afterwards.
        farbe = color;
        build();
    }
    /**
     * set the duration of the flashing animation
     * @param duration in 1000th of seconds.
     */
    public void setDuration(int duration) {
        // The value becomes the Alpha ramp period in ms, which only build reads.
        animation_duration = duration;
        build();
    }
    /**
     * get the duration of the flashing animation
     * @return duration in 1000th of seconds.
     */
    public int getDuration() {
        return animation_duration;
    }
    /**
     * always returns false
     */
    public boolean isTakable() {
        return false;
    }
    /**
     * simple getter to comply with the JavaBeans standard
     *
     * the method returns the build scene group as java3d node
     * @return the buildt shead group as node
     */
    public Node getNode() {
        return view;
    }
    /**
     * simple getter to comply with the JavaBeans standard
     *
     * the method returns the build scene group as java3d node.
     * optionally the build procedure can be rerun to consider changed appearance parameters
     * @param rebuild true, if the tree-structure of this item should be rebuild before returning it!
     * @return the buildt shead group as node
     */
    public Node getNode(boolean rebuild) {
        if (rebuild) {
            build();
        }
        return view;
    }

    private void build() {

        view = new TransformGroup();
        TransformGroup trGr;
        Transform3D tr;
        Appearance app;
        
        // PointLight + SwitchValueInterpolator
        tr = new Transform3D();
        tr.setTranslation(new Vector3f(0,.46f,0));
        trGr = new TransformGroup(tr);

        // Starts on child 0, the light; ALLOW_SWITCH_WRITE lets the interpolator change the child
        // while live.
        Switch lightSwitch = new Switch(0);
        lightSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

        // Radius-4 sphere serves as both the light's reach and the interpolator's scheduling
        // region; outside it the lamp neither lights nor flashes.
        BoundingSphere bounds = new BoundingSphere(new Point3d(0, 0, 0), 4);

        // attent is the constant/linear/quadratic attenuation, so (0,0,5) gives purely quadratic
        // falloff.
        PointLight light = new PointLight(farbe, new Point3f(0, 0, 0), attent);
        light.setInfluencingBounds(bounds);
        lightSwitch.addChild(light);
        // An empty Shape3D as child 1 is the dark state the interpolator alternates with.
        lightSwitch.addChild(new Shape3D());

        // Loop count -1 repeats forever; only the increasing ramp is used, lasting
        // animation_duration ms.
        Alpha alpha = new Alpha(-1, Alpha.INCREASING_ENABLE,
                0, 0, animation_duration, 0, 0, 0, 0, 0);
        SwitchValueInterpolator intpol = new SwitchValueInterpolator(alpha, lightSwitch);
        intpol.setSchedulingBounds(bounds);

        trGr.addChild(lightSwitch);
        trGr.addChild(intpol);

        // transparentes Glaskugel-Aussenobjekt
        app = new Appearance();
        // Transparency 0.6 lets the inner glowing sphere show through the glass.
        app.setTransparencyAttributes(new TransparencyAttributes(
                TransparencyAttributes.NICEST, 0.6f));
        app.setMaterial(new Material(glass, black, white, glass, 10f));
        trGr.addChild(new Sphere(0.040f, 5, app));

        // inneres Leucht-Objekt
        app = new Appearance();
        app.setMaterial(new Material(farbe, black, white, farbe, 50f));        
        trGr.addChild(new Sphere(0.015f, app));

        view.addChild(trGr);

        // dunkelgrauer Zylinder unter dem Glas
        tr = new Transform3D();
        // Cylinder of height 0.025 centred at 0.48 spans 0.4675 to 0.4925, meeting the cap
        // spanning 0.49 to 0.5.
        tr.setTranslation(new Vector3f(0, .48f, 0));
        trGr = new TransformGroup(tr);

        app = new Appearance();
        app.setMaterial(new Material(darkGray, black, black, darkGray, 1f));
        trGr.addChild(new Cylinder(0.040f, 0.025f, app));

        view.addChild(trGr);

        // schwarzer Deckel des Halters
        tr = new Transform3D();
        tr.setTranslation(new Vector3f(0, .495f, 0));
        trGr = new TransformGroup(tr);

        app = new Appearance();
        app.setMaterial(new Material(black, black, black, black, 50f));
        trGr.addChild(new Cylinder(0.045f, 0.010f, app));

        view.addChild(trGr);
    }

    /**
     * A Java 3D node can have only one parent, so the copy wraps its own cloneTree of the
     * original's view.
     */
    public Object clone() {
        ItemSignalLamp oResult = (ItemSignalLamp) super.clone();
        oResult.view = new TransformGroup();

        view.getAllChildren();

        oResult.view.addChild(view.cloneTree());

        return oResult;
    }
//  ONLY FOR DEBUGGING

    private void getAllShapes(Enumeration e) {
        while (e.hasMoreElements()) {
            Object o = e.nextElement();

            if (o instanceof Shape3D) {
                System.out.println(o);
            }

            if (o instanceof Group) {
                Group g = (Group) o;
                System.out.println(g);
                getAllShapes(g.getAllChildren());
            }
            if (o == null) {
                System.out.println(o);
            }
        }
    }
}
