/*
 * Documents tab that passes type 8, other documents, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsNoType extends FragmentDocs {
    @Override
    protected int getType() {
        return 8;
    }
}
