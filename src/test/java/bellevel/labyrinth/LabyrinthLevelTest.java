/*
 * Checks that a Labyrinth loads the default 10x2x10 level, writes it out and reads it back
 * unchanged, refuses positions outside its bounds and a malformed file, and can build its scene
 * more than once. The load helper makes a fresh Labyrinth for a URL. describe and positions turn a
 * whole labyrinth into one string, so two labyrinths compare with a single assertEquals.
 * scoreItems totals the score items over every cell. The textures that a load registers are
 * checked through the shared ResourceHandler singleton.
 */
package bellevel.labyrinth;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

import org.junit.Test;

import bellevel.labyrinth.cells.Cell;
import bellevel.labyrinth.cells.CellFloor;
import bellevel.labyrinth.cells.CellWall;
import bellevel.labyrinth.items.ItemBall;
import bellevel.labyrinth.items.ItemRedApple;
import bellevel.labyrinth.items.ItemSignalLamp;
import bellevel.message.ID;
import bellevel.util.InvalidLevelFileException;
import bellevel.util.ResourceHandler;

/**
 * Loading the default level, saving a level and loading it back, refusing a broken file.
 */
public class LabyrinthLevelTest {

  /**
   * Each call makes a new Labyrinth, so no test sees cells or start positions left behind by
   * another; a bad URL or level file fails the test with its exception.
   */
  private static Labyrinth load(String sUrl) throws Exception {
    Labyrinth oLab = new Labyrinth();
    oLab.loadLevel(new URL(sUrl));
    return oLab;
  }

  /** Cell classes, item classes and texture presence of every cell, plus the start positions. */
  private static String describe(Labyrinth oLab) {
    // Loops y outermost, then x, then z, so the string always has the same order. For example, a
    // textured wall followed by an untextured floor holding a ball gives "CellWallT
    // CellFloor+ItemBall- ".
    StringBuffer sb = new StringBuffer();
    Point3i c = oLab.getConstraints();
    for (int y = 0; y < c.y; y++)
      for (int x = 0; x < c.x; x++)
        for (int z = 0; z < c.z; z++) {
          Cell oCell = oLab.getCell(x, y, z);
          sb.append(oCell.getClass().getSimpleName());
          for (int i = 0; i < oCell.getItemsCount(); i++)
            sb.append('+').append(oCell.getItem(i).getClass().getSimpleName());
          // Only element 0 of the appearance array is looked at; a cell with no texture there
          // counts as '-' whatever its other entries hold.
          sb.append(oCell.getAppearance()[0].getTexture() != null ? "T " : "- ");
        }
    // Pacman starts come before monster starts, so moving a start from one list to the other
    // changes the string.
    sb.append(positions(oLab.getAllPacmanStartPositions())).append(positions(oLab.getAllMonsterStartPositions()));
    return sb.toString();
  }

  /**
   * Each entry is cast to Position and written as its point, its line-of-sight vector and a ';',
   * so the order in the Vector matters; an empty Vector gives an empty string.
   */
  private static String positions(Vector vec) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < vec.size(); i++) {
      Position p = (Position) vec.get(i);
      sb.append(p.getPosition()).append(p.getLineOfSight()).append(';');
    }
    return sb.toString();
  }

  /**
   * Adds getScoreItemsCount over every cell in the same y, x, z order; the default level totals 8
   * both as loaded and after a reload.
   */
  private static long scoreItems(Labyrinth oLab) {
    long l = 0;
    Point3i c = oLab.getConstraints();
    for (int y = 0; y < c.y; y++)
      for (int x = 0; x < c.x; x++)
        for (int z = 0; z < c.z; z++)
          l += oLab.getCell(x, y, z).getScoreItemsCount();
    return l;
  }

  @Test
  public void defaultLevelLoadsWithCellsStartsItemsAndTextures() throws Exception {
    // A relative file URL resolved against the working directory, so these tests expect to run
    // where the levels folder lies.
    Labyrinth oLab = load("file:levels/level_10x10.p3d");

    // Constraints are (columns, floors, rows): getCell takes y as the floor, so (2, 1, 1) is the
    // cell above (2, 0, 1).
    assertEquals(new Point3i(10, 2, 10), oLab.getConstraints());
    assertTrue(oLab.getCell(0, 0, 0) instanceof CellWall);
    assertTrue(oLab.getCell(2, 0, 1) instanceof CellFloor);
    assertTrue(oLab.getCell(2, 0, 1).isWalkable());
    assertTrue(oLab.getCell(2, 1, 1) instanceof CellWall);
    assertEquals("Simple 10x10", oLab.getLevelMetaInfo().getTitle());

    // Only the first pacman start is checked; its line of sight (0, 0, 1) points along +z.
    Position oPacman = (Position) oLab.getAllPacmanStartPositions().get(0);
    assertEquals(new Point3i(1, 0, 1), oPacman.getPosition());
    assertEquals(new Vector3d(0, 0, 1), oPacman.getLineOfSight());
    Vector vecMonsters = oLab.getAllMonsterStartPositions();
    assertEquals(2, vecMonsters.size());
    assertEquals(new Point3i(8, 0, 8), ((Position) vecMonsters.get(0)).getPosition());
    assertEquals(new Point3i(8, 0, 1), ((Position) vecMonsters.get(1)).getPosition());

    assertTrue(oLab.getCell(4, 0, 1).getItem(0) instanceof ItemBall);
    assertTrue(oLab.getCell(5, 0, 1).getItem(0) instanceof ItemSignalLamp);
    assertTrue(oLab.getCell(5, 0, 3).getItem(0) instanceof ItemRedApple);
    assertEquals(8, scoreItems(oLab));

    // floortex is embedded in the file, walltex comes from media/textures/walls/grey.jpg
    ResourceHandler oRes = ResourceHandler.getInstance();
    assertNotNull(oRes.getTexture("floortex"));
    assertNotNull(oRes.getTexture("walltex"));
    // assertSame rather than assertEquals: the cell must hold the very Texture object the
    // ResourceHandler keeps under that name.
    assertSame(oRes.getTexture("floortex"), oLab.getCell(2, 0, 1).getAppearance()[0].getTexture());
    assertSame(oRes.getTexture("walltex"), oLab.getCell(0, 0, 0).getAppearance()[0].getTexture());
  }

  @Test
  public void savedLevelLoadsBackTheSame() throws Exception {
    Labyrinth oLab = load("file:levels/level_10x10.p3d");
    // Taken before saving; the reloaded labyrinth must give the same string cell by cell,
    // including both start lists and texture presence.
    String sBefore = describe(oLab);
    // deleteOnExit removes the file only when the JVM ends, so the reload below can still read it.
    File oFile = File.createTempFile("bellevel", ".p3d");
    oFile.deleteOnExit();

    oLab.saveLevel(oFile.getPath());
    // The file's URI gives a file: URL that the load helper can open like the default level's.
    Labyrinth oReloaded = load(oFile.toURI().toString());

    assertEquals(sBefore, describe(oReloaded));
    assertEquals(8, scoreItems(oReloaded));
  }

  /** a save that cannot write its file tells its caller */
  @Test(expected = IOException.class)
  public void saveIntoAMissingFolderFails() throws Exception {
    Labyrinth oLab = load("file:levels/level_10x10.p3d");
    // createTempFile followed by delete yields a unique path that does not exist, so the folder
    // for level.p3d is missing and saveLevel must throw IOException.
    File oFolder = File.createTempFile("bellevel", "");
    oFolder.delete();

    oLab.saveLevel(new File(oFolder, "level.p3d").getPath());
  }

  /** a labyrinth of one floor, made or loaded (cells-test.p3d: 21 cols, 1 floor, 2 rows), has its size */
  @Test
  public void labyrinthOfOneFloorHasItsSize() throws Exception {
    // Built by the constructor rather than loaded, a 3x1x1 labyrinth must keep exactly the size it
    // was given.
    assertEquals(new Point3i(3, 1, 1), new Labyrinth(3, 1, 1).getConstraints());

    Labyrinth oLab = new Labyrinth();
    // getResource finds cells-test.p3d next to this class on the classpath, not in the levels
    // folder.
    oLab.loadLevel(getClass().getResource("cells-test.p3d"));
    assertEquals(new Point3i(21, 1, 2), oLab.getConstraints());
    assertEquals(1, oLab.getFloorCount());
  }

  /** a pacman or monster may stand on every cell of the 10x2x10 level, but not beside it */
  @Test
  public void positionsBesideTheLabyrinthAreRefused() throws Exception {
    Labyrinth oLab = load("file:levels/level_10x10.p3d");
    // The far corner of the upper floor and the origin of the lower floor both lie inside 10x2x10
    // and must be accepted; each call uses a new ID.
    oLab.setPacmanPos(new ID(), new Point3i(9, 1, 9));
    oLab.setMonsterPos(new ID(), new Point3i(0, 0, 0));

    // One point past each edge: x equal to the width 10, y equal to the floor count 2, and y or z
    // at -1.
    Point3i[] aoBeside = {new Point3i(10, 0, 1), new Point3i(1, 2, 1), new Point3i(1, -1, 1), new Point3i(1, 0, -1)};
    for (int i = 0; i < aoBeside.length; i++) {
      try {
        // Only P3DException counts as a refusal; any other exception fails the test, and an
        // accepted point reaches fail.
        oLab.setPacmanPos(new ID(), aoBeside[i]);
        fail("accepted " + aoBeside[i]);
      } catch (P3DException ex) {
      }
    }
  }

  /** every cell type of cells-test.p3d, two cells of each, is shown, shown again, and shown in a next game */
  @Test
  public void levelIsShownAgain() throws Exception {
    Labyrinth oLab = new Labyrinth();
    oLab.loadLevel(getClass().getResource("cells-test.p3d"));

    // The first build's result is discarded; a second build on the same labyrinth must still
    // return a branch, and so must a fresh Labyrinth of the same file.
    oLab.buildContentBranch();
    assertNotNull(oLab.buildContentBranch());
    assertTrue(oLab.isFloorVisible(0));

    Labyrinth oNext = new Labyrinth();
    oNext.loadLevel(getClass().getResource("cells-test.p3d"));
    assertNotNull(oNext.buildContentBranch());
  }

  /** texturing one cell of cells-test.p3d, as the editor does, leaves the other cell of its type as it was */
  @Test
  public void texturedCellLeavesTheOtherOfItsTypeAlone() throws Exception {
    Labyrinth oLab = new Labyrinth();
    oLab.loadLevel(getClass().getResource("cells-test.p3d"));

    for (int x = 0; x < oLab.getConstraints().x; x++) {
      Cell oOther = oLab.getCell(x, 0, 1);
      Appearance[] aoBefore = oOther.getAppearance();
      // Row z = 0 is textured column by column while aoBefore holds the appearances of the cell in
      // row z = 1 of the same column; assertArrayEquals then compares them element by element with
      // equals.
      oLab.getCell(x, 0, 0).setTexture(CellWall.SIDES_ALL, "tex", 0);
      assertArrayEquals(oOther.getClass().getSimpleName(), aoBefore, oOther.getAppearance());
    }
  }

  @Test(expected = InvalidLevelFileException.class)
  public void levelThatIsNotXmlIsRefused() throws Exception {
    // The bytes are not well-formed XML because <common> is never closed, so loading from the
    // stream must throw InvalidLevelFileException.
    new Labyrinth().loadLevel(new ByteArrayInputStream("<gamelevel><common></gamelevel>".getBytes()));
  }
}
