/*
 * Builds the cell-type tab of the level editor from three parts: a single-selection list of cell
 * classes, six side checkboxes, and an area with a cell's attributes and appearances. The map side
 * calls produceSelectedCellType to place a new cell of the chosen class. It calls getSideMask to
 * learn which sides a texture or colour goes to. It calls showAttributesOfSelectedCell to rebuild
 * the attribute area whenever another cell is picked. The list index and the CELL_TYPES index are
 * the same number, because the list names are built from that array in its order.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.vecmath.Point3i;
import javax.vecmath.Tuple3i;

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

/**
 * Reiter "Zelltypen" des Leveleditors: der Zelltyp, mit dem auf der Karte gesetzt wird, die Seiten
 * (Bitmaske wie CellWall), die eine Textur oder Farbe bekommen, und die Eigenschaften der gewaehlten
 * Zelle.
 */
public class CellsJPanel extends JPanel {

  /** Die Typen, die die Karte zeichnet. Erst beim Setzen instanziert, da manche Typen beim Laden der
   * Klasse ein 3DS-Modell lesen. */
  private static final Class[] CELL_TYPES = {CellWall.class, CellFloor.class, CellGlassWall.class,
      CellHalfWall.class, CellSimplePillar.class, CellSimpleCone.class, CellArchwayHorizontal.class,
      CellArchwayVertical.class, CellArchwayConnection.class, CellLadderNorth.class, CellLadderEast.class,
      CellLadderSouth.class, CellLadderWest.class, CellSimpleDoorNorth.class, CellSimpleDoorEast.class,
      CellSimpleDoorSouth.class, CellSimpleDoorWest.class, CellSimpleWindowHorizontal.class,
      CellSimpleWindowVertical.class};

  /** Seiten in der Reihenfolge der Bits von CellWall: 1 rechts, 2 vorne, 4 links, 8 hinten, 16 oben, 32 unten. */
  private static final String[] SIDE_NAMES = {"rechts", "vorne", "links", "hinten", "oben", "unten"};

  /**
   * Entries are the simple class names of CELL_TYPES in array order, so a selected index is also
   * an index into CELL_TYPES.
   */
  private JList m_oTypeList;
  private JCheckBox[] m_aoSides = new JCheckBox[6];
  private JTextArea m_oAttributes = new JTextArea(5, 20);
  private JPanel m_oAppearancePanel = new JPanel(new BorderLayout());

  public CellsJPanel(Leveleditor leveleditor) {
    super(new BorderLayout());

    String[] asNames = new String[CELL_TYPES.length];
    for (int i = 0; i < CELL_TYPES.length; i++)
      asNames[i] = CELL_TYPES[i].getSimpleName();
    m_oTypeList = new JList(asNames);
    m_oTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Index 0 is preselected, so produceSelectedCellType has a valid index from the start.
    m_oTypeList.setSelectedIndex(0);
    m_oTypeList.setVisibleRowCount(7);
    JScrollPane oTypes = new JScrollPane(m_oTypeList);
    oTypes.setBorder(BorderFactory.createTitledBorder("Zelltyp"));

    JPanel oSides = new JPanel(new GridLayout(2, 3));
    oSides.setBorder(BorderFactory.createTitledBorder("Seiten für Textur und Farbe"));
    for (int i = 0; i < m_aoSides.length; i++) {
      // Every box starts checked, so the first mask is 63, with all six bits set.
      m_aoSides[i] = new JCheckBox(SIDE_NAMES[i], true);
      oSides.add(m_aoSides[i]);
    }

    m_oAttributes.setEditable(false);
    m_oAttributes.setLineWrap(true);
    JPanel oAttributes = new JPanel(new BorderLayout());
    oAttributes.setBorder(BorderFactory.createTitledBorder("Zelleneigenschaften"));
    oAttributes.add(m_oAttributes, BorderLayout.NORTH);
    oAttributes.add(m_oAppearancePanel, BorderLayout.CENTER);

    JPanel oTop = new JPanel(new BorderLayout());
    oTop.add(oTypes, BorderLayout.CENTER);
    oTop.add(oSides, BorderLayout.SOUTH);
    add(oTop, BorderLayout.NORTH);
    add(new JScrollPane(oAttributes, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
  }

  /** Neue Zelle des gewaehlten Typs an position. */
  Cell produceSelectedCellType(Point3i position) {
    try {
      // Each listed class needs a public constructor taking a Tuple3i. A Point3i is passed, which
      // fits that parameter because Point3i is a Tuple3i. The class is only instantiated here,
      // never when the list is built.
      return (Cell)CELL_TYPES[m_oTypeList.getSelectedIndex()].getConstructor(new Class[]{Tuple3i.class})
                                                           .newInstance(new Object[]{position});
    }
    catch (Exception e) {
      // Any reflective failure is wrapped unchecked, so callers need no throws clause. This covers
      // a missing constructor and an exception thrown inside the constructor.
      throw new RuntimeException(e);
    }
  }

  /** Bitmaske der angekreuzten Seiten. */
  int getSideMask() {
    // Checkbox i sets bit i. For example, with only rechts and hinten checked, the mask is 1 | 8 =
    // 9.
    int iMask = 0;
    for (int i = 0; i < m_aoSides.length; i++)
      if (m_aoSides[i].isSelected())
        iMask |= 1 << i;
    return iMask;
  }

  /** Zeigt Typ, Lage, Begehbarkeit, Items, Parameter und Ansichten der Zelle. */
  void showAttributesOfSelectedCell(Cell cell) {
    String sText = "Typ: " + cell.getClass().getSimpleName()
                 + "\nPosition (x, Etage, z): " + cell.getPosition()
                 + "\nbegehbar: " + (cell.isWalkable() ? "ja" : "nein")
                 + "\nItems: " + cell.getItemsCount();
    // Each parameter is read by the name found at index i, and its description is used as the
    // label.
    for (int i = 0; i < cell.getParameterCount(); i++)
      sText += "\n" + cell.getParameterDescription(i) + ": " + cell.getParameter(cell.getParameterName(i));
    m_oAttributes.setText(sText);
    // Moves the caret back to the start, so the top lines stay in view after setText.
    m_oAttributes.setCaretPosition(0);

    String[] asDescriptions = new String[cell.getAppearance().length];
    for (int i = 0; i < asDescriptions.length; i++)
      asDescriptions[i] = asDescriptions.length == 6 ? SIDE_NAMES[i] : "Ansicht " + (i + 1);
    AppearanceJPanel oAppearances = new AppearanceJPanel(asDescriptions);
    oAppearances.updateAppearances(cell);
    // The previous appearance panel is removed first, so only one is ever shown. revalidate is
    // needed because the children change after the panel is already visible.
    m_oAppearancePanel.removeAll();
    m_oAppearancePanel.add(oAppearances, BorderLayout.CENTER);
    revalidate();
    repaint();
  }
}
