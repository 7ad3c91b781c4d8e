/*
 * Before each test, builds a one-slice menu with a 15-character IP field and an accept item, makes
 * it live and finds the field by class. The tests type key codes and check getString and
 * isIPString. The last test steps the level and pacman entries before any initialize.
 */
package bellevel.intro;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Locale;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Point3f;

import org.junit.Before;
import org.junit.Test;

import bellevel.pacman.Pacman;

/**
 * The client IP field as the intro's client slice uses it: put into a live, compiled menu, found by
 * class, fed key codes, Backspace and "Löschen", and checked with isIPString. Also the level and
 * pacman entries, stepped before their first initialize.
 */
public class MenuEntryInputFieldTest
{
    private MenuEntry_IPInputField field;

    @Before
    public void liveMenu()
    {
        MenuContainer menu = new MenuContainer();
        int slice = menu.addSlice();
        menu.addEntry(slice, new MenuEntry_IPInputField(15, new Point3f(1, -3, 0)));
        menu.addItem(slice, "Annehmen ", new Point3f(-1, -7.5f, 0));
        BranchGroup branch = new BranchGroup();
        branch.addChild(menu.getMenu());
        branch.compile();
        // Compiling and attaching to a Locale makes the graph live, so the field's text changes
        // run under Java 3D's live-graph capability rules.
        new Locale(new VirtualUniverse()).addBranchGraph(branch);
        field = (MenuEntry_IPInputField)menu.getEntryByClass(slice, MenuEntry_IPInputField.class);
    }

    private void type(String keys)
    {
        // Maps '.' to VK_PERIOD and each digit to VK_0 plus its value, so '7' becomes VK_7; this
        // works because VK_0 to VK_9 are consecutive, and only digits and dots are expected.
        for (char c : keys.toCharArray())
            field.addKey(c == '.' ? KeyEvent.VK_PERIOD : KeyEvent.VK_0 + (c - '0'));
    }

    @Test
    public void typedAddressIsAccepted()
    {
        assertEquals("", field.getString());
        type("127.0.0.1");
        assertEquals("127.0.0.1", field.getString());
        assertTrue(field.isIPString(field.getString()));
    }

    @Test
    public void backspaceAndClear()
    {
        // Backspace on an empty field must leave it empty.
        field.removeKey();
        assertEquals("", field.getString());
        type("10.0.0.12");
        field.removeKey();
        assertEquals("10.0.0.1", field.getString());
        field.clearString();
        assertEquals("", field.getString());
        assertFalse(field.isIPString(field.getString()));
    }

    @Test
    public void stopsAtLength()
    {
        // Sixteen characters against a limit of 15, so the final '1' is dropped.
        type("192.168.100.2001");
        assertEquals("192.168.100.200", field.getString());
    }

    @Test
    public void stepBeforeInitializeLoadsTheList()
    {
        MenuEntry_LevelInfo level = new MenuEntry_LevelInfo();
        level.forward();
        assertNotNull(level.getLevelInfo());
        level = new MenuEntry_LevelInfo();
        level.backward();
        assertNotNull(level.getLevelInfo());

        MenuEntry_SelectPacman pacman = new MenuEntry_SelectPacman();
        pacman.forward();
        // Forward from an uninitialized entry is expected to land on the second model and backward
        // on the first, so the model list needs at least two entries.
        assertEquals(Pacman.getModelList().elementAt(1), pacman.getSelectedPacmanModel());
        pacman = new MenuEntry_SelectPacman();
        pacman.backward();
        assertEquals(Pacman.getModelList().elementAt(0), pacman.getSelectedPacmanModel());
    }
}
