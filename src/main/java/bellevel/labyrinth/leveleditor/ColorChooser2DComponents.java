package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Internes Fenster mit den Farben der 2D-Karte des Leveleditors. colors hat die Reihenfolge, in der
 * LevelEditingJPanel sie beim Aufbau liest; eine Aenderung gilt sofort fuer die offene Karte.
 */
public class ColorChooser2DComponents extends JInternalFrame implements ActionListener, ChangeListener {

  protected Color[] colors = {Color.blue, Color.lightGray.darker(), Color.darkGray.brighter(),
      Color.lightGray.darker(), Color.darkGray.brighter(), new Color(0f, 1f, 1f), new Color(1f, 0f, 0f),
      Color.yellow, new Color(0f, 0.5f, 0f), Color.lightGray, Color.darkGray, Color.gray, Color.darkGray,
      Color.darkGray, Color.darkGray, Color.darkGray, Color.lightGray.darker(), Color.gray, Color.blue};

  private static final String[] NAMES = {"Gitter", "Böden darunter", "Wände darunter", "Böden darüber",
      "Wände darüber", "Monster", "Monsterstartposition", "Pacmanstartposition", "Item", "Boden", "Wand",
      "Leiter", "Fenster", "Glaswand", "Säule", "Kegel", "Torbogen", "Tür", "Halbe Wand"};

  private Leveleditor m_oLeveleditor;
  private PreviewJLabel[] m_aoSwatches = new PreviewJLabel[colors.length];
  private JColorChooser m_oColorChooser = new JColorChooser();
  private int m_iSelected = 0;

  public ColorChooser2DComponents(Leveleditor leveleditor) {
    super("Farben der Karte", true, true, false, true);
    m_oLeveleditor = leveleditor;
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    JPanel oList = new JPanel(new GridLayout(colors.length, 1));
    ButtonGroup oGroup = new ButtonGroup();
    for (int i = 0; i < colors.length; i++) {
      JRadioButton oButton = new JRadioButton(NAMES[i], i == 0);
      oButton.setActionCommand(String.valueOf(i));
      oButton.addActionListener(this);
      oGroup.add(oButton);
      m_aoSwatches[i] = new PreviewJLabel(new Dimension(20, 14));
      m_aoSwatches[i].setColor(colors[i]);
      JPanel oRow = new JPanel(new BorderLayout(4, 0));
      oRow.add(m_aoSwatches[i], BorderLayout.WEST);
      oRow.add(oButton, BorderLayout.CENTER);
      oList.add(oRow);
    }
    m_oColorChooser.setColor(colors[0]);
    m_oColorChooser.setPreviewPanel(new JPanel());
    m_oColorChooser.getSelectionModel().addChangeListener(this);
    getContentPane().add(oList, BorderLayout.WEST);
    getContentPane().add(m_oColorChooser, BorderLayout.CENTER);
  }

  /** Ein Eintrag der Liste wurde gewaehlt: seine Farbe in den Chooser. */
  public void actionPerformed(ActionEvent e) {
    m_iSelected = Integer.parseInt(e.getActionCommand());
    m_oColorChooser.setColor(colors[m_iSelected]);
  }

  /** Neue Farbe fuer den gewaehlten Eintrag, sofort auf die Karte angewandt. */
  public void stateChanged(ChangeEvent e) {
    colors[m_iSelected] = m_oColorChooser.getColor();
    m_aoSwatches[m_iSelected].setColor(colors[m_iSelected]);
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
    if (m_oLeveleditor.levelEditingJPanel != null)
      m_oLeveleditor.levelEditingJPanel.repaint();
  }
}
