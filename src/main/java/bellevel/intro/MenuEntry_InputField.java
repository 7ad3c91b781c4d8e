package bellevel.intro;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Point3f;

/**
 * Realisiert ein nicht anw&auml;hlbares einzeiliges Texteingabefeld (3D-Text) mit begrenzter
 * L&auml;nge. Die Tasten kommen als KeyCodes vom Intro.
 */
public class MenuEntry_InputField implements MenuEntry
{
    //maximal number of characters
    protected int length;
    protected Point3f shape_pos;
    private String string = "";
    private Text3D text3d = null;
    private Group group = new Group();

    //constructor: the node is built once, getNode always returns the same group
    public MenuEntry_InputField( int length, Point3f shape_pos )
    {
        this.length = length;
        this.shape_pos = shape_pos;
        text3d = new Text3D( Defaults.INPUT_FONT3D, string, shape_pos );
        // the text changes while the branch is live
        text3d.setCapability( Text3D.ALLOW_STRING_WRITE );
        Shape3D shape = new Shape3D( text3d );
        Appearance app = new Appearance();
        app.setMaterial( Defaults.BLUE_MATERIAL );
        shape.setAppearance( app );
        group.addChild( shape );
    }

    public Node getNode()
    {
        return group;
    }

    //appends the character of keyCode, up to length characters
    public void addKey( int keyCode )
    {
        if( string.length() < length ) setString( string + (char)keyCode );
    }

    //deletes the last character
    public void removeKey()
    {
        if( string.length() > 0 ) setString( string.substring( 0, string.length()-1 ) );
    }

    public String getString()
    {
        return string;
    }

    public void clearString()
    {
        setString( "" );
    }

    private void setString( String s )
    {
        string = s;
        text3d.setString( string );
    }

    //creates an empty entry like this one
    public Object cloneEntry()
    {
        return new MenuEntry_InputField( length, new Point3f( shape_pos ) );
    }

    //return the class for comparison
    public Class getTyp()
    {
        return MenuEntry_InputField.class;
    }
}
