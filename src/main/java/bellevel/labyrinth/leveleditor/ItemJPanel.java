package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import bellevel.labyrinth.items.Item;
import bellevel.labyrinth.items.ItemBall;
import bellevel.labyrinth.items.ItemBanana;
import bellevel.labyrinth.items.ItemBluePill;
import bellevel.labyrinth.items.ItemCherry;
import bellevel.labyrinth.items.ItemFirstAidBox;
import bellevel.labyrinth.items.ItemGrape;
import bellevel.labyrinth.items.ItemGreenApple;
import bellevel.labyrinth.items.ItemHandGun;
import bellevel.labyrinth.items.ItemMachineGun;
import bellevel.labyrinth.items.ItemOrangePill;
import bellevel.labyrinth.items.ItemPear;
import bellevel.labyrinth.items.ItemPillGreen;
import bellevel.labyrinth.items.ItemRedApple;
import bellevel.labyrinth.items.ItemRedPill;
import bellevel.labyrinth.items.ItemSignalLamp;
import bellevel.labyrinth.items.ItemTorch;
import bellevel.labyrinth.items.ItemTransparentPill;

/**
 * Panel enthaelt die GUI objekte zum auswaehlen und spezifizieren eines neuen
 * Items.
 */
public class ItemJPanel extends JPanel implements FocusListener {

    /**
         * Jeweiliges Item wird auf dieses Feld gesetzt.
         * <p/>
         * 0: Normal Ball   3: Birne   6: Trauben
         * 1: Gruener Apfel 4: Kirsche
         * 2: Roter Apfel   5: Banane
         */
    protected JTabbedPane tabbedPane = null;

    /* 0 - 44: Textfelder fuer Eingabe der Positionen fuer die jeweiligen Itmes in
          folgender Reihenfolge immer (x,y,z):
     0 - 2   = Normal ball
     3 - 5   = Gruener Apfel
     6 - 8   = Roter Apfel
     9 - 11  = Birne
     12 - 14 = Kirsche
     15 - 17 = Banane
     18 - 20 = Trauben
     21 - 23 = Erste-Hilfe-Koffer
     24 - 26 = Blaue Pille
     27 - 29 = Gruene Pille
     30 - 32 = Orangene Pille
     33 - 35 = Rote Pille
     36 - 38 = Transparente Pille
     39 - 41 = Machine Gun
     42 - 44 = Hand Gun
    */
    protected JTextField[] itemPositionsTextFields = new JTextField[45];

    /** Links-CheckBox auf dem Panel */
    protected JCheckBox torchLeftCheckBox;

    /** Rechts-CheckBox auf dem Panel */
    protected JCheckBox torchRightCheckBox;

    /** Vorne-CheckBox auf dem Panel */
    protected JCheckBox torchFrontCheckBox;

    /** Hinten-CheckBox auf dem Panel */
    protected JCheckBox torchBackCheckBox;

    /** Alte Eingabe fuer eine Position */
    protected double old_position = 0.0;

    /** Leveleditor */
    protected Leveleditor leveleditor;

    /** Anzeige fuer Signallampenfarbe */
    protected PreviewJLabel signalLampColorLabel;

    /** TextField mit Bliztintervall fuer Signallampe */
    protected JTextField signalLampDurationTextField;

    /** TextField mit Flakerabstand fuer Fakel */
    protected JTextField torchDurationTextField;

    /** Alte Eingabe fuer Zeit */
    protected int old_duration = 0;

    /**
     * Konstruktor
     *
     * @param le Leveleditor
     */
    public ItemJPanel(Leveleditor le) {

        // Leveleditor merken
        leveleditor = le;

        // GUI initialisieren
        guiInit();
    }

    /**
     * Initialisiere GUI komponenten.
     */
    protected void guiInit() {

        // Initialisiere alle Textfelder fuer die Eingabe der
        // Positionen und Fuege FocusListener hinzu
        for (int i = 0; i < itemPositionsTextFields.length; i++) {
            // Every field starts with "0.0" so that the first focusGained can parse it. All 45
            // fields report to this panel's single focus handler.
            itemPositionsTextFields[i] = new JTextField("0.0", 5);
            itemPositionsTextFields[i].setHorizontalAlignment(SwingConstants.CENTER);
            itemPositionsTextFields[i].addFocusListener(this);
        }

        // Setze Layout Manager
        setLayout(new BorderLayout());

        // One GridBagLayout is shared by every tab panel. This works because constraints are
        // stored per component, and each component is registered once through addLayoutComponent.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = null;

        // Bereite anzeige per Tabs vor
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Tab indices follow the order of the addTab calls below (0 to 16). produceSelectedItem
        // switches on those same indices, so any reordering has to be mirrored there.
        add(tabbedPane, BorderLayout.CENTER);

        // Tab mit Normallen Ball
        JPanel ballMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu ball
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        // The second argument is the item index. Index k uses text fields 3k, 3k+1 and 3k+2, and
        // it must equal this tab's index in tabbedPane and its case in produceSelectedItem.
        JPanel panel = createItemPanel("Positionierung", 0);
        // The constraints are stored here. The plain add below passes no constraints, so
        // GridBagLayout keeps the ones already registered.
        gbl.addLayoutComponent(panel, gbc);
        ballMainPanel.add(panel);

        // Tab index 0.
        tabbedPane.addTab("Ball", ballMainPanel);

        // Tab mit Gruenem Apfel
        JPanel greenAppleMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Grunem Apfel
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 1);
        gbl.addLayoutComponent(panel, gbc);
        greenAppleMainPanel.add(panel);

        // Tab index 1.
        tabbedPane.addTab("Grüner Apfel", greenAppleMainPanel);

        // Tab mit Rotem Apfel
        JPanel redAppleMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Rotem Apfel
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 2);
        gbl.addLayoutComponent(panel, gbc);
        redAppleMainPanel.add(panel);

        // Tab index 2.
        tabbedPane.addTab("Roter Apfel", redAppleMainPanel);

        // Tab mit Birne
        JPanel pearMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Birne
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 3);
        gbl.addLayoutComponent(panel, gbc);
        pearMainPanel.add(panel);

        // Tab index 3.
        tabbedPane.addTab("Birne", pearMainPanel);

        // Tab mit Kirsche
        JPanel cherryMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Kirsche
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 4);
        gbl.addLayoutComponent(panel, gbc);
        cherryMainPanel.add(panel);

        // Tab index 4.
        tabbedPane.addTab("Kirsche", cherryMainPanel);

        // Tab mit Banane
        JPanel bananaMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Banane
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 5);
        gbl.addLayoutComponent(panel, gbc);
        bananaMainPanel.add(panel);

        // Tab index 5.
        tabbedPane.addTab("Banane", bananaMainPanel);

        // Tab mit Trauben
        JPanel grapeMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Trauben
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 6);
        gbl.addLayoutComponent(panel, gbc);
        grapeMainPanel.add(panel);

        // Tab index 6.
        tabbedPane.addTab("Trauben", grapeMainPanel);

        // Tab mit Erste-Hilfe-Koffer
        JPanel firstAidBoxMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Erste-Hilfe-Koffer
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 7);
        gbl.addLayoutComponent(panel, gbc);
        firstAidBoxMainPanel.add(panel);

        // Tab index 7.
        tabbedPane.addTab("Erste Hilfe Kasten", firstAidBoxMainPanel);

        // Tab mit Blauer Pille
        JPanel bluePillMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Blauer Pille
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 8);
        gbl.addLayoutComponent(panel, gbc);
        bluePillMainPanel.add(panel);

        // Tab index 8.
        tabbedPane.addTab("Blaue Pille", bluePillMainPanel);

        // Tab mit Gruener Pille
        JPanel greenPillMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Gruener Pille
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 9);
        gbl.addLayoutComponent(panel, gbc);
        greenPillMainPanel.add(panel);

        // Tab index 9.
        tabbedPane.addTab("Grüne Pille", greenPillMainPanel);

        // Tab mit Orangener Pille
        JPanel orangePillMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Orangener Pille
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 10);
        gbl.addLayoutComponent(panel, gbc);
        orangePillMainPanel.add(panel);

        // Tab index 10.
        tabbedPane.addTab("Orangene Pille", orangePillMainPanel);


        // Tab mit Roter Pille
        JPanel redPillMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Roter Pille
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 11);
        gbl.addLayoutComponent(panel, gbc);
        redPillMainPanel.add(panel);

        // Tab index 11.
        tabbedPane.addTab("Rote Pille", redPillMainPanel);


        // Tab mit Transparente Pille
        JPanel transparentPillMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zu Transparenter Pille
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 12);
        gbl.addLayoutComponent(panel, gbc);
        transparentPillMainPanel.add(panel);

        // Tab index 12.
        tabbedPane.addTab("Transparente Pill", transparentPillMainPanel);


        // Tab mit MachineGun
        JPanel machineGunMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zur MachineGun
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 13);
        gbl.addLayoutComponent(panel, gbc);
        machineGunMainPanel.add(panel);

        // Tab index 13.
        tabbedPane.addTab("Maschinengewehr", machineGunMainPanel);


        // Tab mit HandGun
        JPanel handGunMainPanel = new JPanel(gbl);

        // Fuege Feld mit Positionierung zur HandGun
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        panel = createItemPanel("Positionierung", 14);
        gbl.addLayoutComponent(panel, gbc);
        handGunMainPanel.add(panel);

        // Tab index 14, the last tab that uses the position text fields. 15 items times 3 fields
        // gives the array length of 45.
        tabbedPane.addTab("Pistole", handGunMainPanel);

        // Tab mit Signallampe
        JPanel signalLampMainPanel = new JPanel(gbl);

        // Erzeuge Panel fuer Auswahl des Farbe
        JPanel signalLampColorPanel = new JPanel();
        signalLampColorPanel.setBorder(BorderFactory.createTitledBorder("Blinklichtfarbe"));
        signalLampColorLabel = new PreviewJLabel();
        // leveleditor.textureSelectionPanel must already be set when this panel is built,
        // otherwise construction fails here.
        Color3f color3f = leveleditor.textureSelectionPanel.getColor3f();
        signalLampColorLabel.setColor(color3f);
        signalLampColorPanel.add(signalLampColorLabel);

        // Fuege Farb-Panel zum Main Panel
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5D;
        gbc.weighty = 0.5D;
        gbl.addLayoutComponent(signalLampColorPanel, gbc);
        signalLampMainPanel.add(signalLampColorPanel);

        // Erzeuge Blinkintervall
        JPanel signalLampDurationPanel = new JPanel();
        signalLampDurationPanel.setBorder(BorderFactory.createTitledBorder("Blinkintervall"));
        // The field is seeded with the default duration of a fresh signal lamp, so it always holds
        // an integer before the user edits it.
        signalLampDurationTextField = new JTextField(new ItemSignalLamp().getDuration() + "", 5);
        signalLampDurationTextField.addFocusListener(this);
        signalLampDurationTextField.setHorizontalAlignment(SwingConstants.CENTER);
        signalLampDurationPanel.add(signalLampDurationTextField);
        JLabel signalLampDurationLabel = new JLabel("ms");
        signalLampDurationLabel.setForeground(Color.black);
        signalLampDurationPanel.add(signalLampDurationLabel);

        // Fuege Panel zum Main Panel
        gbc = makeGBC(0, 2, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5D;
        gbc.weighty = 0.5D;
        gbl.addLayoutComponent(signalLampDurationPanel, gbc);
        signalLampMainPanel.add(signalLampDurationPanel);

        // fuege das Main Panel mit Scrollbalken als Tab hinzu
        JScrollPane scrollPaneSignalLamp = new JScrollPane(signalLampMainPanel);

        // Tab index 15. Only this tab is wrapped in a scroll pane.
        tabbedPane.addTab("Signallampe", scrollPaneSignalLamp);


        // Tab mit Fackel
        JPanel torchMainPanel = new JPanel(gbl);

        // Erzeuge Panel fuer Auswahl der Position links, rechts, vorne oder hinten
        JPanel torchPositionPanel = new JPanel();
        torchPositionPanel.setBorder(BorderFactory.createTitledBorder("Positionierung"));
        torchLeftCheckBox = new JCheckBox("links");
        // Left is preselected so that exactly one direction is chosen from the start.
        torchLeftCheckBox.setSelected(true);
        torchPositionPanel.add(torchLeftCheckBox);
        torchFrontCheckBox = new JCheckBox("vorne");
        torchPositionPanel.add(torchFrontCheckBox);
        torchRightCheckBox = new JCheckBox("rechts");
        torchPositionPanel.add(torchRightCheckBox);
        torchBackCheckBox = new JCheckBox("hinten");
        torchPositionPanel.add(torchBackCheckBox);
        // The ButtonGroup makes the four check boxes mutually exclusive, so they act like radio
        // buttons.
        ButtonGroup torchPositionButtonGroup = new ButtonGroup();
        torchPositionButtonGroup.add(torchLeftCheckBox);
        torchPositionButtonGroup.add(torchFrontCheckBox);
        torchPositionButtonGroup.add(torchRightCheckBox);
        torchPositionButtonGroup.add(torchBackCheckBox);

        // Fuege Panel zum main panel
        gbc = makeGBC(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5D;
        gbc.weighty = 0.5D;
        gbl.addLayoutComponent(torchPositionPanel, gbc);
        torchMainPanel.add(torchPositionPanel);

        // Fuege Feld mit Flacker zu Panel
        JPanel torchDurationPanel = new JPanel();
        torchDurationPanel.setBorder(BorderFactory.createTitledBorder("Flackerabstand"));
        torchDurationTextField = new JTextField(new ItemTorch().getDuration() + "", 5);
        torchDurationTextField.addFocusListener(this);
        torchDurationTextField.setHorizontalAlignment(SwingConstants.CENTER);
        torchDurationPanel.add(torchDurationTextField);
        JLabel torchDurationLabel = new JLabel("ms");
        torchDurationLabel.setForeground(Color.black);
        torchDurationPanel.add(torchDurationLabel);

        // Fuege Panel zum Main Panel
        gbc = makeGBC(0, 2, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5D;
        gbc.weighty = 0.5D;
        gbl.addLayoutComponent(torchDurationPanel, gbc);
        torchMainPanel.add(torchDurationPanel);

        // fuege das Main Panel als Tab hinzu
        tabbedPane.addTab("Fackel", torchMainPanel);
    }


    /**
     * Erzeugt das ausgewaehlte Item
     *
     * @return das ausgewaehlte Item
     */
    protected Item produceSelectedItem() {

        Item item = null;

        // Each case must match a tab index from guiInit. A selected index of -1 (no tab) or any
        // index beyond 16 falls through to default and yields null.
        switch (tabbedPane.getSelectedIndex()) {
            // Erzeuge einen Ball
            case 0 : item = new ItemBall(getPosition(0));
                     return item;

            // Erzeuge einen Gruenen Apfel
            case 1 : item = new ItemGreenApple(getPosition(1));
                     return item;

            // Erzeuge einen Roten Apfel
            case 2 : item = new ItemRedApple(getPosition(2));
                     return item;

            // Erzeuge eine Birne
            case 3 : item = new ItemPear(getPosition(3));
                     return item;

            // Erzeuge eine Kirsche
            case 4 : item = new ItemCherry(getPosition(4));
                     return item;

            // Erzeuge eine Banane
            case 5 : item = new ItemBanana(getPosition(5));
                     return item;

            // Erzeuge eine Trauben
            case 6 : item = new ItemGrape(getPosition(6));
                     return item;

            // Erzeuge erste-Hilfe-Koffer
            case 7 : item = new ItemFirstAidBox(getPosition(7));
                     return item;

            // Erzeuge Blaue Pille
            case 8 : item = new ItemBluePill(getPosition(8));
                     return item;

            // Erzeuge Gruene Pille
            case 9 : item = new ItemPillGreen(getPosition(9));
                     return item;

            // Erzeuge Orangene Pille
            case 10 : item = new ItemOrangePill(getPosition(10));
                      return item;

            // Erzeuge Rote Pille
            case 11 : item = new ItemRedPill(getPosition(11));
                    return item;

            // Erzeuge Transparente Pille
            case 12 : item = new ItemTransparentPill(getPosition(12));
                     return item;

            // Erzeuge MachineGun
            case 13 : item = new ItemMachineGun(getPosition(13));
                      return item;

            // Erzeuge Hand Gun
            case 14 : item = new ItemHandGun(getPosition(14));
                      return item;

            // Sgnal Lamp
            case 15 : item = new ItemSignalLamp(signalLampColorLabel.getColor3f());
                      ((ItemSignalLamp)item).setDuration(
                      Integer.parseInt(signalLampDurationTextField.getText()));
                      return item;

            // Item: Torch
            case 16 : try {
                        // Direction codes passed to ItemTorch are left 2, right 0, front 3 and
                        // back 1. The fallback below covers the case where no box is selected.
                        if (torchLeftCheckBox.isSelected()) {
                            item = new ItemTorch(2);    // links
                            ((ItemTorch)item).setDuration(
                                    Integer.parseInt(torchDurationTextField.getText()));
                        } else if (torchRightCheckBox.isSelected()) {
                            item = new ItemTorch(0);    // rechts
                            ((ItemTorch)item).setDuration(
                                    Integer.parseInt(torchDurationTextField.getText()));
                        } else if (torchFrontCheckBox.isSelected()) {
                            item = new ItemTorch(3);    // vorne
                            ((ItemTorch)item).setDuration(
                                    Integer.parseInt(torchDurationTextField.getText()));
                        } else if (torchBackCheckBox.isSelected()) {
                            item = new ItemTorch(1);    // hinten
                            ((ItemTorch)item).setDuration(
                                    Integer.parseInt(torchDurationTextField.getText()));
                        } else {
                            item = new ItemTorch();
                            ((ItemTorch)item).setDuration(
                                    Integer.parseInt(torchDurationTextField.getText()));
                        }
                      } catch (Exception exc) {
                            item = null;
                      }
                      return item;

        default : return null;
        }
    }


    /**
     * Erzeugt Panel mit Textfeldern um die Position des Items zu setzen.
     *
     * @param title Titel des Panels
     * @param pos   Position im Itempositionsfeld
     *
     * @return Panel mit Textfeldern fuer Positionierung des Items
     */
    private JPanel createItemPanel(String title, int pos) {

        JPanel jpanel = new JPanel();
        jpanel.setBorder(BorderFactory.createTitledBorder(title));

        JLabel label = new JLabel("x");
        label.setForeground(Color.black);
        jpanel.add(label);

        // Item index pos maps to three consecutive fields. For example, pos 4 gives fields 12, 13
        // and 14 for x, y and z.
        jpanel.add(itemPositionsTextFields[pos * 3]);

        label = new JLabel("y");
        label.setForeground(Color.black);
        jpanel.add(label);

        jpanel.add(itemPositionsTextFields[pos * 3 + 1]);

        label = new JLabel("z");
        label.setForeground(Color.black);
        jpanel.add(label);

        jpanel.add(itemPositionsTextFields[pos * 3 + 2]);

        return jpanel;
    }


    /**
     * Liefert einen neues GridBagConstraint Objekt.
     *
     * @param x      x Koordinate
     * @param y      y Koordinate
     * @param width  Breite
     * @param height Hoehe
     *
     * @return neues GridBagConstraint Objekt
     */
    protected GridBagConstraints makeGBC(int x, int y, int width, int height) {

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        // Every cell gets a 1-pixel gap on all four sides.
        gbc.insets = new Insets(1, 1, 1, 1);
        return gbc;
    }


    /**
     * Eine Komponente hat den Focus bekommen
     * @param focusEvent Focus-Ereignis
     */
    public void focusGained(FocusEvent focusEvent) {

        // These parses expect numeric text. The initial values and focusLost keep each field
        // numeric, so the last valid value is saved here for focusLost to restore.
        if (focusEvent.getSource() instanceof JTextField) {
            // old_duration is shared by both duration fields. This is fine because only one field
            // can hold focus at a time, so each gain is followed by its own loss.
            if (focusEvent.getSource() == signalLampDurationTextField)
                old_duration = Integer.parseInt(        // merke alte Zahl fuer Blinkintervall
                                    signalLampDurationTextField.getText());
            else
                if (focusEvent.getSource() == torchDurationTextField)
                    old_duration = Integer.parseInt(    // merke alte Zahl fuer Flakerabstand
                                        torchDurationTextField.getText());
                else
                old_position = Double.parseDouble(  // merke alte Zahl
                                ((JTextField)focusEvent.getSource()).getText());
        }
    }


    /**
     * Eine Komponente hat den Focus verloren
     * @param focusEvent Focus-Ereignis
     */
    public void focusLost(FocusEvent focusEvent) {

        // Each field is validated when focus leaves it. Invalid input is replaced by the value
        // saved in focusGained.
        if (focusEvent.getSource() instanceof JTextField) {
            if (focusEvent.getSource() == signalLampDurationTextField) {
                try {
                    int duration = Integer.parseInt(                // teste ob Zahl in Tetfeld
                                    signalLampDurationTextField.getText());
                    // Zero and positive intervals are accepted. Writing the parsed value back
                    // normalises the text, so "007" becomes "7".
                    if (duration >= 0)
                        signalLampDurationTextField.setText(duration + "");
                    else
                        signalLampDurationTextField.setText(old_duration + "");

                } catch (Exception exc) {
                    // Non-integer text such as "12ms" or "" reverts to the previous interval.
                    signalLampDurationTextField.setText(old_duration + "");
                }
            } else {
                if (focusEvent.getSource() == torchDurationTextField) {
                try {
                    int duration = Integer.parseInt(                // teste ob Zahl in Tetfeld
                                    torchDurationTextField.getText());
                    // Same rule as the signal lamp: any duration of 0 or more is kept, and a
                    // negative one reverts.
                    if (duration >= 0)
                        torchDurationTextField.setText(duration + "");
                    else
                        torchDurationTextField.setText(old_duration + "");

                } catch (Exception exc) {
                    torchDurationTextField.setText(old_duration + "");
                }
            } else
                try {
                    double position = Double.parseDouble(               // teste ob Zahl in Textfeld
                                        ((JTextField)focusEvent.getSource()).getText());
                    // Positions must lie within -0.5 to 0.5 inclusive. For example, 0.7 reverts to
                    // the old value, while ".5" is kept and rewritten as "0.5".
                    if (position < -0.5 || position > 0.5)
                        ((JTextField)focusEvent.getSource()).setText(   // Wenn nicht neu schreiben
                                                                        // alte Zahl
                            old_position + "");
                    else
                        ((JTextField)focusEvent.getSource()).setText(   // ansonsten setze auf neue Zahl
                            position + "");

                } catch (Exception exc) {
                    ((JTextField)focusEvent.getSource()).setText(   // Wenn nicht neu schreiben
                                                                    // alte Nummer
                        old_position + "");
                }
            }
        }
    }


    /**
     * Liest die Position des Items aus den entsprechenden Eingabefeldern
     * aus.
     *
     * @param index Nummer des Items im Itempositionsfeld
     *
     * @return Position als Point3d
     */
    private Point3d getPosition(int index) {

        // Reads the three fields of item index. For example, index 2 reads fields 6, 7 and 8.
        // Non-numeric text throws NumberFormatException.
        return new Point3d(Double.parseDouble(itemPositionsTextFields[index * 3].getText()),
                           Double.parseDouble(itemPositionsTextFields[index * 3 + 1].getText()),
                           Double.parseDouble(itemPositionsTextFields[index * 3 + 2].getText()));
    }
}
