package bellevel.labyrinth.leveleditor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import bellevel.util.LevelMetaInfo;

/**
 * Panel mit den Metadaten eines Levels (Titel, Mission, Version, Datum, Autor, E-Mail, URI,
 * Spielversion). Beim Laden wird es gefuellt, beim Speichern wieder ausgelesen.
 */
public class LevelMetaInfoJPanel extends JPanel {

  private JTextField[] m_aoFields = new JTextField[8];

  public LevelMetaInfoJPanel() {
    super(new GridLayout(8, 2, 4, 4));
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    String[] asLabels = {"Titel", "Mission", "Version", "Datum", "Autor", "E-Mail", "URI", "Spielversion"};
    for (int i = 0; i < m_aoFields.length; i++) {
      m_aoFields[i] = new JTextField(25);
      add(new JLabel(asLabels[i]));
      add(m_aoFields[i]);
    }
  }

  /** Liefert ein neues LevelMetaInfo mit den Eingaben. */
  public LevelMetaInfo getLevelMetaInfo() {
    return getLevelMetaInfo(new LevelMetaInfo());
  }

  /** Schreibt die Eingaben in oInfo und gibt es zurueck. */
  public LevelMetaInfo getLevelMetaInfo(LevelMetaInfo oInfo) {
    oInfo.setTitle(m_aoFields[0].getText());
    oInfo.setMission(m_aoFields[1].getText());
    oInfo.setVersion(m_aoFields[2].getText());
    oInfo.setDate(m_aoFields[3].getText());
    oInfo.setAuthor(m_aoFields[4].getText());
    oInfo.setContactEmail(m_aoFields[5].getText());
    oInfo.setUri(m_aoFields[6].getText());
    oInfo.setGameVersion(m_aoFields[7].getText());
    return oInfo;
  }

  /** Zeigt die Metadaten von oInfo an (null zeigt ein leeres Feld). */
  public void setLevelMetaInfo(LevelMetaInfo oInfo) {
    String[] asValues = {oInfo.getTitle(), oInfo.getMission(), oInfo.getVersion(), oInfo.getDate(),
                         oInfo.getAuthor(), oInfo.getContactEmail(), oInfo.getUri(), oInfo.getGameVersion()};
    for (int i = 0; i < m_aoFields.length; i++)
      m_aoFields[i].setText(asValues[i]);
  }
}
