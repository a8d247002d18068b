/*
 * Documents tab that passes type 6, video documents, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsVideo extends FragmentDocs {
    @Override
    protected int getType() {
        return 6;
    }
}
