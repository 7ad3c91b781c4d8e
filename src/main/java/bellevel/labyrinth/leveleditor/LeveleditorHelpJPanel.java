package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Inhalt des Hilfe-Fensters des Leveleditors: ein kurzer Bedienungstext.
 */
public class LeveleditorHelpJPanel extends JPanel {

  private static final String HELP_TEXT =
      "Leveleditor - Kurzhilfe\n\n"
    + "Datei\n"
    + "  Neues Labyrinth (Strg+N): Größe x, Anzahl Etagen y und z eingeben. Alle Zellen sind zuerst Boden.\n"
    + "  Öffnen (Strg+O): ein Level (.p3d oder .xml) laden.\n"
    + "  Speichern (Alt+S) / Speichern unter (Strg+S): das Level schreiben. Es muss mindestens eine\n"
    + "  Pacman- und eine Monsterstartposition gesetzt sein. Levels unter levels/*.p3d zeigt das Spiel an.\n\n"
    + "Karte (x nach rechts, z nach unten, eine Etage)\n"
    + "  Klick: Boden wird zum gewählten Zelltyp (Levelelemente > Zelltypen), andere Zellen werden Boden.\n"
    + "  Strg+Klick: Zelle zur Auswahl hinzufügen oder entfernen. Ziehen: alle Zellen im Rechteck wählen.\n"
    + "  Rechtsklick: Menü für die Auswahl: Zelltyp setzen, texturieren, colorieren, Zelleneigenschaften,\n"
    + "  Pacmanstartposition setzen (danach die Maus neben die Zelle in Blickrichtung bewegen und klicken)\n"
    + "  oder löschen, Monster und Monsterstartposition setzen oder löschen, Item setzen oder löschen.\n\n"
    + "Texturen & Farben (Strg+T)\n"
    + "  Textur oder Farbe wählen, dann 'Textur zuweisen' / 'Farbe zuweisen' für die Auswahl.\n"
    + "  Die Seiten einer Wand (rechts, vorne, links, hinten, oben, unten) stehen unter Zelltypen.\n\n"
    + "Levelelemente (Strg+L)\n"
    + "  Zelltypen: Typ zum Setzen, Seiten für Texturen, Eigenschaften der gewählten Zelle.\n"
    + "  Items: Item und seine Lage in der Zelle für 'Gewähltes Item setzen'.\n\n"
    + "Werkzeugleiste\n"
    + "  Metadaten des Levels, Farben der Karte, Zoom, Gitter, Etage, Anzeige von Pacman- und\n"
    + "  Monsterstartpositionen, Items und den Böden/Wänden der Etage darunter und darüber.\n\n"
    + "Fenster > Spiel starten (Strg+P): startet das Spiel mit dem aktuellen Level.\n";

  public LeveleditorHelpJPanel() {
    super(new BorderLayout());
    JTextArea oText = new JTextArea(HELP_TEXT);
    oText.setEditable(false);
    add(new JScrollPane(oText), BorderLayout.CENTER);
  }
}
