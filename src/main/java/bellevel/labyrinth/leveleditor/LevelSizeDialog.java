package bellevel.labyrinth.leveleditor;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Dialog fuer die Groesse eines neuen Levels (x, Anzahl Etagen y, z). Der Inhalt ist das
 * JLevelSizePanel, dessen Buttons "new level size ok" und "cancel new level" an den Leveleditor
 * schicken.
 */
public class LevelSizeDialog extends JDialog {

  private JLevelSizePanel m_oSizePanel;

  public LevelSizeDialog(Leveleditor leveleditor) {
    super(leveleditor.mainEditorFrame, "Neues Labyrinth", true);
    m_oSizePanel = new JLevelSizePanel(leveleditor);
    getContentPane().add(m_oSizePanel);
  }

  public int getXSize() {
    return readSize(1);
  }

  public int getYSize() {
    return readSize(3);
  }

  public int getZSize() {
    return readSize(5);
  }

  /**
   * Liest das Textfeld an der Position iComponent des Panels (Label x, Feld x, Label y, Feld y,
   * Label z, Feld z, ...). Das Labyrinth braucht in jeder Richtung mindestens 2 Zellen; eine
   * ungueltige Eingabe ergibt den Vorgabewert 20 des Panels.
   */
  private int readSize(int iComponent) {
    try {
      return Math.max(2, Integer.parseInt(((JTextField)m_oSizePanel.getComponent(iComponent)).getText().trim()));
    }
    catch (NumberFormatException e) {
      return 20;
    }
  }
}
