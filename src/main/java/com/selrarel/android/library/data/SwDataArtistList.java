package com.selrarel.android.library.data;

import java.io.Serializable;

/**
 *
 * Artist list resource (artistlist/getartistlists.php); no field is read yet.
 *
 */
public class SwDataArtistList implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = 7730154286459316021L;
}
