/*
 * Input field that adds a gray "IP: " label to its inherited node and can check whether a string
 * is a dotted four-part address with parts 0 to 255. The label geometry is built once in the
 * constructor and attached on each getNode call.
 */
package bellevel.intro;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Point3f;

public class MenuEntry_IPInputField extends MenuEntry_InputField
{
    protected Text3D ipText3d = null;
    private Group group = new Group();

    //constructor
    public MenuEntry_IPInputField( int length, Point3f shape_pos )
    {
        super( length, shape_pos );

        //creates the IP text
        Point3f ipTextPos = new Point3f( shape_pos );
        // The label sits 1.7 units left of the field along x, at the same y and z.
        ipTextPos.sub( new Point3f( 1.7f, 0.0f, 0.0f ) );
        ipText3d = new Text3D( Defaults.MENU_FONT3D, "IP: ", ipTextPos );
    }

    public Node getNode()
    {
        // Relies on the inherited node being a Group so the label can be attached to it.
        group = (Group)super.getNode();
        Shape3D ipText = new Shape3D();
        Appearance app = new Appearance();
        app.setMaterial( Defaults.GRAY_MATERIAL );
        ipText.setAppearance( app );
        ipText.setGeometry( ipText3d );
        group.addChild( ipText );
        return group;
    }

    //checks if s is a valid IP-String
    public boolean isIPString( String s )
    {
        if( s.length() < 7 || s.length() > 15 ) return false;
        System.out.println( s );
        int currentPos = 0;
        String currByte = null;
        int pktPos = -1;

        //check for 4 Bytes
        for( int i=1; i<=3 ; i++ )
        {
            // Each of the first three parts must end at a dot; "10.20.304" has only two, so the
            // third pass returns false.
            if( (pktPos=s.indexOf(".", currentPos)) == -1 )
            {
                return false;
            }
            else
            {
                currByte = s.substring( currentPos, pktPos );
                if( !isByteType( currByte ) )
                {
                    return false;
                }
                else
                {
                    currentPos = pktPos+1;
                }
            }
        }
        // Everything after the third dot must parse as one number, so "1.2.3.4.5" fails because
        // "4.5" does not.
        currByte = s.substring( currentPos, s.length() );
        if( !isByteType( currByte ))
        {
            return false;
        }
        return true;
    }

    //checks if string s is convertable to a value in the range 0-255
    private boolean isByteType( String s )
    {
        try
        {
            // Empty or non-numeric parts throw and count as false; negative values or values above
            // 255 fail the range test.
            int i = Integer.valueOf( s ).intValue();
            if( i >= 0 && i <= 255 ) return true;
            return false;
        }
        catch( Exception ex )
        {
            return false;
        }
    }

    //creates an identical entry
    public Object cloneEntry()
    {
        // Copies the position so the clone does not share the same Point3f instance.
        return new MenuEntry_IPInputField( length, new Point3f( shape_pos ) );
    }

    //return the class for comparison
    public Class getTyp()
    {
        // Returns this exact class so getEntryByClass can tell it apart from other entry types.
        return MenuEntry_IPInputField.class;
    }
}
