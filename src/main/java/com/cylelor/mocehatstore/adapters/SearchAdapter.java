/*
 * Supplies the rows of a medicine search list, each showing a product id, a name, the first
 * category name and an icon chosen from the entry's CategoryName. The constructor fixes whether
 * the search icon shows and which screen hosts the list. The cancel icon's click handler uses that
 * second flag to cast the context to ViewPrescription or OrderDetailsActivity and ask it to hide
 * the searched list. getView inflates a row and its ViewHolder only when no recycled view is
 * given, then rebinds the text and icon on every call.
 */
package com.cylelor.mocehatstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.SearchMedicineEntity;
import com.cylelor.mocehatstore.NewUI.FontelloIconTextView;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.activities.ViewPrescription;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private static class ViewHolder {
        public RobotoTextView medName;
        TextView tv_catrgory, productId;
        ImageView search_image;
        FontelloIconTextView search_icon, cancel_icon;

        public View icon;
    }

    /**
     * Neither flag changes after construction: showSearchMed is read when a row is inflated, and
     * isFromPresActivity is read when the cancel icon is clicked.
     */
    boolean showSearchMed = false, isFromPresActivity = false;
    /**
     * Holds the entry of the row most recently bound, and is overwritten on every getView call.
     */
    private SearchMedicineEntity medicine;
    private LayoutInflater mInflater;
    private ArrayList<SearchMedicineEntity> mMedicines;
    Context activity;
    String searchedText;

    public SearchAdapter(Context context, ArrayList<SearchMedicineEntity> medicines, boolean isSearch, String sText, boolean isFromViewPresAct) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMedicines = medicines;
        showSearchMed = isSearch;
        searchedText = sText;
        activity = context;
        isFromPresActivity = isFromViewPresAct;

    }

    @Override
    public int getCount() {
        return mMedicines.size();
    }

    @Override
    public Object getItem(int position) {
        return mMedicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes if its place in the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_med_item_list_view, parent, false);
            holder = new ViewHolder();
            holder.medName = (RobotoTextView) convertView.findViewById(R.id.search_text);
            holder.tv_catrgory = (TextView) convertView.findViewById(R.id.MedicineType);
            holder.productId = (TextView) convertView.findViewById(R.id.productID);
            holder.search_image = (ImageView) convertView.findViewById(R.id.search_image);
            holder.search_icon = (FontelloIconTextView) convertView.findViewById(R.id.search_icon);
            holder.cancel_icon = (FontelloIconTextView) convertView.findViewById(R.id.cancel_icon);
            // Visibility and the click listener are set only on inflation, and recycled rows keep
            // them, which works because the flags never change. The cancel icon ends up hidden in
            // both branches.
            if (showSearchMed) {
                holder.search_icon.setVisibility(View.VISIBLE);
                holder.cancel_icon.setVisibility(View.GONE);
            } else {
                holder.search_icon.setVisibility(View.GONE);
                holder.cancel_icon.setVisibility(View.GONE);
            }

            holder.cancel_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast has to match the host screen the constructor was told about; if
                        // the context is some other type, the ClassCastException is caught and
                        // only printed.
                        if (isFromPresActivity) {
                            ((ViewPrescription) activity).hideSearchedListview();
                        } else {
                            ((OrderDetailsActivity) activity).hideSearchedMedListview();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        medicine = mMedicines.get(position);
        holder.productId.setText(medicine.ProductId);
        holder.medName.setText(medicine.Name);
        // Cleared first so that a recycled row whose entry has a null category list does not keep
        // the previous entry's category.
        holder.tv_catrgory.setText("");
        if (medicine.categories != null) {

            // Only index 0 sets the text, so the row shows the first category's name; an empty
            // list leaves the field blank.
            for (int i = 0; i < medicine.categories.size(); i++) {
                if (i == 0) {
                    String presOrNonPres = medicine.categories.get(i).CategoryName;
                    holder.tv_catrgory.setText(presOrNonPres);
                }
            }

        }

        String medType = medicine.CategoryName;

        if (medType != null) {
            if (medType.equalsIgnoreCase("Vaccines / Injections")) {
                holder.search_image.setBackgroundResource(R.drawable.injection_icon);
            } else if (medType.equalsIgnoreCase("Tablets & Capsules") || medType.equalsIgnoreCase("Tablets and Capsules") || medType.equalsIgnoreCase("Schedule H1 Drugs")
                    || medType.equalsIgnoreCase("Mutivitamins/ Multiminerals/ Anti-thyroid drugs") || medType.equalsIgnoreCase("Multi-Vitamins/ Minerals/ Others")
                    || medType.equalsIgnoreCase("Prescription Medicines")) {
                holder.search_image.setBackgroundResource(R.drawable.tablets_icon);
            } else if (medType.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") || medType.equalsIgnoreCase("Syrups/ Drops")) {
                holder.search_image.setBackgroundResource(R.drawable.cream_icon);
            } else
                holder.search_image.setBackgroundResource(R.drawable.cream_icon);
        } else {
            holder.search_image.setBackgroundResource(R.drawable.info_outline);
        }

        // Every path through this block sets the background, so its choice replaces whatever the
        // block above set. Matching ignores case: "SYRUP" gives the syrup icon, "Tablets" gives
        // the tablets icon, and a value in none of the lists, such as "Prescription Medicines",
        // gives the otcproducts icon.
        if (medType != null) {
            if (medType.equalsIgnoreCase("Vaccines / Injections") || medType.equalsIgnoreCase("Injection")) {
                holder.search_image.setBackgroundResource(R.drawable.injection_icon);
            } else if (medType.equalsIgnoreCase("Tablets & Capsules") || medType.equalsIgnoreCase("Tablets and Capsules") || medType.equalsIgnoreCase("Schedule H1 Drugs")
                    || medType.equalsIgnoreCase("Cream") || medType.equalsIgnoreCase("Tablets") || medType.equalsIgnoreCase("Capsules") || medType.equalsIgnoreCase("Miscellaneous") ||
                    medType.equalsIgnoreCase("Multi-Vitamins/ Minerals/ Others")) {
                holder.search_image.setBackgroundResource(R.drawable.tablets_icon);
            } else if (medType.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") || medType.equalsIgnoreCase("Syrup") || medType.equalsIgnoreCase("Syrups/ Drops")) {
                holder.search_image.setBackgroundResource(R.drawable.syrup);
            } else
                holder.search_image.setBackgroundResource(R.drawable.otcproducts);
        } else {
            // A null CategoryName also falls back to the otcproducts icon.
            holder.search_image.setBackgroundResource(R.drawable.otcproducts);
        }

        return convertView;
    }
}
