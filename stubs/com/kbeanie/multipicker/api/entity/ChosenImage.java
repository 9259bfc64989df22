// Stand-in for the unserved multipicker library (com.kbeanie): a chosen image.
package com.kbeanie.multipicker.api.entity;

/**
 * A picked image, copied to a local path.
 */
public class ChosenImage extends ChosenFile {

    public ChosenImage(String path) {
        super(path);
    }
}
