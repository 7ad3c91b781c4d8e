/*
 * A JFileChooser subclass that adds no behavior of its own.
 */
package bellevel.labyrinth.leveleditor;

import javax.swing.JFileChooser;

public class TextureChooser extends JFileChooser
{

  public TextureChooser()
  {
  }

}
