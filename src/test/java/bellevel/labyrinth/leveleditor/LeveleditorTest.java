package bellevel.labyrinth.leveleditor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

import org.junit.Test;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.Position;
import bellevel.labyrinth.cells.CellFloor;
import bellevel.labyrinth.cells.CellWall;
import bellevel.labyrinth.items.ItemBall;

/**
 * Makes a level through the editor's panels (new level, cells by click and drag selection, start
 * positions, an item), saves it with the editor and loads it back.
 */
public class LeveleditorTest {

  private Leveleditor m_oEditor;

  /** A mouse event on the map over cell (x, z) of the edited floor (zoom 30). */
  private MouseEvent mouse(int iId, double x, double z, int iModifiers) {
    return new MouseEvent(m_oEditor.levelEditingJPanel, iId, 0, iModifiers, (int)(x * 30), (int)(z * 30), 1, false);
  }

  private void click(double x, double z, int iModifiers) {
    m_oEditor.levelEditingJPanel.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, x, z, iModifiers));
  }

  private void popup(String sCommand) {
    m_oEditor.levelEditingJPanel.actionPerformed(new ActionEvent(this, 0, sCommand));
  }

  /** Neues Labyrinth x * y * z through the size dialog. */
  private void newLevel(String sX, String sY, String sZ) {
    JLevelSizePanel oSize = (JLevelSizePanel)m_oEditor.levelSizeDialog.getContentPane().getComponent(0);
    ((JTextField)oSize.getComponent(1)).setText(sX);
    ((JTextField)oSize.getComponent(3)).setText(sY);
    ((JTextField)oSize.getComponent(5)).setText(sZ);
    m_oEditor.actionPerformed(new ActionEvent(this, 0, "new level size ok"));
  }

  /** The content of the dialog of this kind that the editor shows (waits up to 10 s). */
  private Object shownDialog(Class oClass) throws InterruptedException {
    for (int i = 0; i < 200; i++, Thread.sleep(50))
      for (Window oWindow : Window.getWindows())
        if (oWindow.isShowing() && oWindow instanceof JDialog
            && oClass.isInstance(((JDialog)oWindow).getContentPane().getComponent(0)))
          return ((JDialog)oWindow).getContentPane().getComponent(0);
    fail("no " + oClass.getSimpleName());
    return null;
  }

  /** "Öffnen" as a user does it: the file is chosen in the file chooser the editor shows. */
  private void load(final File oFile) throws Exception {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        m_oEditor.actionPerformed(new ActionEvent(this, 0, "Labyrinth laden"));
      }
    });
    final JFileChooser oChooser = (JFileChooser)shownDialog(JFileChooser.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        oChooser.setSelectedFile(oFile.getAbsoluteFile());
        oChooser.approveSelection();
      }
    });
    // the rest of the load runs on the event thread once the chooser has closed
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {}
    });
  }

  @Test
  public void rightClickOpensPopupAndKeepsSelection() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        m_oEditor = new Leveleditor();
        try {
          newLevel("6", "2", "5");
          // one floor selected, then right-clicked: the press opens the menu, the click of the
          // same gesture must not clear the selection the menu acts on
          click(1.5, 1.5, InputEvent.CTRL_DOWN_MASK);
          LevelEditingJPanel oMap = m_oEditor.levelEditingJPanel;
          oMap.mousePressed(new MouseEvent(oMap, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 45, 45, 1, true, MouseEvent.BUTTON3));
          oMap.mouseReleased(new MouseEvent(oMap, MouseEvent.MOUSE_RELEASED, 0, 0, 45, 45, 1, false, MouseEvent.BUTTON3));
          oMap.mouseClicked(new MouseEvent(oMap, MouseEvent.MOUSE_CLICKED, 0, 0, 45, 45, 1, false, MouseEvent.BUTTON3));
          assertTrue(m_oEditor.lab.getCell(1, 1, 1) instanceof CellFloor);
          // all cells of the selected type, then made walls
          popup("experimental");
          popup("set cell");
          assertTrue(m_oEditor.lab.getCell(5, 1, 4) instanceof CellWall);
        }
        finally {
          m_oEditor.mainEditorFrame.dispose();
        }
      }
    });
  }

  @Test
  public void failedLoadKeepsLevelAndNewLevelHasEmptyMetaInfo() throws Exception {
    final File oBroken = File.createTempFile("leveleditor", ".p3d");
    oBroken.deleteOnExit();
    FileWriter oWriter = new FileWriter(oBroken);
    oWriter.write("<?xml version=\"1.0\"?>\n<gamelevel><common><title>cut off</title></common>\n");
    oWriter.close();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        m_oEditor = new Leveleditor();
      }
    });
    try {
      load(new File("levels/level_10x10.p3d"));
      Labyrinth oLab = m_oEditor.lab;
      assertNotNull(oLab);
      // a file that cannot be read leaves the loaded level and the file a plain save writes to
      load(oBroken);
      assertSame(oLab, m_oEditor.lab);
      assertEquals(new File("levels/level_10x10.p3d").getAbsolutePath(), m_oEditor.fileName);
      // a new level does not take over the title of the level loaded before
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          newLevel("6", "2", "5");
        }
      });
      assertEquals("", m_oEditor.levelMetaInfoJPanel.getLevelMetaInfo().getTitle());
    }
    finally {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          m_oEditor.mainEditorFrame.dispose();
        }
      });
    }
  }

  /** a save that cannot write its file is shown to the user, not only logged */
  @Test
  public void failedSaveIsShown() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        m_oEditor = new Leveleditor();
      }
    });
    try {
      load(new File("levels/level_10x10.p3d"));
      File oFolder = File.createTempFile("leveleditor", "");
      oFolder.delete();
      m_oEditor.fileName = new File(oFolder, "level.p3d").getAbsolutePath();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          m_oEditor.actionPerformed(new ActionEvent(this, 0, "Labyrinth speichern"));
        }
      });
      JOptionPane oFound = (JOptionPane)shownDialog(JOptionPane.class);
      assertEquals(JOptionPane.ERROR_MESSAGE, oFound.getMessageType());
      SwingUtilities.getWindowAncestor(oFound).dispose();
    }
    finally {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          m_oEditor.mainEditorFrame.dispose();
        }
      });
    }
  }

  @Test
  public void makeSaveAndLoadLevel() throws Exception {
    final File oFile = File.createTempFile("leveleditor", ".p3d");
    oFile.deleteOnExit();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        m_oEditor = new Leveleditor();
        try {
          // Neues Labyrinth 6 x 2 x 5 through the size dialog
          JLevelSizePanel oSize = (JLevelSizePanel)m_oEditor.levelSizeDialog.getContentPane().getComponent(0);
          ((JTextField)oSize.getComponent(1)).setText("6");
          ((JTextField)oSize.getComponent(3)).setText("2");
          ((JTextField)oSize.getComponent(5)).setText("5");
          m_oEditor.actionPerformed(new ActionEvent(this, 0, "new level size ok"));
          assertTrue(m_oEditor.lab.getCell(0, 1, 0) instanceof CellFloor);

          // a click turns floor (0,0) into the selected cell type (a wall)
          click(0.5, 0.5, 0);
          // dragging over row z = 4 selects all six equal floors; "set cell" makes them walls
          m_oEditor.levelEditingJPanel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 0.5, 4.5, 0));
          m_oEditor.levelEditingJPanel.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 5.5, 4.5, 0));
          m_oEditor.levelEditingJPanel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 5.5, 4.5, 0));
          popup("set cell");
          // with a selection a click only clears it and leaves the cell a floor
          click(3.5, 3.5, 0);

          // pacman start at (1,1) looking east: select, choose the direction beside the cell, click
          click(1.5, 1.5, InputEvent.CTRL_DOWN_MASK);
          popup("set pacman startposition");
          m_oEditor.levelEditingJPanel.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 2.5, 1.5, 0));
          click(2.5, 1.5, 0);
          // monster start and an item (Ball) at (4,2)
          click(4.5, 2.5, InputEvent.CTRL_DOWN_MASK);
          popup("set monster startposition");
          popup("set item");

          m_oEditor.fileName = oFile.getAbsolutePath();
          m_oEditor.actionPerformed(new ActionEvent(this, 0, "Labyrinth speichern"));
        }
        finally {
          m_oEditor.mainEditorFrame.dispose();
        }
      }
    });

    Labyrinth oLab = new Labyrinth();
    oLab.loadLevel(new FileInputStream(oFile));
    assertEquals(new Point3i(6, 2, 5), oLab.getConstraints());
    assertTrue(oLab.getCell(0, 1, 0) instanceof CellWall);
    for (int x = 0; x < 6; x++)
      assertTrue("x " + x, oLab.getCell(x, 1, 4) instanceof CellWall);
    assertTrue(oLab.getCell(3, 1, 3) instanceof CellFloor);
    Position oPacman = (Position)oLab.getAllPacmanStartPositions().get(0);
    assertEquals(new Point3i(1, 1, 1), oPacman.getPosition());
    assertEquals(new Vector3d(1, 0, 0), oPacman.getLineOfSight());
    assertEquals(new Point3i(4, 1, 2), ((Position)oLab.getAllMonsterStartPositions().get(0)).getPosition());
    assertTrue(oLab.getCell(4, 1, 2).getItem(0) instanceof ItemBall);
  }
}
