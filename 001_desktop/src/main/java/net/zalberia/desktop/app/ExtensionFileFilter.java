/*
 * Restricts a Swing file chooser to folders and to files whose lower-cased name ends with one of
 * the given extensions, listed under a fixed description.
 */
package net.zalberia.desktop.app;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

    public ExtensionFileFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = extensions;
    }
    private String description;
    private String[] extensions;
    
    @Override
    public boolean accept(File file) {
        // A folder passes inside the loop, so with no extensions nothing passes. The name is
        // lower-cased but ext is not, so extensions must be given in lower case to match.
        for (String ext : extensions) {
            if (file.isDirectory())
                return true;
            if (file.getName().toLowerCase().endsWith(ext))
                return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
    
}
