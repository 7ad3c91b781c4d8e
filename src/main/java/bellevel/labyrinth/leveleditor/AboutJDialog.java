/*
 * Shows a non-modal dialog whose own thread keeps asking for repaints, while each paint draws an
 * image at the window centre, rotated and scaled by a size counter that grows with every paint.
 * The constructor starts the thread at once. run() loads the image from the editor's URL directory
 * and sleeps between repaints. paint() advances the counter, so the animation speed depends on
 * both of them.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * <p>Überschrift: Bellevel</p>
 */
public class AboutJDialog extends JDialog implements Runnable {

  protected static boolean go = true;
  /**
   * Static hidden owner frame shared by every instance; the constructor sets its icon.
   */
  protected static JFrame dummy_frame = new JFrame();
  Thread th;
  Image[] arImg;
  int actimage;
  protected Leveleditor leveleditor = null;

  public AboutJDialog(Leveleditor leveleditor) {
    super(dummy_frame, "\u00dcber", false);
    this.leveleditor = leveleditor;
    ImageIcon icon = new ImageIcon(Leveleditor.url.getFile()+"new.gif");
    dummy_frame.setIconImage(icon.getImage());
    startAnimation();
  }

  public void startAnimation() {
    th = new Thread(this);
    actimage = -1;
    th.start();
  }

  protected Image image = null;

  public void run() {
    arImg = new Image[30];
    new MediaTracker(this);
        Toolkit tk = getToolkit();
        image = tk.getImage(Leveleditor.url.getFile()+"me.jpg");
    int animatedTime = 0, factor = 2;
    // Wartezeit folgt dem Tangens, bis dieser negativ wird
    double i = -Math.PI;
    while (go) {
        repaint();
        // The int cast applies to tan(i) before factor, so the sleep stays 0 until tan reaches 1
        // near i = -3π/4. It then becomes 2 ms, 4 ms and so on, growing toward i = -π/2, where tan
        // turns negative and the phase restarts at -π.
        animatedTime = (int)Math.tan(i)*factor;
        i += 0.0001;
        if(animatedTime<0) {
            animatedTime = 0;
            i = -Math.PI;
        }
        try {
            Thread.sleep(animatedTime);
        }
        catch(InterruptedException ie) { }
    }
  }

    int size = 0;
    boolean paintImage = true;

    public final void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.transform(new AffineTransform());
        AffineTransform at = new AffineTransform();
        at.setToTranslation(getSize().width / 2, getSize().height / 2);
        g2d.transform(at);
        // One full turn per 600 size units: size 300 gives π, and since size rises by 2 per paint,
        // a turn takes 300 paints.
        at.setToRotation(2*Math.PI/600*size);
        g2d.transform(at);

        g2d.setColor(new Color((int)(Math.random()*255), (int)(Math.random()*255), (int)(Math.random()*255)));
        g2d.drawImage(image, -size/2, -size/2, size, size, this);
        paintImage = !paintImage;
        // The image grows 2 pixels per paint and snaps back to 0 once it reaches 1900.
        size+= 2;
        if(size >= 1900)
          size = 0;
    }
  public void finalize() {
    System.out.println("finalize() about");
  }
}
