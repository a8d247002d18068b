/*
 * Turns voice-message waveforms into 68 bar heights and applies them to the 68 rounded image views
 * view0 to view67. voiceViews stores the message list and the callback in fields, then runs
 * createVoiceViews on a background AsyncTask. That pass appends one height list per attachment to
 * each message's getVoiceSizes() and recurses into the nested lists from getFvdMessage. The
 * callback then gets the same list, now changed, on the main thread. set later reads those stored
 * heights for one attachment index, while setVoiceRec computes heights straight from a JSONArray;
 * both append views to the list they are given, so it should start empty.
 */
package com.app.vfeed.section.messenger.messenger;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.app.vfeed.R;
import com.app.vfeed.utils.PxToDp;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VoiceLayouts {

    /**
     * Receives the processed list once the background pass ends; onViews is called from
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    public interface OnVoiceViews{
        public void onViews(ArrayList<GlobalMessageModel> messageModels);
    }

    /**
     * Shared with CreateVoiceViews: voiceViews sets it before starting the task, and the task
     * reads it when it runs and finishes, so a second call before the first task ends replaces
     * what the first task uses.
     */
    private OnVoiceViews asyncResult;

    private ArrayList<GlobalMessageModel> messageModels;

    /**
     * Returns at once, and results arrive later through asyncResult. On API 11 and later the task
     * goes to the thread pool executor so it can run beside other AsyncTasks. If that launch
     * throws IllegalStateException, a new task instance is started with plain execute(), because a
     * failed instance cannot be started again.
     */
    public void voiceViews(ArrayList<GlobalMessageModel> messageModels, OnVoiceViews asyncResult){
        this.asyncResult = asyncResult;
        this.messageModels = messageModels;

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                new CreateVoiceViews().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (final IllegalStateException e1) {
                e1.printStackTrace();
                new CreateVoiceViews().execute();
            }
        } else {
            new CreateVoiceViews().execute();
        }

    }

    /**
     * The String type parameters carry no data: doInBackground returns the empty string from
     * createVoiceViews, and onPostExecute passes the changed messageModels field on instead.
     */
    private class CreateVoiceViews extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return createVoiceViews(messageModels);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            asyncResult.onViews(messageModels);
        }
    }

    /**
     * Runs on the worker thread and changes the models in place. For each attachment it first
     * appends an empty list to getVoiceSizes(), so every attachment, voice or not, gets an entry,
     * and attachment j lines up with entry j when the list started empty. Only docs with docType 5
     * fill their entry. A failure partway through parsing can leave an entry with fewer than 68
     * values.
     */
    private String createVoiceViews(ArrayList<GlobalMessageModel> messageModels){

        for (int i = 0; i < messageModels.size(); i++){

                // Messages with a null attachment list add nothing to getVoiceSizes(), but their
                // nested messages are still handled below.
                if(messageModels.get(i).getAttachmentModels() != null) {
                    for (int j = 0; j < messageModels.get(i).getAttachmentModels().size(); j++) {

                        messageModels.get(i).getVoiceSizes().add(new ArrayList<>());

                        AttachmentModel attach = messageModels.get(i).getAttachmentModels().get(j);
                        // The outer catch takes any RuntimeException from the type check or the
                        // parsing, such as a null type or a NumberFormatException from a
                        // non-numeric waveform entry, so one bad attachment does not stop the
                        // rest.
                        try {
                            if (attach.getType().equals("doc") && attach.getDocType() == 5) {
                                try {
                                    // getWaveform() must be JSON array text of integers; if it
                                    // throws JSONException, this attachment keeps an empty entry.
                                    final JSONArray wave = new JSONArray(attach.getWaveform());
                                    final int c = wave.length();
                                    // Reduce the waveform to 68 bar heights
                                    for (int z = 0; z < 68; z++) {
                                        // Bucket z covers samples start to finish-1, which splits
                                        // c samples into 68 runs of near-equal length. With c =
                                        // 136, each bar sums 2 samples; 10 and 14 give 24 / 8 = 3.
                                        // With c = 34, only every other bucket gets a sample: bar
                                        // 0 is 0, and bar 1 holds sample 0 divided by 8. With c =
                                        // 0 the result is 68 zeros.
                                        int start = (c * z) / 68;
                                        int finish = ((z + 1) * c) / 68;
                                        int result = 0;
                                        for (int x = start; x < finish; x++) {
                                            result += Integer.valueOf(wave.get(x).toString());
                                        }
                                        // Integer division scales the bucket sum down and
                                        // truncates. set later adds 2 to the result and passes it
                                        // to dpToPx.
                                        result = result / 8;
                                        messageModels.get(i).getVoiceSizes().get(j).add(result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch (RuntimeException e){
                            e.printStackTrace();
                        }
                    }
                }


            // Nested messages follow the same rules on the same worker thread, and each gets its
            // own getVoiceSizes() entries.
            if(messageModels.get(i).getFvdMessage() != null){
                createVoiceViews(messageModels.get(i).getFvdMessage());
            }
        }

        // The return value carries no data; callers read the results from the models.
        return "";

    }

    private void addVoiceItem(LinearLayout ll, final RoundedImageView view, final int size){
        ll.addView(view);
    }

    /**
     * Sizes the 68 bars in v for attachment i of messageModel from the heights createVoiceViews
     * stored. Preconditions: getAttachmentModels() is non-null, getVoiceSizes() has an entry at i
     * whenever attachment i exists, and any non-empty entry holds 68 values, or get(j) throws.
     */
    public void set(GlobalMessageModel messageModel, int i, View v, ArrayList<RoundedImageView> roundedViews){

        // Views are appended in order view0 to view67, so with an empty list index j is bar j. If
        // the list is not empty, the loop below resizes the earlier entries instead.
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view0));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view1));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view2));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view3));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view4));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view5));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view6));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view7));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view8));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view9));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view10));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view11));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view12));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view13));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view14));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view15));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view16));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view17));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view18));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view19));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view20));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view21));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view22));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view23));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view24));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view25));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view26));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view27));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view28));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view29));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view30));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view31));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view32));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view33));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view34));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view35));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view36));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view37));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view38));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view39));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view40));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view41));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view42));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view43));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view44));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view45));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view46));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view47));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view48));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view49));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view50));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view51));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view52));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view53));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view54));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view55));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view56));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view57));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view58));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view59));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view60));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view61));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view62));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view63));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view64));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view65));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view66));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view67));

        // Each bar falls into one of three cases. If attachment i exists with stored heights, the
        // bar gets the stored value plus 2 passed to dpToPx, so a stored 3 becomes 5. If
        // attachment i exists with an empty entry, as with non-voice attachments, the height is
        // left untouched. If there is no attachment at index i, the bar gets a flat 2.
        for (int j = 0; j < 68; j++){
            if(messageModel.getAttachmentModels().size() > i){
                if(messageModel.getVoiceSizes().get(i).size() > 0){
                    roundedViews.get(j).getLayoutParams().height = new PxToDp().dpToPx(v.getContext(), messageModel.getVoiceSizes().get(i).get(j) + 2);
                }
            }else{
                roundedViews.get(j).getLayoutParams().height = new PxToDp().dpToPx(v.getContext(), 2);
            }
        }

    }

    /**
     * Builds bars straight from a waveform JSONArray, not from stored voice sizes. Returns the
     * filled list, or null if reading an element throws JSONException, so callers must check for
     * null. Only that exception is caught: a non-numeric entry makes Integer.valueOf throw
     * NumberFormatException out of this method.
     */
    public ArrayList<RoundedImageView> setVoiceRec(View v, ArrayList<RoundedImageView> roundedViews, JSONArray wave){

        // As in set, views are appended, so an empty list is expected; then index i is bar i and
        // the loop below runs exactly 68 times.
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view0));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view1));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view2));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view3));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view4));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view5));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view6));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view7));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view8));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view9));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view10));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view11));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view12));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view13));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view14));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view15));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view16));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view17));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view18));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view19));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view20));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view21));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view22));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view23));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view24));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view25));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view26));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view27));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view28));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view29));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view30));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view31));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view32));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view33));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view34));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view35));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view36));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view37));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view38));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view39));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view40));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view41));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view42));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view43));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view44));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view45));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view46));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view47));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view48));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view49));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view50));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view51));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view52));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view53));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view54));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view55));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view56));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view57));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view58));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view59));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view60));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view61));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view62));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view63));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view64));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view65));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view66));
        roundedViews.add((RoundedImageView) v.findViewById(R.id.view67));

        try {
            final int c = wave.length();

            for (int i = 0; i < roundedViews.size(); i++){

                roundedViews.get(i).setImageResource(R.color.vk_white);

                // Uses the same 68-bucket split and divide-by-8 as createVoiceViews, so both paths
                // give equal bar values for the same waveform. For example, c = 68 maps sample i
                // alone to bar i, and a sample of 40 gives 5.
                int start = (c * i) / 68;
                int finish = ((i + 1) * c) / 68;
                int result = 0;

                for (int x = start; x < finish; x++){
                    result += Integer.valueOf(wave.get(x).toString());
                }


                result = result / 8;

                // Unlike set, the value plus 2 goes into the layout height without dpToPx, and
                // LayoutParams heights are counted in pixels.
                roundedViews.get(i).getLayoutParams().height = result + 2;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Null signals failure to the caller; bars resized before the failing bucket keep
            // their new heights and white image.
            roundedViews = null;
        }

        return roundedViews;
    }

}
