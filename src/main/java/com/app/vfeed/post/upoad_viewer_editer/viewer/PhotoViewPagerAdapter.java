/*
 * Supplies ViewPager pages that each show one attachment's photo, decoded and scaled on the io
 * scheduler and set on the main thread. The user can toggle each attachment's checked flag. The
 * attachment list is held by reference, so toggles change the caller's models in place, and every
 * toggle rebuilds the checked subset in list order for the item click listener. Each page's
 * SwipeableLayout dims a colour frame while it is dragged and passes a completed swipe to the
 * swiped listener. destroy disposes the pending timer when the host goes away.
 */
package com.app.vfeed.post.upoad_viewer_editer.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.app.vfeed.R;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.adapters.ImageRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ua.zabelnikov.swipelayout.layout.frame.SwipeableLayout;
import ua.zabelnikov.swipelayout.layout.listener.OnLayoutPercentageChangeListener;
import ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener;

public class PhotoViewPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Receives the checked subset. checkClick and updateButtons call it without a null check, so
     * it must be set before either of them runs.
     */
    private ImageRecyclerAdapter.ItemClickListener mClickListener;
    /**
     * Shared with ViewPagerActivity through getItems. Its order sets both the page order and the
     * order of the reported checked subset.
     */
    public ArrayList<AttachmentModel> attachmentModels;
    private OnLayoutSwipedListener onLayoutSwipedListener;
    private OnPositionChangeListener onPositionChangeListener;
    private Disposable timerClickObservable = null;
    /**
     * Pending 200 ms timer that restores canClick. It is replaced on every drag update, so only
     * the one from the latest update fires.
     */
    private Disposable timerClearObservable = null;
    /**
     * Cleared while a page is being dragged and set back 200 ms after the last drag update.
     */
    boolean canClick = true;

    public PhotoViewPagerAdapter(Context context, ArrayList<AttachmentModel> attachmentModels) {
        this.context = context;
        this.attachmentModels = attachmentModels;
        notifyDataSetChanged();
    }

    public void setOnLayoutSwipedListener(OnLayoutSwipedListener onLayoutSwipedListener) {
        this.onLayoutSwipedListener = onLayoutSwipedListener;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.onPositionChangeListener = onPositionChangeListener;
    }

    public ArrayList<AttachmentModel> getItems() {
        return attachmentModels;
    }

    /**
     * Calls updateButtons at once, so the listener sees the initial checked subset right away, for
     * example an empty list when nothing starts checked.
     */
    public void setClickListener(ImageRecyclerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
        updateButtons();
    }

    /**
     * Reports the checked subset without toggling anything. A fresh list is built on each call.
     */
    public void updateButtons() {
        ArrayList<AttachmentModel> resultAttachmentModels = new ArrayList<>();
        for (int i = 0; i < attachmentModels.size(); i++) {
            if (attachmentModels.get(i).isChecked()) {
                resultAttachmentModels.add(attachmentModels.get(i));
            }
        }
        mClickListener.onItemClick(resultAttachmentModels);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager can call this again for a page that is already primary, so listeners may get
        // the same position more than once.
        if (onPositionChangeListener != null) {
            onPositionChangeListener.onChange(position);
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to the container below. The returned view is also
        // the page key that isViewFromObject compares and destroyItem removes.
        View view = inflater.inflate(R.layout.item_upload_viewer, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        showPhoto(imageView, attachmentModels.get(position).getUrl());
        View colorFrame = view.findViewById(R.id.colorContainer);
        SwipeableLayout swipeableLayout = view.findViewById(R.id.swipeableLayout);
        swipeableLayout.setOnLayoutPercentageChangeListener(new OnLayoutPercentageChangeListener() {
            // Alpha the previous animation ended at, so each new animation starts where the last
            // one stopped.
            private float lastAlpha = 1f;
            private float hist = -100f;

            @Override
            public void percentageY(float percentage) {
                // Alpha falls by half the drag percentage. For example, 0.6 animates from the last
                // alpha down to 1 - 0.3 = 0.7.
                AlphaAnimation alphaAnimation = new AlphaAnimation(lastAlpha, (1 - percentage / 2));
                alphaAnimation.setDuration(300);
                colorFrame.startAnimation(alphaAnimation);
                lastAlpha = (1 - percentage / 2);
                canClick = false;
                // Disposing the previous timer restarts the 200 ms wait on every update.
                if (timerClearObservable != null) {
                    timerClearObservable.dispose();
                }
                // interval keeps ticking, so the first tick disposes its own subscription and the
                // timer acts as a one-shot delay.
                timerClearObservable =
                        Observable.interval(200, TimeUnit.MILLISECONDS)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    canClick = true;
                                    if (timerClearObservable != null) {
                                        timerClearObservable.dispose();
                                    }
                                });
            }
        });
        swipeableLayout.setOnSwipedListener(new OnLayoutSwipedListener() {
            @Override
            public void onLayoutSwiped() {
                // Without a swipe listener, a completed swipe is ignored here.
                if (onLayoutSwipedListener != null) {
                    onLayoutSwipedListener.onLayoutSwiped();
                }
            }
        });
        // Tapping the page toggles the attachment at the position this page was created for.
        view.findViewById(R.id.click_layout).setOnClickListener(v -> checkClick(position));
        container.addView(view);
        return view;
    }

    /**
     * Disposes any pending timers. ViewPagerActivity calls this from onDestroy so no tick runs
     * after the screen is gone.
     */
    public void destroy() {
        if (timerClickObservable != null) {
            timerClickObservable.dispose();
        }
        if (timerClearObservable != null) {
            timerClearObservable.dispose();
        }
    }

    /**
     * Flips the checked flag, then reports every checked attachment in list order, not click
     * order. With A, B, C and B already checked, tapping C reports [B, C].
     */
    public void checkClick(int position) {
        if (attachmentModels.get(position).isChecked()) {
            attachmentModels.get(position).setChecked(false);
        } else {
            attachmentModels.get(position).setChecked(true);
        }
        ArrayList<AttachmentModel> resultAttachmentModels = new ArrayList<>();
        for (int i = 0; i < attachmentModels.size(); i++) {
            if (attachmentModels.get(i).isChecked()) {
                resultAttachmentModels.add(attachmentModels.get(i));
            }
        }
        mClickListener.onItemClick(resultAttachmentModels);
    }

    /**
     * Decoding runs on the io scheduler and the bitmap is set on the main thread. An error is
     * ignored and the ImageView keeps its inflated content.
     */
    private void showPhoto(ImageView imageView, String outputUrl) {
        Observable.just(outputUrl)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        return getBitmap(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Runs off the main thread inside showPhoto's map step.
     */
    private Bitmap getBitmap(String inputUrl) {
        return Utils.scaleDown(Utils.getBitmapSdcard(inputUrl));
    }


    @Override
    public int getCount() {
        // The page count follows the size of the shared list.
        return attachmentModels.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
}
