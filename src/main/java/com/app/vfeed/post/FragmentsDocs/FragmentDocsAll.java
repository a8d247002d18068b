/*
 * Documents tab that passes type 0, all documents, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsAll extends FragmentDocs {
    @Override
    protected int getType() {
        return 0;
    }
}
