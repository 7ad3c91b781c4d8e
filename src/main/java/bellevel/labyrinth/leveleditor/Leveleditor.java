/*
 * A Swing level editor for labyrinth levels, built as one main window whose desktop pane holds
 * internal frames for texture selection, cell and item tabs, a colour chooser, level meta info,
 * help and the level being edited. The menus, toolbar, size dialog and several panels are all
 * given this object as listener, and actionPerformed dispatches on the action command string. The
 * current Labyrinth, its file name and the editing panel are shared state: "new" and "load" both
 * rebuild the editing frame around a fresh panel. Saving checks start positions and merges the
 * meta info panel into the level first, and the preview saves to a temporary file and launches the
 * game in a separate JVM.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.vecmath.Point3i;

import bellevel.labyrinth.Labyrinth;
import bellevel.labyrinth.cells.CellFloor;
import bellevel.util.CellHandler;
import bellevel.util.Debug;
import bellevel.util.LevelMetaInfo;

/**
 * Acts as the single ActionListener for the whole editor; every command string handled below must
 * match the one set on the menu item, button or dialog that sends it.
 */
public class Leveleditor implements ActionListener{

    /**
     * Start directory of the open chooser, replaced by the parent of each accepted file so the
     * next open starts where the last one ended.
     */
    protected String openDir = System.getProperty("user.dir");
    /**
     * Start directory of the save chooser, kept apart from openDir and updated the same way after
     * an accepted save dialog.
     */
    protected String saveDir = System.getProperty("user.dir");
    /**
     * Absolute path of the file the current level was loaded from or last saved to; while it is
     * null a plain save opens the chooser like "save as".
     */
    protected String fileName = null;
    protected JToolBarLeveleditor jToolBarLeveleditor;
    protected static File imageSourceFile = new File("media/textures/");
    protected static ImageIcon imageIcon;
    static{
        // Loaded from the class path; if the resource is missing the icon stays null, which is why
        // every use of imageIcon is null-checked.
        URL url = ClassLoader.getSystemResource("bellevel/labyrinth/leveleditor/images/dukeWaveRed.gif");
        if(url != null)
            imageIcon = new ImageIcon(url);
    }

    protected static URL url;

    static {
        // Base directory of the menu and frame images; guiInit calls url.getFile() on it without a
        // null check, so this directory must be found on the class path before the editor can
        // start.
        url = ClassLoader.getSystemResource("bellevel/labyrinth/leveleditor/images/");
    }

    protected LevelMetaInfoJPanel levelMetaInfoJPanel;
    protected LevelEditingJPanel levelEditingJPanel;
    protected TextureSelectionJPanel textureSelectionPanel;
    protected ItemJPanel itemJPanel;
    protected PacmanJPanel pacmanJPanel;
    protected CellsJPanel cellsJPanel;
    protected MonsterJPanel monsterJPanel;
    protected LeveleditorHelpJPanel help = null;

    /** needed for the tabbedPane in the cells and items internal frame*/
    protected JTabbedPane cellsAndItemsTabbedPane;

    protected JFrame mainEditorFrame;
    protected JInternalFrame levelEditingInternalFrame;
    protected JScrollPane jScrollPane;
    protected JInternalFrame textureInternalFrame;
    protected ColorChooser2DComponents colorChooser2DComponentsInternalFrame;
    protected JInternalFrame levelMetaInfoInternalFrame;
    protected JInternalFrame cellsAndItemsInternalFrame;
    protected JInternalFrame helpInternalFrame;
    protected JDesktopPane jDesktopPane;
    protected LevelSizeDialog levelSizeDialog;
    protected Labyrinth lab;
    protected Dimension dimension = new Dimension(1024, 768);

    /**
     * The texture panel is created before guiInit because guiInit places it in the texture frame
     * and later editing panels register with it.
     */
    public Leveleditor(){
        textureSelectionPanel = new TextureSelectionJPanel(this);
        guiInit();
    }


    /**
     * Dispatches on the action command; commands that match no branch, including a save while no
     * level exists, are ignored without feedback.
     */
    public void actionPerformed(ActionEvent e){
        if((e.getActionCommand().equals("Labyrinth speichern") ||
                e.getActionCommand().equals("save as")) && lab != null){

            // Shows one combined warning when neither list holds a position, whether each list is
            // null or empty; for example pacman null and monster empty matches the third clause.
            // Cases where only one kind is missing fall through to the two checks below.
            if((lab.getAllPacmanStartPositions() == null && lab.getAllMonsterStartPositions() == null) ||
               (lab.getAllPacmanStartPositions() != null && lab.getAllPacmanStartPositions().size()< 1 && lab.getAllMonsterStartPositions() == null) ||
               (lab.getAllMonsterStartPositions() != null && lab.getAllMonsterStartPositions().size()< 1 && lab.getAllPacmanStartPositions() == null) ||
               (lab.getAllPacmanStartPositions() != null && lab.getAllPacmanStartPositions().size()< 1 && lab.getAllMonsterStartPositions() != null && lab.getAllMonsterStartPositions().size()< 1)
                ){
             JOptionPane.showMessageDialog(mainEditorFrame, "Sie müssen mindestens eine Monster- und Pacmanstartposition gesetzt haben!", "Speichern nicht möglich", JOptionPane.WARNING_MESSAGE);
             return;
            }
            // Reached when at least one start position exists; for example two pacman positions
            // and an empty monster list skip the first check and stop here.
            if((lab.getAllMonsterStartPositions() == null || lab.getAllMonsterStartPositions().size()< 1)){
             JOptionPane.showMessageDialog(mainEditorFrame, "Sie müssen mindestens eine Monsterstartposition gesetzt haben!", "Speichern nicht möglich", JOptionPane.WARNING_MESSAGE);
             return;
            }
            if((lab.getAllPacmanStartPositions() == null || lab.getAllPacmanStartPositions().size()< 1)){
             JOptionPane.showMessageDialog(mainEditorFrame, "Sie müssen mindestens eine Pacmanstartposition gesetzt haben!", "Speichern nicht möglich", JOptionPane.WARNING_MESSAGE);
             return;
            }
         // A plain save with a known file writes straight to it; "save as", or a level that never
         // had a file, goes to the chooser in the else branch.
         if(fileName != null &&
                e.getActionCommand().equals("Labyrinth speichern")){
             try{
             LevelMetaInfo levelMetaInfo = lab.getLevelMetaInfo();

             if(levelMetaInfo != null){
              // wir haben bereits MetaInforamtionen im Level gespeichert, die
              // wollen wir aber mit den neuen Informationen überschreiben
              levelMetaInfoJPanel.getLevelMetaInfo(levelMetaInfo);

             }
             else{

              // The level has no meta info yet, so a new object is taken from the panel and
              // attached to the level before it is written.
              levelMetaInfo = this.levelMetaInfoJPanel.getLevelMetaInfo();
              lab.setLevelMetaInfo(levelMetaInfo);

             }

             // Any exception from building the meta info or writing the file lands in the catch
             // below and leaves fileName unchanged.
             lab.saveLevel(fileName);
           }
         catch(Exception ex){
          // A failed save is logged and shown, so the user does not take the level for saved.
          Debug.out(getClass().getName(), ex);
          JOptionPane.showMessageDialog(mainEditorFrame, "Das Labyrinth konnte nicht gespeichert werden: " + ex, "Speichern nicht möglich", JOptionPane.ERROR_MESSAGE);
         }
        }
        else{
         JFileChooser chooser = new JFileChooser();
         chooser.setDialogTitle("Speichern unter");
         // Both extensions go into one filter, so the chooser lists xml and p3d files together.
         ExampleFileFilter filter = new ExampleFileFilter();
         filter.addExtension("xml");
         filter.setDescription("xml");
         filter.addExtension("p3d");
         filter.setDescription("p3d");
         chooser.setFileFilter(filter);
         chooser.setCurrentDirectory(new File(saveDir));
         int returnVal = chooser.showSaveDialog(mainEditorFrame);
         if(returnVal == JFileChooser.APPROVE_OPTION) {
          // The directory is remembered before the save is tried, so even a failed save starts the
          // next dialog there.
          saveDir = chooser.getSelectedFile().getParent();
          try{
           LevelMetaInfo levelMetaInfo = lab.getLevelMetaInfo();

           if(levelMetaInfo != null){
            // wir haben bereits MetaInforamtionen im Level gespeichert, die
            // wollen wir aber mit den neuen Informationen überschreiben
            levelMetaInfoJPanel.getLevelMetaInfo(levelMetaInfo);

           }
           else{

            levelMetaInfo = this.levelMetaInfoJPanel.getLevelMetaInfo();

            lab.setLevelMetaInfo(levelMetaInfo);

           }

           lab.saveLevel(chooser.getSelectedFile().getAbsolutePath());
           // Title and fileName change only after saveLevel returns, so a failed "save as" keeps
           // pointing at the previous file.
           levelEditingInternalFrame.setTitle(chooser.getSelectedFile().getName());
           fileName = chooser.getSelectedFile().getAbsolutePath();
          }
          catch(Exception ex){
           Debug.out(getClass().getName(), ex);
           JOptionPane.showMessageDialog(mainEditorFrame, "Das Labyrinth konnte nicht gespeichert werden: " + ex, "Speichern nicht möglich", JOptionPane.ERROR_MESSAGE);
          }
         }
        }
       }
    else if(e.getActionCommand().equals("Labyrinth laden")){
      JFileChooser chooser = new JFileChooser();
      ExampleFileFilter filter = new ExampleFileFilter();
      filter.addExtension("xml");
      filter.setDescription("xml");
      filter.addExtension("p3d");
      filter.setDescription("p3d");
      chooser.setFileFilter(filter);
      chooser.setCurrentDirectory(new File(openDir));
      int returnVal = chooser.showOpenDialog(mainEditorFrame);
      if(returnVal == JFileChooser.APPROVE_OPTION) {
        try{
          // The directory and file name are remembered so a later plain save goes back to the
          // loaded file. The level is read into a labyrinth of its own first, so a file that
          // fails to load leaves the edited level and its file name as they were.
          openDir = chooser.getSelectedFile().getParent();
          Labyrinth loadedLab = new Labyrinth();
          loadedLab.loadLevel(new FileInputStream(chooser.getSelectedFile()));
          lab = loadedLab;
          fileName = chooser.getSelectedFile().getAbsolutePath();

          // When the loaded file carries no meta info the panel keeps whatever it showed before.
          if(lab.getLevelMetaInfo() != null)
           levelMetaInfoJPanel.setLevelMetaInfo(lab.getLevelMetaInfo());
          // The old panel is unregistered from the texture selection before its frame is disposed,
          // so texture choices stop reaching a panel that is no longer shown.
          if(levelEditingInternalFrame != null){
            textureSelectionPanel.removeActionListener(levelEditingJPanel);
            levelEditingInternalFrame.dispose();
          }
          levelEditingJPanel = new LevelEditingJPanel(this);
          textureSelectionPanel.addActionListener(levelEditingJPanel);
          // The new panel both listens to the texture panel and holds a reference to it, so
          // texture events and queries go both ways.
          levelEditingJPanel.setTextureChooser(textureSelectionPanel);

          levelEditingJPanel.addMouseMotionListener(new MouseMotionAdapter(){

            // Hovering the level selects its frame; setSelected can throw a PropertyVetoException,
            // which is ignored because a refused selection changes nothing.
            public void mouseMoved(MouseEvent e){
              try{
                levelEditingInternalFrame.setSelected(true);
              }
              catch(Exception ex){}
            }
          });

          // The four flags make the frame resizable, closable, maximizable and iconifiable.
          levelEditingInternalFrame = new JInternalFrame("Neues Labyrinth", true, true, true, true);
          levelEditingInternalFrame.addInternalFrameListener(new InternalFrameAdapter(){
            public void internalFrameClosed(InternalFrameEvent e){
              // Closing the level frame disables the toolbar, since its actions target the editing
              // panel; opening or creating a level enables it again.
              jToolBarLeveleditor.setEnabled(false);
            }
          });
          levelEditingInternalFrame.setTitle(chooser.getSelectedFile().getName());
          if(imageIcon != null)
            levelEditingInternalFrame.setFrameIcon(imageIcon);
          // the levelEditingJPanel that should be scrolled needs to be contained
          // in a panel as content pane of the scroll pane
          GridBagLayout gbl = new GridBagLayout();
          GridBagConstraints gbc = null;
          // The GridBagLayout centres the editing panel inside the viewport when the frame is
          // larger than the panel.
          JPanel panel = new JPanel(gbl);
          gbc = makeGBC(0, 0, 1, 1);
          gbc.insets = new Insets(2,2,2,2);
          gbc.anchor = GridBagConstraints.CENTER;
          gbl.setConstraints(levelEditingJPanel, gbc);
          // that one gets the scroller
          panel.add(levelEditingJPanel);
          jScrollPane = new JScrollPane();
          jScrollPane.getViewport().add(panel);

          jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

          levelEditingInternalFrame.getContentPane().add(jScrollPane);
          levelEditingInternalFrame.pack();

          jDesktopPane.add(levelEditingInternalFrame);
          // An x of 299 matches the width of the texture and cells frames set in guiInit, so the
          // level frame opens just right of that left column.
          levelEditingInternalFrame.setLocation(299, 0);
          levelEditingInternalFrame.setVisible(true);
          jToolBarLeveleditor.setEnabled(true);
        }
        catch(Exception ex){
          // A failed load is only logged; no dialog is shown to the user.
          Debug.out(getClass().getName(), ex);
        }
      }
    }
    else if(e.getActionCommand().equals("Neues Labyrinth")){
      Point point =
        getStartPointForCenteredLocation(levelSizeDialog.getSize());
       // The centring offset is relative to the main frame, so its screen location is added
       // because the dialog is positioned on the screen; for an 810x852 frame and a 300x200 dialog
       // the offset is (255, 326).
       levelSizeDialog.setLocation(point.x +
        this.mainEditorFrame.getLocation().x,
            point.y + this.mainEditorFrame.getLocation().y);
      levelSizeDialog.show();
    }
    else if(e.getActionCommand().equals("cancel new level"))
      levelSizeDialog.setVisible(false);
    else if(e.getActionCommand().equals("new level size ok")){
      // Clearing the file name makes the first save of the new level open the chooser. The meta
      // info panel is emptied too, so the new level is not saved with the last level's title.
      fileName = null;
      levelMetaInfoJPanel.setLevelMetaInfo(new LevelMetaInfo());
      levelSizeDialog.setVisible(false);
      int x = levelSizeDialog.getXSize();
      int y = levelSizeDialog.getYSize();
      int z = levelSizeDialog.getZSize();
      // The three sizes come from the dialog fields and set the grid dimensions; every cell is
      // then filled below.
      lab = new Labyrinth(x, y, z);

      // set all the Cells at first to an floor
      CellHandler cellHandler = CellHandler.getInstance();
      // Each grid position gets its own CellFloor, registered with the CellHandler singleton,
      // which returns the name stored in the labyrinth; a 10 by 10 by 2 level creates 200 cells.
      // The loop order does not affect the result since each position is set once.
      for(int yIt = 0; yIt < y; yIt++){
        for(int xIt = 0; xIt < x; xIt++){          
          for(int zIt =0; zIt < z; zIt++){
            Point3i position = new Point3i(xIt, yIt, zIt);
            String cellName = cellHandler.addCell(new CellFloor(position));
            lab.setCell(cellName, position);
          }
        }
      }
      // The frame rebuild repeats the load branch, except that the title stays as the default
      // constructor title.
      if(levelEditingInternalFrame != null){
        textureSelectionPanel.removeActionListener(levelEditingJPanel);
        levelEditingInternalFrame.dispose();
      }
      levelEditingJPanel = new LevelEditingJPanel(this);
      textureSelectionPanel.addActionListener(levelEditingJPanel);
      levelEditingJPanel.setTextureChooser(textureSelectionPanel);

      levelEditingJPanel.addMouseMotionListener(new MouseMotionAdapter(){
        public void mouseMoved(MouseEvent e){
          try{
            levelEditingInternalFrame.setSelected(true);
          }
          catch(Exception ex){}
        }
      });

      levelEditingInternalFrame = new JInternalFrame("Neues Labyrinth", true, true, true, true);
      levelEditingInternalFrame.addInternalFrameListener(new InternalFrameAdapter(){
        public void internalFrameClosed(InternalFrameEvent e){
          jToolBarLeveleditor.setEnabled(false);
        }
      });

      if(imageIcon != null)
        levelEditingInternalFrame.setFrameIcon(imageIcon);

      // the levelEditingJPanel that should be scrolled needs to be contained
      // in a panel as content pane of the scroll pane
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = null;
      JPanel panel = new JPanel(gbl);
      gbc = makeGBC(0, 0, 1, 1);
      gbc.insets = new Insets(2,2,2,2);
      gbc.anchor = GridBagConstraints.CENTER;
      gbl.setConstraints(levelEditingJPanel, gbc);
      // that one gets the scroller
      panel.add(levelEditingJPanel);
      jScrollPane = new JScrollPane();
      jScrollPane.getViewport().add(panel);

      jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

      levelEditingInternalFrame.getContentPane().add(jScrollPane);

      jDesktopPane.add(levelEditingInternalFrame);
      levelEditingInternalFrame.pack();
      levelEditingInternalFrame.setLocation(299, 0);
      levelEditingInternalFrame.setVisible(true);
      jToolBarLeveleditor.setEnabled(true);
    }
    else if(e.getActionCommand().equals("Texturen")){
     // Toggles the texture frame; its HIDE_ON_CLOSE setting keeps the frame alive when closed so
     // it can be shown again here.
     if(textureInternalFrame.isVisible())
      textureInternalFrame.setVisible(false);
     else
      textureInternalFrame.setVisible(true);
    }
    else if(e.getActionCommand().equals("Cells")){
      if(cellsAndItemsInternalFrame.isVisible())
       cellsAndItemsInternalFrame.setVisible(false);
      else
       cellsAndItemsInternalFrame.setVisible(true);
    }
    else if(e.getActionCommand().equals("levelmetainfo")){
     if(levelMetaInfoInternalFrame.isVisible())
      levelMetaInfoInternalFrame.setVisible(false);
     else{
      // Centred on each opening, using the main frame size, so a frame the user moved returns to
      // the centre next time.
      Point point =
       getStartPointForCenteredLocation(levelMetaInfoInternalFrame.getSize());
      levelMetaInfoInternalFrame.setLocation(point);
      levelMetaInfoInternalFrame.setVisible(true);
     }
    }
    else if (e.getActionCommand().equals("Java3D Preview")) {

     try{

      // The level is written to a new temporary file for each preview; with no level yet the
      // saveLevel call throws, which is caught and logged, and nothing is started.
      File tmpFile = File.createTempFile("game", "tmp");
      lab.saveLevel(tmpFile.getAbsolutePath());

      // The preview runs the game as a separate JVM on the temporary level file, with the
      // editor's own java, class path, working directory and the flags Java3D needs. Its output
      // goes to the editor's console.
      new ProcessBuilder(new String[]{System.getProperty("java.home") + "/bin/java", "-Xmx200M",
       "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-Djava.library.path=" + System.getProperty("java.library.path"),
       "-classpath", System.getProperty("java.class.path"),
       "bellevel.Game", "--withoutintro", "--levelfile", tmpFile.getAbsolutePath()}).inheritIO().start();
     }
      catch(Exception ex){
       // Only errors while saving or starting the process are caught; the started game is not
       // waited on, so the editor stays usable while it runs.
       Debug.out(getClass().getName(), ex);
      }
    }
    else if(e.getActionCommand().equals("help")){
     if(helpInternalFrame.isVisible())
      helpInternalFrame.setVisible(false);
     else{
      Point point =
      getStartPointForCenteredLocation(helpInternalFrame.getSize());
     helpInternalFrame.setLocation(point);
     helpInternalFrame.setVisible(true);
     }
    }
    else if(e.getActionCommand().equals("about")){
      // nothing to do for "about"
    }
    else if(e.getActionCommand().equals("properties")){
      // Toggles the colour chooser frame, which guiInit creates hidden.
      if(colorChooser2DComponentsInternalFrame.isVisible())
        colorChooser2DComponentsInternalFrame.setVisible(false);
      else
        colorChooser2DComponentsInternalFrame.setVisible(true);
    }
    else if(e.getActionCommand().equals("zoom in")){
      levelEditingJPanel.zoomIn();
      // Both the scroll pane and its viewport are validated so the scroll bars follow the panel's
      // new zoomed size.
      jScrollPane.validate();
      jScrollPane.getViewport().validate();

    }
    else if(e.getActionCommand().equals("zoom out")){
      levelEditingJPanel.zoomOut();
      jScrollPane.validate();
      jScrollPane.getViewport().validate();
    }
    else if(e.getActionCommand().equals("show pacman startpositions")){
      levelEditingJPanel.drawPacmanStartPositions();
    }
    else if(e.getActionCommand().equals("grid on")){
      // The button's own command is flipped, so one button alternates between switching the grid
      // on and off; the source must be a JButton or the cast throws.
      JButton gridButton = (JButton)e.getSource();
      gridButton.setActionCommand("grid off");
      levelEditingJPanel.setGrid(true);
    }
    else if(e.getActionCommand().equals("grid off")){
      JButton gridButton = (JButton)e.getSource();
      gridButton.setActionCommand("grid on");
      levelEditingJPanel.setGrid(false);
    }
    else if(e.getActionCommand().equals("show lower level floors")){
     // The display commands below have no menu item here; they are forwarded unchanged to the
     // current editing panel, which must already exist.
     levelEditingJPanel.drawLowerLevelFloors();
    }
    else if(e.getActionCommand().equals("show lower level walls")){
     levelEditingJPanel.drawLowerLevelWalls();
    }
    else if(e.getActionCommand().equals("show upper level floors")){
     levelEditingJPanel.drawUpperLevelFloors();
    }
    else if(e.getActionCommand().equals("show upper level walls")){
     levelEditingJPanel.drawUpperLevelWalls();
    }
    else if(e.getActionCommand().equals("show items")){
     levelEditingJPanel.drawItems();
    }
    else if(e.getActionCommand().equals("show monsters & startpositions")){
     levelEditingJPanel.drawMonstersAndPossibleStartPositions();
    }
  }

  /** Create the GUI and show it.
    */
  private final void guiInit(){

    //Create and set up the window.
    mainEditorFrame = new JFrame("Leveleditor");

    // Fixed starting size; the centring helper uses this frame's size, so dialogs and frames are
    // centred against it.
    mainEditorFrame.setSize(810, 852);

    mainEditorFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole JVM, including any unsaved level; a running preview is
        // a separate process.
        System.exit(0);
      }
    });

    if(imageIcon != null){
      Image img = imageIcon.getImage() ;
      mainEditorFrame.setIconImage(img) ;
    }
    jDesktopPane = new JDesktopPane();

    mainEditorFrame.getContentPane().setLayout(new BorderLayout());
    mainEditorFrame.getContentPane().add(jDesktopPane, BorderLayout.CENTER);

    // The toolbar receives this object so its buttons reach actionPerformed; the level frame
    // listeners enable and disable it.
    jToolBarLeveleditor = new JToolBarLeveleditor(this);
    mainEditorFrame.getContentPane().add(jToolBarLeveleditor, BorderLayout.NORTH);

    JMenuBar menubar = new JMenuBar();
    mainEditorFrame.setJMenuBar(menubar);

    // build datei menu
    JMenu fileMenu = new JMenu("Datei");
    fileMenu.setMnemonic(KeyEvent.VK_D);
    menubar.add(fileMenu);

    // Each icon is read by file name from the directory behind url; a missing image only leaves
    // the item without an icon.
    JMenuItem newLevelMenuItem = new JMenuItem("Neues Labyrinth",
            new ImageIcon(url.getFile()+"new.gif"));
    newLevelMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK ));

    newLevelMenuItem.getAccessibleContext().setAccessibleDescription("Neues Labyrinth");
    newLevelMenuItem.setActionCommand("Neues Labyrinth");

    newLevelMenuItem.addActionListener(this);
    fileMenu.add(newLevelMenuItem);

    JMenuItem load = new JMenuItem("Öffnen",
            new ImageIcon(url.getFile()+"open.gif"));

    load.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));

    load.getAccessibleContext().setAccessibleDescription("Labyrinth laden");
    load.setActionCommand("Labyrinth laden");

    load.addActionListener(this);

    fileMenu.add(load);

    JMenuItem save = new JMenuItem("Speichern",
            new ImageIcon(url.getFile()+"save.gif"));

    // Plain save uses Alt+S while Ctrl+S goes to "save as" below.
    save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
    save.getAccessibleContext().setAccessibleDescription("Labyrinth speichern");
    save.setActionCommand("Labyrinth speichern");

    save.addActionListener(this);
    fileMenu.add(save);

    JMenuItem saveAs = new JMenuItem("Speichern unter...",
            new ImageIcon(url.getFile()+"save_dummy.gif"));

    saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));

    saveAs.getAccessibleContext().setAccessibleDescription("Labyrinth speichern unter...");
    saveAs.setActionCommand("save as");

    saveAs.addActionListener(this);

    fileMenu.add(saveAs);

    // build fenster menu
    JMenu windowsMenu = new JMenu("Fenster");
    windowsMenu.setMnemonic(KeyEvent.VK_F);
    menubar.add(windowsMenu);

    JMenuItem textureMenu = new JMenuItem("Texturen & Farben",
            new ImageIcon(url.getFile()+"textur.gif"));

    textureMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));

    textureMenu.getAccessibleContext().setAccessibleDescription("Texturen & Farben");
    textureMenu.setActionCommand("Texturen");

    textureMenu.addActionListener(this);
    windowsMenu.add(textureMenu);

    JMenuItem cellsMenu = new JMenuItem("Levelelemente",
            new ImageIcon(url.getFile()+"3dShapes.gif"));

    cellsMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));

    cellsMenu.getAccessibleContext().setAccessibleDescription("Levelelemente");
    cellsMenu.setActionCommand("Cells");

    cellsMenu.addActionListener(this);
    windowsMenu.add(cellsMenu);
    windowsMenu.addSeparator();

    JMenuItem previewMenu = new JMenuItem("Spiel starten",
            new ImageIcon(url.getFile()+"save_dummy.gif"));

    previewMenu.setEnabled(true);
    // Ctrl + P
    previewMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));

    previewMenu.setActionCommand("Java3D Preview");

    previewMenu.addActionListener(this);
    windowsMenu.add(previewMenu);

    // The glue pushes the help menu to the right end of the menu bar.
    menubar.add(Box.createHorizontalGlue());
    JMenu helpMenu = new JMenu("Hilfe");
    helpMenu.setMnemonic(KeyEvent.VK_H);
    menubar.add(helpMenu);

    JMenuItem helpMenuItem = new JMenuItem("Hilfe",
            new ImageIcon(url.getFile()+"help.gif"));

    helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

    helpMenuItem.getAccessibleContext().setAccessibleDescription("Hilfe");
    helpMenuItem.setActionCommand("help");

    helpMenuItem.addActionListener(this);

    helpMenu.add(helpMenuItem);
    helpMenu.addSeparator();

    // The dialog gets this object so its buttons send "new level size ok" and "cancel new level";
    // it is packed now so its size is known when it is centred.
    levelSizeDialog = new LevelSizeDialog(this);
    levelSizeDialog.pack();
    levelSizeDialog.setVisible(false);

    textureInternalFrame = new JInternalFrame("Texturen & Farben", true, true, true, true);

    // The icon check tests imageIcon but loads a different image, so the texture frame icon
    // appears only when the class path icon was found.
    if(imageIcon != null){
      textureInternalFrame.setFrameIcon(new ImageIcon(url.getFile() + "textur.gif"));
    }
    textureInternalFrame.setLocation(0, 0);
    textureInternalFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);

    textureInternalFrame.getContentPane().add(textureSelectionPanel);
    // This size defines the left column: the cells frame is later placed at y 305, and the level
    // frame at x 299.
    textureInternalFrame.setSize(299, 305);
    jDesktopPane.add(textureInternalFrame);
    textureInternalFrame.setVisible(true);

    cellsAndItemsInternalFrame = new JInternalFrame("Levelelemente", true, true, true, true);

    if(imageIcon != null){
      cellsAndItemsInternalFrame.setFrameIcon(new ImageIcon(url.getFile() + "3dShapes.gif"));
    }
    // Size and location here are replaced by the setSize and setLocation calls further down.
    cellsAndItemsInternalFrame.setSize(220, 200);
    cellsAndItemsInternalFrame.setLocation(40, 40);
    cellsAndItemsInternalFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);

    cellsJPanel = new CellsJPanel(this);
    itemJPanel = new ItemJPanel(this);
    // Unlike the cell and item panels, the pacman and monster panels are built without a reference
    // to the editor.
    pacmanJPanel = new PacmanJPanel();
    monsterJPanel = new MonsterJPanel();

    JPanel jPanel= new JPanel(new BorderLayout());
    cellsAndItemsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
    cellsAndItemsTabbedPane.addTab("Zelltypen", cellsJPanel);
    cellsAndItemsTabbedPane.addTab("Items", itemJPanel);
    cellsAndItemsTabbedPane.addTab("Pacman", pacmanJPanel);
    cellsAndItemsTabbedPane.addTab("Monster", monsterJPanel);

    jPanel.add(cellsAndItemsTabbedPane, BorderLayout.CENTER);
    cellsAndItemsInternalFrame.getContentPane().add(jPanel);
    // Placed directly under the texture frame, filling the left column below it.
    cellsAndItemsInternalFrame.setSize(299, 460);
    cellsAndItemsInternalFrame.setLocation(0, 305);
    jDesktopPane.add(cellsAndItemsInternalFrame);
    jDesktopPane.setBackground(Color.lightGray);
    cellsAndItemsInternalFrame.setVisible(true);

    colorChooser2DComponentsInternalFrame = new ColorChooser2DComponents(this);
    colorChooser2DComponentsInternalFrame.pack();
    jDesktopPane.add(colorChooser2DComponentsInternalFrame);
    colorChooser2DComponentsInternalFrame.setVisible(false);


    levelMetaInfoInternalFrame = new JInternalFrame("LevelMetaInfo", true, true, true, true);

    // The icon is loaded without the imageIcon check used for the other frames.
    levelMetaInfoInternalFrame.setFrameIcon(new ImageIcon(url.getFile() + "info.gif"));

    levelMetaInfoInternalFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);

    // This panel is the one the save branches read meta info from and the load branch writes it
    // to, so it must exist before any save or load.
    levelMetaInfoJPanel = new LevelMetaInfoJPanel();
    levelMetaInfoInternalFrame.getContentPane().add(levelMetaInfoJPanel);

    levelMetaInfoInternalFrame.pack();
    jDesktopPane.add(levelMetaInfoInternalFrame);
    levelMetaInfoInternalFrame.setVisible(false);

    helpInternalFrame = new JInternalFrame("Hilfe",true,true,true,true);
    helpInternalFrame.setFrameIcon(new ImageIcon(url.getFile() + "help.gif"));
    helpInternalFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    help = new LeveleditorHelpJPanel();
    helpInternalFrame.getContentPane().add(help);
    helpInternalFrame.pack();
    jDesktopPane.add(helpInternalFrame);
    // The fixed size replaces the packed size, and the centre point below is computed from it: for
    // 500x300 in the 810x852 frame that is (155, 276).
    helpInternalFrame.setSize(500,300);

    Point point = getStartPointForCenteredLocation(helpInternalFrame.getSize());

    helpInternalFrame.setLocation(point);

    helpInternalFrame.setVisible(false);

    // The main frame is shown last so all internal frames are already in place on first paint.
    mainEditorFrame.setVisible(true);
  }

  /**
   * Builds constraints for one grid cell; the insets of 1 are a default that the level frame code
   * replaces with 2.
   */
  private GridBagConstraints makeGBC(int x, int y, int width, int height){
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = width;
    gbc.gridheight = height;
    gbc.insets = new Insets(1, 1, 1, 1);
    return gbc;
  }

  /**
   * Integer division keeps the point whole; a frame larger than the main window gives negative
   * coordinates, placing it partly off the left or top edge.
   */
  private Point getStartPointForCenteredLocation(Dimension internalFrameSize){
    Dimension framesize = mainEditorFrame.getSize();
    return new Point(framesize.width / 2 - internalFrameSize.width / 2, framesize.height / 2 - internalFrameSize.height / 2);
  }

  /**
   * The constructor builds and shows the whole editor, so nothing else is needed here.
   */
  public static void main(String[] args){
    new Leveleditor();
  }
}
