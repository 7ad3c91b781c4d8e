package bellevel.labyrinth.leveleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Werkzeugleiste des Leveleditors: Metadaten, Farben der Karte, Zoom, Gitter, Wahl der Etage und
 * die Anzeige der Startpositionen, Items und Nachbaretagen. Die Knoepfe, die eine Karte brauchen,
 * schaltet setEnabled; sie sind aus, bis ein Level neu angelegt oder geladen ist.
 */
public class JToolBarLeveleditor extends JToolBar {

  private Leveleditor m_oLeveleditor;
  /** Knoepfe, die nur mit einer Karte gehen */
  private Vector m_oLevelControls = new Vector();
  private JButton m_oGridButton;
  private JComboBox m_oFloorBox = new JComboBox();

  public JToolBarLeveleditor(Leveleditor leveleditor) {
    m_oLeveleditor = leveleditor;
    setFloatable(false);
    addButton(new JButton("Metadaten", new ImageIcon(Leveleditor.url.getFile() + "info.gif")), "levelmetainfo", "Titel, Autor ... des Levels");
    addButton(new JButton("Farben"), "properties", "Farben der Karte");
    addSeparator();
    m_oLevelControls.add(addButton(new JButton("+"), "zoom in", "Vergrößern"));
    m_oLevelControls.add(addButton(new JButton("-"), "zoom out", "Verkleinern"));
    m_oGridButton = (JButton)addButton(new JButton("Gitter"), "grid off", "Gitter ein/aus");
    m_oLevelControls.add(m_oGridButton);
    add(new JLabel(" Etage "));
    m_oFloorBox.setToolTipText("Bearbeitete Etage (0 = unten)");
    m_oFloorBox.setPrototypeDisplayValue(Integer.valueOf(999));
    m_oFloorBox.setMaximumSize(m_oFloorBox.getPreferredSize());
    m_oFloorBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (m_oFloorBox.getSelectedItem() != null)
          m_oLeveleditor.levelEditingJPanel.setLevelToEdit(((Integer)m_oFloorBox.getSelectedItem()).intValue());
      }
    });
    add(m_oFloorBox);
    m_oLevelControls.add(m_oFloorBox);
    addSeparator();
    m_oLevelControls.add(addButton(new JToggleButton("Pacman"), "show pacman startpositions", "Pacmanstartpositionen zeigen"));
    m_oLevelControls.add(addButton(new JToggleButton("Monster"), "show monsters & startpositions", "Monster und Monsterstartpositionen zeigen"));
    m_oLevelControls.add(addButton(new JToggleButton("Items"), "show items", "Items zeigen"));
    m_oLevelControls.add(addButton(new JToggleButton("B↓"), "show lower level floors", "Böden der Etage darunter zeigen"));
    m_oLevelControls.add(addButton(new JToggleButton("W↓"), "show lower level walls", "Wände der Etage darunter zeigen"));
    m_oLevelControls.add(addButton(new JToggleButton("B↑"), "show upper level floors", "Böden der Etage darüber zeigen"));
    m_oLevelControls.add(addButton(new JToggleButton("W↑"), "show upper level walls", "Wände der Etage darüber zeigen"));
    setEnabled(false);
  }

  private AbstractButton addButton(AbstractButton oButton, String sCommand, String sToolTip) {
    oButton.setActionCommand(sCommand);
    oButton.setToolTipText(sToolTip);
    oButton.addActionListener(m_oLeveleditor);
    add(oButton);
    return oButton;
  }

  /**
   * Schaltet die Knoepfe, die eine Karte brauchen. Mit true kommt eine neue Karte: die Anzeige
   * steht dann wie bei LevelEditingJPanel am Anfang (Gitter, Pacman, Monster und Items an,
   * Nachbaretagen aus, Etage 1).
   */
  public void setEnabled(boolean bEnabled) {
    super.setEnabled(bEnabled);
    for (int i = 0; i < m_oLevelControls.size(); i++) {
      ((JComponent)m_oLevelControls.get(i)).setEnabled(bEnabled);
      // Pacman, Monster und Items (4 bis 6) sind an, die Nachbaretagen (7 bis 10) aus.
      if (bEnabled && m_oLevelControls.get(i) instanceof JToggleButton)
        ((JToggleButton)m_oLevelControls.get(i)).setSelected(i < 7);
    }
    if (bEnabled) {
      m_oGridButton.setActionCommand("grid off");
      Vector oFloors = new Vector();
      for (int i = 0; i < m_oLeveleditor.lab.getConstraints().y; i++)
        oFloors.add(Integer.valueOf(i));
      m_oFloorBox.setModel(new DefaultComboBoxModel(oFloors));
      m_oFloorBox.setSelectedIndex(1);
    }
  }
}
