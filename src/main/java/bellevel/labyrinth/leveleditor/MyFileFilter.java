package bellevel.labyrinth.leveleditor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter fuer Dateinamen: akzeptiert Ordner oder Gif/Jpeg-Dateien
 */
public class MyFileFilter implements FilenameFilter {

    /** Filterkonstante fuer Ordner */
    public final static String DIR = "dir";

    /** Filterkonstante fuer Dateien die entweder Jpeg oder Gif sind */
    public final static String GIF_AND_JPEG = "gif and jpeg";

    /** Typ des filters */
    private String fileTyp = null;

    /**
     * Erzuege einen neuen FilenameFilter.
     *
     * @param fileTyp Spezifikation welche Dateien akzeptiert werden sollen
     */
    public MyFileFilter(String fileTyp) {

        super();
        this.fileTyp = fileTyp;

    }


    public boolean accept(File dir, String name) {

        // The name is resolved against dir so that isDirectory checks the real entry on disk.
        File file = new File(dir, name);

        // fileTyp must not be null here. Any value other than DIR or GIF_AND_JPEG rejects every
        // name.
        if (fileTyp.equals(DIR)) {
           if(file.isDirectory()){
               return true;
           }
        } else if (fileTyp.equals(GIF_AND_JPEG)) {
           // The extension is already lower-cased, so "Bild.JPG" is accepted as well.
           String extension = getExtension(file);
           if (extension != null) {
               if (extension.equals("gif") ||
                   extension.equals("jpeg") ||
                          extension.equals("jpg"))
                return true;
           }
        }
        return false;
    }


    /**
     * Returns the lower-cased text after the last dot. The result is null when the dot is first or
     * last, so ".gif" and "bild." give null, while "a.b.GIF" gives "gif".
     */
    protected static String getExtension(File f){

        String ext = null;
        String s   = f.getName();
        int i      = s.lastIndexOf('.');

        if (i>0 && i<s.length()-1)
            ext=s.substring(i+1).toLowerCase();

        return ext;
    }
}
