/*
 * Builds a Swing panel that shows a fixed German help text for the level editor. The text sits in
 * a read-only, word-wrapped text area inside a scroll pane that fills the panel's center, so the
 * panel only displays text and does nothing else.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Inhalt des Hilfe-Fensters des Leveleditors: ein kurzer Bedienungstext.
 */
public class LeveleditorHelpJPanel extends JPanel {

  /**
   * One string with "\n" line breaks; "\n\n" leaves a blank line between sections. The shortcut
   * keys named here are only text, and this panel binds none of them.
   */
  private static final String HELP_TEXT =
      "Leveleditor - Kurzhilfe (F1)\n\n"
    + "DATEI\n"
    + "- Neues Labyrinth (Strg+N): Größe x, Anzahl der Etagen y und z eingeben (je mindestens 2). Alle Zellen sind zuerst Boden; bearbeitet wird Etage 1.\n"
    + "- Öffnen (Strg+O): ein Level (.p3d oder .xml) laden.\n"
    + "- Speichern (Alt+S), Speichern unter (Strg+S): das Level schreiben. Es muss mindestens eine Pacman- und eine Monsterstartposition gesetzt sein. Das Spiel zeigt die Levels unter levels/*.p3d an.\n\n"
    + "KARTE (x nach rechts, z nach unten, eine Etage)\n"
    + "- Klick: ein Boden wird zum gewählten Zelltyp (Levelelemente > Zelltypen), jede andere Zelle wird Boden. Ein Klick bei bestehender Auswahl hebt nur die Auswahl auf.\n"
    + "- Strg+Klick: Zelle zur Auswahl hinzufügen oder daraus entfernen. Ziehen: alle Zellen im Rechteck wählen.\n"
    + "- Rechtsklick: Menü für die Auswahl: Zelltyp setzen, texturieren, colorieren, alle Zellen des Typs wählen, Zelleneigenschaften, Pacmanstartposition setzen (danach die Maus neben die Zelle in Blickrichtung bewegen und klicken) oder löschen, Monster und Monsterstartposition setzen oder löschen, Item setzen oder löschen.\n\n"
    + "TEXTUREN & FARBEN (Strg+T)\n"
    + "- Textur oder Farbe wählen, dann 'Textur zuweisen' / 'Farbe zuweisen' oder das Menü der Karte. Welche Seiten einer Wand sie bekommen (rechts, vorne, links, hinten, oben, unten), steht unter Zelltypen.\n\n"
    + "LEVELELEMENTE (Strg+L)\n"
    + "- Zelltypen: Typ zum Setzen, Seiten für Texturen und Farben, Eigenschaften der gewählten Zelle.\n"
    + "- Items: Item und seine Lage in der Zelle für 'Gewähltes Item setzen'.\n\n"
    + "WERKZEUGLEISTE\n"
    + "- Metadaten des Levels, Farben der Karte, Zoom, Gitter, bearbeitete Etage, Anzeige der Pacmanstartpositionen, der Monster und Monsterstartpositionen, der Items und der Böden (B) und Wände (W) der Etage darunter und darüber.\n\n"
    + "FENSTER > SPIEL STARTEN (Strg+P)\n"
    + "- startet das Spiel mit dem aktuellen Level.\n";

  public LeveleditorHelpJPanel() {
    // BorderLayout lets the scroll pane added at CENTER take all the space the panel gets and
    // resize with it.
    super(new BorderLayout());
    JTextArea oText = new JTextArea(HELP_TEXT);
    // The user cannot change the help text but can still select and copy it.
    oText.setEditable(false);
    // With line wrap on, each long one-line paragraph breaks at the panel width instead of needing
    // horizontal scrolling, and word style keeps words whole.
    oText.setLineWrap(true);
    oText.setWrapStyleWord(true);
    // The scroll pane gives vertical scrolling once the wrapped text is taller than the panel.
    add(new JScrollPane(oText), BorderLayout.CENTER);
  }
}
