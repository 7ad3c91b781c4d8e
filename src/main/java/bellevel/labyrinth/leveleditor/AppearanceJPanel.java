/*
 * Shows one titled preview per description in a grid three wide, and fills the previews from the
 * appearance array of a chosen cell. guiInit builds the labels once, from the constructor.
 * updateAppearances then sets each label to the texture image, to the material's ambient colour,
 * or to the text "leer" when neither exists or no cell is given. The label count is fixed by the
 * descriptions, and the cell's appearances are read at the same indexes.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.media.j3d.Appearance;
import javax.media.j3d.ImageComponent2D;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.vecmath.Color3f;

import bellevel.labyrinth.cells.Cell;

/**
 * Dieses Pannel enth&auml;lt die Darstellung der Texturen.<BR>
 * @see bellevel.labyrinth.leveleditor.TextureSelectionJPanel
 * <p>Überschrift: Bellevel</p>
 *
 */
public class AppearanceJPanel extends JPanel {

  // angezeigten Texturen
  protected PreviewJLabel[] previewLabels;
  // Appearance Gruppe des Cell
  protected Appearance[] appearances;
  /**
   * Last cell passed to updateAppearances; it is null when no cell is selected.
   */
  protected Cell selectedCell;
  protected TextureSelectionJPanel textureSelectionPanel;


  /**
   * Instanziert ein <CODE>AppearanceJPanel</CODE>.
   * @param descriptions Die Beschreibungen, die als Titel der Vorschauen angezeigt werden sollen
   */
  public AppearanceJPanel(String[] descriptions) {
    guiInit(descriptions);
  }

  /**
   * legt neue Appearance fest
   * @param selectedCell Cell, deren Appearance Gruppe angezeigt wird
   * */
  protected void updateAppearances(Cell selectedCell) {
    this.selectedCell = selectedCell;
    if (selectedCell!=null) {
      appearances = selectedCell.getAppearance();
    } else {
      appearances = null;
    }
    if (appearances!=null) {
      // Loops over the labels, not the appearances, so the cell must return at least as many
      // appearances as there were descriptions.
      for(int i=0;i<previewLabels.length;i++){
        if (appearances[i]!=null) {
          if (appearances[i].getTexture()!=null) {
            // A texture takes precedence over a material: image 0 of the texture is cast to
            // ImageComponent2D and its BufferedImage is shown.
            BufferedImage bufferedImage =
                ((ImageComponent2D) appearances[i].getTexture()
                                 .getImage(0)).getImage();
            previewLabels[i].setImage(bufferedImage);
          } else {
            if (appearances[i].getMaterial()!=null) {
              Color3f color3f = new Color3f();
              appearances[i].getMaterial().getAmbientColor(color3f);
              // Uses Color's float constructor, which expects each component in the range 0 to 1.
              Color color = new Color(color3f.x, color3f.y, color3f.z);
              previewLabels[i].setColor(color);
            } else {
              previewLabels[i].setText("leer");
            }
          }
        } else {
          previewLabels[i].setText("leer");
        }
      }
    } else {
      for(int i=0;i<previewLabels.length;i++){
        previewLabels[i].setText("leer");
      }
    }
  }

  /**
   * Baut die Oberflaeche mit je einer Vorschau pro Beschreibung auf.
   */
  protected void guiInit(String[] descriptions) {
    // Layouter um die Bilder in Spalten und Reihen einzuordnen
    GridBagLayout gbl = new GridBagLayout();
    this.setLayout(gbl);

    previewLabels = new PreviewJLabel[descriptions.length];
    for (int i = 0; i < descriptions.length; i++) {
      previewLabels[i] = new PreviewJLabel("leer", SwingConstants.CENTER);
    }

    // drei Vorschauen pro Reihe
    int ypos = 0, xpos = 0;
    // pos is 1-based so that pos % 3 marks every third panel; with five descriptions the panels
    // land at (0,0), (1,0), (2,0), (0,1) and (1,1).
    for (int pos = 1; pos < descriptions.length + 1; pos++) {
      GridBagConstraints gbc = makeGBC(xpos++, ypos, 1, 1);
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.BOTH;
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      gbl.setConstraints(panel, gbc);
      panel.setBorder(BorderFactory.createTitledBorder(descriptions[pos - 1]));
      this.add(panel);
      panel.add(previewLabels[pos - 1], "Center");
      if (pos % 3 == 0) {
        ypos++;
      }
      // Resets the column after the third panel, in step with the row increment above.
      xpos = xpos == 3 ? 0 : xpos;
    }
  }

  /**
   * Sets a 1-pixel inset on every side and leaves fill, weight and anchor to the caller.
   */
  private GridBagConstraints makeGBC(int x, int y, int width, int height) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = width;
    gbc.gridheight = height;
    gbc.insets = new Insets(1, 1, 1, 1);
    return gbc;
  }

}
