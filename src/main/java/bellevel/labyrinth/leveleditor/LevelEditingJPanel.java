/*
 * Draws one level of a labyrinth as a top-down grid and lets the user edit that level with the
 * mouse. Cell x runs along the screen's horizontal axis and z along its vertical axis, and each
 * cell is a square of zoomFac pixels. Clicks, Ctrl-clicks and rubber-band drags fill
 * selectedCellsVector, which painting, the popup and the actions all read. The right-click popup
 * offers only the actions that checkCellTypesAndTheirContents allows, and actionPerformed applies
 * the chosen one to every selected cell. Placing a Pacman start position takes three steps: the
 * menu command, mouseMoved choosing a direction, and the next click storing it.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.vecmath.Point3i;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3i;
import javax.vecmath.Vector3d;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.Position;
import bellevel.labyrinth.cells.Cell;
import bellevel.labyrinth.cells.CellArchwayConnection;
import bellevel.labyrinth.cells.CellArchwayHorizontal;
import bellevel.labyrinth.cells.CellArchwayVertical;
import bellevel.labyrinth.cells.CellFloor;
import bellevel.labyrinth.cells.CellGlassWall;
import bellevel.labyrinth.cells.CellHalfWall;
import bellevel.labyrinth.cells.CellLadderEast;
import bellevel.labyrinth.cells.CellLadderNorth;
import bellevel.labyrinth.cells.CellLadderSouth;
import bellevel.labyrinth.cells.CellLadderWest;
import bellevel.labyrinth.cells.CellSimpleCone;
import bellevel.labyrinth.cells.CellSimpleDoorEast;
import bellevel.labyrinth.cells.CellSimpleDoorNorth;
import bellevel.labyrinth.cells.CellSimpleDoorSouth;
import bellevel.labyrinth.cells.CellSimpleDoorWest;
import bellevel.labyrinth.cells.CellSimplePillar;
import bellevel.labyrinth.cells.CellSimpleWindowHorizontal;
import bellevel.labyrinth.cells.CellSimpleWindowVertical;
import bellevel.labyrinth.cells.CellWall;
import bellevel.labyrinth.items.Item;
import bellevel.message.ID;
import bellevel.monster.Monster;
import bellevel.util.CellHandler;
import bellevel.util.Debug;
import bellevel.util.ItemHandler;
import bellevel.util.ResourceHandler;

/**
 ** Diese Klasse stellt das Panel dar, mit dem man den Levelentwurf vornehmen kann.
 **/
public class LevelEditingJPanel extends JPanel implements MouseMotionListener, MouseListener, ActionListener
{
   //
   // Attribute
   //

   //
   // Protected
   //

   /**
    ** Eine Referenz auf das Labyrinth, welches momentan erstellt oder bearbeitet wird
    **/
   protected Labyrinth lab;

   //
   // Private
   //

   /**
    ** Entscheidet, ob die Pacmanstartpostion gemalt werden soll.
    **/
   private boolean drawPacmanStartPositions = true;

   /**
    ** Entscheidet, ob die Pacmanstartposition nach Norden gerichtet ist.
    **/
   private boolean north = false;

   /**
    ** Entscheidet, ob die Pacmanstartposition nach Westen gerichtet ist.
    **/
   private boolean west = false;

   /**
    ** Entscheidet, ob die Pacmanstartposition nach Süden gerichtet ist.
    **/
   private boolean south = false;

   /**
    ** Entscheidet, ob die Pacmanstartposition nach Osten gerichtet ist.
    **/
   private boolean east = false;

   /**
    ** Entscheidet, ob die Pacmanstartposition gesetzt werden soll.
    **/
   private boolean setPacmanStartposition = false;

   /**
    ** Gibt an, an welchem Punkt die Spitze des Pfeils zum Setzen der Pacmanstartposition
    ** liegt.
    **/
   private Point arrowEndPoint;

   /**
    ** Eine Referenz auf den Leveleditor
    **/
   protected Leveleditor leveleditor;

   /**
    ** Das Grid im Leveleditor ist standardmässig von dieser Farbe.
    **/
   protected static Color colorGrid = Color.blue;

   /**
    ** Items werden standardmässig in der Zelle in dieser Farbe gezeichnet.
    **/
   protected static Color colorItem = new Color(0.0f, 0.5f, 0.0f);

   /**
    ** Pacmanstartpositionen werden standardmässig von dieser Farbe gemalt.
    **/
   protected static Color colorPacmanStartPosition = Color.yellow;

   /**
    ** Monster werden standardmässig in der Zelle in dieser Farbe gezeichnet.
    **/
   protected static Color colorMonster = new Color(0.0f, 1.0f, 1.0f);

   /**
    ** Monsterstartpositionen werden standardmässig von dieser Farbe gemalt.
    **/
   protected static Color colorMonsterStartPosition = new Color(1.0f, 0.0f, 0.0f);

   /**
    ** Rahmen, die eine Zelle bei der Mausselektion standardmässig bekommt, werden in dieser
    ** Farbe dargestellt.
    **/
   protected static Color colorMouse = new Color(0.0f, 0.0f, 1.0f);

   /**
    ** CellWalls werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorWall = Color.darkGray;

   /**
    ** CellWalls in darunterliegenden Leveln werden standardmässig von dieser Farbe gemalt.
    **/
   protected static Color colorLowerWalls = colorWall.brighter();

   /**
    ** CellWalls in darüberliegenden Leveln werden standardmässig von dieser Farbe gemalt.
    **/
   protected static Color colorUpperWalls = colorWall.brighter();

   /**
    ** CellFloors werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorFloor = Color.lightGray;

   /**
    ** CellFloors in darunterliegenden Leveln werden standardmässig von dieser Farbe gemalt.
    **/
   protected static Color colorLowerFloors = colorFloor.darker();

   /**
    ** CellFloors in darüberliegenden Leveln werden standardmässig von dieser Farbe gemalt.
    **/
   protected static Color colorUpperFloors = colorFloor.darker();

   /**
    ** CellArchway werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorArchway = Color.lightGray.darker();

   /**
    ** CellSimplePillar werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorSimplePillar = Color.darkGray;

   /**
    ** CellSimpleWindow werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorSimpleWindow = Color.darkGray;

   /**
    ** CellSimpleConen werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorCone = Color.darkGray;

   /**
    ** CellLadderEast, CellLadderNorth, CellLadderWest und CellLadderSouth werden standardmässig
    ** in dieser Farbe gezeichnet.
    **/
   protected static Color colorLadder = Color.gray;

   /**
    ** CellGlassWall werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorGlassWall = Color.darkGray;

   /**
    ** CellSimpleDoor werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorSimpleDoor = Color.gray;

   /**
    ** CellHalfWalls werden standardmässig in dieser Farbe gezeichnet.
    **/
   protected static Color colorQuaterHighWall = Color.blue;

   /**
    ** Items werden gezeichnet, wenn dieser boolean true ist.
    **/
   protected boolean drawItems = true;

   /**
    ** Monster werden gezeichnet, wenn dieser boolean true ist.
    **/
   protected boolean drawMonsters = true;

   /**
    ** Fußböden aus darunterligenden Leveln werden gezeichnet, wenn dieser boolean true ist.
    **/
   protected boolean drawLowerLevelFloors = false;

   /**
    ** Wände aus darunterligenden Leveln werden gezeichnet, wenn dieser boolean true ist.
    **/
   protected boolean drawLowerLevelWalls = false;

   /**
    ** Fußböden aus darüberligenden Leveln werden gezeichnet, wenn dieser boolean true ist.
    **/
   protected boolean drawUpperLevelFloors = false;

   /**
    ** Wände aus darüberligenden Leveln werden gezeichnet, wenn dieser boolean true ist.
    **/
   protected boolean drawUpperLevelWalls = false;

   /**
    ** Entscheidet, ob das Grid gezeichnet wird.
    **/
   protected boolean gridOn = true;

   /**
    ** Bestimmt die Größe einer Zelle beim Zeichnen auf dem Bildschirm
    **/
   private int zoomFac = 30;

   /**
    ** Die aktuelle Etage, auf der die Zellen bearbeitet werden.
    **/
   private int editLevelNumber = 1;

   /**
    ** Enthält alle Celln, die selektiert wurden.
    **/
   private CellVector selectedCellsVector = new CellVector();

   /**
    ** Das Panel zum Auswählen von Texturen für das Labyrinth
    **/
   private TextureSelectionJPanel texSelecterPanel;

   /**
    ** Das Panel zum Auswählen von Items für das Labyrinth
    **/
   private ItemJPanel itemJPanel;

   /**
    ** Ist das Popup-Menu für das Bearbeiten von Zellen einer selektierten Gruppe.
    **/
   private JPopupMenu popup;

   /**
    ** Der Startpunkt für ein Selektionsrechteck.
    **/
   private Point pointStart;

   /**
    ** Der Endpunkt für ein Selektionsrechteck.
    **/
   private Point pointEnd;

   /**
    ** War die Maus bei der Selektion aktiv (=gedrückt)?
    **/
   private boolean isMouseDragged = false;

   /**
    ** Speichert alle MonsterStartpositionen im Labyrinth, um diese dann zeichnen zu können.
    **/
   private Vector vecMonsterStartpositions = null;

   /**
    ** Speichert alle PacmanStartpositionen im Labyrinth, um diese dann zeichnen zu können.
    **/
   private Vector vecPacmanStartpositions = null;

   private int x;

   private int z;

   //
   // Konstruktoren
   //

   /**
    ** Standard-Konstruktor
    **
    ** @param leveleditor   Referenz auf den Leveleditor
    **/
   public LevelEditingJPanel(Leveleditor leveleditor)
   {
      super();
      this.leveleditor = leveleditor;
      this.itemJPanel = leveleditor.itemJPanel;
      // The panel keeps the Labyrinth object the editor holds at this moment, so edits made here
      // change that object. It must be set before guiInit, which reads its constraints to size the
      // panel.
      this.lab = leveleditor.lab;
      this.guiInit();
   }

   //
   // Protected
   //

   /**
    ** Wird durch JPanel aufgerufen, sobald dieses neu gezeichnet werden soll.
    **/
   public final void paint(Graphics gr)
   {
      // Cells are drawn first as filled squares, so everything painted later in this method lies
      // on top of them. Cell (x, z) covers x*zoomFac to x*zoomFac+zoomFac-1 across and the same
      // down; with zoomFac 30, cell (2, 3) fills pixels 60..89 by 90..119.
      for(int x = 0; x < lab.getConstraints().x; x++)
      {
         for(int z = 0; z < lab.getConstraints().z; z++)
         {
            // Only cells of the edited level are read; the level number is the labyrinth's y
            // coordinate.
            Cell oCell = lab.getCell(x, editLevelNumber, z);

            // The tests run top to bottom and the first match decides the colour, so a cell that
            // is an instance of more than one listed class gets the colour of the earliest branch
            // that names it.
            if(oCell instanceof CellFloor)
            {
               gr.setColor(colorFloor);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellGlassWall)
            {
               gr.setColor(colorGlassWall);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellWall)
            {
               gr.setColor(colorWall);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellArchwayHorizontal ||
                    oCell instanceof CellArchwayVertical ||
                    oCell instanceof CellArchwayConnection)
            {
               gr.setColor(colorArchway);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellLadderEast ||
                    oCell instanceof CellLadderNorth ||
                    oCell instanceof CellLadderWest ||
                    oCell instanceof CellLadderSouth)
            {
               gr.setColor(colorLadder);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimpleCone)
            {
               gr.setColor(colorCone);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimpleDoorEast ||
                    oCell instanceof CellSimpleDoorNorth ||
                    oCell instanceof CellSimpleDoorWest ||
                    oCell instanceof CellSimpleDoorSouth)
            {
               gr.setColor(colorSimpleDoor);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimplePillar)
            {
               gr.setColor(colorSimplePillar);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimpleWindowHorizontal ||
                    oCell instanceof CellSimpleWindowVertical)
            {
               gr.setColor(colorSimpleWindow);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellHalfWall)
            {
               gr.setColor(colorQuaterHighWall);
               gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
            }
            else
               if(lab.getCell(x, editLevelNumber, z).isWalkable() == true)
               {
                  // Cell types that none of the tests above name are coloured by walkability
                  // alone: walkable ones as floor, all others as wall.
                  gr.setColor(colorFloor);
                  gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
               }
               else
               {
                  gr.setColor(colorWall);
                  gr.fillRect(x*zoomFac, z*zoomFac, zoomFac, zoomFac);
               }
         }
      }

      // Selected cells are painted again over the plain map in a brighter shade of their type
      // colour, placed by the position stored in each cell. Only x and z of that position are
      // used, which is why setLevelToEdit clears the selection when the level changes.
      if(selectedCellsVector.isEmpty() == false)
      {
         for(int i = 0; i < selectedCellsVector.size(); i++)
         {
            Cell oCell = (Cell)selectedCellsVector.get(i);
            // The Point's y holds the cell's z, because the map's vertical screen axis is z.
            Point oPoint_selectedCellPosition = new Point(oCell.getPosition().x,
                                                          oCell.getPosition().z);

            if(oCell instanceof CellFloor)
            {
               gr.setColor(colorFloor.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellGlassWall)
            {
               gr.setColor(colorGlassWall.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellWall)
            {
               gr.setColor(colorWall.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellArchwayHorizontal ||
                    oCell instanceof CellArchwayVertical ||
                    oCell instanceof CellArchwayConnection)
            {
               gr.setColor(colorArchway.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellLadderEast ||
                    oCell instanceof CellLadderNorth ||
                    oCell instanceof CellLadderWest ||
                    oCell instanceof CellLadderSouth)
            {
               gr.setColor(colorLadder.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimpleCone)
            {
               gr.setColor(colorCone.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimpleDoorEast ||
                    oCell instanceof CellSimpleDoorNorth ||
                    oCell instanceof CellSimpleDoorWest ||
                    oCell instanceof CellSimpleDoorSouth)
            {
               gr.setColor(colorSimpleDoor.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimplePillar)
            {
               gr.setColor(colorSimplePillar.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellSimpleWindowHorizontal ||
                    oCell instanceof CellSimpleWindowVertical)
            {
               gr.setColor(colorSimpleWindow.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else if(oCell instanceof CellHalfWall)
            {
               gr.setColor(colorQuaterHighWall.brighter());
               gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                           oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
            }
            else
               if(oCell.isWalkable() == true)
               {
                  gr.setColor(colorFloor.brighter());
                  gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                              oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
               }
               else
               {
                  gr.setColor(colorWall.brighter());
                  gr.fillRect(oPoint_selectedCellPosition.x*zoomFac,
                              oPoint_selectedCellPosition.y*zoomFac, zoomFac, zoomFac);
               }
         }

      }

      // The grid needs one line more than there are cells in each direction to close the outer
      // border. With 10 by 10 cells and zoomFac 30, lines fall at 0, 30, ..., 300, and the size
      // getters add one pixel so the line at 300 still lies inside the panel.
      if(this.gridOn == true)
      {
         gr.setColor(colorGrid);
         for(int y = 0; y <= lab.getConstraints().z; y++)
            gr.drawLine(0, y*zoomFac, lab.getConstraints().x*zoomFac, y*zoomFac);

         for(int x = 0; x <= lab.getConstraints().x; x++)
            gr.drawLine(x*zoomFac, 0, x*zoomFac, lab.getConstraints().z*zoomFac);
      }

      // Neighbouring levels are drawn only as outlines on top of the cells and grid. Lower-level
      // outlines are inset 3 pixels and upper-level ones 6, so both can show in one cell without
      // hiding each other.
      if(drawLowerLevelFloors == true)
         this.drawLowerLevelFloors(gr);

      if(drawLowerLevelWalls == true)
         this.drawLowerLevelWalls(gr);

      if(drawUpperLevelFloors == true)
         this.drawUpperLevelFloors(gr);

      if(drawUpperLevelWalls == true)
         this.drawUpperLevelWalls(gr);

      // Monsters and monster start positions share one switch; drawMonsters and
      // drawMonstersAndPossibleStartPositions both toggle it.
      if(drawMonsters == true)
      {
          drawMonsters(gr);
          drawMonsterPositions(gr);
      }

      if(drawItems == true)
         drawItems(gr);

      if(drawPacmanStartPositions == true)
          this.drawPacmanPositions(gr);

      // The preview arrow appears only while the start-position mode is on and mouseMoved has
      // already picked a direction, which is when arrowEndPoint is non-null.
      if(setPacmanStartposition == true && this.arrowEndPoint != null)
         this.setPacmanStartposition(gr);

      // The rubber band is drawn last, from the press point to the latest drag point. drawRect
      // needs the top-left corner and non-negative sizes, so the smaller coordinates and the
      // absolute differences are used; start (100, 40) and end (60, 90) give a rectangle at (60,
      // 40) of size 40 by 50.
      if(isMouseDragged == true && pointStart != null && pointEnd != null)
      {
         int iStartX = 0;

         if(pointStart.x > pointEnd.x)
            iStartX = pointEnd.x;
         else
            iStartX = pointStart.x;

         int iStartY = 0;

         if(pointStart.y > pointEnd.y)
            iStartY = pointEnd.y;
         else
            iStartY = pointStart.y;

         int iWidth = Math.abs(pointStart.x - pointEnd.x);
         int iHeight = Math.abs(pointStart.y - pointEnd.y);

         gr.setColor(colorMouse);
         gr.drawRect(iStartX, iStartY, iWidth, iHeight);
      }
   }

   //
   // Private
   //

   /**
    ** Zeichnet den Pfeil für die Richtung der Pacmanstartposition.
    **
    ** @param   gr   Grafikkontext, zum Einzeichnen
    **/
   private final void setPacmanStartposition(Graphics gr)
   {
      // The first selected cell is the arrow's origin. mouseMoved sets a direction only while
      // exactly one cell is selected, and mouseDragged ignores drags while this mode is on.
      if(this.setPacmanStartposition == true && this.arrowEndPoint != null)
      {
         Point3i oPoint3i_pacmanStartPosition = (Point3i)((Cell)selectedCellsVector.get(0)).getPosition();

         // Arrows start at the centre pixel of the cell; with zoomFac 30, cell x 2 and z 3 give
         // (75, 105).
         Point oPoint_pacmanStartPosition = new Point(oPoint3i_pacmanStartPosition.x*zoomFac + zoomFac/2,
                                                      oPoint3i_pacmanStartPosition.z*zoomFac + zoomFac/2);
         gr.setColor(colorPacmanStartPosition);

         // Half the shaft width and the arrowhead's overhang on each side scale with the zoom
         // through integer division. zoomFac 30 gives 2 and 7, while any zoomFac below 12 gives a
         // shaft half-width of 0. The third value is 0, so the shaft starts exactly at the centre.
         int iLineWidth = this.zoomFac/12;
         int iArrowWdith = this.zoomFac/4;
         int iSquareRotateFix = 0;

         // The seven vertices trace one side of the shaft, the head and the other side, with the
         // tip one zoomFac from the centre, inside the neighbouring cell. For centre (75, 105) and
         // zoomFac 30 they are x 72, 72, 65, 75, 85, 78, 78 and y 105, 82, 82, 75, 82, 82, 105.
         int[] arrXNorth = {oPoint_pacmanStartPosition.x - iLineWidth - 1,
                            oPoint_pacmanStartPosition.x - iLineWidth - 1,
                            oPoint_pacmanStartPosition.x - iLineWidth - 1 - iArrowWdith,
                            oPoint_pacmanStartPosition.x, oPoint_pacmanStartPosition.x
                            + iLineWidth + 1 + iArrowWdith, oPoint_pacmanStartPosition.x
                            + iLineWidth + 1, oPoint_pacmanStartPosition.x + iLineWidth + 1};

         int[] arrYNorth = {oPoint_pacmanStartPosition.y - iSquareRotateFix,
                            oPoint_pacmanStartPosition.y - this.zoomFac + iArrowWdith,
                            oPoint_pacmanStartPosition.y - this.zoomFac + iArrowWdith,
                            oPoint_pacmanStartPosition.y - this.zoomFac,
                            oPoint_pacmanStartPosition.y - this.zoomFac + iArrowWdith,
                            oPoint_pacmanStartPosition.y - this.zoomFac + iArrowWdith,
                            oPoint_pacmanStartPosition.y - iSquareRotateFix};

         int[] arrXSouth = {oPoint_pacmanStartPosition.x - iLineWidth - 1,
                            oPoint_pacmanStartPosition.x - iLineWidth - 1,
                            oPoint_pacmanStartPosition.x - iLineWidth - 1 - iArrowWdith,
                            oPoint_pacmanStartPosition.x, oPoint_pacmanStartPosition.x
                            + iLineWidth + 1 + iArrowWdith, oPoint_pacmanStartPosition.x
                            + iLineWidth + 1, oPoint_pacmanStartPosition.x + iLineWidth + 1};

         // South mirrors north by adding the offsets to y instead of subtracting them; its x
         // values equal north's.
         int[] arrYSouth = {oPoint_pacmanStartPosition.y + iSquareRotateFix,
                            oPoint_pacmanStartPosition.y + this.zoomFac
                            - iArrowWdith, oPoint_pacmanStartPosition.y
                            + this.zoomFac - iArrowWdith, oPoint_pacmanStartPosition.y
                            + this.zoomFac, oPoint_pacmanStartPosition.y
                            + this.zoomFac - iArrowWdith, oPoint_pacmanStartPosition.y
                            + this.zoomFac - iArrowWdith, oPoint_pacmanStartPosition.y
                            + iSquareRotateFix};

         // East and west reuse the same outline with the roles of x and y swapped. The y array
         // spreads shaft and head across the row, and the x array runs from the centre to one
         // zoomFac right.
         int[] arrYEast = {oPoint_pacmanStartPosition.y - iLineWidth - 1,
                           oPoint_pacmanStartPosition.y - iLineWidth - 1,
                           oPoint_pacmanStartPosition.y - iLineWidth - 1 - iArrowWdith,
                           oPoint_pacmanStartPosition.y, oPoint_pacmanStartPosition.y
                           + iLineWidth + 1 + iArrowWdith, oPoint_pacmanStartPosition.y
                           + iLineWidth + 1, oPoint_pacmanStartPosition.y + iLineWidth + 1};

         int[] arrXEast = {oPoint_pacmanStartPosition.x + iSquareRotateFix,
                           oPoint_pacmanStartPosition.x + this.zoomFac
                           - iArrowWdith, oPoint_pacmanStartPosition.x
                           + this.zoomFac - iArrowWdith, oPoint_pacmanStartPosition.x
                           + this.zoomFac, oPoint_pacmanStartPosition.x
                           + this.zoomFac - iArrowWdith, oPoint_pacmanStartPosition.x
                           + this.zoomFac - iArrowWdith, oPoint_pacmanStartPosition.x
                           + iSquareRotateFix};

         int[] arrYWest = {oPoint_pacmanStartPosition.y - iLineWidth - 1,
                           oPoint_pacmanStartPosition.y - iLineWidth - 1,
                           oPoint_pacmanStartPosition.y - iLineWidth - 1 - iArrowWdith,
                           oPoint_pacmanStartPosition.y, oPoint_pacmanStartPosition.y
                           + iLineWidth + 1 + iArrowWdith, oPoint_pacmanStartPosition.y
                           + iLineWidth + 1, oPoint_pacmanStartPosition.y + iLineWidth + 1};

         // West mirrors east by subtracting the offsets from x, so its tip lies one zoomFac left
         // of the centre.
         int[] arrXWest = {oPoint_pacmanStartPosition.x - iSquareRotateFix,
                           oPoint_pacmanStartPosition.x - this.zoomFac
                           + iArrowWdith, oPoint_pacmanStartPosition.x
                           - this.zoomFac + iArrowWdith, oPoint_pacmanStartPosition.x
                           - this.zoomFac, oPoint_pacmanStartPosition.x
                           - this.zoomFac + iArrowWdith, oPoint_pacmanStartPosition.x
                           - this.zoomFac + iArrowWdith, oPoint_pacmanStartPosition.x
                           - iSquareRotateFix};

         // All four polygons are built on each call, but only the one for the current direction is
         // filled below.
         Polygon polyNorth = new Polygon(arrXNorth, arrYNorth, arrXNorth.length);
         Polygon polyEast = new Polygon(arrXEast, arrYEast, arrXEast.length);
         Polygon polySouth = new Polygon(arrXNorth, arrYSouth, arrXSouth.length);
         Polygon polyWest = new Polygon(arrXWest, arrYWest, arrXWest.length);

         // mouseMoved clears the other three flags whenever it sets one, so at most one direction
         // is true and only that arrow is drawn.
         if(this.north == true)
            gr.fillPolygon(polyNorth);
         else if(this.east == true)
            gr.fillPolygon(polyEast);
         else if(this.south == true)
            gr.fillPolygon(polySouth);
         else if(this.west == true)
            gr.fillPolygon(polyWest);
      }
   }

   /**
    ** Zeichnet die Monsterstartpositionen im Zelleninneren eines jeden Levels.
    **
    ** @param   gr   Grafikkontext, zum Einzeichnen
    **/
   private final void drawMonsterPositions(Graphics gr)
   {
      // The list is fetched from lab only while the field is null and is then kept between paints.
      // showMonsterStartpositions clears or refills this same field.
      if(vecMonsterStartpositions == null)
         this.vecMonsterStartpositions = lab.getAllMonsterStartPositions();

      if(vecMonsterStartpositions != null)
      {
         Position oPosition_monster = null;
         Point oPoint_monsterStartPosition = null;

         for(int i = 0; i < vecMonsterStartpositions.size(); i++)
         {
            oPosition_monster = (Position)vecMonsterStartpositions.get(i);

            gr.setColor(colorMonsterStartPosition);

            // A start position on a selected cell is drawn brighter. The comparison covers all
            // three coordinates, and the search stops at the first match.
            for(int k = 0; k < selectedCellsVector.size(); k++)
            {
               Point3i oPoint3i_cell = (Point3i)((Cell)selectedCellsVector.get(k)).getPosition();

               if(oPoint3i_cell.equals(oPosition_monster.getPosition()) == true)
               {
                  gr.setColor(colorMonsterStartPosition.brighter());
                  break;
               }
            }

            oPoint_monsterStartPosition = new Point(oPosition_monster.getPosition().x
                                                       * zoomFac + zoomFac/2,
                                                    oPosition_monster.getPosition().z
                                                       * zoomFac + zoomFac/2);

            // Positions on other levels are skipped. The mark is zoomFac/4 parallel lines: the
            // first runs from the cell's lower-left corner to its upper-right corner, and each
            // next one is moved one pixel toward the lower-right corner. drawMonsters fills the
            // upper-left side of the same diagonal, so a monster standing on its start position
            // shows both marks.
            if(oPosition_monster.getPosition().y == editLevelNumber)
            {
               for(int j = 0; j < this.zoomFac/4; j++)
                  gr.drawLine(oPosition_monster.getPosition().x*zoomFac + 1 + j,
                              oPosition_monster.getPosition().z*zoomFac + zoomFac - 1,
                              oPosition_monster.getPosition().x*zoomFac + zoomFac - 1,
                              oPosition_monster.getPosition().z*zoomFac + 1 + j);
            }
         }
      }
   }

   /**
    ** Zeichnet die Pacmanstartpositionen im Zelleninneren eines jeden Levels.
    **
    ** @param   gr   Grafikkontext, zum Einzeichnen
    **/
   private final void drawPacmanPositions(Graphics gr)
   {
      // Uses the same fetch-once cache as drawMonsterPositions, here through
      // vecPacmanStartpositions, which showPacmanStartpositions clears or refills.
      if(vecPacmanStartpositions == null)
         this.vecPacmanStartpositions = lab.getAllPacmanStartPositions();

      if(vecPacmanStartpositions != null)
      {
         Position oPosition_pacman = null;
         Vector3d oVecmath3d_pacmanViewDirection = null;
         Point oPoint_pacmanStartPosition = null;

         // The arrow sizes match the preview drawn by setPacmanStartposition, so a stored start
         // position looks like the arrow shown while placing it.
         int iLineWidth = this.zoomFac/12;
         int iArrowWidth = this.zoomFac/4;
         int iSquareRotateFix = 0;

         for(int i = 0; i < vecPacmanStartpositions.size(); i++)
         {
            oPosition_pacman = (Position)vecPacmanStartpositions.get(i);

            gr.setColor(colorPacmanStartPosition);

            // A start position on a selected cell gets the brighter colour, matched on all three
            // coordinates.
            for(int k = 0; k < selectedCellsVector.size(); k++)
            {
               Point3i oPoint3i_cell = (Point3i)((Cell)selectedCellsVector.get(k)).getPosition();

               if(oPoint3i_cell.equals(oPosition_pacman.getPosition()) == true)
               {
                  gr.setColor(colorPacmanStartPosition.brighter());
                  break;
               }
            }

            // The line of sight decides which arrow is drawn. Its x and z are truncated to int, so
            // only axis directions map to an arrow, such as (0, 0, -1) for north, which points up
            // on screen. A diagonal like (0.7, 0, 0.7) truncates to (0, 0), and it gets no arrow,
            // nor does a zero vector.
            oVecmath3d_pacmanViewDirection = oPosition_pacman.getLineOfSight();

            oPoint_pacmanStartPosition = new Point(oPosition_pacman.getPosition().x
                                                       * zoomFac + zoomFac/2,
                                                   oPosition_pacman.getPosition().z
                                                       * zoomFac + zoomFac/2);

            // These polygons use the same vertex layout as the preview arrow. They are built for
            // every position, but only positions on the edited level are filled below.
            int[] arrXNorth = {oPoint_pacmanStartPosition.x - iLineWidth - 1,
                               oPoint_pacmanStartPosition.x - iLineWidth - 1,
                               oPoint_pacmanStartPosition.x - iLineWidth - 1 - iArrowWidth,
                               oPoint_pacmanStartPosition.x, oPoint_pacmanStartPosition.x
                               + iLineWidth + 1 + iArrowWidth, oPoint_pacmanStartPosition.x
                               + iLineWidth + 1, oPoint_pacmanStartPosition.x + iLineWidth + 1};

            int[] arrYNorth = {oPoint_pacmanStartPosition.y - iSquareRotateFix,
                               oPoint_pacmanStartPosition.y - zoomFac + iArrowWidth,
                               oPoint_pacmanStartPosition.y - zoomFac + iArrowWidth,
                               oPoint_pacmanStartPosition.y - zoomFac,
                               oPoint_pacmanStartPosition.y - zoomFac + iArrowWidth,
                               oPoint_pacmanStartPosition.y - zoomFac + iArrowWidth,
                               oPoint_pacmanStartPosition.y - iSquareRotateFix};

            int[] arrXSouth = {oPoint_pacmanStartPosition.x - iLineWidth - 1,
                               oPoint_pacmanStartPosition.x - iLineWidth - 1,
                               oPoint_pacmanStartPosition.x - iLineWidth - 1 - iArrowWidth,
                               oPoint_pacmanStartPosition.x, oPoint_pacmanStartPosition.x
                               + iLineWidth + 1 + iArrowWidth, oPoint_pacmanStartPosition.x
                               + iLineWidth + 1, oPoint_pacmanStartPosition.x + iLineWidth + 1};

            int[] arrYSouth = {oPoint_pacmanStartPosition.y + iSquareRotateFix,
                               oPoint_pacmanStartPosition.y + zoomFac - iArrowWidth,
                               oPoint_pacmanStartPosition.y + zoomFac - iArrowWidth,
                               oPoint_pacmanStartPosition.y + zoomFac,
                               oPoint_pacmanStartPosition.y + zoomFac - iArrowWidth,
                               oPoint_pacmanStartPosition.y + zoomFac - iArrowWidth,
                               oPoint_pacmanStartPosition.y + iSquareRotateFix};

            int[] arrYEast = {oPoint_pacmanStartPosition.y - iLineWidth - 1,
                              oPoint_pacmanStartPosition.y - iLineWidth - 1,
                              oPoint_pacmanStartPosition.y - iLineWidth - 1 - iArrowWidth,
                              oPoint_pacmanStartPosition.y, oPoint_pacmanStartPosition.y
                              + iLineWidth + 1 + iArrowWidth, oPoint_pacmanStartPosition.y
                              + iLineWidth + 1, oPoint_pacmanStartPosition.y + iLineWidth + 1};

            int[] arrXEast = {oPoint_pacmanStartPosition.x + iSquareRotateFix,
                              oPoint_pacmanStartPosition.x + zoomFac - iArrowWidth,
                              oPoint_pacmanStartPosition.x + zoomFac - iArrowWidth,
                              oPoint_pacmanStartPosition.x + zoomFac,
                              oPoint_pacmanStartPosition.x + zoomFac - iArrowWidth,
                              oPoint_pacmanStartPosition.x + zoomFac - iArrowWidth,
                              oPoint_pacmanStartPosition.x + iSquareRotateFix};

            int[] arrYWest = {oPoint_pacmanStartPosition.y - iLineWidth - 1,
                              oPoint_pacmanStartPosition.y - iLineWidth - 1,
                              oPoint_pacmanStartPosition.y - iLineWidth - 1 - iArrowWidth,
                              oPoint_pacmanStartPosition.y, oPoint_pacmanStartPosition.y
                              + iLineWidth + 1 + iArrowWidth, oPoint_pacmanStartPosition.y
                              + iLineWidth + 1, oPoint_pacmanStartPosition.y + iLineWidth + 1};

            int[] arrXWest = {oPoint_pacmanStartPosition.x - iSquareRotateFix,
                              oPoint_pacmanStartPosition.x - zoomFac + iArrowWidth,
                              oPoint_pacmanStartPosition.x - zoomFac + iArrowWidth,
                              oPoint_pacmanStartPosition.x - zoomFac,
                              oPoint_pacmanStartPosition.x - zoomFac + iArrowWidth,
                              oPoint_pacmanStartPosition.x - zoomFac + iArrowWidth,
                              oPoint_pacmanStartPosition.x - iSquareRotateFix};

            Polygon polyNorth = new Polygon(arrXNorth, arrYNorth, arrXNorth.length);
            Polygon polyEast = new Polygon(arrXEast, arrYEast, arrXEast.length);
            Polygon polySouth = new Polygon(arrXNorth, arrYSouth, arrXSouth.length);
            Polygon polyWest = new Polygon(arrXWest, arrYWest, arrXWest.length);

            if(oPosition_pacman.getPosition().y == editLevelNumber)
            {
               if((int)oVecmath3d_pacmanViewDirection.x == 0 &&
                  (int)oVecmath3d_pacmanViewDirection.z == -1)
                  gr.fillPolygon(polyNorth);
               else if((int)oVecmath3d_pacmanViewDirection.x == 1 &&
                       (int)oVecmath3d_pacmanViewDirection.z == 0)
                  gr.fillPolygon(polyEast);
               else if((int)oVecmath3d_pacmanViewDirection.x == 0 &&
                       (int)oVecmath3d_pacmanViewDirection.z == 1)
                  gr.fillPolygon(polySouth);
               else if((int)oVecmath3d_pacmanViewDirection.x == -1 &&
                       (int)oVecmath3d_pacmanViewDirection.z == 0)
                  gr.fillPolygon(polyWest);
            }
         }
      }
   }

   /**
    ** Untersucht alle selektierten Celln auf Cell-Typen und deren Inhalte, um die
    ** Entsprechenden Items im Popup-Menü zu aktivieren.
    **
    ** @return  true für korrekte Einträge im Menü, sonst false
    **/
   private boolean[] checkCellTypesAndTheirContents()
   {
      // Each index enables popup entries in maybeShowPopup. Index 0 means some selected cell is
      // not a CellFloor, 1 that some selected cell is walkable, and 2 and 7 that exactly one cell
      // is selected. Indices 3 to 6 mean a walkable selected cell holds a monster, holds items,
      // has a monster start position, or has a Pacman start position. A flag once set stays set,
      // and with an empty selection all stay false.
      boolean[] arrBoolean_checks = {false, false, false, false, false, false, false, false};

      for(int i = 0; i < selectedCellsVector.size(); i++)
      {
         Cell oCell = (Cell)selectedCellsVector.get(i);

         if(oCell instanceof CellFloor == false)
         {
            if(arrBoolean_checks[0] == false)
               arrBoolean_checks[0] = true;
         }

         if(oCell.isWalkable() == true)
         {
            if(arrBoolean_checks[1] == false)
               arrBoolean_checks[1] = true;
         }

         // Because it is set inside the loop, index 2 stays false for an empty selection, which
         // gives it the same value as index 7, set after the loop.
         if(selectedCellsVector.size() == 1)
         {
            if(arrBoolean_checks[2] == false)
               arrBoolean_checks[2] = true;
         }

         if(oCell.isWalkable() == true)
         {
            // Gibt es Monster in dieser Zelle?
            ID[] monster = lab.getAllMonsterIds();
            // The monster ids are fetched for every walkable cell, but the search is skipped once
            // an earlier cell has already matched.
            if(arrBoolean_checks[3] == false)
               for(int j = 0; j < monster.length; j++)
               {
                  // A monster counts only if its position equals the cell's position on all three
                  // coordinates.
                  Point3i oPoint3i_monster = lab.getMonsterPos(monster[j]);

                  if(oPoint3i_monster.equals(oCell.getPosition()) == true)
                  {
                     arrBoolean_checks[3] = true;
                     break;
                  }
               }

            // Wurde hier eine MonsterStartposition gesetzt?
            if(lab.getAllMonsterStartPositions() != null)
               if(arrBoolean_checks[5] == false)
                  for(int j = 0; j < lab.getAllMonsterStartPositions().size(); j++)
                  {
                     // Start positions are compared by cell position only; their view direction
                     // plays no part.
                     Point3i oPoint3i_monster = ((Position)lab.getAllMonsterStartPositions().get(j)).getPosition();

                     if(oPoint3i_monster.equals(oCell.getPosition()) == true)
                     {
                        arrBoolean_checks[5] = true;
                        break;
                     }
                  }

            // Wurde hier eine PacmanStartposition gesetzt?
            if(lab.getAllPacmanStartPositions() != null)
               if(arrBoolean_checks[6] == false)
                  for(int j = 0; j < lab.getAllPacmanStartPositions().size(); j++)
                  {
                     Point3i oPoint3i_pacman = ((Position)lab.getAllPacmanStartPositions().get(j)).getPosition();

                     if(oPoint3i_pacman.equals(oCell.getPosition()) == true)
                     {
                        arrBoolean_checks[6] = true;
                        break;
                     }
                  }
         }

         if(oCell.isWalkable() == true)
         {
            // Index 4 needs at least one item on a walkable cell; items on cells that are not
            // walkable are not counted.
            if(oCell.getItems().length >= 1 && arrBoolean_checks[4] == false)
               arrBoolean_checks[4] = true;
         }
      }

      if(selectedCellsVector.size() == 1)
         if(arrBoolean_checks[7] == false)
            arrBoolean_checks[7] = true;

      return arrBoolean_checks;
   }

   private void maybeShowPopup(MouseEvent oMouseEvent)
   {
      // Popup trigger detection depends on the platform: it is reported on the press or on the
      // release. That is why both mousePressed and mouseReleased call this method. The menu is
      // rebuilt each time so its entries match the current selection.
      if(oMouseEvent.isPopupTrigger() == true)
      {
         popup = new JPopupMenu();

         boolean[] arrBoolean_checks = this.checkCellTypesAndTheirContents();

         // Every entry routes its action command back to this panel's actionPerformed. Setting the
         // cell type is always offered, even with nothing selected, in which case the action
         // changes no cell.
         JMenuItem oMenuItem_setCell = new JMenuItem("Gewählten Zellentyp setzen");
         oMenuItem_setCell.setActionCommand("set cell");
         oMenuItem_setCell.addActionListener(this);
         popup.add(oMenuItem_setCell);

         // Texture and colour are offered when at least one selected cell is not a CellFloor.
         if(arrBoolean_checks[0] == true)
         {
            oMenuItem_setCell = new JMenuItem("Zelle/n texturieren");
            oMenuItem_setCell.setActionCommand("texture cell");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);

            oMenuItem_setCell = new JMenuItem("Zelle/n colorieren");
            oMenuItem_setCell.setActionCommand("color cell");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         // Select-all-of-type needs exactly one selected cell, since actionPerformed takes the
         // class of the first one.
         if(arrBoolean_checks[7] == true)
         {
            oMenuItem_setCell = new JMenuItem("Alle Zellen des ausgewählten Typs selektieren");
            oMenuItem_setCell.setActionCommand("experimental");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         if(arrBoolean_checks[2] == true)
         {
            oMenuItem_setCell = new JMenuItem("Zelleneigenschaften");
            oMenuItem_setCell.setActionCommand("cell property");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         // A Pacman start position can be placed only on a single walkable cell. This matches
         // mouseMoved and mouseClicked, which act only when exactly one cell is selected.
         if(this.selectedCellsVector != null)
            if(this.selectedCellsVector.size() == 1)
               if(((Cell)this.selectedCellsVector.get(0)).isWalkable() == true)
               {
                  this.popup.addSeparator();

                  JMenuItem oMenuItem_setPacmanPosition = new JMenuItem("Pacmanstartposition setzen");
                  oMenuItem_setPacmanPosition.setActionCommand("set pacman startposition");
                  oMenuItem_setPacmanPosition.addActionListener(this);
                  popup.add(oMenuItem_setPacmanPosition);
               }

         if(arrBoolean_checks[6] == true)
         {
            oMenuItem_setCell = new JMenuItem("Pacmanstartposition löschen");
            oMenuItem_setCell.setActionCommand("delete pacman startposition");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         // Monster and item entries need at least one walkable cell; the actions then skip any
         // selected cell that is not walkable.
         if(arrBoolean_checks[1] == true)
         {
            // Monster
            this.popup.addSeparator();

            oMenuItem_setCell = new JMenuItem("Monster setzen");
            oMenuItem_setCell.setActionCommand("set monster");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         if(arrBoolean_checks[3] == true)
         {
            oMenuItem_setCell = new JMenuItem("Monster löschen");
            oMenuItem_setCell.setActionCommand("delete monster");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         if(arrBoolean_checks[1] == true)
         {
            oMenuItem_setCell = new JMenuItem("Monsterstartposition setzen");
            oMenuItem_setCell.setActionCommand("set monster startposition");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         if(arrBoolean_checks[5] == true)
         {
            oMenuItem_setCell = new JMenuItem("Monsterstartposition löschen");
            oMenuItem_setCell.setActionCommand("delete monster startposition");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);

            popup.addSeparator();
         }

         if(arrBoolean_checks[1] == true)
         {
            // Items
            this.popup.addSeparator();

            oMenuItem_setCell = new JMenuItem("Gewähltes Item setzen");
            oMenuItem_setCell.setActionCommand("set item");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         if(arrBoolean_checks[4] == true)
         {
            oMenuItem_setCell = new JMenuItem("Item/s löschen");
            oMenuItem_setCell.setActionCommand("delete item");
            oMenuItem_setCell.addActionListener(this);
            popup.add(oMenuItem_setCell);
         }

         // The menu opens at the event position, in coordinates of the component that received the
         // event.
         popup.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
      }
   }

   //
   // Public
   //

   /**
    ** Übergibt die zum Erstellen der Level benötigten Referenzen auf Panels
    **
    ** @param   texSelecterPanel   Panel zum Auswählen von Texturen für das Labyrinth
    **/
   protected void setTextureChooser(TextureSelectionJPanel texSelecterPanel)
   {
      // The texture and colour actions read this panel, so it must be set before the popup's
      // texture or colour entries are used.
      this.texSelecterPanel = texSelecterPanel;
   }

   /**
    ** Liefert den aktuellen Zoomfaktor.
    **
    ** @return  zoomFaktor
    **/
   protected int getZoomFac()
   {
      return this.zoomFac;
   }

   /**
    ** Setzt die Größe dieses JPanels.
    **
    ** @param   oDimension_size   Die Größe des JPanels
    **/
   public void setSize(Dimension oDimension_size)
   {
      // The requested size is ignored, and the panel is always sized to the grid plus one pixel
      // for the closing grid line; zoomFac 30 with 20 by 15 cells gives 601 by 451. zoomIn and
      // zoomOut call this with a dummy size to apply a new zoom.
      super.setSize(new Dimension((zoomFac * lab.getConstraints().x + 1),
                                  (zoomFac * lab.getConstraints().z + 1)));
   }

   /**
    ** Zeichnet das Grid ein bzw. aus
    **
    ** @param   gridOn   boolean, der angibt, ob das Grid ein- oder ausgeschaltet werden soll.
    **/
   public void setGrid(boolean gridOn)
   {
      this.gridOn = gridOn;
      this.repaint();
   }

   /**
    ** Vergrößert die Zellen in der Darstellung.
    **/
   public void zoomIn()
   {
      // The limit is checked before the step of 2, so the largest reachable factor is 202: from
      // 200 one more call gives 202, and from 202 nothing changes.
      if(zoomFac <= 200)
      {
         this.zoomFac += 2;
         // The size getters of this panel compute their result from zoomFac directly, so the sizes
         // stored here are not what those getters return.
         this.setPreferredSize(new Dimension((this.zoomFac * lab.getConstraints().x + 1), (this.zoomFac * lab.getConstraints().z + 1)));
         this.setMaximumSize(new Dimension((this.zoomFac * lab.getConstraints().x + 1), (this.zoomFac * lab.getConstraints().z + 1)));
         // The overriding setSize ignores this argument and resizes the panel for the new zoom.
         this.setSize(new Dimension(0, 0));
         this.repaint();
      }
   }

   /**
    ** Verkleinert die Zellen in der Darstellung.
    **/
   public void zoomOut()
   {
      // The check happens before the step of 2, so the smallest reachable factor is 8: from 10 one
      // call gives 8, and from 8 nothing changes. At 8 the arrows' shaft half-width zoomFac/12 is
      // 0.
      if(zoomFac >= 10)
      {
         this.zoomFac -= 2;
         this.setPreferredSize(new Dimension((this.zoomFac * lab.getConstraints().x + 1), (this.zoomFac * lab.getConstraints().z + 1)));
         this.setMinimumSize(new Dimension((this.zoomFac * lab.getConstraints().x + 1), (this.zoomFac * lab.getConstraints().z + 1)));
         this.setSize(new Dimension(0, 0));
         this.repaint();
      }
   }

   //
   // Interface MouseListener
   //

   /**
    ** Wird von Java automatisch aufgerufen, wenn ein Click auf dem Labyrinth-Panel
    ** stattgefunden hat.
    *
    ** @param oMouseEvent
    **/
   public void mouseClicked(MouseEvent oMouseEvent)
   {
      // The click that opened the popup menu belongs to the menu, not to the map.
      if(popup != null && popup.isVisible())
         return;

      // Wurde die Richtung der Pacmanstartposition gesetzt?
      if((north == true || east == true || south == true || west == true) &&
         selectedCellsVector.size() == 1)
      {
         // A click ends the Pacman start-position mode by storing the direction last set by
         // mouseMoved for the single selected cell. The view vector is (0, 0, -1) for north, (1,
         // 0, 0) east, (0, 0, 1) south or (-1, 0, 0) west. Any exception from
         // addPacmanStartPosition is caught and dropped without a message.
         if(north == true)
         {
            Point3i oPoint3i_pacmanCell = (Point3i)((Cell)selectedCellsVector.get(0)).getPosition();
            try
            {
               if(setPacmanStartposition == true)
                  lab.addPacmanStartPosition(new Position(oPoint3i_pacmanCell, new Vector3d(0, 0, -1)));
            }
            catch(Exception e){;}
         }
         else if(east == true)
         {
            Point3i oPoint3i_pacmanCell = (Point3i)((Cell)selectedCellsVector.get(0)).getPosition();
            try
            {
                if(setPacmanStartposition == true)
                   lab.addPacmanStartPosition(new Position(oPoint3i_pacmanCell, new Vector3d(1, 0, 0)));
            }
            catch(Exception e){;}
         }
         else if(south == true)
         {
            Point3i oPoint3i_pacmanCell = (Point3i)((Cell)selectedCellsVector.get(0)).getPosition();
            try
            {
                if(setPacmanStartposition == true)
                   lab.addPacmanStartPosition(new Position(oPoint3i_pacmanCell, new Vector3d(0, 0, 1)));
            }
            catch(Exception e){;}
         }
         else if(west == true)
         {
            Point3i oPoint3i_pacmanCell = (Point3i)((Cell)selectedCellsVector.get(0)).getPosition();
            try
            {
                if(setPacmanStartposition == true)
                   lab.addPacmanStartPosition(new Position(oPoint3i_pacmanCell, new Vector3d(-1, 0, 0)));
            }
            catch(Exception e){;}
         }

         // The mode and the preview end here, while the direction flags keep their values. With
         // the mode off, later clicks that reach this block add nothing.
         setPacmanStartposition = false;
         arrowEndPoint = null;
      }

      // A click without Ctrl while cells are selected only clears the selection and returns,
      // leaving the cell under the pointer unchanged. Editing a cell by clicking therefore needs
      // an empty selection first.
      if(selectedCellsVector.isEmpty() == false && oMouseEvent.isControlDown() == false)
      {
         this.selectedCellsVector.removeAllElements();
         return;
      }
      else
         this.repaint();

      // Pixels map to cells by integer division; with zoomFac 30, a click at (95, 40) hits cell x
      // 3, z 1. The bounds check drops clicks on the extra pixel row and column past the last
      // cell.
      Point oPoint_mouse = oMouseEvent.getPoint();

      int x = oPoint_mouse.x / zoomFac;
      int z = oPoint_mouse.y / zoomFac;

      if((x < lab.getConstraints().x) && (z < lab.getConstraints().z))
      {
         // With Ctrl, the clicked cell toggles in or out of the selection and the map itself is
         // not changed.
         if(oMouseEvent.isControlDown() == true)
         {
            // The selection holds Cell objects, so membership is tested with the object lab
            // returns for that position.
            if(selectedCellsVector.contains(lab.getCell(x, editLevelNumber, z)) == true)
            {
               int pos = selectedCellsVector.indexOf(lab.getCell(x, editLevelNumber, z));
               selectedCellsVector.remove(pos);
            }
            else
               selectedCellsVector.add(lab.getCell(x, editLevelNumber, z));
         }
         else
         {
            if(selectedCellsVector.isEmpty() == false)
               selectedCellsVector.removeAllElements();

            // A plain click swaps the cell: a CellFloor becomes the type chosen in the editor's
            // cell panel, and any other cell becomes a CellFloor. Two clicks on a non-floor cell
            // therefore give a fresh cell of the chosen type.
            if(lab.getCell(x, editLevelNumber, z) instanceof CellFloor)
            {
               Cell oCell = leveleditor.cellsJPanel.produceSelectedCellType(new Point3i(x,
                                                                                        editLevelNumber,
                                                                                        z));
               // addCell returns the name under which the handler keeps the new cell, and
               // lab.setCell places that name at the clicked position.
               String sCellName = CellHandler.getInstance().addCell(oCell, true);
               lab.setCell(sCellName, new Point3i(x, editLevelNumber, z));
            }
            else
            {
               String sCellName = CellHandler.getInstance().addCell(new CellFloor(new Point3i(x,
                                                                                              editLevelNumber,
                                                                                              z)), true);
               lab.setCell(sCellName, new Point3i(x, editLevelNumber, z));
            }
         }
      }

      this.repaint();
   }

   /**
    ** Wenn eine Maustaste gedrückt wird, wird der Startpunkt für das Selektionsrechteck
    ** gemerkt.
    ** Überprüft, ob das Popup-Menu angezeigt werden muss, um gewählte Cell-Typen auf der Karte
    ** zu ändern.
    *
    ** @param   oMouseEvent   MouseEvent, das den MouseClick ausgelöst hat.
    **/
   public void mousePressed(MouseEvent oMouseEvent)
   {
      // The press point anchors the rubber band. mouseDragged reads it without a null check and
      // relies on Swing delivering a press before any drag.
      pointStart = oMouseEvent.getPoint();
      maybeShowPopup(oMouseEvent);
   }

   /**
    ** Wenn eine Maustaste losgelassen wird, wird das Ziehen des Selektionsrechtecks beendet.
    ** Überprüft, ob das Popup-Menu angezeigt werden muss, um gewählte Cell-Typen auf der Karte
    ** zu ändern.
    *
    ** @param   oMouseEvent   MouseEvent, das den MouseClick ausgelöst hat.
    **/
   public void mouseReleased(MouseEvent oMouseEvent)
   {
      // Ends the rubber band, so paint stops drawing it; the cells it selected stay selected.
      isMouseDragged = false;
      maybeShowPopup(oMouseEvent);
      this.repaint();
   }

   public void mouseEntered(MouseEvent e)
   {
      ;
   }

   /**
   ** Wird durch Java beim Ziehen der Maus mit gedrückter Taste gestartet. Das gezogene
   ** Rechteck wird dargestellt und die darin liegenden Zellen werden selektiert.
   *
   ** @param oMouseEvent
   **/
   public void mouseDragged(MouseEvent oMouseEvent)
   {
      // Drags are ignored while a Pacman start direction is being chosen, so the rubber band does
      // not replace the selection.
      if(setPacmanStartposition == true)
         return;

      isMouseDragged = true;

      pointEnd = oMouseEvent.getPoint();

      // The rectangle is normalised to a top-left corner and non-negative sizes, the same way
      // paint does it.
      int iStartX = 0;

      if(pointStart.x > pointEnd.x)
         iStartX = pointEnd.x;
      else
         iStartX = pointStart.x;

      int iStartY = 0;

      if(pointStart.y > pointEnd.y)
         iStartY = pointEnd.y;
      else
         iStartY = pointStart.y;

      int iWidth  = Math.abs(pointStart.x - pointEnd.x);
      int iHeight = Math.abs(pointStart.y - pointEnd.y);

      // The whole level is rechecked on every drag event. Cells whose squares touch the rectangle
      // are added once each and every other cell is removed, so the selection becomes exactly the
      // cells under the rectangle, dropping earlier Ctrl-clicked cells outside it.
      for(int xx = 0; xx < lab.getConstraints().x; xx++)
         for(int zz = 0; zz < lab.getConstraints().z; zz++)
            if(containsCell(xx, zz, iStartX, iStartY, iWidth, iHeight) == true)
            {
               if(selectedCellsVector.contains(lab.getCell(xx, editLevelNumber, zz)) == false)
                  selectedCellsVector.add(lab.getCell(xx, editLevelNumber, zz));
            }
            else
               if(selectedCellsVector.contains(lab.getCell(xx, editLevelNumber, zz)) == true)
               {
                  int pos = selectedCellsVector.indexOf(lab.getCell(xx, editLevelNumber, zz));
                  selectedCellsVector.remove(pos);
               }

      this.repaint();
   }

   /**
    ** Wird durch Java zum Ermitteln der Richtung der Pacmanstartposition gestartet.
    **/
   public void mouseMoved(MouseEvent e)
   {
      // While a Pacman start position is being placed, the pointer's side of the single selected
      // cell picks the direction. Left within its row is west, above or below within its column is
      // north or south, and right within its row is east. With zoomFac 30 and the cell at x 2, z 3
      // (60..90 across, 90..120 down), pointer (40, 100) gives west and (75, 50) gives north.
      // Pointer (120, 200) lies in no zone and keeps the previous direction.
      if(setPacmanStartposition == true)
      {
         if(selectedCellsVector.size() == 1)
         {
            Point3i oPoint3i_pacmanCell = (Point3i)((Cell)selectedCellsVector.get(0)).getPosition();
            Point oPoint_pacmanCell = new Point(oPoint3i_pacmanCell.x*zoomFac + zoomFac/2,
                                                oPoint3i_pacmanCell.z*zoomFac + zoomFac/2);
            Point oPoint_mouse = e.getPoint();

            if(oPoint_mouse.x <= oPoint3i_pacmanCell.x*zoomFac &&
               oPoint_mouse.y >= oPoint3i_pacmanCell.z*zoomFac &&
               oPoint_mouse.y <= oPoint3i_pacmanCell.z*zoomFac + zoomFac)
            {
               // arrowEndPoint marks the centre of the neighbouring cell; paint only checks that
               // it is set, and the arrow's geometry comes from the cell position.
               arrowEndPoint = new Point((oPoint_pacmanCell.x - zoomFac),
                                          oPoint_pacmanCell.y);
               west = true;
               east = false;
               south = false;
               north = false;
            }

            // The zone tests overlap at their edges and a later test wins; pointer (60, 90) on the
            // cell's top-left corner first sets west, then this test sets north.
            if(oPoint_mouse.x >= oPoint3i_pacmanCell.x*zoomFac &&
               oPoint_mouse.x <= oPoint3i_pacmanCell.x*zoomFac + zoomFac)
            {
               // A pointer strictly inside the cell matches neither branch, so the direction stays
               // as it was.
               if(oPoint_mouse.y <= oPoint3i_pacmanCell.z*zoomFac)
               {
                  arrowEndPoint = new Point(oPoint_pacmanCell.x,
                                             (oPoint_pacmanCell.y - zoomFac));
                  north = true;
                  west =false;
                  east = false;
                  south = false;
               }
               else if(oPoint_mouse.y >= oPoint3i_pacmanCell.z*zoomFac + zoomFac)
               {
                  south = true;
                  arrowEndPoint = new Point(oPoint_pacmanCell.x,
                                            (oPoint_pacmanCell.y + zoomFac));
                  west =false;
                  east = false;
                  north = false;
               }
            }

            if(oPoint_mouse.x >= oPoint3i_pacmanCell.x*zoomFac + zoomFac &&
               oPoint_mouse.y >= oPoint3i_pacmanCell.z*zoomFac &&
               oPoint_mouse.y <= oPoint3i_pacmanCell.z*zoomFac + zoomFac)
            {
               // East is tested last, so on the cell's right edge it overrides a north or south
               // set by the column test; pointer (90, 90) ends as east.
               arrowEndPoint = new Point((oPoint_pacmanCell.x + zoomFac),
                                         oPoint_pacmanCell.y);
               east = true;
               south = false;
               west = false;
               north = false;
            }

            this.repaint();
         }
      }

      // Focus is requested on every pointer movement, whether or not a start position is being
      // placed.
      requestFocus();
   }

   public void mouseExited(MouseEvent e)
   {
      ;
   }

   public void setPreferredSize(Dimension oDimension_size)
   {
      super.setPreferredSize(oDimension_size);
   }

   public void setMinimumSize(Dimension oDimension_size)
   {
      super.setMinimumSize(oDimension_size);
   }

   public void setMaximumSize(Dimension oDimension_size)
   {
      super.setMaximumSize(oDimension_size);
   }

   /**
    * All three size getters return the same grid size plus one pixel, so layout managers see a
    * fixed size that changes only with zoomFac or the labyrinth's dimensions.
    */
   public Dimension getPreferredSize()
   {
      return new Dimension((zoomFac * lab.getConstraints().x + 1), (zoomFac * lab.getConstraints().z + 1));
   }

   public Dimension getMinimumSize()
   {
      return new Dimension((zoomFac * lab.getConstraints().x + 1), (zoomFac * lab.getConstraints().z + 1));
   }

   public Dimension getMaximumSize()
   {
      return new Dimension((zoomFac * lab.getConstraints().x + 1), (zoomFac * lab.getConstraints().z + 1));
   }

   public void setLevelToEdit(int iLevelToDraw)
   {
      // Level numbers outside 0 to y-1 of the labyrinth's constraints are ignored without notice.
      // The selection is cleared because paint places selected cells by x and z only and would
      // otherwise mark old-level cells on the new level.
      if(iLevelToDraw >= 0 && iLevelToDraw < lab.getConstraints().y)
      {
         this.editLevelNumber = iLevelToDraw;
         this.selectedCellsVector.removeAllElements();
         this.repaint();
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      // Dispatches on the action command strings set by maybeShowPopup; at most one branch runs,
      // and a repaint follows in every case.
      if(e.getActionCommand().equals("set pacman startposition") == true)
      {
         // Only switches the mode on; mouseMoved then picks the direction and the next
         // mouseClicked stores the start position.
         this.setPacmanStartposition = true;
      }
      else
      if(e.getActionCommand().equals("experimental") == true)
      {
         // Finden wir erstmal heraus, welchen Celltyp wir zum Vergleich nehmen,
         // um die anderen markieren zu können

         Cell oCell_selectedCellType = (Cell)selectedCellsVector.get(0);
         // Matching is by exact runtime class name, so cells of a subclass of the chosen type are
         // not selected. The first selected cell decides the class, and the popup offers this only
         // with exactly one cell selected.
         String oStrg_selectedCellTypeClassName = oCell_selectedCellType.getClass().getName();

         // Jetzt alle anderen Cells selektieren, die auch diesen Typ haben
         selectedCellsVector.removeAllElements();
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber, z).getClass().getName().equals(oStrg_selectedCellTypeClassName))
                  selectedCellsVector.add(lab.getCell(x, editLevelNumber, z));

         repaint();
      }
      else
      if(e.getActionCommand().equals("texture cell") == true)
      {
         // Die Cellfaces sollen mit einer Textur belegt werden,
         // Dazu Textur vom TextureSelectionPanel holen
         URL oURL = texSelecterPanel.image_url;
         // The texture chosen in the texture panel is passed to ResourceHandler, and the name it
         // returns is what each cell stores. The editor's side mask selects which faces of each
         // cell receive the texture.
         String sMimeType = texSelecterPanel.mime_type;
         int iFileSize = (int)texSelecterPanel.size;
         // und in den Texture-Resource-Handler einfügen (gleiche Texturen
         // gleich zu identifizieren)
         ResourceHandler oTextureHandler = ResourceHandler.getInstance();
         String sTextureName = oTextureHandler.addTexture(texSelecterPanel.getTexture(), oURL, sMimeType, iFileSize);

         // Und ein/die gewählte/n Cell/s mit der gewählten
         // Maske der selektierten Seiten texturieren
         for(int i = 0; i < selectedCellsVector.size(); i++)
         try
         {
            ((Cell)selectedCellsVector.get(i)).setTexture(leveleditor.cellsJPanel.getSideMask(),
                                                          sTextureName, 0L);
         }
         catch(Exception exception)
         {
            // A failure on one cell is logged and the loop moves on to the next selected cell.
            Debug.out(this.getClass().getName(), exception);
         }
      }
      else
      if(e.getActionCommand().equals("color cell") == true)
      {
         // Colours the faces chosen by the side mask with the colour from the texture panel;
         // failures are logged per cell, as with textures.
         for(int i = 0; i < selectedCellsVector.size(); i++)
         try
         {
            ((Cell)selectedCellsVector.get(i)).setColor(leveleditor.cellsJPanel.getSideMask(),
                                                        texSelecterPanel.getColor3f());
         }
         catch(Exception exception)
         {
            Debug.out(this.getClass().getName(), exception);
         }
      }
      else
      if(e.getActionCommand().equals("cell property") == true)
      {
            // Each selected cell's attributes are shown in turn and the tabbed pane switches to
            // its first tab. With several cells the last one would stay visible, but the popup
            // offers this entry only for a single cell.
            for(int i = 0; i < selectedCellsVector.size(); i++)
            try
            {
               leveleditor.cellsJPanel.showAttributesOfSelectedCell((Cell)selectedCellsVector.get(i));
               leveleditor.cellsAndItemsTabbedPane.setSelectedIndex(0);
            }
            catch(Exception exception)
            {
               Debug.out(this.getClass().getName(), exception);
            }
      }
      else
      if(e.getActionCommand().equals("set cell") == true)
      {
         // The cell at (1, 1, 1) is made only to learn the class of the chosen type. Cells that
         // already have that class are left untouched and keep their textures, colours and items.
         Cell oCell = leveleditor.cellsJPanel.produceSelectedCellType(new Point3i(1, 1, 1));
         Class oClass_selectedCellType = oCell.getClass();

         CellHandler oCellHandler = CellHandler.getInstance();

         for(int i = 0; i < selectedCellsVector.size(); i++)
         {
            Cell oCell_selected = (Cell)selectedCellsVector.get(i);

            if(oCell_selected.getClass() != oClass_selectedCellType)
            {
               // Each replacement is produced at the old cell's position, added to CellHandler and
               // stored in lab under the returned name.
               String sCellName = oCellHandler.addCell(leveleditor.cellsJPanel.produceSelectedCellType((Point3i)oCell_selected.getPosition()), true);
               lab.setCell(sCellName, (Point3i)oCell_selected.getPosition());

               // The cell is read back from lab and replaces the old one in the selection, so the
               // selection and the item transfer below use the object the labyrinth now holds.
               oCell = lab.getCell((Point3i)oCell_selected.getPosition());
               selectedCellsVector.set(i, oCell);

               // Items move to the new cell only if it is walkable; otherwise they stay with the
               // replaced cell object.
               if(oCell_selected.hasItems() == true && oCell.isWalkable() == true)
               {
                  Item[] item = oCell_selected.getItems();
                  for(int itemsCount = 0; itemsCount < item.length; itemsCount++)
                     oCell.addItem(item[itemsCount]);
               }

               // Monster sowie Monster- und Pacmanstartpositionen aus dem Labyrinth
               // entfernen, wenn die neue Zelle nicht begehbar ist.
               if(oCell.isWalkable() == false)
               {
                  // For a cell that is not walkable, every monster, monster start position and
                  // Pacman start position at its position is removed from lab.
                  this.removeMonster((Point3i)oCell.getPosition());
                  lab.removeMonsterStartPosition((Point3i)oCell.getPosition());
                  lab.removePacmanStartPosition((Point3i)oCell.getPosition());
               }
            }
         }
      }
      else
      if(e.getActionCommand().equals("set item") == true)
      {
         if(this.selectedCellsVector.isEmpty() == false)
         {
            // Dann ein gewähltes Item setzen
            ItemHandler oItemHandler = ItemHandler.getInstance();
            // One item is produced and registered once, and its name is added to every walkable
            // selected cell, so all of them share that item name. Cells that are not walkable are
            // skipped without notice.
            String sItemName = oItemHandler.addItem(leveleditor.itemJPanel.produceSelectedItem());

            for(int i = 0; i < this.selectedCellsVector.size(); i++)
            {
               Cell oCell = null;
               oCell = (Cell)this.selectedCellsVector.get(i);

               if(oCell.isWalkable() == true)
                  try
                  {
                     oCell.addItem(sItemName);
                  }
                  catch(Exception exception)
                  {
                     Debug.out(this.getClass().getName(), exception);
                  }
            }
         }
      }
      else
      if(e.getActionCommand().equals("delete item") == true)
      {
         if(this.selectedCellsVector.isEmpty() == false)
         {
            // Dann ein Item löschen
            for(int i = 0; i < this.selectedCellsVector.size(); i++)
            {
               Cell oCell = null;
               oCell = (Cell)this.selectedCellsVector.get(i);

               // Removes every item of each walkable selected cell, not just one.
               if(oCell.isWalkable() == true)
                  oCell.removeAllItems();
            }
         }
      }
      else
      if(e.getActionCommand().equals("set monster") == true ||
         e.getActionCommand().equals("set monster startposition") == true)
      {
         // Both commands add a start position with a zero view vector at each walkable selected
         // cell. 'set monster' also creates a new monster with a fresh ID, placing it with
         // setMonsterPos before registering it with setMonster.
         if(!this.selectedCellsVector.isEmpty())
         {
            // Dann ein Monster oder einen Monsterstarbereich setzen
            Cell oCell = null;
            for(int i = 0; i < this.selectedCellsVector.size(); i++)
            {
               oCell = (Cell)this.selectedCellsVector.get(i);

               if(oCell.isWalkable() == true)
                  try
                  {
                     if(e.getActionCommand().equals("set monster") == true)
                     {
                        ID id = new ID();
                        Monster monster = new Monster();
                        lab.setMonsterPos(id, oCell.getPosition().x, oCell.getPosition().y, oCell.getPosition().z);
                        lab.setMonster(id, monster);
                     }
                     lab.addMonsterStartPosition(new Position((Point3i)oCell.getPosition(), new Vector3d()));
                  }
                  catch(Exception exception)
                  {
                     // A failure on one cell is logged and the remaining cells are still
                     // processed.
                     Debug.out(this.getClass().getName(), exception);
                  }
            }
         }
      }
      else
      if(e.getActionCommand().equals("delete monster") == true)
      {
         // Removes every monster standing exactly on a selected cell's position.
         if(!this.selectedCellsVector.isEmpty())
         {
           // Ein Monster löschen
            for(int i = 0; i < this.selectedCellsVector.size(); i++)
               removeMonster((Point3i)((Cell)this.selectedCellsVector.get(i)).getPosition());
         }
      }
      else
      if(e.getActionCommand().equals("delete monster startposition") == true)
      {
         // Start positions are removed by cell position, whatever their view direction.
         if(!this.selectedCellsVector.isEmpty())
         {
           // Einen Monsterstartbereich löschen
            for(int i = 0; i < this.selectedCellsVector.size(); i++)
               lab.removeMonsterStartPosition((Point3i)((Cell)this.selectedCellsVector.get(i)).getPosition());
         }
      }
      else
      if(e.getActionCommand().equals("delete pacman startposition"))
      {
         // As with monster start positions, removal goes by cell position only, so every selected
         // cell loses its Pacman start position.
         if(!this.selectedCellsVector.isEmpty())
         {
           // Die Pacmanstartpositionen der selektierten Zellen löschen
            for(int i = 0; i < this.selectedCellsVector.size(); i++)
               lab.removePacmanStartPosition((Point3i)((Cell)this.selectedCellsVector.get(i)).getPosition());
         }
      }
      this.repaint();
   }

   /**
    ** Einbinden der Items in die Grafik durch Setzen des boolean-Wertes drawItems, dann
    ** Repaint der Grafik.
    **/
   public void drawItems()
   {
      // Each call flips the flag, so two calls restore the previous state.
      this.drawItems = !this.drawItems;
      this.repaint();
   }

   /**
    ** Einbinden Monster in die Grafik durch Setzen des boolean-Wertes drawMonsters, dann
    ** Repaint der Grafik.
    **/
   public void drawMonsters()
   {
      this.drawMonsters = !this.drawMonsters;
      this.repaint();
   }

   /**
    ** Einbinden Monster in die Grafik durch Setzen des boolean-Wertes drawMonsters, dann
    ** Repaint der Grafik.
    **/
   public void drawMonstersAndPossibleStartPositions()
   {
      // Flips the same flag as drawMonsters, so calling both leaves the display unchanged.
      this.drawMonsters = !this.drawMonsters;
      this.repaint();
   }

   /**
    ** Einbinden Pacmanstartpositionen in die Grafik durch Setzen des boolean-Wertes drawPacmanStartPositions,
    ** dann Repaint der Grafik.
    **/
   public void drawPacmanStartPositions()
   {
      this.drawPacmanStartPositions = !this.drawPacmanStartPositions;
      this.repaint();
   }

   /**
    ** Einbinden der darunterliegenden CellFloors in das Bild.
    **/
   public void drawLowerLevelFloors()
   {
      this.drawLowerLevelFloors = !this.drawLowerLevelFloors;
      this.repaint();
   }

   /**
    ** Einbinden der darunterliegenden CellWalls in das Bild.
    **/
   public void drawLowerLevelWalls()
   {
      this.drawLowerLevelWalls = !this.drawLowerLevelWalls;
      this.repaint();
   }

   /**
    ** Einbinden der darüberliegenden CellFloors ebenfalls in das Bild.
    **/
   public void drawUpperLevelFloors()
   {
      this.drawUpperLevelFloors = !this.drawUpperLevelFloors;
      this.repaint();
   }


   /**
    ** Einbinden der darüberliegenden CellWalls ebenfalls in das Bild.
    **/
   public void drawUpperLevelWalls()
   {
      this.drawUpperLevelWalls = !this.drawUpperLevelWalls;
      this.repaint();
   }

   /**
    ** Zeichnet die nicht begehbaren Zellen des darunterliegenden Levels.
    **
    ** @param   gr   Grafikkontext, in den gezeichnet werden soll.
    **/
   private final void drawLowerLevelWalls(Graphics gr)
   {
      // The level below exists only from level 1 up. Each non-walkable cell below gets an outline
      // inset 3 pixels; drawRect covers width+1 pixels, so with zoomFac 30 the outline spans
      // offsets 3 to 26 of the cell.
      if(editLevelNumber > 0)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber - 1, z).isWalkable() == false)
               {
                  gr.setColor(colorLowerWalls);
                  gr.drawRect((x * zoomFac + 3), (z * zoomFac + 3), (zoomFac - 7), (zoomFac - 7));
               }
   }

   /**
    ** Zeichnet die begehbaren Zellen des darunterliegenden Levels.
    **
    ** @param   gr   Grafikkontext, in den gezeichnet werden soll.
    **/
   private final void drawLowerLevelFloors(Graphics gr)
   {
      // Uses the same outline as the lower walls, for walkable cells below; the two tests are
      // complementary, so a cell below gets at most one of the two outlines per paint.
      if(editLevelNumber > 0)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber - 1, z).isWalkable() == true)
               {
                  gr.setColor(colorLowerFloors);
                  gr.drawRect((x * zoomFac + 3), (z * zoomFac + 3), (zoomFac - 7), (zoomFac - 7));
               }
   }

   /**
    ** Zeichnet die begehbaren Zellen des darüberliegenden Levels.
    **
    ** @param   gr   Grafikkontext, in den gezeichnet werden soll.
    **/
   private final void drawUpperLevelFloors(Graphics gr)
   {
      // The level above exists only below the top level y-1. Upper outlines are inset 6 pixels
      // with size zoomFac-13, offsets 6 to 23 at zoomFac 30, so they sit inside the lower-level
      // outlines.
      if(editLevelNumber < lab.getConstraints().y - 1)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber + 1, z).isWalkable() == true)
               {
                  gr.setColor(colorUpperFloors);
                  gr.drawRect((x * zoomFac + 6), (z * zoomFac + 6), (zoomFac - 13), (zoomFac - 13));
               }
   }

   /**
    ** Zeichnet die nicht begehbaren Zellen des darüberliegenden Levels.
    **
    ** @param   gr   Grafikkontext, in den gezeichnet werden soll.
    **/
   private final void drawUpperLevelWalls(Graphics gr)
   {
      // Same geometry as the upper floors, here for the non-walkable cells above.
      if(editLevelNumber < lab.getConstraints().y - 1)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber + 1, z).isWalkable() == false)
               {
                  gr.setColor(colorUpperWalls);
                  gr.drawRect((x * zoomFac + 6), (z * zoomFac + 6), (zoomFac - 13), (zoomFac - 13));
               }
   }

   /**
    ** Zeichnet die Items im Zelleninneren eines jeden Levels.
    **
    ** @param   gr   Grafikkontext, in den gezeichnet werden soll.
    **/
   private final void drawItems(Graphics gr)
   {
      // Items are marked only on walkable cells of the edited level; cells that are also selected
      // get a brighter shade.
      for(int x = 0; x < lab.getConstraints().x; x++)
         for(int z = 0; z < lab.getConstraints().z; z++)
            if(lab.getCell(x, editLevelNumber, z).isWalkable() == true && lab.getCell(x, editLevelNumber, z).hasItems() == true)
            {
               gr.setColor(colorItem);

               for(int k = 0; k < this.selectedCellsVector.size(); k++)
               {
                  Point3i oPoint3i_cell = (Point3i)((Cell)this.selectedCellsVector.get(k)).getPosition();

                  if(oPoint3i_cell.equals(new Point3i(x, this.editLevelNumber, z)) == true)
                  {
                     gr.setColor(colorItem.brighter());
                     break;
                  }
               }

               // The mark starts with the diagonal from the cell's upper-left corner to its
               // lower-right corner. Then zoomFac/4 lines follow, each with its start moved one
               // pixel down and its end one pixel left, filling a band on the lower-left side of
               // that diagonal.
               gr.drawLine((x * zoomFac) + 1, (z * zoomFac) + 1, (x * zoomFac) + zoomFac - 1, (z * zoomFac) + zoomFac - 1);
               for(int i = 0; i < this.zoomFac/4; i++)
                  gr.drawLine((x * zoomFac) + 1, ((z * zoomFac) + 1) + i, ((x * zoomFac)
                                 + zoomFac - 1) - i, (z * zoomFac) + zoomFac - 1);
            }
   }

   /**
    ** Zeichnet die Monster im Zelleninneren eines jeden Levels.
    **
    ** @param   gr   Grafikkontext, in den gezeichnet werden soll.
    **/
   private final void drawMonsters(Graphics gr)
   {
      // The loop bound is getMonsterCount, so the id array must hold at least that many entries.
      if(this.lab.getMonsterCount() > 0)
      {
         Point3i oPoint3i_monster = null;
         ID[] id = lab.getAllMonsterIds();

         for(int i = 0; i < lab.getMonsterCount(); i++)
         {
            oPoint3i_monster = lab.getMonsterPos(id[i]);

            // Only monsters on the edited level are drawn.
            if(oPoint3i_monster.y == editLevelNumber)
            {
               gr.setColor(colorMonster);

               for(int k = 0; k < this.selectedCellsVector.size(); k++)
               {
                  Point3i oPoint3i_cell = (Point3i)((Cell)this.selectedCellsVector.get(k)).getPosition();

                  if(oPoint3i_cell.equals(oPoint3i_monster) == true)
                  {
                     gr.setColor(colorMonster.brighter());
                     break;
                  }
               }

               // The monster mark is the lower-left to upper-right diagonal plus zoomFac/4 lines
               // shifted toward the upper-left corner. That is the opposite side from the
               // start-position mark drawn by drawMonsterPositions.
               gr.drawLine((oPoint3i_monster.x*zoomFac + 1),
                            (oPoint3i_monster.z*zoomFac + zoomFac - 1),
                            (oPoint3i_monster.x*zoomFac + zoomFac - 1),
                            (oPoint3i_monster.z*zoomFac + 1));

               for(int j = 0; j < this.zoomFac/4; j++)
                  gr.drawLine((oPoint3i_monster.x*zoomFac + 1),
                              (oPoint3i_monster.z*zoomFac + zoomFac - 1 - j),
                              (oPoint3i_monster.x*zoomFac + zoomFac - 1 - j),
                              (oPoint3i_monster.z*zoomFac + 1));
            }
         }
      }
   }

   public void showMonsterStartpositions()
   {
      // Whichever branch runs, the next paint that draws monster start positions uses a list
      // obtained from lab at or after this call. A null field is filled now; a filled one is
      // cleared, so drawMonsterPositions fetches it again.
      if(this.vecMonsterStartpositions == null)
         this.vecMonsterStartpositions = this.lab.getAllMonsterStartPositions();
      else
         this.vecMonsterStartpositions = null;
      this.repaint();
   }

   public void showPacmanStartpositions()
   {
      // Works like showMonsterStartpositions, for the Pacman start positions read by
      // drawPacmanPositions.
      if(this.vecPacmanStartpositions == null)
         this.vecPacmanStartpositions = this.lab.getAllPacmanStartPositions();
      else
         this.vecPacmanStartpositions = null;
      this.repaint();
   }

   private void removeMonster(Point3i oPoint3i_removePosition)
   {
      // Several monsters may stand on the same position, and all of them are removed. The id array
      // and count are taken before the loop, so removals by lab.removeMonster do not move the loop
      // bound; positions returned as null are skipped.
      if(lab.getMonsterCount() > 0 && oPoint3i_removePosition != null)
      {
         Point3i oPoint3i_monster = null;
         ID[] id = lab.getAllMonsterIds();
         final int numMonster = lab.getMonsterCount();

         for(int i = 0; i < numMonster; i++)
         {
            oPoint3i_monster = lab.getMonsterPos(id[i]);

            if(oPoint3i_monster != null)
               if((oPoint3i_removePosition.x == oPoint3i_monster.x) &&
                  (oPoint3i_removePosition.y == oPoint3i_monster.y) &&
                  (oPoint3i_removePosition.z == oPoint3i_monster.z))
               {
                  lab.removeMonster(id[i]);
               }
         }
      }
   }

   protected void closeFloorsToLower()
   {
      if(this.editLevelNumber >= 1)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber, z).isWalkable() == true)
               {
               }

      this.repaint();
   }

   protected void openWallsToLower()
   {
      if(this.editLevelNumber >= 1)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber, z).isWalkable() == false)
               {
               }

      this.repaint();
   }

   protected void closeFloorsToUpper()
   {
      if(this.editLevelNumber < lab.getConstraints().y - 1)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber, z).isWalkable() == true)
               {
               }

      this.repaint();
   }

   protected void openWallsToUpper()
   {
      if(this.editLevelNumber < lab.getConstraints().y)
         for(int x = 0; x < lab.getConstraints().x; x++)
            for(int z = 0; z < lab.getConstraints().z; z++)
               if(lab.getCell(x, editLevelNumber, z).isWalkable() == false)
               {
               }

      this.repaint();
   }

   private void guiInit()
   {
      // The panel listens to its own mouse events, which drive selection, cell editing and the
      // start-position mode.
      this.addMouseListener(this);
      this.addMouseMotionListener(this);

      // The overriding size getters compute the grid size plus one pixel from zoomFac, so the
      // values stored here are not what they return.
      this.setPreferredSize(new Dimension((zoomFac * lab.getConstraints().x), (zoomFac * lab.getConstraints().z)));
      this.setMaximumSize(new Dimension((zoomFac * lab.getConstraints().x), (zoomFac * lab.getConstraints().z)));
      this.setMinimumSize(new Dimension((zoomFac * lab.getConstraints().x), (zoomFac * lab.getConstraints().z)));
      // The overriding setSize ignores this argument and applies the grid size plus one pixel.
      this.setSize(new Dimension((zoomFac * lab.getConstraints().x), (zoomFac * lab.getConstraints().z)));

      // Wurde der ChooserFrame schon initialisiert?
      if(this.leveleditor.colorChooser2DComponentsInternalFrame != null)
      {
         // If the colour chooser frame exists, its colors array replaces the defaults in a fixed
         // order of 19 entries, so the array needs at least 19 elements. The fields are static, so
         // the new colours apply to every instance, including ones created later without the
         // frame.
         Color[] color = this.leveleditor.colorChooser2DComponentsInternalFrame.colors;
         int iColorIndex = 0;

         this.colorGrid = color[iColorIndex++];
         this.colorLowerFloors = color[iColorIndex++];
         this.colorLowerWalls = color[iColorIndex++];
         this.colorUpperFloors = color[iColorIndex++];
         this.colorUpperWalls = color[iColorIndex++];
         this.colorMonster = color[iColorIndex++];
         this.colorMonsterStartPosition = color[iColorIndex++];
         this.colorPacmanStartPosition = color[iColorIndex++];
         this.colorItem = color[iColorIndex++];
         this.colorFloor = color[iColorIndex++];
         this.colorWall = color[iColorIndex++];
         this.colorLadder = color[iColorIndex++];
         this.colorSimpleWindow = color[iColorIndex++];
         this.colorGlassWall = color[iColorIndex++];
         this.colorSimplePillar = color[iColorIndex++];
         this.colorCone = color[iColorIndex++];
         this.colorArchway = color[iColorIndex++];
         this.colorSimpleDoor = color[iColorIndex++];
         this.colorQuaterHighWall = color[iColorIndex++];
      }
   }

   /**
    ** Untersucht, ob das Rechteck (rect_x, rect_y, width, height) die Begrenzungsquadrate der Cell
    ** schneidet oder innerhalb dieser liegt (Integer-Werte!). Dann ist dieses als selektiert
    ** zu bewerten und returned true.
    **/
   private final boolean containsCell(int x, int y, int rect_x, int rect_y, int width, int height)
   {
      // Converts the cell indices to the pixel square from (x, y) to (x1, y1), with both edges
      // inclusive; the y argument is the cell's z.
      x *= zoomFac;
      y *= zoomFac;
      int x1 = x + zoomFac, y1 = y + zoomFac;

      // First case: some corner of the cell's square lies inside or on the rectangle, which also
      // covers a cell lying fully inside it.
      if((rect_x <= x && x <= rect_x + width && rect_y <= y && y <= rect_y + height) ||
         (rect_x <= x1 && x1 <= rect_x + width && rect_y <= y && y <= rect_y + height) ||
         (rect_x <= x && x <= rect_x + width && rect_y <= y1 && y1 <= rect_y + height) ||
         (rect_x <= x1 && x1 <= rect_x + width && rect_y <= y1 && y1 <= rect_y + height))
         return true;

      // The next two cases catch overlaps where no cell corner lies inside: the rectangle lies
      // within the cell's columns and reaches into its rows, or the reverse. With zoomFac 30, cell
      // (1, 1) spans 30..60. A rectangle at (35, 10) of size 10 by 100 holds no corner of it, but
      // 30 <= 35, 45 <= 60 and it runs from above 30 to below 60, so it counts.
      if(x <= rect_x && rect_x + width <= x1)
      {
         if(y <= rect_y && rect_y <= y1)
            return true;
         if(y <= rect_y + height && rect_y + height <= y1)
            return true;
         if(rect_y <= y && y1 <= rect_y + height)
            return true;
      }
      else
      if(y <= rect_y && rect_y + height <= y1)
      {
         // Edges count as touching. With zoomFac 30, a rectangle at (60, 35) of size 5 by 5
         // selects cell (2, 1), which starts at 60, and also cell (1, 1), which ends at 60; the
         // latter comes through this branch.
         if(x <= rect_x && rect_x <= x1)
            return true;
         if(x <= rect_x + width && rect_x + width <= x1)
            return true;
         if(rect_x <= x && x1 <= rect_x + width)
            return true;
      }
      // Any other placement, such as a rectangle lying wholly beside the cell, leaves the cell
      // unselected.
      return false;
   }


}
