/*
 * Documents tab that passes type 4, images, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsImages extends FragmentDocs {
    @Override
    protected int getType() {
        return 4;
    }
}
