/*
 * Builds a tabbed panel for picking either a texture image or a color for level cells, and keeps a
 * ready-made Java 3D Appearance for the latest pick in appearance_tmp. At construction, loadImages
 * scans the subdirectories of the image source directory and builds 60x60 icons whose descriptions
 * are file URLs. initGUI then loads the first icon as the initial texture and puts one combo box
 * per directory on the textures tab. Choosing an icon reloads the texture through loadTexture and
 * rebuilds the appearance. Changing the color chooser instead rebuilds it with a colored material
 * and updates the color previews. The two assign buttons only carry action commands; outside
 * listeners reach them through addActionListener.
 */
package bellevel.labyrinth.leveleditor;

import com.sun.j3d.utils.image.TextureLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.media.j3d.Appearance;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Material;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

import bellevel.labyrinth.cells.Cell;
import bellevel.util.Debug;

public class TextureSelectionJPanel extends JPanel implements ActionListener {

  /**
   * Set by loadTexture from the file name's ending: "image/jpeg" for jpg or jpeg, otherwise
   * "image/gif".
   */
  protected String mime_type = null;
  /**
   * Byte length of the last texture file, taken from File.length, which gives 0 for a missing
   * file.
   */
  protected long size=0;
  protected URL image_url = null;
  /**
   * Result of the last TextureLoader call; null when the loader returned no image.
   */
  protected ImageComponent2D texImage = null;
  protected static Color3f black = Cell.black;
  protected static Color3f white = Cell.white;
  protected JButton textureSelectedCellsButton, colorSelectedCellsButton;
  protected int numOfFiles;
  /**
   * Appearance for the latest texture or color choice; each choice replaces it with a new object
   * instead of changing this one.
   */
  protected Appearance appearance_tmp = new Appearance();
  protected final PreviewJLabel label = new PreviewJLabel();
  /**
   * Replaced only when a load succeeds, so a failed load leaves the previous texture selected.
   */
  protected Texture2D selectedTexture;
  /**
   * Starts as white, which is also the color the chooser opens with.
   */
  protected Color3f selectedColor = new Color3f(1f,1f,1f);
  protected PreviewJLabel showSelectedTextureLabel;
  /**
   * One row per subdirectory that holds images, one icon per image file in it; each row feeds one
   * combo box.
   */
  protected ImageIcon[][] imageIcons;
  protected Leveleditor leveleditor;

  public TextureSelectionJPanel(Leveleditor leveleditor)
  {
    super();
    this.leveleditor = leveleditor;
    try
    {
      // imageSourceUrl must exist before loadImages, because every icon description is built from it.
      imageSourceUrl = new URL("file:"+Leveleditor.imageSourceFile.toString());
    } catch (Exception e){;}
    loadImages(Leveleditor.imageSourceFile);
    initGUI();
  }
  
  private final void loadImages(File imagesDir)
  {
    Debug.out(getClass().getName(),
              "loading files and images from " + imagesDir.getAbsolutePath(),
              Debug.LEVEL_NOTICE);
    // find all subdirs of imagesDir
    String[] subdirs = imagesDir.list(new MyFileFilter("dir"));
    // A missing image directory gives no list; the panel is then built without textures.
    if (subdirs == null)
      subdirs = new String[0];
    // find all image-files in imagesDir
    imagesDir.list(new MyFileFilter("gif and jpeg"));
    // The first pass keeps only subdirectories with at least one image: for subdirs a, b, c where
    // b has none, pos ends at 2 and subdirs becomes [a, c].
    String[] tmp_subdirs = new String[subdirs.length];
    int pos=0;
    for (int i=0;i< subdirs.length; i++)
    {
      File cur = new File(imagesDir,subdirs[i]);
      String[] files_in_curr_dir = cur.list(new MyFileFilter("gif and jpeg"));
      if (files_in_curr_dir.length >= 1)
      {
        tmp_subdirs[pos++] = subdirs[i];
      }
    }
    subdirs = new String[pos];
    System.arraycopy(tmp_subdirs,0,subdirs,0,pos);
    imageIcons = new ImageIcon[subdirs.length][];
    for (int i=0;i< subdirs.length; i++)
    {
      File cur = new File(imagesDir,subdirs[i]);
      imageIcons[i] = new ImageIcon[cur.list(new MyFileFilter("gif and jpeg")).length];
    }
    Toolkit tk = Toolkit.getDefaultToolkit();
    // Each icon is scaled to 60x60, the default PreviewJLabel size, so the combo boxes show small
    // swatches rather than full images.
    for (int i=0;i< subdirs.length; i++)
    {
      File cur = new File(imagesDir,subdirs[i]);
      String[] files_in_curr_dir = cur.list(new MyFileFilter("gif and jpeg"));
      imageIcons[i] = new ImageIcon[files_in_curr_dir.length];
      for (int j=0;j<files_in_curr_dir.length;j++)
      {
        ImageIcon ii = new ImageIcon(
          tk.getImage(
            new File(new File(imagesDir,subdirs[i]),
              files_in_curr_dir[j]).getAbsolutePath()).getScaledInstance(60,60,
                  Image.SCALE_FAST));
        imageIcons[i][j] = ii;
        try
        {
          // The description joins the base URL, directory and file name, so "file:/img", "stone"
          // and "a.jpg" give "file:/img/stone/a.jpg". actionPerformed and initGUI turn it back
          // into a URL to load the full-size texture.
          imageIcons[i][j].setDescription(imageSourceUrl.toString()+"/"+subdirs[i]+"/"+files_in_curr_dir[j]);
        } catch (Exception e) {;};
      }
    }
  }
  
  protected URL imageSourceUrl = null;

  /**
   * Registered on each combo box by initGUI. Events from any other source are ignored.
   */
  public void actionPerformed(ActionEvent ae)
  {
    if (ae.getSource() instanceof JComboBox)
    {
      JComboBox cb = (JComboBox) ae.getSource();
      try {
        // If the description cannot be parsed, the error is logged and image_url keeps its
        // previous value, so the previously chosen texture is loaded again.
        image_url = new URL(((ImageIcon) cb.getSelectedItem()).getDescription());
      } catch (Exception e){Debug.out(getClass().getName(),e);}
      loadTexture(image_url);
      showSelectedTextureLabel.setImage(texImage.getImage());
      appearance_tmp = new Appearance();
      TextureAttributes texAttr = new TextureAttributes();
      // MODULATE multiplies the texture with the lit material color; the white ambient and diffuse
      // colors of the material below let the texture show its own colors under lighting.
      texAttr.setTextureMode(TextureAttributes.MODULATE);
      appearance_tmp.setTextureAttributes(texAttr);
      appearance_tmp.setTexture(getTexture());
      appearance_tmp.setMaterial(new Material(white,black,white,white,10));
    }
  }
  
  /**
   * Relies on imageIcons already being filled by loadImages, and creates the assign buttons that
   * addActionListener needs.
   */
  protected void initGUI()
  {
    setLayout(new BorderLayout());
    GridBagLayout gbl = null;
    gbl = new GridBagLayout();

    JPanel previewPanel = new JPanel();
    gbl = new GridBagLayout();
    previewPanel.setLayout(gbl);

    JPanel selectionPanel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new BorderLayout());
    
    JPanel b = new JPanel(new GridLayout(2,1));

    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    
    add(tabbedPane,BorderLayout.CENTER);
    tabbedPane.addTab("Texturen",null,selectionPanel,"Texturauswahl");
    final JColorChooser colorChooser = new JColorChooser(new Color(selectedColor.x,
                                               selectedColor.y,selectedColor.z));
    tabbedPane.addTab("Farbe",null,colorChooser,"Farbauswahl");

    JPanel l = new JPanel(new FlowLayout());
    l.setBorder(BorderFactory.createTitledBorder("Farbe"));
    l.add(label);

    // An empty preview panel hides the chooser's built-in preview; the titled label above serves
    // as the color preview instead.
    colorChooser.setPreviewPanel(new JPanel());
    colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
       public void stateChanged(ChangeEvent e) {
         // Converts 0..255 channels to 0..1 floats, e.g. RGB 255, 128, 0 becomes 1.0, about 0.502,
         // and 0.0.
         selectedColor =
            new Color3f((float)colorChooser.getColor().getRed()/255,
                        (float)colorChooser.getColor().getGreen()/255,
                        (float)colorChooser.getColor().getBlue()/255);
         appearance_tmp = new Appearance();
         // Ambient and specular use the chosen color, emission is black and diffuse is white; this
         // appearance has no texture, so a color pick replaces the texture choice.
         appearance_tmp.setMaterial(
           new Material(selectedColor,black,white,selectedColor,10));
         // The next statement needs leveleditor and its itemJPanel to exist by the time the user
         // changes a color.
         label.setColor(colorChooser.getColor());
         // Sets the color of the signal lamp preview
         leveleditor.itemJPanel.signalLampColorLabel.setColor(selectedColor);
       }
    });    
    add(previewPanel,BorderLayout.EAST);

    GridBagConstraints gbc = null;
    // The color preview takes row 0 of the preview panel, and the texture preview is placed in row
    // 1 below it.
    gbc = makeGBC(0,0,1,1);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 100;
    gbc.weighty = 100;
    gbl.setConstraints(l,gbc);
    previewPanel.add(l);

    gbc = makeGBC(0,1,2,1);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 100;
    gbc.anchor = GridBagConstraints.CENTER;
    add(buttonPanel,BorderLayout.SOUTH);

    // The initial texture is the first image of the first kept directory. Without one the
    // texture preview keeps its "leer" text.
    try {
      // An empty imageIcons makes the index fail; the exception is swallowed and selectedTexture
      // stays null.
      loadTexture(new URL(imageIcons[0][0].getDescription()));
    } catch (Exception e){;}

    try {
      image_url = new URL(imageIcons[0][0].getDescription());
    } catch (Exception e){;}

    // The text constructor leaves no fill, so "leer" shows until setImage succeeds.
    showSelectedTextureLabel = new PreviewJLabel("leer",JLabel.CENTER);
    if (getTexture() != null)
      showSelectedTextureLabel.setImage(((ImageComponent2D)getTexture().getImage(0)).getImage());
    TextureAttributes texAttr = new TextureAttributes();
    texAttr.setTextureMode(TextureAttributes.MODULATE);
    // The initial appearance gets the same texture setup as actionPerformed; with no texture,
    // setTexture(null) leaves it untextured with a white material.
    appearance_tmp.setTextureAttributes(texAttr);
    appearance_tmp.setTexture(getTexture());
    appearance_tmp.setMaterial(new Material(white,black,white,white,10));
    JPanel texturePreviewPanel = new JPanel();
    texturePreviewPanel.setBorder(BorderFactory.createTitledBorder("Textur"));
    gbc = makeGBC(0,1,1,1);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 100;
    gbc.weighty = 100;
    texturePreviewPanel.add(showSelectedTextureLabel);
    gbl.setConstraints(texturePreviewPanel,gbc);
    previewPanel.add(texturePreviewPanel);

    // With a nonzero row count GridLayout ignores the column count, so 7 combo boxes are laid out
    // as 2 rows of 4.
    JPanel imageChooserPanel = new JPanel(new GridLayout(2,5));
    JScrollPane imageChooserScrollPane = new JScrollPane(imageChooserPanel);
    imageChooserScrollPane.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    imageChooserScrollPane.setVerticalScrollBarPolicy(
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    for (int i=0; i<imageIcons.length;i++)
    {
      JComboBox cb = new JComboBox(imageIcons[i]);
      cb.addActionListener(this);
      imageChooserPanel.add(cb);
    }
    selectionPanel.add(imageChooserScrollPane,BorderLayout.CENTER);
    JPanel panelSouth = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(panelSouth,BorderLayout.SOUTH);
    // The action commands "texture cell" and "color cell" let listeners added through
    // addActionListener tell the two buttons apart.
    textureSelectedCellsButton = new JButton("Textur zuweisen");
    textureSelectedCellsButton.setActionCommand("texture cell");
    panelSouth.add(textureSelectedCellsButton);
    colorSelectedCellsButton = new JButton("Farbe zuweisen");
    colorSelectedCellsButton.setActionCommand("color cell");
    panelSouth.add(colorSelectedCellsButton);
  } 
  
  /**
   * Fills mime_type, size, texImage and, on success, selectedTexture from one image URL.
   */
  private final void loadTexture(URL image_url)
  {
    // For "file:/img/stone/a.jpg" the path is "/img/stone/a.jpg", which ends in jpg and gives
    // "image/jpeg". The check is case-sensitive, so a name ending in JPG is labeled image/gif.
    File tmp = new File(image_url.getPath());
    size = tmp.length();
    String ftype = new String(tmp.toString());
    if (ftype.endsWith("jpg") ||  ftype.endsWith("jpeg"))
      mime_type = "image/jpeg"; 
    else // default to image/gif
      mime_type="image/gif";
    // BY_REFERENCE makes the ImageComponent2D refer to the loaded image rather than copy it.
    TextureLoader texLoader = new TextureLoader(image_url,TextureLoader.BY_REFERENCE, new Frame());
    texImage = texLoader.getImage();
    if (null == texImage)
    {
      Debug.out(getClass().getName(),"cannont load image");
    }
    else // texture loaded
    {
      // A single base level without mipmaps, in RGB format, sized to the loaded image.
      Texture2D texture = new Texture2D (Texture2D.BASE_LEVEL,Texture2D.RGB,
                                 texImage.getWidth(),
                                 texImage.getHeight());

      texture.setImage(0,texImage);
      selectedTexture = texture;
    }
  }

  public Color3f getColor3f()
  {
    return selectedColor;
  }
  public Color getColor()
  {
    // Builds a new Color from the stored floats on each call, so callers never share the panel's
    // Color3f through it.
    return new Color(selectedColor.x,selectedColor.y,selectedColor.z);
  }
  /**
   * Must be called after construction, because the buttons exist only once initGUI has run.
   */
  protected void addActionListener(ActionListener al)
  {
    textureSelectedCellsButton.addActionListener(al);
    colorSelectedCellsButton.addActionListener(al);
  }
  protected void removeActionListener(ActionListener al)
  {
    textureSelectedCellsButton.removeActionListener(al);
    colorSelectedCellsButton.removeActionListener(al);
  }
  public Texture2D getTexture()
  {
    return selectedTexture;
  }
  /**
   * Every cell built here gets a 1-pixel inset on all four sides.
   */
  private GridBagConstraints makeGBC(int x, int y, int w, int h) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    gbc.insets = new Insets(1,1,1,1);
    return gbc;
  }
}
