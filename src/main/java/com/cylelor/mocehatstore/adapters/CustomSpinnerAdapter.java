/*
 * Fills a spinner from a list of strings, using the same row layout for both the closed view and
 * the dropdown view. In colour mode, positions 0 through 4 show a dot glyph in a colour set for
 * that position, followed by the label in black. The two parts are built as HTML font tags and
 * parsed with Html.fromHtml, and rows past position 4 stay blank. Without colour mode the label is
 * plain black text. Exceptions thrown while building or binding a row are printed and then
 * ignored.
 */
package com.cylelor.mocehatstore.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter {
    Context context;
    public LayoutInflater inflater;
    LoginCredentials loginCredentials;
    ArrayList<String> arrayList = new ArrayList<String>();
    MerchantMainActivity mainActivity;
    boolean isColorName= false;

    /**
     * isColorText chooses between the dotted, coloured rendering and plain labels for every row.
     */
    public CustomSpinnerAdapter(Context cont, int resource, ArrayList<String> array, boolean isColorText) {
        super(cont, resource, array);
        try {
            // getContext already works here because super has stored cont.
            inflater = LayoutInflater.from(getContext());
            loginCredentials = LoginCredentials.getInstance(context);
            // Keeps the same list object that was given to super, so positions read here match
            // what the ArrayAdapter counts.
            arrayList = array;
            mainActivity = new MerchantMainActivity();
            context = cont;
            isColorName = isColorText;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The dropdown and the closed spinner both delegate to getCustomView, so they look the same.
     */
    @Override
    public View getDropDownView(int position, View convertView,  ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when there is no view to reuse; the holder is stored as the view's tag and
        // read back on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.spinner_color_item_add_medicine, null);
            viewHolder.colorName = (RobotoTextView) convertView.findViewById(R.id.colornameText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Cleared first because views are reused; in colour mode, positions past 4 match no branch
        // and so stay blank.
        viewHolder.colorName.setText("");

        try {
             // A null element makes toString throw, and the catch below leaves the row blank.
             String colorName    = arrayList.get(position).toString();
            if(isColorName){
                // Dot colours by position: 0 and 1 white, 2 green, 3 blue, 4 red, with the label
                // always in black.
                if(position == 0){
                    if(colorName != null){
                        // The colour int from getColor is joined into the font tag as a decimal
                        // number.
                        String dotted = "<font color=" + context.getResources().getColor(R.color.white) + ">"+context.getString(R.string.dotted)+"</font>";
                        String colorname = "<font color=" + context.getResources().getColor(R.color.black) + ">"+colorName+"</font>";
                        dotted=dotted+colorname;
                        // The SPANNABLE buffer type keeps the colour spans produced by fromHtml.
                        viewHolder.colorName.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);
                    }
                }else if(position == 1){
                    if(colorName != null){
                        String dotted = "<font color=" + context.getResources().getColor(R.color.white) + ">"+context.getString(R.string.dotted)+"</font>";
                        String colorname = "<font color=" + context.getResources().getColor(R.color.black) + ">"+colorName+"</font>";
                        dotted=dotted+colorname;
                        viewHolder.colorName.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);
                    }
                }else if(position == 2){
                    if(colorName != null){
                        String dotted = "<font color=" + context.getResources().getColor(R.color.Green) + ">"+context.getString(R.string.dotted)+"</font>";
                        String colorname = "<font color=" + context.getResources().getColor(R.color.black) + ">"+colorName+"</font>";
                        dotted=dotted+colorname;
                        viewHolder.colorName.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);
                    }
                }else if(position == 3){
                    if(colorName != null){
                        String dotted = "<font color=" + context.getResources().getColor(R.color.Blue) + ">"+context.getString(R.string.dotted)+"</font>";
                        String colorname = "<font color=" + context.getResources().getColor(R.color.black) + ">"+colorName+"</font>";
                        dotted=dotted+colorname;
                        viewHolder.colorName.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);
                    }
                }else if(position == 4){
                    if(colorName != null){
                        String dotted = "<font color=" + context.getResources().getColor(R.color.red) + ">"+context.getString(R.string.dotted)+"</font>";
                        String colorname = "<font color=" + context.getResources().getColor(R.color.black) + ">"+colorName+"</font>";
                        dotted=dotted+colorname;
                        viewHolder.colorName.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);
                    }
                }
            }else {
                // In plain mode the text colour is set on every bind, so a reused view cannot keep
                // an older colour.
                viewHolder.colorName.setText(colorName);
                viewHolder.colorName.setTextColor(context.getResources().getColor(R.color.black));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the label view that was found when the row was inflated.
     */
    private static class ViewHolder {
        RobotoTextView colorName;
        RobotoTextView color;
    }
}
