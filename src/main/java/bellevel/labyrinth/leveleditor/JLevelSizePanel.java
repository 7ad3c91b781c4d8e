package bellevel.labyrinth.leveleditor;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel zum eingeben der Level Groeesse für einen neuen level
 */
public class JLevelSizePanel extends JPanel {

    /**
     * Konstruktor
     * 
     * @param al ActionListener
    */
    public JLevelSizePanel(ActionListener al) {

        super();

        // Four rows of two cells: three label/field pairs, then the Ok and Cancel buttons in the
        // last row. Components fill the cells in the order they are added.
        setLayout(new GridLayout(4,2));

        // Textfeld für x Größe
        JLabel jlabel_Edit_1 = new JLabel("x");
        // The default size is 20 on each axis. The field is not kept in a member, so the listener
        // can reach it only through the event source.
        JTextField jtextfield_SizeX = new JTextField("20",4);
        // With no action command set, Enter in this field sends an ActionEvent whose command is
        // the field's current text.
        jtextfield_SizeX.addActionListener(al);
        add(jlabel_Edit_1);
        add(jtextfield_SizeX);

        // Textfeld für y Größe
        JLabel jlabel_Edit_2 = new JLabel("y");
        JTextField jtextfield_SizeY = new JTextField("20",4);
        jtextfield_SizeY.addActionListener(al);
        add(jlabel_Edit_2);
        add(jtextfield_SizeY);

        // Textfeld für z Größe
        JLabel jlabel_Edit_3 = new JLabel("z");
        JTextField jtextfield_SizeZ = new JTextField("20",4);
        jtextfield_SizeZ.addActionListener(al);
        add(jlabel_Edit_3);
        add(jtextfield_SizeZ);

        // Setze Button um die Eingabe zu Übernehmen Ok
        JButton jbutton_Ok = new JButton("Ok");
        // The listener tells the buttons apart by these command strings, so both sides must use
        // the same text.
        jbutton_Ok.setActionCommand("new level size ok");
        jbutton_Ok.addActionListener(al);
        add(jbutton_Ok);

        // Setze Button um die Eingabe abzubrechen
        JButton jbutton_Cancel = new JButton("Abbrechen");
        jbutton_Cancel.setActionCommand("cancel new level");
        jbutton_Cancel.addActionListener(al);
        add(jbutton_Cancel);
    }
}
