/*
 * Declares a panel type that adds no fields, methods or behaviour to JPanel.
 */
package bellevel.labyrinth.leveleditor;

import javax.swing.JPanel;

public class PacmanJPanel extends JPanel{
}
