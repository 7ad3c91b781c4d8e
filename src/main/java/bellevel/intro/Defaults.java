package bellevel.intro;

import java.awt.Font;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Material;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Shared constants for the intro. The Material and BoundingSphere fields are single shared
 * objects, so changing one at runtime changes it for every user.
 */
public interface Defaults
{
    //base path for models
    public static final String BASE_PATH = "./models/intro/";

    //used colors
    public final static Color3f COLOR_LBLUE = new Color3f( 0, 0.5f, 1 );
    /**
     * Colour components are red, green and blue in the range 0 to 1.
     */
    public final static Color3f COLOR_GREY1 = new Color3f( 0.5f, 0.5f, 0.5f );
    public final static Color3f COLOR_WHITE = new Color3f( 1, 1, 1 );
    public final static Color3f COLOR_YELLOW = new Color3f( 1, 1, 0 );
    public final static Color3f COLOR_BLACK = new Color3f( 0, 0, 0 );
    public final static Color3f COLOR_P3D_GREEN = new Color3f( 0.332f, 0.5f, 0 );
    public final static Color3f COLOR_P3D_LIGHTGREEN = new Color3f( 0.496f, 0.75f, 0 );
    public final static Color3f COLOR_P3D_RED = new Color3f( 0.863f, 0.089f, 0.046f );
    public final static Color3f COLOR_P3D_BLUE = new Color3f( 0.199f, 0.437f, 0.667f );
    public final static Color3f COLOR_P3D_DARKGRAY = new Color3f( 0.3125f, 0.3125f, 0.3125f );

    //various materials
    public final static Material GRAY_MATERIAL = new Material( COLOR_P3D_DARKGRAY, COLOR_P3D_DARKGRAY, COLOR_P3D_DARKGRAY, COLOR_P3D_DARKGRAY, 100 );
    /**
     * Each material uses one colour for the ambient, emissive, diffuse and specular terms, with
     * shininess 100 (Java 3D accepts 1 to 128). The emissive term makes the surface show its
     * colour even without light.
     */
    public final static Material LIGHTGREEN_MATERIAL = new Material( COLOR_P3D_LIGHTGREEN, COLOR_P3D_LIGHTGREEN, COLOR_P3D_LIGHTGREEN, COLOR_P3D_LIGHTGREEN, 100 );
    public final static Material RED_MATERIAL = new Material( COLOR_P3D_RED, COLOR_P3D_RED, COLOR_P3D_RED, COLOR_P3D_RED, 100 );
    public final static Material BLUE_MATERIAL = new Material( COLOR_P3D_BLUE, COLOR_P3D_BLUE, COLOR_P3D_BLUE, COLOR_P3D_BLUE, 100 );
    
    //font3D used in menu ("serif": Java3D cannot triangulate the "u" of the sans font that "dialog" maps to on Debian)
    public final static Font3D MENU_FONT3D = new Font3D( new Font( "serif", Font.PLAIN, 1 ), new FontExtrusion() );
    /**
     * A point size of 1 makes Text3D glyphs about one scene unit high.
     */
    public final static Font3D INPUT_FONT3D = new Font3D( new Font( "monospaced", Font.PLAIN, 1 ), new FontExtrusion() );

    //bounds for behaviors
    public final static BoundingSphere BIG_BOUNDS = new BoundingSphere( new Point3d( 0.0, 0.0, 0.0 ), 1000.0 );
}
