/*
 * Documents tab that passes type 1, text documents, to GetData.
 */
package com.app.vfeed.post.FragmentsDocs;

public class FragmentDocsText extends FragmentDocs {
    @Override
    protected int getType() {
        return 1;
    }
}
