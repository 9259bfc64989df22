// Stand-in for the unserved multipicker library (com.kbeanie): a chosen file.
package com.kbeanie.multipicker.api.entity;

/**
 * A picked file, copied to a local path.
 */
public class ChosenFile {

    private final String path;

    public ChosenFile(String path) {
        this.path = path;
    }

    /** The absolute path of the local file. */
    public String d() {
        return path;
    }
}
