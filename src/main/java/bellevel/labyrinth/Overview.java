package bellevel.labyrinth;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.vecmath.Point3i;

import bellevel.labyrinth.cells.Cell;
import bellevel.labyrinth.items.Item;
import bellevel.message.ID;

/**
 * Die Uebersichtskarte (2D) des Labyrinths: zeigt die Etage des aktiven Pacman von oben
 * (x nach rechts, z nach unten, wie im Leveleditor), begehbare Zellen, sichtbare Items,
 * die Pacmen (der aktive hervorgehoben) und die Monster. Labyrinth ruft repaint() nach jeder
 * Bewegung auf.
 */
public class Overview extends Canvas {

  private Labyrinth m_oLabyrinth;

  private static final Color COLOR_WALL = new Color(60, 60, 60);
  private static final Color COLOR_FLOOR = new Color(200, 200, 200);
  private static final Color COLOR_ITEM = new Color(230, 180, 0);
  private static final Color COLOR_PACMAN = new Color(0, 120, 255);
  private static final Color COLOR_ACTIVE_PACMAN = new Color(0, 200, 0);
  private static final Color COLOR_MONSTER = new Color(220, 0, 0);

  public Overview(Labyrinth oLabyrinth) {
    m_oLabyrinth = oLabyrinth;
    setBackground(Color.black);
  }

  public Dimension getPreferredSize() {
    return new Dimension(200, 300);
  }

  /**
   * No clearing here: paint covers the whole area from an image, so repaints do not flicker.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    int iWidth = Math.max(getWidth(), 1);
    int iHeight = Math.max(getHeight(), 1);
    Image oImage = createImage(iWidth, iHeight);
    Graphics oGr = (oImage != null) ? oImage.getGraphics() : g;

    oGr.setColor(getBackground());
    oGr.fillRect(0, 0, iWidth, iHeight);

    Point3i oSize = m_oLabyrinth.getConstraints();
    if (oSize.x > 0 && oSize.z > 0) {
      ID idActive = m_oLabyrinth.getActivePacmanID();
      Point3i oActivePos = (idActive != null) ? m_oLabyrinth.getPacmanPos(idActive) : null;
      int iFloor = (oActivePos != null) ? oActivePos.y : 0;
      int iCell = Math.max(1, Math.min(iWidth / oSize.x, iHeight / oSize.z));

      for (int x = 0; x < oSize.x; x++) {
        for (int z = 0; z < oSize.z; z++) {
          Cell oCell = m_oLabyrinth.getCell(x, iFloor, z);
          oGr.setColor((oCell != null && oCell.isWalkable()) ? COLOR_FLOOR : COLOR_WALL);
          oGr.fillRect(x * iCell, z * iCell, iCell, iCell);
          if (oCell != null && oCell.hasItems()) {
            Item[] aoItems = oCell.getItems();
            for (int i = 0; i < aoItems.length; i++) {
              if (aoItems[i].isVisible()) {
                oGr.setColor(COLOR_ITEM);
                oGr.fillOval(x * iCell + iCell / 3, z * iCell + iCell / 3, Math.max(1, iCell / 3), Math.max(1, iCell / 3));
                break;
              }
            }
          }
        }
      }

      ID[] aoMonsters = m_oLabyrinth.getAllMonsterIds();
      for (int i = 0; i < aoMonsters.length; i++)
        drawFigure(oGr, m_oLabyrinth.getMonsterPos(aoMonsters[i]), iFloor, iCell, COLOR_MONSTER);

      ID[] aoPacmen = m_oLabyrinth.getAllPacmanIds();
      for (int i = 0; i < aoPacmen.length; i++)
        drawFigure(oGr, m_oLabyrinth.getPacmanPos(aoPacmen[i]), iFloor, iCell,
            aoPacmen[i].equals(idActive) ? COLOR_ACTIVE_PACMAN : COLOR_PACMAN);
    }

    if (oImage != null) {
      g.drawImage(oImage, 0, 0, this);
      oGr.dispose();
    }
  }

  /**
   * A filled circle in the cell of oPos, if it lies on the shown floor.
   */
  private void drawFigure(Graphics oGr, Point3i oPos, int iFloor, int iCell, Color oColor) {
    if (oPos == null || oPos.y != iFloor)
      return;
    oGr.setColor(oColor);
    oGr.fillOval(oPos.x * iCell + 1, oPos.z * iCell + 1, Math.max(1, iCell - 2), Math.max(1, iCell - 2));
  }
}
