// Stand-in for the unserved multipicker library (com.kbeanie): image picker callback.
package com.kbeanie.multipicker.api.a;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

/**
 * Receives the outcome of a gallery or camera pick.
 */
public interface b_2 {

    /** The chosen images, each already copied to a local file. */
    void a(List<ChosenImage> images);

    /** A pick that failed, with a message. */
    void a(String message);
}
