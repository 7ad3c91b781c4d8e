package bellevel.intro;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Canvas showing the logo and a loading message.
 */
public class LoadingCanvas extends Canvas
{
    //image for display
    private Image logo = null;

    //image for doublebuffering
    private java.awt.Image buffer = null;
    private java.awt.Graphics gBuffer = null;

    //constructor
    public LoadingCanvas()
    {
        // Toolkit.createImage loads asynchronously, so the logo may have no size yet when paint
        // first runs.
        logo = getToolkit().createImage( "./models/intro/bellevel.png" );
    }

    //paints the logo
    public void paint( Graphics g )
    {
        //to 2D
        Graphics2D g2 = (Graphics2D)g;

        //canvas and logo dimensions
        int wc = getWidth();
        int hc = getHeight();
        int wl = 0;
        int hl = 0;

        //backgroundcolor
        g2.setColor( new Color( 127, 192, 0 ) );
        g2.fillRect( 0, 0, wc, hc );
        
        //get and print logo
        if( logo != null )
        {
            // The sizes are -1 until loading has progressed. Passing the canvas as observer gets
            // it repainted as image data arrives.
            wl = logo.getWidth( this );
            hl = logo.getHeight( this );
            g2.drawImage( logo, (wc-wl)/2, (hc-hl)/2, this );
        }

        //and some text with status information
        String s = "Loading...";
        g2.setColor( Color.yellow );
        g2.setFont( new Font( "Arial", Font.PLAIN, 20 ) );

        int ws, hs;

        ws = g2.getFontMetrics().stringWidth( s );
        hs = g2.getFontMetrics().getHeight();

        // The baseline sits at the logo's lower edge, e.g. canvas height 400 and logo height 200
        // give y = 300.
        g2.drawString( "Loading...", (wc-ws)/2, (hc+hl)/2 );
    }

    //called on repaint
    public void update( Graphics g )
    {
        //use double buffer to reduce flicker
        if( buffer == null )
        {
            // The off-screen buffer is made lazily and made again below whenever the canvas size
            // changes.
            buffer = createImage( getSize().width, getSize().height );
            gBuffer = buffer.getGraphics();
        }
        if(buffer.getWidth( this ) != getSize().width || buffer.getHeight( this ) != getSize().height)
        {
            buffer = createImage( getSize().width, getSize().height );
            gBuffer = buffer.getGraphics();
        }
        gBuffer.setColor( new Color( 127, 192, 0 ) );
        gBuffer.fillRect( 0, 0, getWidth(), getHeight() );
        // Everything is drawn into the buffer, and the finished image is copied in one call to cut
        // flicker.
        paint( gBuffer );
        g.drawImage( buffer, 0, 0, this );
    }

    //returns the minimum size
    public Dimension getMinimumSize()
    {
        return new Dimension( 600, 400 );
    }
}
