/*
 * Drives the reply screen: attachView stores the fragment, creates the model and sends a
 * notifications.markAsViewed request, and getData shows the progress bar, asks the model for items
 * and passes them to the fragment. getData depends on attachView having created the model. detach
 * clears the fragment, so results that arrive later are dropped.
 */
package com.app.vfeed.section.reply;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class ReplyPresenter  {

    private ReplyModel model;
    private ReplyFragment view;

    public ReplyPresenter() {

    }

    public void attachView(ReplyFragment view) {
        this.view = view;
        model = new ReplyModel();
        markAsViewed();
    }

    private void markAsViewed() {
        // The request has no parameters, and its listener ignores the response.
        VKRequest request = new VKRequest("notifications.markAsViewed", VKParameters.from());
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

            }
        });
    }

    public void detach() {
        view = null;
    }

    public void getData() {
            view.showPb();
            model.getData(replyModels -> {
                // The fragment may have been detached while the model was loading, so results are
                // shown only if it is still attached.
                if (view!=null) {
                    view.showItems(replyModels);
                    view.hidePb();
                }
            });
    }
}
