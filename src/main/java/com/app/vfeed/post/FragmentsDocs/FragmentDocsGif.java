/*
 * Documents tab that passes type 3, animations, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsGif extends FragmentDocs {
    @Override
    protected int getType() {
        return 3;
    }
}
