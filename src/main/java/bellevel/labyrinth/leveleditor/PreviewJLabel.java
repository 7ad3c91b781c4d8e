/*
 * Shows a fixed-size preview swatch: after the normal label painting, it draws either an image
 * stretched over the whole area or a solid fill of its color. Preferred, minimum, maximum and
 * current size all return the same Dimension, which is 60x60 unless the Dimension constructor
 * supplies another. Setting an image clears the color, setting a color clears the image, and
 * setText clears both. Null arguments to these setters change nothing but still trigger a repaint.
 */
package bellevel.labyrinth.leveleditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;
import javax.vecmath.Color3f;

public class PreviewJLabel extends JLabel
{
  protected Dimension size = new Dimension(60,60);
  protected Image image = null;
  protected Color color = Color.white;
  protected Color3f color3f = new Color3f(1f,1f,1f);
  
  public PreviewJLabel(String text, int horizontalAlignment)
  {
    super(text, horizontalAlignment); 
    setSize(size);
    super.setSize(size);
    // The text constructor drops the default white fill, so the label shows only its text until a
    // color or image is set.
    color = null;
  }
  
  public PreviewJLabel(Dimension size)
  {
    this.size = size;
    setSize(size);
  }
  
  public PreviewJLabel()
  {
    setSize(size);
  }
  public Dimension getPreferredSize()
  {
    return size;
  }
  public Dimension getMinimumSize()
  {
    return size;
  }
  public Dimension getMaximumSize()
  {
    return size;
  }
  public Dimension getSize()
  {
    return size;
  }
  public void paint(Graphics g)
  {
    super.paint(g);
    if (image != null)
    {
      // The image is stretched to the full swatch, ignoring its aspect ratio.
      Image scaledImage = image.getScaledInstance(size.width,size.height,Image.SCALE_FAST);
      // Transparent pixels of the image are painted light gray rather than showing the label
      // underneath.
      g.drawImage(scaledImage,0,0,Color.lightGray,new Frame());
    }
    else if (color != null)
    {
      g.setColor(color);
      g.fillRect(0,0,size.width,size.height);
    }
  }
  public void setImage(Image image)
  {
    if (image != null)
    {
      this.image = image;
      this.color = null;
    }
    repaint();
  }
  public void setColor(Color color)
  {
    if (color != null)
    {
      this.color3f = new Color3f(color);
      this.color = color;
      this.image = null;
    }
    repaint();
  }
  public void setColor(Color3f color3f)
  {
    if (color3f != null)
    {
      this.color3f = color3f;
      // Color(float,float,float) expects each component in 0..1, so a Color3f outside that range
      // throws IllegalArgumentException here.
      this.color = new Color(color3f.x,color3f.y,color3f.z);
      this.image = null;
    }
    repaint();
  }

  public void setText(String text)
  {
    super.setText(text);
    this.image = null;
    this.color = null;
    repaint();
  }

  public Color3f getColor3f()
  {
    return color3f;
  }
  public Color getColor()
  {
    return color;
  }
}
