/*
 * Builds a tappable location card inside the given layout: a static map image for the coordinates,
 * then a one-line title and the city below it, on a bordered background. map parses the
 * coordinates and stores the context that getWidthDisplay reads. It then creates the views in
 * order and loads the image with Picasso. A tap on the card is handed to CLickMap with the raw
 * strings. pxToDp scales a value by the screen density.
 */
package com.app.vfeed.section.newsFeed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.utils.CLickMap;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GoogleMapUrl;
import com.app.vfeed.utils.PxToDp;
import com.google.android.gms.maps.MapsInitializer;
import com.squareup.picasso.Picasso;

public class Map {

    private ImageView imageView;
    private Context context;
    private double latitude;
    private double longitude;


    public void map(LinearLayout layout, String lat, String lon, String title, String city) {
        context = layout.getContext();
        // Double.valueOf throws for text that is not a number, so lat and lon must be numeric
        // strings.
        latitude = Double.valueOf(lat);
        longitude = Double.valueOf(lon);

        LinearLayout llGeneral = new LinearLayout(context);
        llGeneral.setOnClickListener(v -> {
            // Each tap creates a new CLickMap from the original coordinate strings and the title.
            new CLickMap(lat, lon, title);
        });

        llGeneral.setOrientation(LinearLayout.VERTICAL);
        layout.addView(llGeneral);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pxToDp(context, 144));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(params);
        // This padding goes on the caller's layout, not on the card.
        layout.setPadding(pxToDp(context, 8), new PxToDp().dpToPx(context, 10), pxToDp(context, 8), 0);

        imageView = new ImageView(context);
        llGeneral.addView(imageView);

        // The map URL asks for the screen width minus 16 scaled units by 144 scaled units; at
        // density 2 on a 1080 px wide screen that is 1080 - 32 = 1048 by 288.
        String urlStr = GoogleMapUrl.getUrl(String.valueOf(latitude), String.valueOf(longitude), //Ширина и Высота включают внутренние отступы
                getWidthDisplay() - pxToDp(context, 16), pxToDp(context, 144));

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picasso resizes to the screen width minus 32 scaled units and crops the centre; at
        // density 2 on a 1080 px screen that is 1016 by 288.
        Picasso.with(context).load(urlStr)
                .resize(getWidthDisplay() - pxToDp(context, 32), pxToDp(context, 144))
                .centerCrop()
                .into(imageView);

        MapsInitializer.initialize(context);

        TextView tvName = new TextView(context);
        llGeneral.addView(tvName);
        tvName.setMaxLines(1);
        tvName.setTextSize(15);
        // The title colour is a resource id chosen by mode and resolved through ContextCompat.
        int color = R.color.black;
        if (DisplayMetrics.isNightMode()) {
            color = R.color.night_mode_white_text;
        }
        tvName.setTextColor(ContextCompat.getColor(context, color));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvName.setPadding(pxToDp(context, 8), pxToDp(context, 8), pxToDp(context, 8), 0);
        tvName.setText(title);

        TextView tvCity = new TextView(context);
        llGeneral.addView(tvCity);
        tvCity.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
        tvCity.setTextSize(14);
        tvCity.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        tvCity.setPadding(pxToDp(context, 8), 0, pxToDp(context, 8), pxToDp(context, 8));
        tvCity.setText(city);


        // Night mode picks the other border drawable for the card.
        int borderLayout = R.drawable.borderllayout;
        if (DisplayMetrics.isNightMode()) {
            borderLayout = R.drawable.border_layout_hight_mode;
        }
        llGeneral.setBackgroundResource(borderLayout);

    }


    /**
     * Multiplies by the display density and rounds; 144 at density 2.75 gives 396.
     */
    private int pxToDp(Context context, int value) {
        Resources r = context.getResources();
        return Math.round(value * r.getDisplayMetrics().density);
    }


    /**
     * Reads the width of the default display in pixels through the context stored by map, so it
     * works only after map has set that field.
     */
    private int getWidthDisplay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

}
