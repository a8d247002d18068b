/*
 * Documents tab that passes type 2, archives, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsZip extends FragmentDocs {
    @Override
    protected int getType() {
        return 2;
    }
}
