/*
 * Turns a chat message into speech. A dialog lets the user pick one of two voices, and the text is
 * cut to 750 characters. A presigned speech URL is built on a computation thread, then the MP3 it
 * serves is downloaded to a file before the listener is told. Each of the two Rx chains is started
 * from the main-thread result of the one before, and both handles are kept so destroy can cancel
 * them. Every failure ends by hiding the progress dialog through the activity that setBot stored,
 * so setBot has to run before init.
 */
package com.app.vfeed.section.messenger;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.polly.AmazonPollyPresigningClient;
import com.amazonaws.services.polly.model.DescribeVoicesRequest;
import com.amazonaws.services.polly.model.DescribeVoicesResult;
import com.amazonaws.services.polly.model.OutputFormat;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;
import com.amazonaws.services.polly.model.Voice;
import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.utils.DisplayMetrics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class BotTextHelper {

    /**
     * Each new run overwrites these handles, so destroy cancels only the latest chain of each
     * kind.
     */
    private Disposable getUrlDisposable, saveToFileDis;
    private BotTextResultListener botTextResultListener;
    /**
     * Set only by setBot; every error path uses it to hide the progress dialog.
     */
    private BaseActivity view;

    private final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * Keeps only the first 750 characters, so a 900-character message loses its last 150; null
     * passes through unchanged to the request.
     */
    public void init(String text, boolean isMan, BotTextResultListener botTextResultListener){
        String t = text;
        if (text != null && text.length() > 750)
            t = text.substring(0, 750);
        this.botTextResultListener = botTextResultListener;
        getStringObservable(t, isMan);
    }

    /**
     * Stops delivery of any pending result or error; before the first run both handles are null
     * and nothing happens.
     */
    public void destroy(){
        if (getUrlDisposable != null)
            getUrlDisposable.dispose();
        if (saveToFileDis != null)
            saveToFileDis.dispose();
    }

    /**
     * getUrl makes network calls, so it runs off the main thread. Its result comes back on the
     * main thread because the error path touches the activity's dialog.
     */
    private void getStringObservable(String text, boolean isMan) {
        getUrlDisposable = Observable
                .just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(integer -> getUrl(text, isMan))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> saveResult(url),
                        throwable -> {
                            throwable.printStackTrace();
                            view.hideProgressDialog();
                        });
    }

    /**
     * Lists every voice and takes the last index whose name contains each of the two fixed names,
     * using the male one when isMan is true. If a name never matches, index 2 or 3 is used as it
     * stands. A list shorter than that makes get throw, and the throw reaches the error handler in
     * getStringObservable.
     */
    private String getUrl(String text, boolean isMan){
        Regions MY_REGION = Regions.US_EAST_2;
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(DisplayMetrics.getContext(),
                COGNITO_POOL_ID,
                MY_REGION);

        // Create a client that supports generation of presigned URLs.
        AmazonPollyPresigningClient client = new AmazonPollyPresigningClient(
                credentialsProvider);


        // Create describe voices request.
        DescribeVoicesRequest describeVoicesRequest = new DescribeVoicesRequest();

        DescribeVoicesResult describeVoicesResult;
        describeVoicesResult = client.describeVoices(describeVoicesRequest);

        // Get the list of voices from the result.
        List<Voice> voices = describeVoicesResult.getVoices();

        int num = 2;
        int man = 3;
        // Loop through the list of voices.
        for (int i = 0; i < voices.size(); i++) {
            // Both checks run on every voice and a later match overwrites an earlier one, so the
            // last matching index wins.
            if (voices.get(i).getName().contains("Tatyana")) {
                num = i;
            } if (voices.get(i).getName().contains("Maxim")) {
                man = i;
            }
        }
        int n = num;
        if (isMan)
            n = man;

        // Create speech synthesis request.
        SynthesizeSpeechPresignRequest synthesizeSpeechPresignRequest =
                new SynthesizeSpeechPresignRequest()
                        // Set text to synthesize.
                        .withText(text)
                        // Set voice selected by the user.
                        .withVoiceId(voices.get(n).getId())
                        // Set format to MP3.
                        .withOutputFormat(OutputFormat.Mp3);

        // Get the presigned URL for synthesized speech audio stream.
        URL presignedSynthesizeSpeechUrl =
                client.getPresignedSynthesizeSpeechUrl(synthesizeSpeechPresignRequest);

        return presignedSynthesizeSpeechUrl.toString();
    }

    /**
     * Reuses a layout with four options: two are hidden and the other two relabelled as the
     * voices. Either click shows progress, closes the choice and calls init, the first with isMan
     * true.
     */
    public void setBot(BaseActivity view, String text, BotTextResultListener botTextResultListener){
        this.view = view;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view);
        View dialogView = view.getLayoutInflater().inflate(R.layout.chat_setting_dialog_set_time, null);
        dialogBuilder.setView(dialogView);

        TextView one_hour = (TextView) dialogView.findViewById(R.id.one_hour);
        TextView one_day = (TextView) dialogView.findViewById(R.id.one_day);
        dialogView.findViewById(R.id.one_week).setVisibility(View.GONE);
        dialogView.findViewById(R.id.forever).setVisibility(View.GONE);
        ((TextView)dialogView.findViewById(R.id.title)).setText("Озвучить сообщение");
        one_hour.setText("Бот Максим");
        one_day.setText("Бот Татьяна");

        final AlertDialog alertDialog = dialogBuilder.create();
        one_hour.setOnClickListener(v -> {
            view.showProgressDialog(true);
            alertDialog.cancel();
            init(text, true, botTextResultListener);
        });

        one_day.setOnClickListener(v -> {
            view.showProgressDialog(true);
            alertDialog.cancel();
            init(text, false, botTextResultListener);
        });
        alertDialog.show();
    }

    /**
     * A true result calls the listener without hiding the progress dialog. A false result or an
     * error only hides it.
     */
    private void saveResult(String url) {
        saveToFileDis = Observable
                .just(1)
                .subscribeOn(Schedulers.computation())
                .map(integer -> download(url))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                            if (success)
                                botTextResultListener.onSuccess();
                            else view.hideProgressDialog();
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            view.hideProgressDialog();
                        });
    }

    /**
     * Reads the whole response into memory in 50-byte chunks, then writes it at once to 1.3gp
     * under the external storage root, truncating any earlier file. Returns false only when an
     * IOException is thrown.
     */
    public boolean download(String urlStr) {
        BufferedInputStream in = null;
        InputStream is = null;
        URLConnection uconn = null;
        FileOutputStream fos = null;
        boolean success = true;
        // File(dir, child) treats the leading slash as relative, so the target is dir/1.3gp.
        String f = "/1.3gp";
        try {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath());
            URL url = new URL(urlStr);
            File file = new File(dir, f);
            uconn= url.openConnection();
            is = uconn.getInputStream();
            in = new BufferedInputStream(new BufferedInputStream(is));

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            byte[] data = new byte[50];
            int current;
            while((current = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, current);
            }

            // The file is opened only after the stream is fully read, so a failed download never
            // truncates the previous file.
            fos = new FileOutputStream(file);
            fos.write(buffer.toByteArray());
            fos.close();
            is.close();
            in.close();
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Closes whatever was opened when an exception hit before the closes above; after a
            // normal run these repeat closes change nothing.
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            try { if (in != null) in.close(); } catch (IOException ignored) { }
            try { if (is != null) is.close(); } catch (IOException ignored) { }
        }
        return success;
    }

    /**
     * Called on the main thread after the audio file has been written.
     */
    public interface BotTextResultListener{
        void onSuccess();
    }
}
