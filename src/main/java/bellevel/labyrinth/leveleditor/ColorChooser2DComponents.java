/*
 * Shows an internal frame listing the map colours, one row per entry with a swatch and a button. A
 * button's action command is its index. Clicking one opens a colour dialog, and a chosen colour
 * replaces that entry and its swatch. All entries are then copied into the static colour fields of
 * LevelEditingJPanel, and the map is repainted if it exists. colors, NAMES and the assignments in
 * actionPerformed must keep the same order and length.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Internes Fenster mit den Farben der 2D-Karte des Leveleditors. colors hat die Reihenfolge, in der
 * LevelEditingJPanel sie beim Aufbau liest; eine Aenderung gilt sofort fuer die offene Karte.
 */
public class ColorChooser2DComponents extends JInternalFrame implements ActionListener {

  /**
   * There are nineteen entries. Index i belongs with NAMES[i] and with the LevelEditingJPanel
   * field assigned from colors[i] in actionPerformed.
   */
  protected Color[] colors = {Color.blue, Color.lightGray.darker(), Color.darkGray.brighter(),
      Color.lightGray.darker(), Color.darkGray.brighter(), new Color(0f, 1f, 1f), new Color(1f, 0f, 0f),
      Color.yellow, new Color(0f, 0.5f, 0f), Color.lightGray, Color.darkGray, Color.gray, Color.darkGray,
      Color.darkGray, Color.darkGray, Color.darkGray, Color.lightGray.darker(), Color.gray, Color.blue};

  private static final String[] NAMES = {"Gitter", "Böden darunter", "Wände darunter", "Böden darüber",
      "Wände darüber", "Monster", "Monsterstartposition", "Pacmanstartposition", "Item", "Boden", "Wand",
      "Leiter", "Fenster", "Glaswand", "Säule", "Kegel", "Torbogen", "Tür", "Halbe Wand"};

  private Leveleditor m_oLeveleditor;
  /**
   * One swatch per colour, sized from colors.length, so both arrays always match.
   */
  private PreviewJLabel[] m_aoSwatches = new PreviewJLabel[colors.length];

  public ColorChooser2DComponents(Leveleditor leveleditor) {
    // The frame is resizable, closable and iconifiable, but not maximizable.
    super("Farben der Karte", true, true, false, true);
    m_oLeveleditor = leveleditor;
    // Closing only hides the frame, so it can be shown again with its rows and colours intact.
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    getContentPane().setLayout(new GridLayout(colors.length, 1));
    for (int i = 0; i < colors.length; i++) {
      JButton oButton = new JButton(NAMES[i]);
      oButton.setHorizontalAlignment(SwingConstants.LEFT);
      // The row index is carried as text and parsed back in actionPerformed.
      oButton.setActionCommand(String.valueOf(i));
      oButton.addActionListener(this);
      m_aoSwatches[i] = new PreviewJLabel(new Dimension(20, 14));
      m_aoSwatches[i].setColor(colors[i]);
      JPanel oRow = new JPanel(new BorderLayout(4, 0));
      oRow.add(m_aoSwatches[i], BorderLayout.WEST);
      oRow.add(oButton, BorderLayout.CENTER);
      getContentPane().add(oRow);
    }
  }

  /**
   * Ein Eintrag wurde geklickt: neue Farbe waehlen und sofort auf die Karte anwenden.
   */
  public void actionPerformed(ActionEvent e) {
    int i = Integer.parseInt(e.getActionCommand());
    // The dialog returns null on cancel, and then nothing changes.
    Color oColor = JColorChooser.showDialog(this, NAMES[i], colors[i]);
    if (oColor == null)
      return;
    colors[i] = oColor;
    m_aoSwatches[i].setColor(oColor);
    // All nineteen fields are rewritten, not only the clicked one. For example, choosing a colour
    // for "Tür" (index 17) sets colors[17], and the copy puts it into colorSimpleDoor.
    LevelEditingJPanel.colorGrid = colors[0];
    LevelEditingJPanel.colorLowerFloors = colors[1];
    LevelEditingJPanel.colorLowerWalls = colors[2];
    LevelEditingJPanel.colorUpperFloors = colors[3];
    LevelEditingJPanel.colorUpperWalls = colors[4];
    LevelEditingJPanel.colorMonster = colors[5];
    LevelEditingJPanel.colorMonsterStartPosition = colors[6];
    LevelEditingJPanel.colorPacmanStartPosition = colors[7];
    LevelEditingJPanel.colorItem = colors[8];
    LevelEditingJPanel.colorFloor = colors[9];
    LevelEditingJPanel.colorWall = colors[10];
    LevelEditingJPanel.colorLadder = colors[11];
    LevelEditingJPanel.colorSimpleWindow = colors[12];
    LevelEditingJPanel.colorGlassWall = colors[13];
    LevelEditingJPanel.colorSimplePillar = colors[14];
    LevelEditingJPanel.colorCone = colors[15];
    LevelEditingJPanel.colorArchway = colors[16];
    LevelEditingJPanel.colorSimpleDoor = colors[17];
    LevelEditingJPanel.colorQuaterHighWall = colors[18];
    // levelEditingJPanel can be null before a level exists; the colours are still stored and take
    // effect when the map is drawn.
    if (m_oLeveleditor.levelEditingJPanel != null)
      m_oLeveleditor.levelEditingJPanel.repaint();
  }
}
