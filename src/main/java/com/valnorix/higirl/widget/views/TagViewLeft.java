/*
 * Left-facing TagView: inflates its layout into itself and wires the inherited fields to the
 * inflated children. It then starts the icon loop through bindTagInfo, before any tag data exists.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class TagViewLeft extends TagView {

    public TagViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_tag_left, this);
        text = (TextView) findViewById(R.id.text);
        // Alpha 178 of 255 is about 70% opaque; the text view in the inflated layout needs a
        // background for this call.
        text.getBackground().setAlpha(178);
        text.setVisibility(View.VISIBLE);
        primaryIcon = (ImageView) findViewById(R.id.blackIcon1);
        secondaryIcon = (ImageView) findViewById(R.id.blackIcon2);
        brandIconView = (ImageView)findViewById(R.id.brandIcon);
        geoIconView = (ImageView)findViewById(R.id.geoIcon);
        activeIcon = brandIconView;
        // With tagInfo still null the text keeps its layout content, but the animation loop starts
        // on the brand icon.
        bindTagInfo();
    }

}
