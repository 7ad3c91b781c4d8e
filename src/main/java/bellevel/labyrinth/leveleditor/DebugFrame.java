package bellevel.labyrinth.leveleditor;

import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DebugFrame extends Frame {
    
    TextArea output = new TextArea();
    ScrollPane scrollPane;
    
    /**
     * Erstellt einen DebugFrame
     * @param title Titel des Frame
     */
    public DebugFrame (String title) {
        setTitle(title);
        
        // Closing disposes only this frame and does not end the application.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                Frame f = (Frame) ev.getSource();
                f.dispose();
            }
        });
        
        scrollPane = new ScrollPane();
        add(scrollPane);
        
        scrollPane.add(output);
     
        setSize(100,100);
        setVisible(true);
    }
            
    /**
     * Zeigt die Message auf einer neuen Zeile an.
     * @param obj anzuzeigende Message
     */
    public void setMessage(Object obj) {
        // The newline comes before the message, so the first message sits below an empty line.
        output.append("\n"+obj);
    }
}
