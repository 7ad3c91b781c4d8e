package bellevel.labyrinth.leveleditor;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter fuer den JFileChooser des Leveleditors: zeigt Ordner und Dateien mit einer der
 * angegebenen Endungen (Gross-/Kleinschreibung egal).
 */
public class ExampleFileFilter extends FileFilter {

  private Vector m_oExtensions = new Vector();
  private String m_sDescription = "";

  public void addExtension(String sExtension) {
    m_oExtensions.add(sExtension.toLowerCase());
  }

  public void setDescription(String sDescription) {
    m_sDescription = sDescription;
  }

  public String getDescription() {
    return m_sDescription;
  }

  public boolean accept(File oFile) {
    return oFile.isDirectory() || m_oExtensions.contains(MyFileFilter.getExtension(oFile));
  }
}
