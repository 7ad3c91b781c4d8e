/*
 * Holds a multi-page 3D menu: each slice is one page with a list of selectable text items and a
 * parallel list of extra entries, both found by the same slice index. Selection is a current slice
 * plus a current entry index inside it, moved by setActiveSlice, setActiveEntry and changeEntry,
 * which toggle each item's active look. getMenu turns every slice into a TransformGroup under one
 * Switch in slice order, so the switch child index equals the slice id. It belongs after all
 * slices and items exist, since each call appends new groups.
 */
package bellevel.intro;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;

public class MenuContainer
{
    //various menuslices with entries
    private Vector slices = new Vector();
    /**
     * Parallel to slices: index i holds the non-selectable entries of slice i, looked up later by
     * getEntryByClass.
     */
    private Vector additional = new Vector();

    //references to currently selected slice and entry
    private int currentSlice = -1;
    /**
     * One index for the whole container, not one per slice; -1 until the first item is added
     * anywhere.
     */
    private int currentEntry = -1;

    //group giving selection possibilies to the menu
    private Switch menuSW = new Switch();

    //constructor
    public MenuContainer()
    {
        // Replaces the instance from the field initializer; the switch capabilities let the shown
        // page change after the scene is live.
        menuSW = new Switch();
        menuSW.setCapability( Switch.ALLOW_SWITCH_WRITE );
        menuSW.setCapability( Switch.ALLOW_SWITCH_READ );
        menuSW.setBounds( Defaults.BIG_BOUNDS );
    }

    //creates a slice and returns its ID
    protected int addSlice()
    {
        Vector slice = new Vector();
        slices.add( slice );
        // Ids are list positions, so the first slice is 0, the next 1, and so on; nothing here
        // removes slices, so ids stay valid.
        int sliceId = slices.size() - 1;

        //the first created slice is always active
        if( currentSlice == -1 ) { currentSlice = sliceId; menuSW.setWhichChild( 0 ); }
        
        // A matching extras list is appended so both vectors keep the same length and indices.
        Vector additionalSlice = new Vector();
        additional.add( additionalSlice );

        return sliceId;
    }

    //activate a slice
    protected void setActiveSlice( int sliceId )
    {
        // Out-of-range ids are ignored without any change.
        if( sliceId < slices.size() && sliceId > -1 && slices.elementAt( sliceId ) != null )
        {
            // The old highlight is cleared before currentSlice changes, because removeCurrentEntry
            // reads the current slice.
            removeCurrentEntry();
            currentSlice = sliceId;

            Vector v = (java.util.Vector)slices.elementAt( sliceId );
            if( v.size() != 0 && v.elementAt( 0 ) != null )
            {
                ((MenuEntry_TextItem)v.elementAt( 0 )).setActive( true );
            }
            // Reset to 0 even for an empty slice, so later calls treat item 0 as current.
            currentEntry = 0;
            menuSW.setWhichChild( sliceId );
        }
    }

    //returns the ID of the active slice
    public int getActiveSlice()
    {
        return currentSlice;
    }

    //copies the slice and all its entries
    public int cloneSlice( int sliceId )
    {
        // Returns -1 for an invalid id; otherwise both the item list and the extras list are
        // copied entry by entry through cloneEntry, and the copy gets the next free id.
        if( sliceId > -1 && sliceId < slices.size() && slices.elementAt( sliceId ) != null )
        {
            Vector v1 = (Vector)slices.elementAt( sliceId );
            Vector slice_dest = new Vector();
            Enumeration entries = v1.elements();
            while( entries.hasMoreElements() )
            {
                MenuEntry entry = (MenuEntry)((MenuEntry)entries.nextElement()).cloneEntry();
                slice_dest.add( entry );
            }
            slices.add( slice_dest );

            // The same id indexes additional, so the source slice's extras are cloned as well.
            v1 = (Vector)additional.elementAt( sliceId );
            slice_dest = new Vector();
            entries = v1.elements();
            while( entries.hasMoreElements() )
            {
                MenuEntry entry = (MenuEntry)((MenuEntry)entries.nextElement()).cloneEntry();
                slice_dest.add( entry );
            }
            additional.add( slice_dest );

            return slices.size() - 1;
        }
        return -1;
    }

    //adds a TextItem to a slice, returns the entries ID
    protected int addItem( int sliceId, String string, Point3f position )
    {
        if( sliceId > -1 && sliceId < slices.size() && slices.elementAt( sliceId ) != null )
        {
            Vector slice = (java.util.Vector)slices.elementAt( sliceId );
            MenuEntry_TextItem entry = new MenuEntry_TextItem(   string,
                                                                        position, false );
            slice.add( entry );

            //the first created item is always active
            int pos = slice.size()-1;
            // Only the very first item added to any slice becomes active here, because
            // currentEntry is shared; items added later, or to other slices, start inactive.
            if( currentEntry == -1 ) { entry.setActive( true ); currentEntry = pos; }
            return pos;
        }
        return -1;
    }

    //returns the active entry
    protected int getActiveEntry()
    {
        return currentEntry;
    }

    //returns the index of the last item in the current slice
    private int getEntryCount()
    {
        // Returns size minus one, the last valid index rather than the count; three items give 2.
        return ((java.util.Vector)slices.elementAt( currentSlice )).size() - 1;
    }

    //deactivates the current entry
    private void removeCurrentEntry()
    {
        Vector v = (java.util.Vector)slices.elementAt( currentSlice );
        // Assumes currentEntry is a valid index in the current slice whenever that slice is not
        // empty.
        if( v.size() > 0 ) ((MenuEntry_TextItem)v.elementAt( currentEntry )).setActive( false );
    }

    //sets the active entry
    protected void setActiveEntry( int pos )
    {
        Vector v = (java.util.Vector)slices.elementAt( currentSlice );
        // Positions outside the current slice are ignored, leaving the selection unchanged.
        if( pos < v.size() && pos > -1 && v.elementAt( pos ) != null )
        {
            ((MenuEntry_TextItem)v.elementAt( currentEntry )).setActive( false );
            ((MenuEntry_TextItem)v.elementAt( pos )).setActive( true );
            currentEntry = pos;
        }
    }

    //changes the currently active entry
    protected void changeEntry( boolean orientation )
    {
        int newEntry;

        if( orientation )
        {
            // true steps backwards and false forwards, both wrapping: with three items, moving
            // back from 0 gives 2 and moving forward from 2 gives 0.
            if( currentEntry-1 < 0 )
                newEntry = getEntryCount();
            else
                newEntry = currentEntry-1;
        }
        else
        {
            if( currentEntry+1 > getEntryCount() )
                newEntry = 0;
            else
                newEntry = currentEntry+1;
        }
        setActiveEntry( newEntry );
    }

    //adds an entry to a slice
    protected void addEntry( int slice, MenuEntry entry )
    {
        // Null entries and invalid slice ids are dropped without notice.
        if( entry != null && slice > -1 && slice < slices.size() )
        {
            Vector add = (java.util.Vector)additional.elementAt( slice );
            add.add( entry );
        }
    }

    //get an entry
    protected MenuEntry getEntryByClass( int slice, Class typ )
    {
        if( slice < additional.size() && slice > -1 &&
            additional.elementAt( slice ) != null )
        {
            Vector slice_entries = (Vector)additional.elementAt( slice );
            Enumeration enumeration = slice_entries.elements();
            while( enumeration.hasMoreElements() )
            {
                MenuEntry entry = (MenuEntry)enumeration.nextElement();
                // Compares class objects by identity, so the first extra entry reporting exactly
                // that class is returned; selectable text items are not searched, and null comes
                // back when nothing matches.
                if( entry.getTyp() == typ ) return entry;
            }
        }
        return null;
    }

    //returns the scene graph including all created items
    protected Node getMenu()
    {
        for( int i=0; i<slices.size(); i++ )
        {
            TransformGroup tg  = new TransformGroup();
            Vector additions = (Vector)additional.elementAt( i );
            Enumeration additionEntries = additions.elements();
            while( additionEntries.hasMoreElements() )
            {
                // Extras go into each slice's group before its text items.
                tg.addChild( ((MenuEntry)additionEntries.nextElement()).getNode() );
            }

            Vector slice = (java.util.Vector)slices.elementAt( i );
            Enumeration sliceEntries = slice.elements();
            while( sliceEntries.hasMoreElements() )
            {
                tg.addChild( ((MenuEntry)sliceEntries.nextElement()).getNode() );
            }

            // Appended in slice order so child i of the switch shows slice i.
            menuSW.addChild( tg );
        }
        return menuSW;
    }
}
