/*
 * Shows one order to the merchant and lets them edit it: line items, the delivery charge, the
 * order status and the prescription. onViewCreated loads the stored activity record for the order
 * id in the arguments into activityEntity, parses its items into medicinesCart, and shows totals,
 * coupon discount, prescription and status. The add and edit dialogs change medicinesCart in
 * place, then call ReformatData3Name, updateTotal and reCalculateCouponCode. updateTotal runs
 * applyCoupon and then UpdateActivityDetailsTable, which hands the changed entity back for
 * storage. Status changes go from the spinner to a confirm dialog, and for cancellation a reason
 * dialog, before OrderDetailsActivity.persistChangesToDB.
 */
package com.cylelor.mocehatstore.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatFragment1;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.CouponCodeEntity;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.MedicinePriceDetails;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.Models.SearchMedicineEntity;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.activities.ViewPrescription;
import com.cylelor.mocehatstore.adapters.CustomSpinnerAdapter;
import com.cylelor.mocehatstore.adapters.OrderCartListAdapter;
import com.cylelor.mocehatstore.adapters.SearchAdapter;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.AttatchmentsEntity;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.OrderItems;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.cylelor.mocehatstore.webserviceHelpers.GetMedicineDescription;
import com.cylelor.mocehatstore.webserviceHelpers.GetPrescriptionFile;
import com.cylelor.mocehatstore.webserviceHelpers.GetSearchedMedicinesName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that must be hosted by OrderDetailsActivity, because getActivity() is cast to it for
 * the title, the screen refresh and saving. Almost every entry point wraps its body in try/catch
 * and only prints the stack trace. A failure part-way through therefore leaves the screen as far
 * as it got instead of closing it. The fragment's own onItemSelected and onNothingSelected bodies
 * are empty; the status spinner uses its own listener, set in FillSpinnerItem.
 */
public class OrderDetailsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    String TAG = "OrderDetailsFragment";
    View rootView;

    ImageView image;
    Button addButton;
    /**
     * Editable cart of order lines. The same list object is handed to myOrdersListAdapter, so
     * adding, editing and coupon code change it in place and then call notifyDataSetChanged. A
     * header view is added to medicinesCartLV, so list row position p maps to cart index p - 1.
     */
    List<OrderItems> medicinesCart;
    ListView medicinesCartLV;
    LinearLayout bill_required_layout,customer_details_layout;
    RobotoTextView billRequire,customer_details_text;
    LinearLayout ll_presdetails;
    /**
     * Static, so every instance of this fragment shares it. onResume sets it true, onPause sets it
     * false, and isIsScreenVisible reports it.
     */
    public static boolean isScreenVisible = false;
    /**
     * Shop-wide default discount. parseMedicinesFromString takes it from loginCredentials and
     * removes every non-digit, so a stored 1,500 becomes 1500. It prefills the add dialog's
     * discount box and is the discount given to every line parsed from the delimited item string.
     */
    String discountAmount = null;
    LinearLayout add_medicine_layout;


    LinearLayout item_top_layout;
    RelativeLayout get_customer_details;
    public RelativeLayout requestprescriptionLayout;
    public RelativeLayout addChargeLayout;
    public RelativeLayout addChargeOnlyLayout;
    LinearLayout viewPresAddCharFullLayout;
    public TextView prescriptionDetails;
    public Spinner statusSpinner;
    public TextView status_text;
    RelativeLayout overAllPriceRelaLayout;
    public RelativeLayout prescriptionLinearLayout;
    public TextView prescriptionText;
    RelativeLayout couponDiscountLayout,couponDiscountYouSavedLayout;
    OrderCartListAdapter myOrdersListAdapter;
    RobotoTextView recalculateCoupon,couponDiscount,priceYouSaved;
    ImageView info_AppliedDiscount;
    AttatchmentsEntity attatchmentsEntity;
    /**
     * Price parts. updateTotal resets subTotalPrice and minOrderChargePrice on each call, but
     * serviceChargePrice and packingChargePrice keep their last value when their text views are
     * empty. overAllPrice is the sum of the four, and applyCoupon then lowers it in place.
     */
    private double subTotalPrice = 0;
    private double serviceChargePrice = 0;
    private double packingChargePrice = 0;
    private double minOrderChargePrice = 0;
    private double overAllPrice = 0;

    DecimalFormat twoDecPlace = null;

    /**
     * Last non-zero formatted grand total with its dots removed. updateTotal writes it, and
     * UpdateActivityDetailsTable copies it into activityEntity.OrdeTotal when the two differ.
     */
    String ordeTotalUpdated = null;
    /**
     * Item string as it stood when the order was parsed. UpdateActivityDetailsTable compares
     * activityEntity.OrderItemString with it to decide whether the string changed.
     */
    String OrderItemStringPrevious = null;

    public TextView packingChargeRsTextV,packingChargePriceValueTextV;
    public TextView serviceChargeRsTextV,serviceChargePriceValueTextV;
    public TextView miniOrderChargeRsTextV, miniOrderChargePriceValueTextV;
    public TextView subTotalRsTextV, subTotalPriceValueTextV;
    public TextView totalRsText, totalPriceValueTextV;
    RelativeLayout toplinearlayout;
    LinearLayout halfScreenRelaLayout,doctNameLayout,patientNameLayout,
            toplinearlayoutDetails;
    CardView orderDetailsCard;
    View divider;

    ActivityEntity activityEntity;
    String orderGuid;
    byte[] pictureBytes = null;
    public static String ActivityID = "";
    Bitmap bitmap = null;
    /**
     * orderCurrentStatus is the status label that gates the add, edit, charge and prescription
     * actions; FillSpinnerItem sets it from the spinner. orderCurrentStatusToast is the last
     * confirmed status, and the spinner listener compares each new selection with it. orderStatus
     * is derived from the entity's Option flags in setOrderDataLocally.
     */
    String orderCurrentStatus = null;
    String orderCurrentStatusToast = null;
    String orderStatus = null;
    /**
     * Text of the service, delivery and packing charge views with separators stripped. updateTotal
     * captures them and UpdateActivityDetailsTable compares them with activityEntity.
     */
    String serviceFeeUpdated = null;
    String deliveryFeeUpdated = null;
    String packingChargeUpdated = null;
    /**
     * Debounce timer for the medicine search. Each keystroke cancels the pending timer and
     * editboxTypeStopDetect starts a new one, so a search runs only after typing pauses. onDestroy
     * cancels it.
     */
    private Timer timer;
    String countryName = null;
    private SwipeRefreshLayout swipeContainer;
    ListView searchedMedListview;
    /**
     * Statuses the spinner offers: the current status first, then the statuses it may move to,
     * filled by setOrderDataLocally. The order matters, because FillSpinnerItem disables positions
     * 1 to 3 while the cart is empty.
     */
    ArrayList<String> availableStatus;
    /**
     * Labels for the color spinner in the add dialog. The first entry is the selectDot prompt,
     * followed by none, green, blue and red.
     */
    ArrayList<String> spinnerColorName;
    MerchantMainActivity mainActivity;
    public RelativeLayout searchLayout;
    LoginCredentials loginCredentials;
    /**
     * Description of the search suggestion picked in the add dialog. It is cleared each time that
     * dialog opens, so category and manufacturer lists from an earlier pick are not copied onto a
     * new line.
     */
    MedicinePriceDetails medDetails;
    private static final String MyPREFERENCES = null;
    ConnectivityHelper connectivityHelper;
    String customerId = null;
    String activityJson = null;

    Gson gson = null;
    SharedPreferences app_preference = null;

    RobotoTextView Save,Refresh;
    GetPrescriptionFile getPrescriptionFile;
    public RelativeLayout belowMedNameLayout;

    public RelativeLayout dollarIconLayout;
    public RelativeLayout bottomAddBillDetailsLayout;


    /**
     * True from onCreateView until the status drop-down is first drawn. While it is true the
     * spinner listener ignores selections, so the initial selection made in code by
     * FillSpinnerItem does not open the confirm dialog.
     */
    boolean isScreenLaunch = false;
    /**
     * Set when a suggestion is picked while a search timer exists. This keeps the setText that
     * writes the picked name from starting another search. The text watcher clears it after that
     * one change.
     */
    boolean isSearchListMedClicked = false;
    String dotted="", colorname="";

    /*Snakbar*/
    CoordinatorLayout snackbarLayout;
    boolean isBackPress = false;
    boolean isEmoijisOpen = false;
    /**
     * The cart adapter's count, read by the status adapter. Zero disables the middle statuses.
     */
    int countListViewItems;
    boolean isLive, isRefresh = false;


    /**
     * Coupon parsed from activityEntity.CouponDiscountDetails on each applyCoupon run. The
     * discount info dialog reads its Description.
     */
    CouponCodeEntity couponEntity;
    /**
     * Set by the add-charge dialog. Once isDeliveryfeeUpdated is true, updateTotal uses
     * newdeliveryFee as the delivery charge instead of activityEntity.DeliveryFee for the rest of
     * this fragment's life.
     */
    boolean isDeliveryfeeUpdated = false;
    long newdeliveryFee = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.activity_order_details_new, container, false);

            halfScreenRelaLayout = (LinearLayout) rootView.findViewById(R.id.top_relative_layout_halfscreen);
            doctNameLayout = (LinearLayout) rootView.findViewById(R.id.doctNamelayout);
            patientNameLayout = (LinearLayout) rootView.findViewById(R.id.patientNamelayout);
            toplinearlayoutDetails = (LinearLayout) rootView.findViewById(R.id.top_linear_layout_inner);
            orderDetailsCard = (CardView) rootView.findViewById(R.id.orderDetailsCardLayout);
            prescriptionText = (TextView) rootView.findViewById(R.id.prescriptionText);
            prescriptionDetails = (TextView) rootView.findViewById(R.id.prescriptionDetails);


            packingChargeRsTextV = (TextView) rootView.findViewById(R.id.packingChargeRupeesText);
            packingChargePriceValueTextV = (TextView) rootView.findViewById(R.id.packingChargetotalPrice);
            statusSpinner = (Spinner) rootView.findViewById(R.id.spinner_myOrder_status);
            status_text = (TextView) rootView.findViewById(R.id.status_text);
            overAllPriceRelaLayout = (RelativeLayout) rootView.findViewById(R.id.overAllPriceLayout);
            prescriptionLinearLayout = (RelativeLayout) rootView.findViewById(R.id.ll_prescription);
            requestprescriptionLayout = (RelativeLayout) rootView.findViewById(R.id.request_prescription);
            addChargeLayout = (RelativeLayout) rootView.findViewById(R.id.addChargeLayout);
            addChargeOnlyLayout = (RelativeLayout) rootView.findViewById(R.id.addChargeOnlyLayout);
            viewPresAddCharFullLayout = (LinearLayout) rootView.findViewById(R.id.bottomFullLayout);
            ll_presdetails = (LinearLayout) rootView.findViewById(R.id.ll_presdetails);
            billRequire = (RobotoTextView) rootView.findViewById(R.id.tv_bill_require);
            customer_details_text = (RobotoTextView) rootView.findViewById(R.id.customer_details_text);
            bill_required_layout = (LinearLayout) rootView.findViewById(R.id.bill_required_layout);
            divider = (View) rootView.findViewById(R.id.divider);
            item_top_layout = (LinearLayout) rootView.findViewById(R.id.item_top_layout);


            customer_details_layout = (LinearLayout) rootView.findViewById(R.id.customer_details_layout);
            get_customer_details = (RelativeLayout) rootView.findViewById(R.id.get_customer_details);
            snackbarLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarLayout);
            image = (ImageView) rootView.findViewById(R.id.image);

            // Starts the launch guard that keeps the first spinner selection from being treated as
            // a change by the user.
            isScreenLaunch = true;
            // Customer details start collapsed. The toggle below flips the visibility, the label
            // and the arrow icon together, so the three always agree.
            customer_details_layout.setVisibility(View.GONE);
            get_customer_details.setVisibility(View.VISIBLE);

            subTotalRsTextV = (TextView) rootView.findViewById(R.id.subToalRupeesText);
            subTotalPriceValueTextV = (TextView) rootView.findViewById(R.id.subTotalprice);

            serviceChargeRsTextV = (TextView) rootView.findViewById(R.id.serviceChargeRupeesText);
            serviceChargePriceValueTextV = (TextView) rootView.findViewById(R.id.serviceChargetotalPrice);

            miniOrderChargeRsTextV = (TextView) rootView.findViewById(R.id.miniOrderChargeRupeesText);
            miniOrderChargePriceValueTextV = (TextView) rootView.findViewById(R.id.miniOrderChargetotalPrice);

            couponDiscountLayout = (RelativeLayout) rootView.findViewById(R.id.couponDiscountLayout);
            info_AppliedDiscount = (ImageView) rootView.findViewById(R.id.info_AppliedDiscount);
            recalculateCoupon = (RobotoTextView) rootView.findViewById(R.id.recalculateCoupon);
            couponDiscount = (RobotoTextView) rootView.findViewById(R.id.couponDiscountToShow);
            couponDiscountYouSavedLayout = (RelativeLayout) rootView.findViewById(R.id.couponDiscountYouSavedLayout);
            priceYouSaved = (RobotoTextView) rootView.findViewById(R.id.priceYouSaved);

            totalRsText = (TextView) rootView.findViewById(R.id.totalRupeesText);
            totalPriceValueTextV = (TextView) rootView.findViewById(R.id.totalPrice);

            get_customer_details.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (customer_details_layout.getVisibility() == View.GONE) {
                        customer_details_layout.setVisibility(View.VISIBLE);
                        customer_details_text.setText(getActivity().getResources().getString(R.string.hideDetails));
                        image.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    } else {
                        customer_details_layout.setVisibility(View.GONE);
                        customer_details_text.setText(getActivity().getResources().getString(R.string.customerDetails));
                        image.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    }

                }
            });



            recalculateCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // This listener returns true, which consumes the event, so the empty click listener
            // above never receives the tap. reCalculateCouponCode runs for every touch event
            // delivered here, not only on release. This call has no try of its own around it.
            recalculateCoupon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    reCalculateCouponCode();
                    return true;
                }
            });


            // Opens the coupon description dialog on ACTION_DOWN only and consumes every event, so
            // the empty click listener set in onViewCreated is never reached.
            info_AppliedDiscount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.coupon_dialog_layout);
                        RobotoTextView couponDesc = (RobotoTextView) dialog.findViewById(R.id.couponDesc);
                        Button ok_couponDialog = (Button) dialog.findViewById(R.id.ok_couponDialog);
                        ok_couponDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // couponEntity is filled by applyCoupon. If it is null or its description
                        // is blank, the dialog shows whatever couponDesc holds in the layout.
                        // Html.fromHtml followed by toString keeps only the visible text of the
                        // description.
                        if (couponEntity != null)
                            if (!StringUtils.isBlank(couponEntity.Description)) {
                                String desc = Html.fromHtml(couponEntity.Description).toString();
                                couponDesc.setText(desc);
                            }
                        dialog.show();
                    }
                    return true;
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Maps a color code to its localized name by comparing it, ignoring case, with the green, blue
     * and red code strings. Any other code, including the literal 0, falls back to noneText.
     * ColorCode must not be null, since equalsIgnoreCase is called on it; the callers check for
     * blank first.
     */
    private String getColorName(String ColorCode) {
        String colorName = getActivity().getResources().getString(R.string.noneText);
        if (ColorCode.equalsIgnoreCase(getString(R.string.colorCodeGreen)))
            colorName = getString(R.string.greenText);
        else if (ColorCode.equalsIgnoreCase(getString(R.string.colorCodeBlue)))
            colorName = getString(R.string.blueText);
        else if (ColorCode.equalsIgnoreCase(getString(R.string.colorCodeRed)))
            colorName = getString(R.string.redText);

        return colorName;
    }

    /**
     * Loads the order and wires the editing screen. The order of steps matters. availableStatus
     * must exist before setOrderDataLocally fills it, and setOrderDataLocally must set
     * activityEntity and orderStatus before parseMedicinesFromString and FillSpinnerItem read
     * them. The list header and footer are added before setAdapter. The arguments must hold
     * OrderId, StoreId and ActivityJson; a missing bundle throws into the outer catch, and the
     * screen is left unwired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try {
            setHasOptionsMenu(true);
            RelativeLayout rela, temp;

            availableStatus = new ArrayList<>();

            spinnerColorName = new ArrayList<>();
            spinnerColorName.add(getString(R.string.selectDot));
            spinnerColorName.add(getString(R.string.noneText));
            spinnerColorName.add(getString(R.string.greenText));
            spinnerColorName.add(getString(R.string.blueText));
            spinnerColorName.add(getString(R.string.redText));

            Bundle bundle = getArguments();
            orderGuid = bundle.getString("OrderId");
            customerId = bundle.getString("StoreId");
            activityJson = bundle.getString("ActivityJson");

            attatchmentsEntity = new AttatchmentsEntity();
            // A plain MerchantMainActivity created with new and never started. It serves only as a
            // holder of helper methods such as getCurrency, getIntValue and the local storage
            // calls.
            mainActivity = new MerchantMainActivity();
            connectivityHelper = new ConnectivityHelper(getActivity());
            // Connectivity is sampled here and again in onResume, onPause and the status dialog;
            // isLive holds the latest result.
            isLive = connectivityHelper.isConnected();
            gson = new Gson();
            activityEntity = new ActivityEntity();


            // The same preferences file is read again in applyCoupon for the per-order discount
            // keys.
            app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            countryName = app_preference.getString("CountryName", null);

            twoDecPlace = new DecimalFormat("####0.00");
            toplinearlayout = (RelativeLayout) view.findViewById(R.id.top_linear_layout);
            medicinesCartLV = (ListView) view.findViewById(R.id.listview_orderno_medlist);

            loginCredentials = LoginCredentials.getInstance(getActivity());
            addButton = (Button) view.findViewById(R.id.btn_additems);
            add_medicine_layout = (LinearLayout) view.findViewById(R.id.add_medicine_layout);


            info_AppliedDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Adding lines is blocked once the order is Processing, Dispatch, Delivered, Completed
            // or Cancelled. Each blocked status shows its own toast except Processing, where the
            // tap does nothing visible.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (orderCurrentStatus != "null" && (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus))
                                || orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)) || orderCurrentStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus)))) {
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.deliveredStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.complStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.cancelStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.dispatchStatusNotChange), Toast.LENGTH_SHORT).show();
                        } else {
                            // Builds a fresh add dialog on each tap. The fields for the search
                            // list, the search layout and the below-name layout are pointed at
                            // this dialog's views, so getItemList updates the dialog now on
                            // screen.
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.order_update_dialog);
                            dialog.setTitle(getString(R.string.addMedDailogTitle));
                            // A new dialog has no picked suggestion yet.
                            medDetails = null;

                            dollarIconLayout = (RelativeLayout) dialog.findViewById(R.id.addetailslaoyutRight);
                            dollarIconLayout.setVisibility(View.GONE);
                            bottomAddBillDetailsLayout = (RelativeLayout) dialog.findViewById(R.id.AddMedTopLayout);
                            bottomAddBillDetailsLayout.setVisibility(View.GONE);
                            final EditText medicineNameET = (EditText) dialog.findViewById(R.id.et_medicine_name);
                            final EditText quantityET = (EditText) dialog.findViewById(R.id.et_quantity);
                            final EditText mrpET = (EditText) dialog.findViewById(R.id.et_mrp);
                            final EditText discountET = (EditText) dialog.findViewById(R.id.et_discount);
                            final RobotoTextView newProductId = (RobotoTextView) dialog.findViewById(R.id.productID);
                            // The discount box starts with the shop default from discountAmount.
                            // Picking a suggestion overwrites it with that product's own discount.
                            discountET.setText(discountAmount);

                            final Button addButtonDialog = (Button) dialog.findViewById(R.id.dialogButtonOK);

                            searchedMedListview = (ListView) dialog.findViewById(R.id.search_list_view);
                            searchLayout = (RelativeLayout) dialog.findViewById(R.id.recentSearchLAyout);
                            belowMedNameLayout = (RelativeLayout) dialog.findViewById(R.id.belowMedNameLayout);
                            Spinner dottedSpinner = (Spinner) dialog.findViewById(R.id.dottedTextspinner);
                            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(OrderDetailsFragment.this.getActivity(), R.layout.spinner_item, spinnerColorName, true);
                            dottedSpinner.setAdapter(adapter);

                            final RobotoTextView tvcolorCode = (RobotoTextView) dialog.findViewById(R.id.colorCode);
                            final RobotoTextView colorNameText = (RobotoTextView) dialog.findViewById(R.id.colorTextV);
                            final ImageView medicine_color = (ImageView) dialog.findViewById(R.id.medicine_color);


                            colorNameText.setText(getString(R.string.noneText));

                            // Validates and adds the line. A blank name does nothing, and a
                            // quantity of exactly 0 shows a toast; both leave the dialog open.
                            // Empty or non-numeric discount or MRP text makes Double.valueOf or
                            // parseDouble throw into the outer catch, so nothing is added and the
                            // dialog stays open.
                            addButtonDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SearchMedicineEntity medExistOrNot = new SearchMedicineEntity();
                                    try {
                                        OrderItems newMedicine = new OrderItems();
                                        String medName = medicineNameET.getText().toString();
                                        String quantity = quantityET.getText().toString().trim();
                                        String dotSpinnerText = colorNameText.getText().toString();
                                        if (dotSpinnerText.contains(getString(R.string.dotted)))
                                            dotSpinnerText.replace(getString(R.string.dotted), "");
                                        String productID = newProductId.getText().toString();

                                        if (!medName.trim().equalsIgnoreCase("") && medName.length() != 0) {
                                            if (quantity.equalsIgnoreCase("0")) {
                                                Toast.makeText(getActivity(), getString(R.string.quantityCountMessage), Toast.LENGTH_SHORT).show();
                                            } else {
                                                newMedicine.ProductName = medName;
                                                newMedicine.Quantity = mainActivity.getIntValue(quantityET.getText().toString());
                                                newMedicine.Discount = Double.valueOf((discountET.getText().toString()));
                                                newMedicine.OriginalProductCost = Double.parseDouble(mrpET.getText().toString());
                                                // Total uses the discount as typed; Price and
                                                // UnitPrice use the rounded one. Example: MRP 10,
                                                // quantity 3 and discount 2.4 give Total 27.6,
                                                // Discount 2, Price 28 and UnitPrice 10 - 2/3 =
                                                // 9.33. The discount is one amount for the whole
                                                // line, not per unit. updateTotal sums Total, so the
                                                // subtotal follows the unrounded figure.
                                                discDouble = 0.0;
                                                discPriceTotal = 0.0;
                                                discDouble = Double.parseDouble(String.valueOf(newMedicine.Discount));
                                                discPriceTotal = newMedicine.OriginalProductCost * newMedicine.Quantity - discDouble;
                                                newMedicine.Total = discPriceTotal;

                                                if (discDouble > 0) {

                                                    newMedicine.Discount = (int) (Math.round(discDouble));
                                                } else {
                                                    newMedicine.Discount = 0;
                                                }
                                                double Totalprice = newMedicine.OriginalProductCost * newMedicine.Quantity - newMedicine.Discount;
                                                // Price is floored at 0 but Total is not. A discount
                                                // of 50 on MRP 10 × 3 gives Price 0 and Total -20.
                                                if (Totalprice < 0)
                                                    Totalprice = 0;
                                                newMedicine.Price = Totalprice;
                                                double unitPrice = newMedicine.OriginalProductCost - (newMedicine.Discount / newMedicine.Quantity);
                                                if (unitPrice < 0)
                                                    unitPrice = 0;
                                                newMedicine.UnitPrice = unitPrice;
                                                // medDetails stays null until a search suggestion is picked
                                                if (medDetails != null) {
                                                    newMedicine.ManufacturerList = medDetails.ManufacturerList;
                                                    newMedicine.CategoryList = medDetails.CategoryList;
                                                }
                                                newMedicine.ColorCode = tvcolorCode.getText().toString();
                                                // medicines entered without a searched product id are stored as suggested products
                                                try {
                                                    // productID is non-empty only after a suggestion was
                                                    // picked, because onItemClick writes it into
                                                    // newProductId. Only then can the new line merge
                                                    // with an existing line of the same product.
                                                    if (productID != null && !productID.equalsIgnoreCase("")) {
                                                        newMedicine.ProductId = Integer.valueOf(productID);
                                                        medExistOrNot = checkMedicineExistOrNot(newMedicine.ProductId, newMedicine.Quantity);
                                                    }
                                                    // Merge case: the existing line keeps its position
                                                    // and gets the summed quantity. Its Total and Price
                                                    // are rebuilt from the new line's MRP and discount.
                                                    // Example: an existing quantity of 2, plus 3 at MRP
                                                    // 10 with discount 1, gives quantity 5 and a Total
                                                    // and Price of 49. newMedicine itself is not added.
                                                    if (medExistOrNot.IsMedicineExist) {
                                                        OrderItems existMedicine = medicinesCart.get(medExistOrNot.Position);
                                                        existMedicine.Quantity = medExistOrNot.TotalQuantity;
                                                        discPriceTotal = 0.0;
                                                        discPriceTotal = newMedicine.OriginalProductCost * existMedicine.Quantity - discDouble;
                                                        existMedicine.Total = discPriceTotal;
                                                        existMedicine.Price = discPriceTotal;
                                                    } else {
                                                        // No match, so the line is appended. A line without
                                                        // a product id is marked SuggestedProduct, gets a
                                                        // random UUID, and is also handed to
                                                        // addSuggestedProduct.
                                                        medicinesCart.add(newMedicine);
                                                        if (StringUtils.isBlank(productID)) {
                                                            newMedicine.ProductType = "SuggestedProduct";
                                                            newMedicine.Id = UUID.randomUUID().toString();
                                                            mainActivity.addSuggestedProduct(getActivity(), newMedicine);
                                                        }
                                                    }

                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                // orderGuid must parse as an integer. The order id
                                                // is stamped after the merge decision, so in a merge
                                                // it lands on newMedicine, which is not in the cart.
                                                newMedicine.OrderId = Integer.valueOf(orderGuid);
                                                // Refresh order: redraw the rows, rebuild
                                                // activityEntity.OrderItemString, recompute and save
                                                // the totals, then let reCalculateCouponCode rewrite
                                                // per-line discounts. For coupon types 2, 5 and 6
                                                // that call runs updateTotal again.
                                                myOrdersListAdapter.notifyDataSetChanged();
                                                ReformatData3Name(medicinesCart);
                                                updateTotal();

                                                try {
                                                    reCalculateCouponCode();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                dialog.dismiss();
                                            }
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            // Search debounce: every text change cancels the pending timer. Text
                            // of 2 to 25 characters that did not come from picking a suggestion
                            // schedules getItemList after 600 ms. Any other text hides the
                            // suggestion list and shows the price fields again. The pick flag is
                            // cleared after one change, so only the setText that follows a pick is
                            // skipped.
                            medicineNameET.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    try {
                                        if (timer != null) {
                                            timer.cancel();
                                        }

                                        String searchText = medicineNameET.getText().toString();

                                        if (!isSearchListMedClicked && (searchText.length() >= 2) && (searchText.length() <= 25)) {
                                            editboxTypeStopDetect(searchText, 600);
                                        } else {
                                            searchedMedListview.setAdapter(null);
                                            searchLayout.setVisibility(View.GONE);
                                            belowMedNameLayout.setVisibility(View.VISIBLE);
                                        }

                                        isSearchListMedClicked = false;

                                        MyHelper.log(TAG, "onTextChanged : " + searchText);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence character, int start, int count, int after) {
                                    MyHelper.log(TAG, "beforeTextChanged : " + character);
                                }

                                @Override
                                @SuppressLint("DefaultLocale")
                                public void afterTextChanged(Editable editable) {
                                    try {
                                        MyHelper.log(TAG, "afterTextChanged : " + editable);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            // Picking a suggestion fills in the name and product id, hides the
                            // list and fetches price details. The placeholder row that contains
                            // the not-found text is ignored; the row holding the raw typed text
                            // passes through. The pick flag is set only when a timer exists, which
                            // is true once any search was scheduled.
                            searchedMedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        try {
                                            hideSoftKeyboard(getActivity(), view);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // The name and the hidden product id are read back from
                                        // the tapped suggestion row's own views.
                                        RelativeLayout Rlayout = (RelativeLayout) view.findViewById(R.id.relative_full);
                                        RobotoTextView mednameTV = (RobotoTextView) Rlayout.findViewById(R.id.search_text);
                                        TextView newProductIdTV = (TextView) Rlayout.findViewById(R.id.productID);
                                        String selectesMedicin = mednameTV.getText().toString();
                                        String productID = newProductIdTV.getText().toString();

                                        if (selectesMedicin != null && !selectesMedicin.equalsIgnoreCase("") && !selectesMedicin.contains(getString(R.string.noMedicineFoundWith))) {
                                            if (timer != null) {
                                                timer.cancel();
                                                timer.purge();
                                                isSearchListMedClicked = true;
                                            }

                                            medicineNameET.setText(selectesMedicin);
                                            medicineNameET.setSelection(medicineNameET.length());
                                            searchedMedListview.setAdapter(null);
                                            searchLayout.setVisibility(View.GONE);
                                            belowMedNameLayout.setVisibility(View.VISIBLE);
                                            newProductId.setText(productID);

                                            // execute().get() waits on the UI thread for the
                                            // description task. On a result, MRP and discount are
                                            // rounded to whole numbers for the boxes (12.5 shows
                                            // as 13), and quantity resets to 1. The result stays
                                            // in the medDetails field so the add click can copy
                                            // its category and manufacturer lists.
                                            GetMedicineDescription async = new GetMedicineDescription(getActivity(), productID);
                                            medDetails = async.execute().get();
                                            if (medDetails != null) {
                                                mrpET.setText("" + (int) Math.round(medDetails.OriginalProductCost));
                                                discountET.setText("" + (int) Math.round(medDetails.Discount));
                                                quantityET.setText("1");
                                                // A null, blank or literal 0 code means white, with
                                                // code #ffffff, and the name keeps the noneText set
                                                // when the dialog opened. Any other code is drawn
                                                // with Color.parseColor, which throws on text it
                                                // cannot parse. That throw ends this handler in the
                                                // catch after the price fields were already filled.
                                                if (medDetails.ColorCode != null) {
                                                    if (!StringUtils.isBlank(medDetails.ColorCode)) {
                                                        if (medDetails.ColorCode.equalsIgnoreCase("0")) {
                                                            tvcolorCode.setText("#ffffff");
                                                            medicine_color.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                                                        } else {
                                                            medicine_color.getBackground().setColorFilter(Color.parseColor(medDetails.ColorCode), PorterDuff.Mode.SRC_ATOP);
                                                            tvcolorCode.setText(medDetails.ColorCode);
                                                            colorNameText.setText(getColorName(medDetails.ColorCode));
                                                        }
                                                    } else {
                                                        tvcolorCode.setText("#ffffff");
                                                        medicine_color.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                                    }
                                                } else {
                                                    tvcolorCode.setText("#ffffff");
                                                    medicine_color.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                                }


                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });


                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Opens the edit dialog for a cart row. Row 0 is the header, so position p edits cart
            // index p - 1. Tapping the header or the footer gives an index outside the cart, so
            // get throws, the inner catch runs, and no dialog appears. The status gate matches the
            // add button, except that Processing has its own toast here.
            medicinesCartLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                    try {
                        if (orderCurrentStatus != "null" && (orderCurrentStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus))
                                || orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)) || orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))) {
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.complStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.cancelStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.deliveredStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.processingStatusNotChange), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.dispatchStatusNotChange), Toast.LENGTH_SHORT).show();
                        } else {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.order_update_dialog);
                            try {
                                final OrderItems selectedMedicine = medicinesCart.get(position - 1);
                                dialog.setTitle(getString(R.string.updateMedDailogTitle));

                                searchedMedListview = (ListView) dialog.findViewById(R.id.search_list_view);
                                searchLayout = (RelativeLayout) dialog.findViewById(R.id.recentSearchLAyout);
                                belowMedNameLayout = (RelativeLayout) dialog.findViewById(R.id.belowMedNameLayout);
                                dollarIconLayout = (RelativeLayout) dialog.findViewById(R.id.addetailslaoyutRight);
                                dollarIconLayout.setVisibility(View.GONE);
                                bottomAddBillDetailsLayout = (RelativeLayout) dialog.findViewById(R.id.AddMedTopLayout);
                                bottomAddBillDetailsLayout.setVisibility(View.GONE);

                                final EditText medicineNameET = (EditText) dialog.findViewById(R.id.et_medicine_name);
                                medicineNameET.setText(selectedMedicine.ProductName);
                                medicineNameET.setSelection(medicineNameET.length());
                                final EditText quantityET = (EditText) dialog.findViewById(R.id.et_quantity);
                                quantityET.setText(String.valueOf(selectedMedicine.Quantity));
                                final EditText mrpET = (EditText) dialog.findViewById(R.id.et_mrp);
                                mrpET.setText("" + (int) Math.round(selectedMedicine.OriginalProductCost));
                                final EditText discountET = (EditText) dialog.findViewById(R.id.et_discount);

                                // The line discount is rounded up for display, so 12.2 shows as
                                // 13.
                                Double totaldisc = selectedMedicine.Discount;
                                long totaldisclongValue = (long) Math.ceil(totaldisc);
                                discountET.setText(String.valueOf(totaldisclongValue));
                                final RobotoTextView newProductId = (RobotoTextView) dialog.findViewById(R.id.productID);
                                final Button updateButtonDialog = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                updateButtonDialog.setText(getString(R.string.updateMedDailogTitle));
                                // newProductId starts as the line's own id. An edit made without
                                // picking a suggestion therefore keeps the product, and the line
                                // stays where it is.
                                newProductId.setText("" + selectedMedicine.ProductId);
                                // Flags a discount above the MRP while typing. The update click
                                // repeats this check and refuses to save.
                                discountET.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String disc = discountET.getText().toString().trim();
                                        if (disc.length() > 0) {
                                            if (Double.valueOf(disc) > Double.valueOf(mrpET.getText().toString().trim())) {
                                                discountET.setError("Discount Cannot be greater than MRP");
                                            }
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                searchedMedListview = (ListView) dialog.findViewById(R.id.search_list_view);
                                searchLayout = (RelativeLayout) dialog.findViewById(R.id.recentSearchLAyout);
                                belowMedNameLayout = (RelativeLayout) dialog.findViewById(R.id.belowMedNameLayout);

                                final ImageView medicine_color = (ImageView) dialog.findViewById(R.id.medicine_color);
                                final RobotoTextView colorNameText = (RobotoTextView) dialog.findViewById(R.id.colorTextV);
                                final RobotoTextView tvcolorCode = (RobotoTextView) dialog.findViewById(R.id.colorCode);

                                // Same color rules as the add dialog, except that a real code here
                                // also sets the color name.
                                if (!StringUtils.isBlank(selectedMedicine.ColorCode)) {
                                    if (selectedMedicine.ColorCode.equalsIgnoreCase("0")) {
                                        tvcolorCode.setText("#ffffff");
                                        medicine_color.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                                    } else {
                                        medicine_color.getBackground().setColorFilter(Color.parseColor(selectedMedicine.ColorCode), PorterDuff.Mode.SRC_ATOP);
                                        tvcolorCode.setText(selectedMedicine.ColorCode);
                                        colorNameText.setText(getColorName(selectedMedicine.ColorCode));
                                    }
                                } else {
                                    tvcolorCode.setText("#ffffff");
                                    medicine_color.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                dialog.show();

                                // Validates the input and writes it back into the same OrderItems
                                // object that sits in the cart, so the row changes without being
                                // replaced. An empty discount becomes 0. A discount above the MRP
                                // sets an error and returns, keeping the dialog open.
                                updateButtonDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SearchMedicineEntity medExistOrNot = new SearchMedicineEntity();
                                        try {
                                            int productIDInt = 0;
                                            String medName = medicineNameET.getText().toString();
                                            String quantity = quantityET.getText().toString().trim();
                                            String dotSpinnerText = colorNameText.getText().toString();
                                            if (dotSpinnerText.contains(getString(R.string.dotted)))
                                                dotSpinnerText.replace(getString(R.string.dotted), "");

                                            if (!medName.trim().equalsIgnoreCase("") && medName.length() != 0) {
                                                if (quantity.equalsIgnoreCase("0")) {
                                                    Toast.makeText(getActivity(), getString(R.string.quantityCountMessage), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String disc = discountET.getText().toString().trim();
                                                    if (disc.length() > 0) {
                                                        if (Double.valueOf(disc) > Double.valueOf(mrpET.getText().toString().trim())) {

                                                            discountET.setError("Discount Cannot be greater than MRP");
                                                            return;
                                                        }
                                                    } else {
                                                        discountET.setText("0");

                                                    }


                                                    selectedMedicine.ProductName = medName;
                                                    selectedMedicine.Quantity = mainActivity.getIntValue(quantityET.getText().toString());
                                                    selectedMedicine.Discount = Double.valueOf((discountET.getText().toString()));
                                                    selectedMedicine.OriginalProductCost = Double.parseDouble(mrpET.getText().toString());
                                                    // Same rounding as in the add dialog: Total uses the
                                                    // typed discount, Price and UnitPrice the rounded
                                                    // one, and the discount counts once per line.
                                                    discDouble = 0.0;
                                                    discPriceTotal = 0.0;
                                                    discDouble = Double.parseDouble(String.valueOf(selectedMedicine.Discount));
                                                    discPriceTotal = selectedMedicine.OriginalProductCost * selectedMedicine.Quantity - discDouble;
                                                    selectedMedicine.Total = discPriceTotal;

                                                    if (discDouble > 0) {

                                                        selectedMedicine.Discount = (int) Math.round(discDouble);
                                                    }
                                                    else
                                                    {
                                                        selectedMedicine.Discount = 0;
                                                    }
                                                    double Totalprice = selectedMedicine.OriginalProductCost * selectedMedicine.Quantity - selectedMedicine.Discount;
                                                    if (Totalprice < 0)
                                                        Totalprice = 0;
                                                    selectedMedicine.Price = Totalprice;
                                                    double unitPrice = selectedMedicine.OriginalProductCost - (selectedMedicine.Discount / selectedMedicine.Quantity);
                                                    if (unitPrice < 0)
                                                        unitPrice = 0;
                                                    selectedMedicine.UnitPrice = unitPrice;

                                                    selectedMedicine.ColorCode = tvcolorCode.getText().toString();

                                                    try {

                                                        // The line moves only when a positive product id
                                                        // differs from the id stored at this row, which
                                                        // happens after a different suggestion was picked.
                                                        // It is then removed and either merged into another
                                                        // line with that id or appended at the end, so its
                                                        // row position changes.
                                                        String productID = newProductId.getText().toString();
                                                        if (productID != null && !productID.equalsIgnoreCase(""))
                                                            productIDInt = Integer.valueOf(productID);

                                                        if (productIDInt > 0 && isUpdateMedicineNameChanged(productIDInt, (position - 1))) {

                                                            medicinesCart.remove(position - 1);
                                                            selectedMedicine.ProductId = productIDInt;
                                                            medExistOrNot = checkMedicineExistOrNot(productIDInt, selectedMedicine.Quantity);
                                                            if (medExistOrNot.IsMedicineExist) {
                                                                // A merge during an edit subtracts the discount per
                                                                // unit, unlike the add dialog. Example: MRP 10 and
                                                                // discount 1, with an existing quantity of 2 plus an
                                                                // edited 3, give quantity 5 and Total 10 × 5 - 1 × 5
                                                                // = 45. Price is left as it was.
                                                                OrderItems existMedicine = medicinesCart.get(medExistOrNot.Position);
                                                                existMedicine.Quantity = medExistOrNot.TotalQuantity;
                                                                discPriceTotal = 0.0;
                                                                discPriceTotal = selectedMedicine.OriginalProductCost * existMedicine.Quantity - (discDouble * existMedicine.Quantity);
                                                                existMedicine.Total = discPriceTotal;
                                                            } else {
                                                                medicinesCart.add(selectedMedicine);
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    myOrdersListAdapter.notifyDataSetChanged();
                                                    ReformatData3Name(medicinesCart);
                                                    updateTotal();

                                                    try {
                                                        reCalculateCouponCode();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    hideSoftKeyboard(getActivity(), v);
                                                    dialog.dismiss();
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                medicineNameET.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        try {
                                            if (timer != null) {
                                                timer.cancel();
                                            }

                                            String searchText = medicineNameET.getText().toString();

                                            if (!isSearchListMedClicked && (searchText.length() >= 2) && (searchText.length() <= 25)) {
                                                editboxTypeStopDetect(searchText, 600);
                                            } else {
                                                searchedMedListview.setAdapter(null);
                                                searchLayout.setVisibility(View.GONE);
                                                belowMedNameLayout.setVisibility(View.VISIBLE);
                                            }

                                            isSearchListMedClicked = false;

                                            MyHelper.log(TAG, "onTextChanged : " + searchText);

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    @SuppressLint("DefaultLocale")
                                    public void afterTextChanged(Editable editable) {
                                        try {
                                            MyHelper.log(TAG, "afterTextChanged : " + editable);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                // Suggestion pick in the edit dialog. Unlike the add dialog, the
                                // fetched details go into a local variable, so the line's category
                                // and manufacturer lists are not replaced. The color changes only
                                // the styled label: tvcolorCode and the swatch keep their earlier
                                // values, and that code is what the update click saves.
                                searchedMedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            RelativeLayout Rlayout = (RelativeLayout) view.findViewById(R.id.relative_full);
                                            RobotoTextView mednameTV = (RobotoTextView) Rlayout.findViewById(R.id.search_text);
                                            TextView newProductIdTV = (TextView) Rlayout.findViewById(R.id.productID);
                                            String selectesMedicin = mednameTV.getText().toString();
                                            String ProductId = newProductIdTV.getText().toString();
                                            if (selectesMedicin != null && !selectesMedicin.equalsIgnoreCase("") && !selectesMedicin.contains(getString(R.string.noMedicineFoundWith))) {
                                                if (timer != null) {
                                                    timer.cancel();
                                                    timer.purge();
                                                    isSearchListMedClicked = true;
                                                }

                                                medicineNameET.setText(selectesMedicin);
                                                medicineNameET.setSelection(medicineNameET.length());
                                                searchedMedListview.setAdapter(null);
                                                searchLayout.setVisibility(View.GONE);
                                                belowMedNameLayout.setVisibility(View.VISIBLE);
                                                newProductId.setText(ProductId);


                                                GetMedicineDescription async = new GetMedicineDescription(getActivity(), ProductId);
                                                MedicinePriceDetails medDetails = async.execute().get();
                                                if (medDetails != null) {
                                                    mrpET.setText("" + (int) Math.round(medDetails.OriginalProductCost));
                                                    discountET.setText("" + (int) Math.round(medDetails.Discount));
                                                    quantityET.setText("1");


                                                    if (medDetails.ColorCode != null) {
                                                        if (medDetails.ColorCode.equalsIgnoreCase(getString(R.string.colorCodeGreen))) {
                                                            // Builds HTML with the dot drawn in the product's
                                                            // color, followed by the color name in dark grey,
                                                            // and shows it as a spannable label. getColor
                                                            // returns the packed int color, which is written
                                                            // directly into the font tag.
                                                            dotted = "<font color=" + getResources().getColor(R.color.Green) + ">" + getString(R.string.dotted) + "</font>";
                                                            colorname = "<font color=" + getResources().getColor(R.color.main_color_grey_900) + ">" + getString(R.string.greenText) + "</font>";
                                                            dotted = dotted + colorname;
                                                            colorNameText.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);

                                                        } else if (medDetails.ColorCode.equalsIgnoreCase(getString(R.string.colorCodeBlue))) {
                                                            dotted = "<font color=" + getResources().getColor(R.color.Blue) + ">" + getString(R.string.dotted) + "</font>";
                                                            colorname = "<font color=" + getResources().getColor(R.color.main_color_grey_900) + ">" + getString(R.string.blueText) + "</font>";
                                                            dotted = dotted + colorname;
                                                            colorNameText.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);

                                                        } else if (medDetails.ColorCode.equalsIgnoreCase(getString(R.string.colorCodeRed))) {
                                                            dotted = "<font color=" + getResources().getColor(R.color.red) + ">" + getString(R.string.dotted) + "</font>";
                                                            colorname = "<font color=" + getResources().getColor(R.color.main_color_grey_900) + ">" + getString(R.string.redText) + "</font>";
                                                            dotted = dotted + colorname;
                                                            colorNameText.setText(Html.fromHtml(dotted), TextView.BufferType.SPANNABLE);
                                                        } else {
                                                            // An unknown code shows only the grey noneText
                                                            // label, without a dot.
                                                            colorname = "<font color=" + getResources().getColor(R.color.main_color_grey_900) + ">" + getString(R.string.noneText) + "</font>";
                                                            dotted = dotted + colorname;
                                                            colorNameText.setText(Html.fromHtml(colorname), TextView.BufferType.SPANNABLE);
                                                        }
                                                    } else {
                                                        colorname = "<font color=" + getResources().getColor(R.color.main_color_grey_900) + ">" + getString(R.string.noneText) + "</font>";
                                                        dotted = dotted + colorname;
                                                        colorNameText.setText(Html.fromHtml(colorname), TextView.BufferType.SPANNABLE);
                                                    }
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Viewing the prescription is blocked only for Completed and Cancelled. Otherwise,
            // when a prescription URL is present, ViewPrescription opens first and downloadFile
            // then checks for or fetches the picture. The picture is named by the stored
            // attachment name or, without one, by the text on screen, which onViewCreated set to
            // the attachment's PictureId.
            prescriptionLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (orderCurrentStatus != "null" && (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))) {
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.complStatusNotViewPres), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.cancelStatusNotViewPres), Toast.LENGTH_SHORT).show();

                        } else {
                            String filename = prescriptionText.getText().toString();
                            if (!StringUtils.isBlank(activityEntity.PrescriptionUrl)) {
                                showDownloadedImageFile(activityEntity.PrescriptionUrl);
                                if (attatchmentsEntity.AttatchmentsName != null)
                                    downloadFile(attatchmentsEntity.AttatchmentsName);
                                else
                                    downloadFile(filename);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.nofileExist), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Moves the activity's pager to page 1 and asks the chat fragment to send a
            // prescription request. Both are static references owned by other classes; if either
            // is not set, the call throws and is only logged.
            requestprescriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        OrderDetailsActivity.orderDetailsViewPager.setCurrentItem(1);
                        ChatFragment1.currentChatActivity.SendRequest();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });


            // Lets the merchant override the delivery charge. Blocked for Completed, Cancelled,
            // Delivered, Processing and Dispatch, each with its own toast.
            addChargeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (orderCurrentStatus != "null" && (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)) || orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)) || orderCurrentStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus)) ||
                                orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus)))) {
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.complStatusNotAddCharge), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.cancelStatusNotAddCharge), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.delStatusNotAddCharge), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.processingStatusNotAddCharge), Toast.LENGTH_SHORT).show();
                            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus)))
                                Toast.makeText(getActivity(), getString(R.string.dispatchStatusNotAddCharge), Toast.LENGTH_SHORT).show();
                        } else {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.addcharge);
                            dialog.setTitle(getString(R.string.addCharge));
                            final EditText serviceChargeET = (EditText) dialog.findViewById(R.id.et_serviceCharge);
                            final EditText packingChargeET = (EditText) dialog.findViewById(R.id.et_packingCharge);
                            // The prefill comes from the delivery charge text on screen. Every
                            // character except digits and dots is dropped, then the dots too, so
                            // text such as Rp 5.000 becomes 5000. Blank text becomes 0. The box is
                            // named for packing, but its value becomes the delivery fee.
                            String deliveryCharges = miniOrderChargePriceValueTextV.getText().toString().replaceAll("[^\\d.]", "");
                            if (StringUtils.isBlank(deliveryCharges))
                                deliveryCharges = "0";

                            deliveryCharges = deliveryCharges.replace(".", "");


                            packingChargeET.setText(deliveryCharges);
                            packingChargeET.setSelection(deliveryCharges.length());

                            final Button updateBtn = (Button) dialog.findViewById(R.id.dialogButtonOK);

                            // A non-empty entry is parsed as a long and replaces the delivery fee
                            // in all later totals. Non-digit text throws, and the catch only
                            // closes the dialog. An empty entry changes nothing, yet updateTotal
                            // still runs and saves.
                            updateBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        String packingCharge = packingChargeET.getText().toString();
                                        if (packingCharge != null && !packingCharge.equalsIgnoreCase("")) {
                                            newdeliveryFee = Long.parseLong(packingCharge);
                                            isDeliveryfeeUpdated = true;
                                        }
                                        updateTotal();
                                        hideSoftKeyboard(getActivity(), v);
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });

            // The charge-only button forwards to addChargeLayout, so both buttons go through the
            // same status gate and dialog.
            addChargeOnlyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addChargeLayout.performClick();
                }
            });

            // Loads the order into activityEntity and the cart. Any throw here skips everything
            // after it, including the status spinner setup.
            try {
                /* get data information from ActivityDetail list */
                setOrderDataLocally(view);  //Get's data from Activity details table and shows in Screen
                // The JSON item list is used when present, the delimited string otherwise. Both
                // paths leave activityEntity.OrderItemList holding the normalized list as JSON.
                medicinesCart = parseMedicinesFromString(activityEntity.OrderItemList, activityEntity.OrderItemString);
                /* Set ActionBar Title "Order Detail" + " No." + activityentity.orderid */

                if (activityEntity.OrderId != null && !activityEntity.OrderId.equalsIgnoreCase("0")) {
                    ((OrderDetailsActivity) getActivity()).setActionBarTitle(getString(R.string.orderNoTilte) + activityEntity.OrderId);
                } else {
                    ((OrderDetailsActivity) getActivity()).setActionBarTitle(getString(R.string.title_activity_order_detailss));

                }
                // Looks up the stored attachment for this order. setOrderDataLocally has just
                // registered one with the entity's PictureId and an empty path.
                attatchmentsEntity = mainActivity.getAttachementName(getActivity(), activityEntity.OrderId);
                // Four prescription cases. A prescription flag without a URL offers a request. A
                // URL, with or without the flag, shows the picture id and hides the request row.
                // No flag and no URL hides the whole prescription area and shows only the
                // add-charge button.
                if (activityEntity.HasPrescription && StringUtils.isBlank(activityEntity.PrescriptionUrl)) {
                    requestprescriptionLayout.setVisibility(View.VISIBLE);
                    prescriptionLinearLayout.setVisibility(View.GONE);
                } else if (activityEntity.HasPrescription && !StringUtils.isBlank(activityEntity.PrescriptionUrl)) {
                    prescriptionText.setText(attatchmentsEntity.PictureId);
                    requestprescriptionLayout.setVisibility(View.GONE);

                } else if (!activityEntity.HasPrescription && !StringUtils.isBlank(activityEntity.PrescriptionUrl)) {
                    prescriptionText.setText(attatchmentsEntity.PictureId);
                    requestprescriptionLayout.setVisibility(View.GONE);

                } else {
                    viewPresAddCharFullLayout.setVisibility(View.GONE);
                    prescriptionLinearLayout.setVisibility(View.GONE);
                    requestprescriptionLayout.setVisibility(View.GONE);
                    addChargeOnlyLayout.setVisibility(View.VISIBLE);

                }


                // Both branches build the same adapter over the cart list itself, so later
                // in-place changes appear after notifyDataSetChanged.
                if (medicinesCart.size() == 0) {
                    myOrdersListAdapter = new OrderCartListAdapter(getContext(), R.layout.order_cart_row_item, medicinesCart);
                } else if (medicinesCart.size() > 0) {
                    myOrdersListAdapter = new OrderCartListAdapter(getContext(), R.layout.order_cart_row_item, medicinesCart);


                }

                // BillRequired is text, and only True in any letter case shows the bill notice.
                // INVISIBLE keeps the notice's space in the layout.
                if (activityEntity.BillRequired != null && activityEntity.BillRequired.equalsIgnoreCase("True")) {
                    bill_required_layout.setVisibility(View.VISIBLE);

                } else {
                    bill_required_layout.setVisibility(View.INVISIBLE);
                }
                /* ItemName,Quantity,Price header view of listview  */
                rela = overAllPriceRelaLayout;
                // Moves the column titles and the price summary out of the inflated layout into
                // the list as header and footer, so they scroll with the rows. Inside the list
                // they need AbsListView layout params. The header is what shifts row positions by
                // one.
                temp = toplinearlayout;
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ((ViewManager) toplinearlayout.getParent()).removeView(toplinearlayout);
                ((ViewManager) overAllPriceRelaLayout.getParent()).removeView(overAllPriceRelaLayout);

                temp.setLayoutParams(param);
                rela.setLayoutParams(param);
                medicinesCartLV.addHeaderView(temp);
                medicinesCartLV.addFooterView(rela);


                /* attach adapter to the listview */
                medicinesCartLV.setAdapter(myOrdersListAdapter);
                // Totals and the coupon recalculation run only for a non-empty cart; otherwise the
                // price footer is hidden.
                if (medicinesCart != null) {
                    if (medicinesCart.size() > 0) {
                        updateTotal();
                        reCalculateCouponCode();
                    } else {
                        overAllPriceRelaLayout.setVisibility(View.GONE);
                    }
                } else {
                    overAllPriceRelaLayout.setVisibility(View.GONE);
                }


                /*Spinner adapter set data */
                FillSpinnerItem();


                // Because && binds tighter than ||, this reads as (status text check and
                // Cancelled) or Delivered. Either case hides the add row.
                if (orderCurrentStatus != "null" && orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))
                        || orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus))) {
                    add_medicine_layout.setVisibility(View.GONE);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Attaches the status spinner and must run after setOrderDataLocally, which filled
     * availableStatus and orderStatus. For any status except Completed, the spinner is shown with
     * that status selected; for Completed, a plain label replaces it. Both orderCurrentStatus
     * fields are set here.
     */
    private void FillSpinnerItem() {
        try {

            //SPINNER STATUS CHANGE

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(OrderDetailsFragment.this.getActivity(), R.layout.spinner_item_new,
                    availableStatus) {

                @Override
                public boolean isEnabled(int position) {

                    // With an empty cart, drop-down positions 1 to 3 are disabled. With the
                    // Pending list (Pending, Confirm, Cancelled), only Pending can then be chosen.
                    // Every list has at most three entries, so this leaves just the current
                    // status.
                    countListViewItems = myOrdersListAdapter.getCount();

                    if (countListViewItems == 0) {
                        if (position > 0 && position <= 3) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;


                    // Drawing the drop-down ends the launch guard, so only selections made after
                    // the user opens the list reach the confirm dialog. With an empty cart, the
                    // presDecodToast appears each time row 1 is drawn.
                    isScreenLaunch = false;
                    countListViewItems = myOrdersListAdapter.getCount();

                    if (countListViewItems == 0) {
                        if (position == 1) {
                            Toast.makeText(getActivity(), getString(R.string.presDecodToast), Toast.LENGTH_SHORT).show();
                        }
                        if (position > 0 && position <= 3) {
                            tv.setTextColor(Color.GRAY);
                        } else {
                            tv.setTextColor(Color.BLACK);
                        }
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }

                    return view;
                }

            };

            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(dataAdapter);

            // Every list except Completed's starts with the status itself, so indexOf returns 0
            // and the current status is selected. For Completed, setOrderDataLocally adds no
            // entries, so the spinner is hidden and the text label is shown.
            if (!(orderStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)))) {
                statusSpinner.setSelection(availableStatus.indexOf(orderStatus));
                orderCurrentStatus = statusSpinner.getSelectedItem().toString();
                orderCurrentStatusToast = statusSpinner.getSelectedItem().toString();
                statusSpinner.setVisibility(View.VISIBLE);
                status_text.setVisibility(View.GONE);

            } else {
                statusSpinner.setVisibility(View.GONE);
                status_text.setVisibility(View.VISIBLE);
                orderCurrentStatus = getString(R.string.CompletedspinnerStaus);
                orderCurrentStatusToast = getString(R.string.CompletedspinnerStaus);
            }

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    try {
                        // Ignores selections during launch and any selection equal to the last
                        // confirmed status. A real change opens the confirm dialog with the old
                        // and new labels.
                        if (!isScreenLaunch) {
                            String changedStatus = statusSpinner.getSelectedItem().toString();

                            isLive = connectivityHelper.isConnected();
                            if (!changedStatus.equalsIgnoreCase(orderCurrentStatusToast)) {
                                showDialogStatusChanged(getActivity(), orderCurrentStatusToast, changedStatus);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds activityEntity.OrderItemString from the cart. Each line is written as
     * name:quantity:MRP:flag: with spaces as %20, and lines are joined by ♠. Example: Item A, 2,
     * 10.0, flag 2 and then Item B, 1, 5.0, flag 1 give Item%20A:2:10.0:2:♠Item%20B:1:5.0:1:. Each
     * line ends with a colon, unlike the string that parseMedicinesFromString builds.
     */
    private void ReformatData3Name(List<OrderItems> medCart)
    {
        StringBuilder data3NameBuilder = new StringBuilder();
        MedicinePriceDetails medPriDetails = new MedicinePriceDetails();
        try {

            for (int i = 0; i < medCart.size(); i++)
            {
                medPriDetails.Name= medCart.get(i).ProductName;
                if (i != 0)
                    data3NameBuilder.append("♠");
                String individualmed = medPriDetails.Name.replace(" ", "%20") + ":" + medCart.get(i).Quantity + ":" +medCart.get(i).OriginalProductCost + ":" + medCart.get(i).Flag + ":";
                data3NameBuilder.append(individualmed);
            }

            activityEntity.OrderItemString  = data3NameBuilder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes, shows and saves all totals. It picks the delivery fee source, parses the service
     * and packing charges from their views, and sums line Totals. It then reformats the delivery
     * fee, reads it back as a number and adds everything up. applyCoupon subtracts the discount,
     * and the result is rounded, shown and saved through UpdateActivityDetailsTable. It runs after
     * every cart or charge change.
     */
    private void updateTotal() {
        try {
            subTotalPrice = 0;
            minOrderChargePrice = 0;
            // newdeliveryFee from the add-charge dialog wins once it has been set; otherwise the
            // entity's stored fee is used.
            String DeliveryFee = "";
            if (isDeliveryfeeUpdated)
                DeliveryFee = String.valueOf(newdeliveryFee);
            else
                DeliveryFee = activityEntity.DeliveryFee;

            // Service and packing charges are taken from their views' text on every call, not from
            // activityEntity.
            serviceFeeUpdated = serviceChargePriceValueTextV.getText().toString();
            packingChargeUpdated = packingChargePriceValueTextV.getText().toString();
            String minOrderValueDB = loginCredentials.getMinOrder();
            int minOrderValue = 0;
            if (minOrderValueDB != null && !minOrderValueDB.equalsIgnoreCase("")) {
                minOrderValue =Integer.valueOf(minOrderValueDB.replace(".",""));


            }

            // Dots are removed before parsing, so text such as 5.000 is read as 5000. Empty text
            // leaves the previous charge in place.
            if (serviceFeeUpdated != null && !serviceFeeUpdated.equalsIgnoreCase("")) {
                serviceFeeUpdated = serviceFeeUpdated.replace(".", "");
                serviceChargePrice = Double.parseDouble(serviceFeeUpdated);
            }

            if (packingChargeUpdated != null && !packingChargeUpdated.equalsIgnoreCase("")) {
                packingChargeUpdated = packingChargeUpdated.replace(".", "");
                packingChargePrice = Double.parseDouble(packingChargeUpdated);
            }

            // The subtotal is the sum of each line's Total, which is MRP × quantity minus the line
            // discount.
            for (int i = 0; i < medicinesCart.size(); i++) {
                subTotalPrice = subTotalPrice + medicinesCart.get(i).Total;
            }
            // Keeps digits and dots, then rounds: 2500.6 becomes 2501 and is shown through
            // getCurrency. Blank text, the free text or 0.00 shows 0 and hides the currency label.
            DeliveryFee = DeliveryFee.replaceAll("[^\\d.]", "");
            if (!StringUtils.isBlank(DeliveryFee) && !DeliveryFee.equalsIgnoreCase(getResources().getString(R.string.free)) && !DeliveryFee.equalsIgnoreCase("0.00")) {
                Long minOrderCostFromBackend = null;
                if (DeliveryFee.contains(".")) {
                    double delCostDouble = Double.parseDouble(DeliveryFee);
                    minOrderCostFromBackend = Math.round(delCostDouble);
                } else
                    minOrderCostFromBackend = Math.round(Double.valueOf(DeliveryFee));

                miniOrderChargePriceValueTextV.setText(mainActivity.getCurrency(minOrderCostFromBackend));

            } else {
                miniOrderChargePriceValueTextV.setText("0");
                miniOrderChargeRsTextV.setVisibility(View.INVISIBLE);
            }

            // The amount added to the total is read back from the formatted text with dots
            // removed, so it matches the screen. If getCurrency wrote 5.000, 5000 is used.
            deliveryFeeUpdated = miniOrderChargePriceValueTextV.getText().toString();
            deliveryFeeUpdated = deliveryFeeUpdated.replaceAll("[^\\d.]", "");
            if (!StringUtils.isBlank(deliveryFeeUpdated) && !deliveryFeeUpdated.equalsIgnoreCase(getResources().getString(R.string.free))) {
                deliveryFeeUpdated = deliveryFeeUpdated.replace(".", "");
                minOrderChargePrice = Double.parseDouble(deliveryFeeUpdated);
            }

            overAllPrice = subTotalPrice + serviceChargePrice + packingChargePrice + minOrderChargePrice;
            overAllPriceRelaLayout.setVisibility(View.VISIBLE);
            // applyCoupon lowers overAllPrice in place, so it must run after the sum and before
            // rounding and display.
            applyCoupon();
            String combinedTotalPrice;

            Long sumTotal = Math.round(overAllPrice);
            Long subTotal = Math.round(subTotalPrice);
            combinedTotalPrice = String.valueOf(mainActivity.getCurrency(sumTotal));
            String subtotal = String.valueOf(mainActivity.getCurrency(subTotal));
            activityEntity.OrderSubTotal = subtotal;
            // Zero amounts are shown as blank. activityEntity.OrderSubTotal keeps the formatted
            // value, even when it is zero.
            if (subtotal != null && (subtotal.equalsIgnoreCase("0.00") || subtotal.equalsIgnoreCase("0"))) {
                subtotal = "";
            }

            // A zero total leaves ordeTotalUpdated untouched, so the saved total keeps its
            // previous value. Otherwise the formatted total, with dots removed, is what gets
            // saved.
            if (combinedTotalPrice != null && (combinedTotalPrice.equalsIgnoreCase("0.00") || combinedTotalPrice.equalsIgnoreCase("0"))) {
                combinedTotalPrice = "";
                setCurrencyBasedOnCountry(combinedTotalPrice, subtotal);
            } else {
                setCurrencyBasedOnCountry(combinedTotalPrice, subtotal);
                ordeTotalUpdated = combinedTotalPrice;
                ordeTotalUpdated = ordeTotalUpdated.replace(".", "");
            }
            // Runs after every recomputation, so each edit is handed to addUpdateActivityDetailsDB
            // straight away.
            UpdateActivityDetailsTable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Applies the order-level discount to overAllPrice and shows it. Preferences keyed by order id
     * hold the rule: DiscountTypeId picks the kind, DiscountDetails holds percentage^cap or a flat
     * amount, and OrderDiscount holds a stored amount. couponEntity comes from the entity's JSON
     * and only decides which coupon rows and icons show. Exceptions before the inner try, such as
     * a null coupon, reach updateTotal's catch, which then skips display and saving.
     */
    private void applyCoupon() {
        app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String Discountdetails = app_preference.getString("DiscountDetails" + activityEntity.OrderId, null);
        String maximux_discountValue = "0";
        String percentage = "0";
        // DiscountTypeId comes from preferences, not from couponEntity. A missing key gives 0,
        // which selects the whole-total percentage rule.
        int DiscountTypeId = app_preference.getInt("DiscountTypeId" + activityEntity.OrderId, 0);
        String OrderDiscount = app_preference.getString("OrderDiscount" + activityEntity.OrderId, "");
        couponEntity = gson.fromJson(activityEntity.CouponDiscountDetails, CouponCodeEntity.class);

        // The info icon shows only for an applied coupon with a description. recalculateCoupon
        // ends up hidden whatever the type id is.
        if (couponEntity.IsApplied) {
            if(!StringUtils.isBlank(couponEntity.Description)){
                info_AppliedDiscount.setVisibility(View.VISIBLE);
            }else{
                info_AppliedDiscount.setVisibility(View.GONE);
            }
            if (couponEntity.DiscountTypeId == 6 || couponEntity.DiscountTypeId == 5 || couponEntity.DiscountTypeId == 2) {
                recalculateCoupon.setVisibility(View.GONE);
            } else {
                recalculateCoupon.setVisibility(View.GONE);
            }


        } else {
            recalculateCoupon.setVisibility(View.GONE);
            couponDiscountLayout.setVisibility(View.GONE);
            couponDiscountYouSavedLayout.setVisibility(View.GONE);
        }

        double calculated_discountPrice = 0;

        try {
            // 0 and 1: discount on the overall price, 25: discount on the delivery charge, 30: stored order discount
            if (DiscountTypeId == 1 || DiscountTypeId == 0 || DiscountTypeId == 25 || DiscountTypeId == 30) {
                // With ^, the details are percentage^cap, and a missing cap stays 0, meaning no
                // cap. Without ^, the whole value is a flat amount.
                if (Discountdetails != null) {
                    if (Discountdetails.contains("^")) {
                        String[] details = Discountdetails.split("\\^");
                        percentage = details[0];
                        try {
                            maximux_discountValue = details[1];
                        } catch (Exception e) {
                        }
                        double discountValue = 0.0;
                        if (maximux_discountValue != null && !maximux_discountValue.equalsIgnoreCase(""))
                            discountValue = Double.valueOf(maximux_discountValue);

                        if (maximux_discountValue != null && !maximux_discountValue.equalsIgnoreCase(""))
                            discountValue = Double.valueOf(maximux_discountValue);

                        // Types 0 and 1 take a percentage of the whole total, capped. Example:
                        // 10^5000 on a total of 80000 gives 8000, capped to 5000, so the total
                        // becomes 75000. The resulting amount is stored as OrderDiscount.
                        if (DiscountTypeId == 1 || DiscountTypeId == 0) {

                            calculated_discountPrice = overAllPrice * Double.valueOf(percentage) / 100;

                            if (discountValue > 0 && calculated_discountPrice > discountValue) {
                                calculated_discountPrice = discountValue;
                            }
                            updateOrderDiscount(String.valueOf(calculated_discountPrice));

                            if (calculated_discountPrice > 0) {
                                couponDiscountLayout.setVisibility(View.VISIBLE);
                                overAllPrice -= calculated_discountPrice;
                                couponDiscount.setText("-" + getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                                couponDiscountYouSavedLayout.setVisibility(View.GONE);
                                priceYouSaved.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                            } else {
                                couponDiscountLayout.setVisibility(View.GONE);
                            }
                        } else if (DiscountTypeId == 25) {

                            // Type 25 takes a percentage of the delivery charge only, capped.
                            // Example: 50^3000 with a charge of 10000 gives 5000, capped to 3000.
                            // No delivery charge means no discount.
                            if (minOrderChargePrice > 0) {
                                calculated_discountPrice = minOrderChargePrice * Double.valueOf(percentage) / 100;
                                if (discountValue > 0 && calculated_discountPrice > discountValue) {
                                    calculated_discountPrice = discountValue;
                                }
                                overAllPrice -= calculated_discountPrice;

                            } else {
                                calculated_discountPrice = 0.0;
                            }
                            if (calculated_discountPrice > 0) {
                                couponDiscountLayout.setVisibility(View.VISIBLE);
                                couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                                couponDiscountYouSavedLayout.setVisibility(View.GONE);
                                priceYouSaved.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                            } else {
                                couponDiscountLayout.setVisibility(View.GONE);
                                couponDiscountYouSavedLayout.setVisibility(View.GONE);
                            }
                        } else if (DiscountTypeId == 30) {
                            // Type 30 subtracts the stored OrderDiscount as it is. If that value
                            // is blank, Double.valueOf on the you-saved line throws into the empty
                            // catch, which also skips the floor at 0 at the end.
                            couponDiscountLayout.setVisibility(View.VISIBLE);
                            if (!StringUtils.isBlank(OrderDiscount)) {
                                couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(Double.valueOf(OrderDiscount))));
                                calculated_discountPrice = Double.valueOf(OrderDiscount);

                                overAllPrice -= calculated_discountPrice;
                            }
                            couponDiscountYouSavedLayout.setVisibility(View.GONE);
                            priceYouSaved.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(Double.valueOf(OrderDiscount))));
                        }
                    } else {
                        // Flat amount. Types 0 and 1 subtract it whole. Type 25 caps it at the
                        // delivery charge, so 2000 against a charge of 1500 takes off 1500.
                        maximux_discountValue = Discountdetails;
                        if (maximux_discountValue != null && !maximux_discountValue.equalsIgnoreCase(""))
                            calculated_discountPrice = Double.valueOf(maximux_discountValue);
                        if (DiscountTypeId == 1 || DiscountTypeId == 0) {
                            updateOrderDiscount(String.valueOf(calculated_discountPrice));
                            couponDiscountLayout.setVisibility(View.VISIBLE);
                            couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                            if (calculated_discountPrice > 0) {
                                couponDiscountLayout.setVisibility(View.VISIBLE);
                                overAllPrice -= calculated_discountPrice;
                                couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                                couponDiscountYouSavedLayout.setVisibility(View.GONE);
                                priceYouSaved.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                            } else {
                                couponDiscountLayout.setVisibility(View.GONE);
                            }
                        } else if (DiscountTypeId == 25) {
                            if (minOrderChargePrice > 0) {
                                if (calculated_discountPrice > minOrderChargePrice)
                                    calculated_discountPrice = minOrderChargePrice;

                                overAllPrice -= calculated_discountPrice;
                                updateOrderDiscount(String.valueOf(calculated_discountPrice));
                            } else {
                                calculated_discountPrice = 0.0;
                            }
                            if (calculated_discountPrice > 0) {
                                couponDiscountLayout.setVisibility(View.VISIBLE);
                                couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                                couponDiscountYouSavedLayout.setVisibility(View.GONE);
                                priceYouSaved.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                            } else {
                                couponDiscountLayout.setVisibility(View.GONE);
                                couponDiscountYouSavedLayout.setVisibility(View.GONE);
                            }
                        } else if (DiscountTypeId == 30) {
                            couponDiscountLayout.setVisibility(View.VISIBLE);
                            if (!StringUtils.isBlank(OrderDiscount)) {
                                couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(Double.valueOf(OrderDiscount))));
                                calculated_discountPrice = Double.valueOf(OrderDiscount);

                                overAllPrice -= calculated_discountPrice;
                            }
                            couponDiscountYouSavedLayout.setVisibility(View.GONE);
                            priceYouSaved.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(Double.valueOf(OrderDiscount))));
                        }
                    }
                }
            }

            // The discounted total never goes below 0.
            if (overAllPrice < 0)
                overAllPrice = 0;


        } catch (Exception ex) {

        }
    }

    /**
     * Stores the discount under OrderDiscount plus orderGuid with a synchronous commit.
     * applyCoupon reads the key built from activityEntity.OrderId, so both refer to the same entry
     * when those two values are equal.
     */
    private void updateOrderDiscount(String maximux_discountValue) {
        SharedPreferences.Editor editor = app_preference.edit();
        editor.putString("OrderDiscount" + orderGuid, maximux_discountValue);
        editor.commit();
    }

    /**
     * Writes the same indonesiaRupees label into all five currency views, plus the two given
     * amounts; countryName is not read.
     */
    private void setCurrencyBasedOnCountry(String overAllPrice, String subTotal) {
        try {
            subTotalRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            serviceChargeRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            packingChargeRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            totalRsText.setText(getResources().getString(R.string.indonesiaRupees));
            miniOrderChargeRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            subTotalPriceValueTextV.setText(subTotal);
            totalPriceValueTextV.setText(overAllPrice);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the recomputed values into activityEntity and saves it. A changed value is copied and
     * its Is...Updated flag set. An unchanged value keeps a flag that is already true, so a
     * pending change survives until saved; otherwise the flag is cleared. The item list, item
     * string, total and delivery fee also set IsActivityPersistanceRequired; the service and
     * packing charges set only their own flags.
     */
    private void UpdateActivityDetailsTable() {
        try {
            String orderItemList = gson.toJson(medicinesCart);
            if (orderItemList != null) {
                if (activityEntity.OrderItemList == null) {
                    activityEntity.OrderItemList = orderItemList;
                    activityEntity.IsOrderItemListUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                } else {
                    if (!orderItemList.equalsIgnoreCase(activityEntity.OrderItemList)) {
                        activityEntity.OrderItemList = orderItemList;
                        activityEntity.IsOrderItemListUpdated = true;
                        activityEntity.IsActivityPersistanceRequired = true;
                    } else if (activityEntity.IsOrderItemListUpdated) {
                        activityEntity.IsOrderItemListUpdated = true;
                        activityEntity.IsActivityPersistanceRequired = true;
                    } else
                        activityEntity.IsOrderItemListUpdated = false;
                }
            }

            // The string itself was already written by ReformatData3Name or by parsing; here it is
            // only compared with the baseline from parsing.
            if (activityEntity.OrderItemString != null) {

                if (OrderItemStringPrevious == null) {
                    activityEntity.IsOrderItemStringUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                } else {
                    if (!activityEntity.OrderItemString.equalsIgnoreCase(OrderItemStringPrevious)) {
                        activityEntity.IsOrderItemStringUpdated = true;
                        activityEntity.IsActivityPersistanceRequired = true;
                    } else if (activityEntity.IsOrderItemStringUpdated) {
                        activityEntity.IsOrderItemStringUpdated = true;
                        activityEntity.IsActivityPersistanceRequired = true;
                    } else
                        activityEntity.IsOrderItemStringUpdated = false;
                }
            }

            if (ordeTotalUpdated != null) {
                if (activityEntity.OrdeTotal == null) {
                    activityEntity.IsOrdeTotalUpdated = true;
                    activityEntity.OrdeTotal = ordeTotalUpdated;
                    activityEntity.IsActivityPersistanceRequired = true;
                } else {
                    if (!ordeTotalUpdated.equalsIgnoreCase(activityEntity.OrdeTotal)) {
                        activityEntity.IsOrdeTotalUpdated = true;
                        activityEntity.OrdeTotal = ordeTotalUpdated;
                        activityEntity.IsActivityPersistanceRequired = true;
                    } else if (activityEntity.IsOrdeTotalUpdated) {
                        activityEntity.IsOrdeTotalUpdated = true;
                        activityEntity.IsActivityPersistanceRequired = true;
                    } else
                        activityEntity.IsOrdeTotalUpdated = false;
                }
            }

            if (serviceFeeUpdated != null) {
                if (activityEntity.ServiceCharge == null) {
                    activityEntity.IsServiceFeeUpdated = true;
                    activityEntity.ServiceCharge = serviceFeeUpdated;
                } else {
                    if (!serviceFeeUpdated.equalsIgnoreCase(activityEntity.ServiceCharge)) {
                        activityEntity.IsServiceFeeUpdated = true;
                        activityEntity.ServiceCharge = serviceFeeUpdated;
                    } else if (activityEntity.IsServiceFeeUpdated) {
                        activityEntity.IsServiceFeeUpdated = true;
                    } else
                        activityEntity.IsServiceFeeUpdated = false;
                }
            }

            if (packingChargeUpdated != null) {
                if (activityEntity.PackageCharge == null) {
                    activityEntity.IsPackageChargeUpdated = true;
                    activityEntity.PackageCharge = packingChargeUpdated;
                } else {
                    if (!packingChargeUpdated.equalsIgnoreCase(activityEntity.PackageCharge)) {
                        activityEntity.IsPackageChargeUpdated = true;
                        activityEntity.PackageCharge = packingChargeUpdated;
                    } else if (activityEntity.IsPackageChargeUpdated) {
                        activityEntity.IsPackageChargeUpdated = true;
                    } else
                        activityEntity.IsPackageChargeUpdated = false;
                }
            }

            // The delivery fee flag is only ever set here, never cleared. A null local fee still
            // marks it updated and writes null into the entity.
            if (deliveryFeeUpdated != null) {
                if (activityEntity.DeliveryFee == null) {
                    activityEntity.IsDeliveryFeeUpdated = true;
                    activityEntity.DeliveryFee = deliveryFeeUpdated;
                    activityEntity.IsActivityPersistanceRequired = true;
                } else {
                    if (!deliveryFeeUpdated.equalsIgnoreCase(activityEntity.DeliveryFee)) {
                        activityEntity.IsDeliveryFeeUpdated = true;
                        activityEntity.DeliveryFee = deliveryFeeUpdated;
                        activityEntity.IsActivityPersistanceRequired = true;
                    }
                }
            } else {
                activityEntity.IsDeliveryFeeUpdated = true;
                activityEntity.DeliveryFee = deliveryFeeUpdated;
            }

            mainActivity.addUpdateActivityDetailsDB(getActivity(), activityEntity, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the prescription row for a local copy of the picture, or fetches the picture. A file
     * with this name in the pictures folder on external storage counts as already downloaded.
     * Otherwise a request is sent with the store id, the password salt and the name parsed as a
     * picture id. The response's first picture is then decoded, saved and registered.
     */
    private void downloadFile(String fileName) {

        File fileAfterDowload = null;
        String fPathAfterDownload = Environment.getExternalStorageDirectory().toString() + "/McPharmacy/McPharmacy Images/" + fileName;
        fileAfterDowload = new File(fPathAfterDownload);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;

        if (fileAfterDowload.exists()) {
            try {
                viewPresAddCharFullLayout.setVisibility(View.VISIBLE);
                prescriptionLinearLayout.setVisibility(View.VISIBLE);
                addChargeOnlyLayout.setVisibility(View.GONE);
                prescriptionText.setText(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        } else {
            getPrescriptionFile = new GetPrescriptionFile(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    // Only the first picture of the response is used. One leading and one trailing
                    // double quote are stripped from its Base64 text before decoding.
                    ChatMessageEntity pictureEntityResp;
                    Bitmap final_bitmap = null;
                    String fileName = null;
                    String stringNoQuotes = null;
                    int pictureId = 0;
                    try {
                        pictureEntityResp = new ChatMessageEntity();
                        if (getPrescriptionFile.resp != null) {
                            // The response is JSON shaped as a ChatMessageEntity with a Pictures
                            // list.
                            pictureEntityResp = gson.fromJson(getPrescriptionFile.resp, ChatMessageEntity.class);

                            if (pictureEntityResp.Pictures != null) {
                                // only the first picture is used
                                for (int i = 0; i < pictureEntityResp.Pictures.size(); i++) {
                                    if (i == 0) {
                                        fileName = pictureEntityResp.Pictures.get(i).SeoFilename;
                                        pictureId = pictureEntityResp.Pictures.get(i).PictureId;
                                        stringNoQuotes = pictureEntityResp.Pictures.get(i).PictureBinary.replaceAll("^\"|\"$", "");
                                        break;
                                    }
                                }
                            }
                        }

                        if (fileName != null) {
                            pictureBytes = Base64.decode(stringNoQuotes, Base64.DEFAULT);
                            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                            sizeOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length, sizeOptions);
                            // The first pass reads only the size. The sample size is width / 640
                            // in integer division, so 1920 gives 3. Any width under 640 gives 0,
                            // which the decoder treats as no downsampling.
                            float widthSampling = sizeOptions.outWidth / 640;
                            sizeOptions.inJustDecodeBounds = false;
                            sizeOptions.inSampleSize = (int) widthSampling;

                            final_bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length, sizeOptions);
                        }

                        // The bitmap only proves that the bytes decode; the original bytes, not
                        // the scaled bitmap, are saved to disk.
                        if (final_bitmap != null) {
                            viewPresAddCharFullLayout.setVisibility(View.VISIBLE);
                            prescriptionLinearLayout.setVisibility(View.VISIBLE);
                            addChargeOnlyLayout.setVisibility(View.GONE);

                            SaveImageoDirectory(pictureBytes, fileName);
                            prescriptionText.setText(fileName);
                            String fPathAfterDownload = Environment.getExternalStorageDirectory().toString() + "/McPharmacy/McPharmacy Images/" + fileName;
                            File fileAfterDowload = new File(fPathAfterDownload);
                            File imagesDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/McPharmacy/McPharmacy Images");
                            // An attachment record is added only when the file exists and resolves
                            // inside the pictures folder, so a name that leads out of the folder
                            // is neither saved nor recorded.
                            if (fileAfterDowload.exists() && isInsideDirectory(imagesDirectory, fileAfterDowload)) {
                                fileAfterDowload.getParentFile().mkdirs();
                                AttatchmentsEntity attatchment = new AttatchmentsEntity();
                                attatchment.OrderId = activityEntity.OrderId;
                                attatchment.AttatchmentsName = fileName;
                                attatchment.FilePath = fPathAfterDownload;
                                attatchment.PictureId = String.valueOf(pictureId);
                                mainActivity.addAttatchmentsToDB(getActivity(), attatchment);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void noConnectivity() {

                }

                @Override
                public void unpublished() {

                }

                @Override
                public void connectionFailed() {
                    // Only a failed connection gives the user feedback; the other callbacks do
                    // nothing.
                    Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void jsonParsingError() {

                }
            }, getActivity());

            ChatMessageEntity pictureEntity = new ChatMessageEntity();
            String json = null;
            try {
                pictureEntity.StoreId = loginCredentials.getPharmacyId();
                pictureEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // fileName must be a numeric picture id. A non-numeric name leaves json null, and
                // the request below is still sent with it.
                pictureEntity.PictureId = Integer.valueOf(fileName);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(pictureEntity);

            } catch (Exception e) {
                MyHelper.log(TAG, e.getLocalizedMessage());
            }
            getPrescriptionFile.callHTTP(json, true);
        }

    }

    /**
     * Writes the picture bytes under the given name in the pictures folder, creating the folders
     * first. A name that resolves outside the folder, such as ../a.jpg, returns without writing.
     * An existing file of the same name is deleted and replaced. Null bytes leave no file. Any
     * error, including one from the canonical path check, is only logged.
     */
    public void SaveImageoDirectory(byte[] pictureBytes, String fName) {

        String root = null;
        try {
            root = Environment.getExternalStorageDirectory().toString();
            File directory = new File(root + "/McPharmacy");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File galleryDirectory = new File(directory + "/McPharmacy Images");
            if (!galleryDirectory.exists()) {
                galleryDirectory.mkdirs();

            }
            Random generator = new Random();
            int index = 10000;
            index = generator.nextInt(index);
            String filename = index + ".jpg";

            File file = new File(galleryDirectory, fName);
            if (!isInsideDirectory(galleryDirectory, file)) {
                return;
            }
            String s = galleryDirectory + "/" + filename;

            if (file.exists()) {
                file.delete();
            }
            if (pictureBytes != null) {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(pictureBytes);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. The trailing
     * separator stops a sibling folder with a longer name from matching: for the folder /x/Images,
     * the file /x/Images2/a.jpg fails because /x/Images/ is not its prefix.
     */
    private boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Reports the spinner's current status through checkForStatusChange and expands the customer
     * details. It then opens ViewPrescription with the extras this fragment received, plus the URL
     * as FilePath. If no activity can handle the intent, a toast is shown.
     */
    protected void showDownloadedImageFile(String filePath) {
        try {
            String status = statusSpinner.getSelectedItem().toString();
            mainActivity.checkForStatusChange(getActivity(), activityEntity, status);
            customer_details_layout.setVisibility(View.VISIBLE);
            Intent intent = new Intent(getContext(), ViewPrescription.class);
            intent.putExtra("ActivityJson", activityJson);
            intent.putExtra("StoreId", customerId);
            intent.putExtra("OrderId", orderGuid);
            intent.putExtra("FilePath", filePath);
            startActivity(intent);

        } catch (android.content.ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.imageReaderApp), Toast.LENGTH_LONG);
            toast.show();

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the order by orderGuid into activityEntity and fills the header fields. Null fields
     * leave their views as laid out, except the doctor and patient rows, which are hidden. It also
     * derives orderStatus and the allowed next statuses, and registers an attachment record for
     * the entity's picture. Must run before the cart is parsed and the spinner is set up.
     */
    public void setOrderDataLocally(View view) {
        try {
            activityEntity = mainActivity.getOrderDetailsLocally(getActivity(), orderGuid );
            TextView orderNoTV, customerNameTV, phnoTV, addressET, orderredTimeTV, doctorNameTV, patientNameTV;

            orderNoTV = (TextView) view.findViewById(R.id.tv_myOrder_orderNo);
            customerNameTV = (TextView) view.findViewById(R.id.tv_myOrder_custName);
            phnoTV = (TextView) view.findViewById(R.id.tv_myOrder_phoneNumber);
            addressET = (TextView) view.findViewById(R.id.et_myOrder_address);
            orderredTimeTV = (TextView) view.findViewById(R.id.tv_myOrder_time);
            doctorNameTV = (TextView) view.findViewById(R.id.tv_myOrder_doctName);
            patientNameTV = (TextView) view.findViewById(R.id.tv_myOrder_patientName);


            if (activityEntity.DoctorName != null) {
                doctNameLayout.setVisibility(View.VISIBLE);
                doctorNameTV.setText("" + activityEntity.DoctorName);
            } else {
                doctNameLayout.setVisibility(View.GONE);
            }
            if (activityEntity.PatientName != null) {
                patientNameLayout.setVisibility(View.VISIBLE);
                patientNameTV.setText("" + activityEntity.PatientName);
            } else {
                patientNameLayout.setVisibility(View.GONE);
            }
            if (activityEntity.OrderId != null) {
                orderNoTV.setText("" + activityEntity.OrderId);
            }

            if (activityEntity.CustomerName != null) {
                customerNameTV.setText("" + activityEntity.CustomerName);
            }
            if (activityEntity.CustomerPhoneNumber != null) {
                phnoTV.setText("" + activityEntity.CustomerPhoneNumber);

            }
            if (activityEntity.CreatedOn != null) {
                orderredTimeTV.setText("  " + activityEntity.CreatedOn);
            }
            if (activityEntity.TotalAddress != null) {
                addressET.setText("" + activityEntity.TotalAddress);

            }
            // The service and delivery fees are rounded and formatted through getCurrency, so
            // 2500.4 is shown formatted as 2500. Blank fees show 0.
            if (activityEntity.ServiceCharge != null && !activityEntity.ServiceCharge.equalsIgnoreCase("")) {
                double serviceChargeDouble = Double.parseDouble(activityEntity.ServiceCharge);
                Long serviceChargeRounded = Math.round(serviceChargeDouble);
                serviceChargePriceValueTextV.setText("" + mainActivity.getCurrency(serviceChargeRounded));
            } else
                serviceChargePriceValueTextV.setText("0");

            if (activityEntity.DeliveryFee != null && !activityEntity.DeliveryFee.equalsIgnoreCase("")) {
                double deliveryFeeDouble = Double.parseDouble(activityEntity.DeliveryFee);
                Long deliveryFeeRounded = Math.round(deliveryFeeDouble);
                miniOrderChargePriceValueTextV.setText("" + mainActivity.getCurrency(deliveryFeeRounded));
            } else
                miniOrderChargePriceValueTextV.setText("0");


            /*status set-based on activityentity*/
            if (activityEntity.Option1Value == 1) {
                // The first Option flag equal to 1, checked from 1 to 7, sets the status: Pending,
                // Confirm, Processing, Completed, Cancelled, Delivered, Dispatch. If no flag is
                // set, the status is Pending.
                orderStatus = getString(R.string.PendingspinnerStaus);
            } else if (activityEntity.Option2Value == 1) {
                orderStatus = getString(R.string.ConfirmspinnerStaus);
            } else if (activityEntity.Option3Value == 1) {
                orderStatus = getString(R.string.ProcessingspinnerStaus);
            } else if (activityEntity.Option4Value == 1) {
                orderStatus = getString(R.string.CompletedspinnerStaus);
            } else if (activityEntity.Option5Value == 1) {
                orderStatus = getString(R.string.CancelledspinnerStaus);
            } else if (activityEntity.Option6Value == 1) {
                orderStatus = getString(R.string.DeliveredspinnerStaus);
            } else if (activityEntity.Option7Value == 1) {
                orderStatus = getString(R.string.DispatchspinnerStaus);
            } else {
                orderStatus = getString(R.string.PendingspinnerStaus);
            }

            // Each list starts with the current status, followed by the statuses it may move to;
            // Confirm, for example, offers Confirm, Processing and Cancelled. Completed adds
            // nothing, which FillSpinnerItem handles by hiding the spinner.
            if (orderStatus.equalsIgnoreCase(getString(R.string.PendingspinnerStaus))) {
                availableStatus.add(getString(R.string.PendingspinnerStaus));
                availableStatus.add(getString(R.string.ConfirmspinnerStaus));
                availableStatus.add(getString(R.string.CancelledspinnerStaus));

            } else if (orderStatus.equalsIgnoreCase(getString(R.string.ConfirmspinnerStaus))) {
                availableStatus.add(getString(R.string.ConfirmspinnerStaus));
                availableStatus.add(getString(R.string.ProcessingspinnerStaus));
                availableStatus.add(getString(R.string.CancelledspinnerStaus));

            } else if (orderStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus))) {
                availableStatus.add(getString(R.string.ProcessingspinnerStaus));
                availableStatus.add(getString(R.string.DispatchspinnerStaus));
                availableStatus.add(getString(R.string.CancelledspinnerStaus));

            } else if (orderStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus))) {
                availableStatus.add(getString(R.string.DispatchspinnerStaus));
                availableStatus.add(getString(R.string.DeliveredspinnerStaus));

            } else if (orderStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus))) {
                availableStatus.add(getString(R.string.DeliveredspinnerStaus));
                availableStatus.add(getString(R.string.DispatchspinnerStaus));

            } else if (orderStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))) {
                availableStatus.add(getString(R.string.CancelledspinnerStaus));
                availableStatus.add(getString(R.string.DeliveredspinnerStaus));
            }

            // The Completed, Cancelled and Delivered flags lock the spinner, even though the
            // Cancelled and Delivered lists still offer a second entry.
            if (activityEntity.Option4Value == 1 || activityEntity.Option5Value == 1 || activityEntity.Option6Value == 1) {
                statusSpinner.setEnabled(false);

            } else {
                statusSpinner.setEnabled(true);

            }

            // Registers an attachment with the entity's picture id and an empty path. downloadFile
            // adds the name and path once the file is saved.
            AttatchmentsEntity attatchment = new AttatchmentsEntity();
            attatchment.PictureId = activityEntity.PictureId;
            attatchment.OrderId = activityEntity.OrderId;
            attatchment.FilePath = "";
            mainActivity.addAttatchmentsToDB(getActivity(), attatchment);


        }catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Working values shared by the click handlers of the add and edit dialogs.
     * parseMedicinesFromString uses local variables of the same names instead.
     */
    double discDouble, discPriceTotal;

    /**
     * Builds the cart from the order's item data. A JSON list is preferred when present and not
     * the text null; otherwise the delimited item string is split. Both paths write the normalized
     * list back to activityEntity.OrderItemList as JSON and set OrderItemStringPrevious as the
     * baseline for later change checks. Bad rows are skipped one at a time. A failure before the
     * loop returns the rows parsed so far, possibly none.
     */
    public List<OrderItems> parseMedicinesFromString(String medicineListArray, String medicineListString) {
        List<OrderItems> medicineListArrayNoquantity = new ArrayList<OrderItems>();
        String[] medicineObjArray = null;
        String[] tempArray = null;
        List<OrderItems> medDetailList = new ArrayList<>();


        StringBuilder data3NameBuilder = new StringBuilder();

        try {
                // The shop default discount keeps only its digits, so 1,500 becomes 1500. A null
                // value throws here, before either path runs, and an empty list is returned.
                discountAmount = loginCredentials.getDiscountAmount();
                discountAmount = discountAmount.replaceAll("\\D+", "");

            if ((medicineListArray != null) && !medicineListArray.equals("null")) {
                Type orderItemListType = new TypeToken<List<OrderItems>>() {
                }.getType();
                List<OrderItems> orderItems = gson.fromJson(medicineListArray, orderItemListType);

                if (orderItems != null) {
                    for (int i = 0; i < orderItems.size(); i++) {
                        OrderItems medDetails = orderItems.get(i);
                        String discount = String.valueOf(medDetails.Discount);
                        String category = medDetails.Flag;
                        OrderItems medDetail = new OrderItems();
                        try {
                            try {
                                // Names are URL-decoded, so %20 and + become spaces. When the
                                // decoder's message contains Invalid % sequence, every % is
                                // stripped instead; any other failure keeps the raw name.
                                medDetail.ProductName = URLDecoder.decode(medDetails.ProductName, "UTF-8");
                            } catch (Exception ex) {
                                try {
                                    if (ex.getMessage().contains("Invalid % sequence")) {
                                        medDetail.ProductName = medDetails.ProductName.replace("%", "");
                                    } else
                                        medDetail.ProductName = medDetails.ProductName;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            medDetail.CategoryList = medDetails.CategoryList;
                            medDetail.ManufacturerList = medDetails.ManufacturerList;
                            if (medDetail.ProductName.contains("\uFFFD")) {

                                medDetail.ProductName = medDetail.ProductName.replace("\uFFFD", "");    // strip replacement characters
                            }

                            medDetail.Quantity = medDetails.Quantity;
                            medDetail.ProductId = medDetails.ProductId;
                            medDetail.OrderId = Integer.valueOf(orderGuid);
                            medDetail.ColorCode = medDetails.ColorCode;
                            medDetail.DiscountIsPercentage = medDetails.DiscountIsPercentage;
                            medDetail.OrderItemId = medDetails.OrderItemId;


                            // The item's own discount is used when its text is non-empty, then the
                            // shop default, and otherwise 0.
                            if (discount != null && !discount.equalsIgnoreCase(""))
                                medDetail.Discount = Double.parseDouble(discount);
                            else if(discountAmount != null && !discountAmount.equalsIgnoreCase(""))
                                medDetail.Discount = Double.parseDouble(discountAmount);
                            else
                                medDetail.Discount = 0;

                            // A blank flag defaults to 2, the same default the string path uses
                            // when a row has no fourth field.
                            if (category != null && !category.equalsIgnoreCase(""))
                                medDetail.Flag = category;
                            else
                                medDetail.Flag = "2";

                            // A row with a positive Price but an MRP below 1 takes its Price as
                            // the MRP, so MRP 0 with Price 12000 becomes MRP 12000. This writes
                            // into the parsed input item before it is copied.
                            if(medDetails.Price > 0 && medDetails.OriginalProductCost<1){
                                medDetails.OriginalProductCost=medDetails.Price;
                            }

                            medDetail.OriginalProductCost = medDetails.OriginalProductCost;

                            double discDouble = Double.parseDouble(String.valueOf(medDetail.Discount));
                            // Total is MRP × quantity minus the line discount, floored at 0. Price
                            // and UnitPrice are copied as they are, not recomputed.
                            double discPriceTotal = medDetail.OriginalProductCost * medDetail.Quantity - discDouble;
                            if (discPriceTotal < 0) discPriceTotal= 0;
                            medDetail.Total = discPriceTotal;

                            medDetail.Price =medDetails.Price;
                            medDetail.UnitPrice = medDetails.UnitPrice;

                            medDetailList.add(medDetail);
                            // build the item string alongside the list
                            if (i != 0)
                                data3NameBuilder.append("♠");

                            // The rebuilt string is name:quantity:MRP:flag with no trailing colon.
                            // It becomes both the entity's item string and the baseline, so the
                            // first save sees no change in it.
                            String individualmed = medDetail.ProductName.replace(" ", "%20") + ":" + medDetail.Quantity + ":" + medDetail.OriginalProductCost + ":" + medDetail.Flag;
                            data3NameBuilder.append(individualmed);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                activityEntity.OrderItemList = gson.toJson(medDetailList);
                OrderItemStringPrevious = data3NameBuilder.toString();
                activityEntity.OrderItemString = data3NameBuilder.toString();

            } else {
                // The separator is chosen in this order: ♠, then ?, then a fixed character
                // sequence, then ^, then the specialChar sequence. If none is found, the whole
                // string is one row.
                String specialChar = "\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u017e\u00c2\u00a2\u00c3\u201a\u00c2\u00a0";
                    if (medicineListString != null) {
                        if (medicineListString.contains("♠")) {
                            medicineObjArray = medicineListString.split("♠");
                        } else if (medicineListString.contains("?")) {
                            medicineObjArray = medicineListString.split("\\?");
                        } else if (medicineListString.contains("\u00e2\u2122")) {
                            medicineObjArray = medicineListString.split("\u00e2\u2122");
                        } else if (medicineListString.contains("^")) {
                            medicineObjArray = medicineListString.split("\\^");
                        } else if (medicineListString.contains(specialChar)) {
                            medicineObjArray = medicineListString.split(specialChar);
                        } else {
                            medicineObjArray = new String[1];
                            medicineObjArray[0] = medicineListString;
                        }
                        double disCount=0;
                        if(discountAmount!=null && !discountAmount.equalsIgnoreCase("")){
                            disCount=Double.parseDouble(discountAmount);
                        }

                        // Each row is name:quantity:MRP with an optional fourth flag field, so
                        // Item%20A:2:Rs.150:1 gives name Item A, quantity 2, MRP 150 and flag 1.
                        // Currency prefixes are checked against the whole row and removed from the
                        // MRP field. Rs. is tried before Rs so that the dot goes too. A row with
                        // fewer than three fields throws and is skipped.
                        for (String medicineObj : medicineObjArray) {
                            tempArray = medicineObj.split(":");
                            OrderItems medDetail = new OrderItems();

                            try {
                                String mrp = null;
                                if (medicineObj.contains("Rs."))
                                    mrp = tempArray[2].replace("Rs.", "");
                                else if (medicineObj.contains("RS"))
                                    mrp = tempArray[2].replace("RS", "");
                                else if (medicineObj.contains("Rs"))
                                    mrp = tempArray[2].replace("Rs", "");
                                else if (medicineObj.contains("$"))
                                    mrp = tempArray[2].replace("$", "");
                                else if (medicineObj.contains("RM"))
                                    mrp = tempArray[2].replace("RM", "");
                                else if (medicineObj.contains("Rp"))
                                    mrp = tempArray[2].replace("Rp", "");
                                else if (medicineObj.contains("RP"))
                                    mrp = tempArray[2].replace("RP", "");
                                else
                                    mrp = tempArray[2];

                                // Only exactly four fields set the flag; five or more fields also
                                // fall back to 2.
                                if (tempArray.length == 4)
                                    medDetail.Flag = tempArray[3];
                                else
                                    medDetail.Flag = "2";

                                medDetail.ProductName = URLDecoder.decode(tempArray[0], "UTF-8");
                                // Quantities are rounded, so 2.6 becomes 3. Every row gets the
                                // shop default discount.
                                medDetail.Quantity = (int) Math.round(Double.parseDouble(tempArray[1]));

                                medDetail.Discount = disCount;
                                if (mrp != null)
                                    medDetail.OriginalProductCost = Double.parseDouble(mrp);
                                else
                                    medDetail.OriginalProductCost = 0;

                                double discDouble = Double.parseDouble(String.valueOf(medDetail.Discount));
                                double discPriceTotal = medDetail.OriginalProductCost * medDetail.Quantity - discDouble;
                                if (discPriceTotal < 0) discPriceTotal= 0;
                                medDetail.Total = discPriceTotal;

                                medDetailList.add(medDetail);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                // The string path always marks the list as updated and needing persistence, and
                // its baseline is the raw input string.
                activityEntity.OrderItemList = gson.toJson(medDetailList);
                activityEntity.IsOrderItemListUpdated = true;
                OrderItemStringPrevious = medicineListString;
                activityEntity.IsActivityPersistanceRequired = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return medDetailList;
    }

    /**
     * Returns the second colon field of row i, splitting on ♠ or ?; row 1 of A:2:10♠B:5:20 gives
     * 5. A missing row or field is caught, and null is returned.
     */
    private String getQuantity(int i, String medicineListString) {
        String quantity = null;
        String c = null;
        try {
            if (medicineListString.contains("♠")) {
                c = medicineListString.split("♠")[i];
            } else if (medicineListString.contains("?"))
                c = medicineListString.split("\\?")[i];
            else
                c = medicineListString;
            quantity = c.split(":")[1];
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quantity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Sets the title from a fixed English prefix and the order id. onViewCreated instead uses the
     * orderNoTilte string and falls back to a general title for id 0.
     */
    public void setTitle() {
        try {
            ((OrderDetailsActivity) getActivity()).setActionBarTitle("Order no. " + activityEntity.OrderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ctx is not used. The input service comes from getActivity(), and the keyboard is hidden for
     * the given view's window.
     */
    public void hideSoftKeyboard(Context ctx, View view) {
        InputMethodManager inputMethodManager;
        try {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the medicine search and shows its results in the open dialog. It is called on the UI
     * thread and waits there on get() for the search task. A non-empty result lists the matches.
     * An empty or null result shows two rows, the not-found message and the typed text itself; the
     * second row passes the click filter, so the typed name can still be picked. When offline it
     * only shows a toast.
     */
    private void getItemList(String searchedText) {
        try {
                if ((searchedText.length() >= 2) && (searchedText.length() <= 25)) {


                    GetSearchedMedicinesName async = new GetSearchedMedicinesName(getActivity(), searchedText);
                    if (mainActivity.isInternetConnected(getActivity())) {
                        ArrayList<SearchMedicineEntity> wordList = async.execute(Constants.SITE_PROD).get();
                        if (wordList != null) {
                            if (wordList.size() > 0) {
                                belowMedNameLayout.setVisibility(View.INVISIBLE);
                                searchedMedListview.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.VISIBLE);
                                searchedMedListview.setAdapter(new SearchAdapter(getActivity(), wordList, true, null, false));
                            } else {
                                ArrayList<SearchMedicineEntity> wordList1 = new ArrayList<SearchMedicineEntity>();
                                for (int i = 0; i < 2; i++) {
                                    SearchMedicineEntity subcategory = new SearchMedicineEntity();
                                    if (i == 0) {
                                        subcategory.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
                                    } else if (i == 1) {
                                        subcategory.Name = searchedText;
                                    }
                                    wordList1.add(subcategory);
                                }
                                SearchAdapter searchAdapter = new SearchAdapter(getActivity(), wordList1, false, null, false);
                                searchedMedListview.setAdapter(searchAdapter);

                                searchLayout.setVisibility(View.VISIBLE);
                                searchedMedListview.setVisibility(View.VISIBLE);
                                belowMedNameLayout.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ArrayList<SearchMedicineEntity> wordList1 = new ArrayList<SearchMedicineEntity>();
                            for (int i = 0; i < 2; i++) {
                                SearchMedicineEntity subcategory = new SearchMedicineEntity();
                                if (i == 0) {
                                    subcategory.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
                                } else if (i == 1) {
                                    subcategory.Name = searchedText;
                                }

                                wordList1.add(subcategory);
                            }
                            SearchAdapter searchAdapter = new SearchAdapter(getActivity(), wordList1, false, null, false);
                            searchedMedListview.setAdapter(searchAdapter);
                            searchLayout.setVisibility(View.VISIBLE);
                            searchedMedListview.setVisibility(View.VISIBLE);
                            belowMedNameLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                    }

            } else {
                searchedMedListview.setAdapter(null);
                searchLayout.setVisibility(View.GONE);
                belowMedNameLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the suggestion list through the fields that the most recently opened dialog set.
     */
    public void hideSearchedListview() {
        try {
            searchedMedListview.setAdapter(null);
            searchLayout.setVisibility(View.GONE);
            belowMedNameLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Schedules one search after timeMilliSecond on a new Timer thread. The caller must cancel the
     * previous timer first, as the text watchers do, because this overwrites the field that holds
     * it.
     */
    public void editboxTypeStopDetect(final String searchText, long timeMilliSecond) {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs once typing has stopped for the given delay.
                    // This runs on the timer thread, so the search and UI update are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getItemList(searchText);
                        }
                    });
                }
            }, timeMilliSecond);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the update_details action on this page. setHasOptionsMenu in onViewCreated makes the
     * fragment take part in the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.update_details).setVisible(false);

    }


    /**
     * Asks the merchant to confirm a move from one status to another. Yes, while online, either
     * opens the cancel-reason dialog or records the new status as confirmed and saves through
     * persistChangesToDB with the status-change flag. No, Back or a tap outside puts the spinner
     * back on the old status. The parameters shadow the fields of the same names.
     */
    public void showDialogStatusChanged(final Context context, final String orderCurrentStatus, final String orderChangeStatus) {
        try {

            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.status_change_dialog);
            final RobotoTextView yes_statusChangeBtn = (RobotoTextView) dialog.findViewById(R.id.statusButtonYes);
            final RobotoTextView no_statusChangeBtn = (RobotoTextView) dialog.findViewById(R.id.statusButtonNo);
            final RobotoTextView titleStatusChange = (RobotoTextView) dialog.findViewById(R.id.statusTitleText);

            String colorChangedStatus = "<font color=" + context.getResources().getColor(R.color.AppthemeColor) + ">" + orderChangeStatus + "</font>";
            String titleText = context.getString(R.string.statusUpdateTextFirst) + colorChangedStatus + ". " + context.getString(R.string.statusUpdateTextSecond);

            titleStatusChange.setText(Html.fromHtml(titleText), TextView.BufferType.SPANNABLE);

            // The cancel path is chosen by comparing the whole rendered message, ignoring case,
            // with the cancelOrderMessageText string, not by the status label itself.
            final String messageText = titleStatusChange.getText().toString();

            yes_statusChangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        isBackPress = true;
                        isLive = connectivityHelper.isConnected();

                        boolean isGoingTocancelOrder = messageText.equalsIgnoreCase(getString(R.string.cancelOrderMessageText));

                        // Offline keeps the dialog open with a toast, and the spinner stays on the
                        // new choice until the merchant answers again.
                        if (isLive) {
                                if (isGoingTocancelOrder) {
                                    cancelOrderDialog(orderCurrentStatus, orderChangeStatus);

                                } else {

                                   orderCurrentStatusToast = orderChangeStatus;
                                            boolean isStatusChange = true;
                                    ((OrderDetailsActivity)getActivity()).persistChangesToDB(getActivity(), false, isStatusChange);

                                }
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            no_statusChangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setSpinnerCurrentItem(orderCurrentStatus);
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        setSpinnerCurrentItem(orderCurrentStatus);
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the spinner back on a given status without prompting. The label is matched to its
     * resource text ignoring case, and unknown labels become Pending. orderCurrentStatusToast is
     * set to the same selection, so the listener sees no change and opens no dialog. Completed
     * hides the spinner, as in FillSpinnerItem.
     */
    public void setSpinnerCurrentItem(String orderCurrentStatus) {
        try {
            String currentStatus = null;
            if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.PendingspinnerStaus))) {
                currentStatus = getString(R.string.PendingspinnerStaus);
            } else if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.ConfirmspinnerStaus))) {
                currentStatus = getString(R.string.ConfirmspinnerStaus);
            } else if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus))) {
                currentStatus = getString(R.string.ProcessingspinnerStaus);
            } else if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus))) {
                currentStatus = getString(R.string.CompletedspinnerStaus);
            } else if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))) {
                currentStatus = getString(R.string.CancelledspinnerStaus);
            } else if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus))) {
                currentStatus = getString(R.string.DeliveredspinnerStaus);
            } else if (orderCurrentStatus.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus))) {
                currentStatus = getString(R.string.DispatchspinnerStaus);
            } else {
                currentStatus = getString(R.string.PendingspinnerStaus);
            }

            if (!(currentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)))) { //if status is not equal to complete Then ->
                statusSpinner.setSelection(availableStatus.indexOf(currentStatus));
                orderCurrentStatusToast = statusSpinner.getSelectedItem().toString();
                statusSpinner.setVisibility(View.VISIBLE);
                status_text.setVisibility(View.GONE);

            } else {
                statusSpinner.setVisibility(View.GONE);
                status_text.setVisibility(View.VISIBLE);
                orderCurrentStatus = getString(R.string.CompletedspinnerStaus);
                orderCurrentStatusToast = getString(R.string.CompletedspinnerStaus);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the connectivity flag and marks the screen visible; onPause clears the visibility
     * flag again.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            MyHelper.log(TAG, "onResume ");
            isLive = connectivityHelper.isConnected();
            isScreenVisible =true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            MyHelper.log(TAG, "onPause ");
            isLive = connectivityHelper.isConnected();
            try {
                isScreenVisible =false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still waiting for typing to stop would run after the screen is gone.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Reads the static flag, so it reports the last resume or pause of any instance.
     */
    public boolean isIsScreenVisible() {
        return isScreenVisible;
    }

    /**
     * Collects cancellation reasons and cancels the order. Tapping a reason row clicks its
     * checkbox. Submit needs at least one checked reason or a comment. It then joins the checked
     * labels and the comment with ^, sends them through cancelOrder and saves through
     * persistChangesToDB. Cancelling the dialog puts the spinner back on the previous status.
     */
    protected void cancelOrderDialog(String orderCurrentStatus, String orderChangeStatus) {

        try {

            final Dialog dialogCancelOrder = new Dialog(getActivity());
            dialogCancelOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCancelOrder.setContentView(R.layout.cancel_order_dialog);
            final RobotoTextView submit = (RobotoTextView) dialogCancelOrder.findViewById(R.id.submit_button);
            final EditText et_Comment = (EditText) dialogCancelOrder.findViewById(R.id.leave_a_comment_text);
            RelativeLayout invalidPresLayout = (RelativeLayout) dialogCancelOrder.findViewById(R.id.invalidPresLayout);
            RelativeLayout productNotAvailableLayout = (RelativeLayout) dialogCancelOrder.findViewById(R.id.productNotAvailLayout);
            RelativeLayout notReachableLayout = (RelativeLayout) dialogCancelOrder.findViewById(R.id.notReachableLayout);
            final CheckBox cb_invalidPrescription = (CheckBox) dialogCancelOrder.findViewById(R.id.cb_invalid_prescription);
            final CheckBox cb_productNotAvailable = (CheckBox) dialogCancelOrder.findViewById(R.id.cb_product_not_available);
            final CheckBox cb_notReachable = (CheckBox) dialogCancelOrder.findViewById(R.id.cb_not_reachable);


            invalidPresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_invalidPrescription.performClick();
                }
            });

            cb_invalidPrescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        cb_invalidPrescription.setChecked(true);
                    } else
                        cb_invalidPrescription.setChecked(false);

                }
            });


            productNotAvailableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_productNotAvailable.performClick();
                }
            });
            cb_productNotAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cb_productNotAvailable.setChecked(true);
                    } else
                        cb_productNotAvailable.setChecked(false);
                }
            });

            notReachableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_notReachable.performClick();
                }
            });
            cb_notReachable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        cb_notReachable.setChecked(true);
                    } else
                        cb_notReachable.setChecked(false);

                }
            });


            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isReason = false;
                    String userComment = "";
                    try {
                        boolean isComment = false;

                        if (et_Comment.getText().toString().trim().length() > 0) {
                            isComment = true;
                        }
                        // A checked box or a comment that is not blank counts as a reason.
                        if (cb_notReachable.isChecked() || cb_productNotAvailable.isChecked() || cb_invalidPrescription.isChecked() || isComment)
                            isReason = true;

                        if (isReason) {

                            // Labels are joined in reverse of this check order. With all three
                            // checked and the comment c, the result is the invalid-prescription
                            // label, then the product label, then the not-reachable label, then c,
                            // joined by ^, each taken from its checkbox text.
                            if (cb_notReachable.isChecked() && cb_notReachable.getText().toString().length() > 0) {
                                userComment = cb_notReachable.getText().toString();
                            }
                            if (cb_productNotAvailable.isChecked() && cb_productNotAvailable.getText().toString().length() > 0) {
                                if (!userComment.equalsIgnoreCase("")) {
                                    userComment = cb_productNotAvailable.getText().toString() + "^" + userComment;
                                } else {
                                    userComment = cb_productNotAvailable.getText().toString();
                                }
                            }
                            if (cb_invalidPrescription.isChecked() && cb_invalidPrescription.getText().toString().length() > 0) {
                                if (!userComment.equalsIgnoreCase("")) {
                                    userComment = cb_invalidPrescription.getText().toString() + "^" + userComment;
                                } else {
                                    userComment = cb_invalidPrescription.getText().toString();
                                }
                            }
                            dialogCancelOrder.dismiss();

                            if (isComment) {
                                if (!userComment.equalsIgnoreCase(""))
                                    userComment = userComment + "^" + et_Comment.getText().toString();
                                else
                                    userComment = et_Comment.getText().toString();
                            }

                            // The new status is recorded as confirmed before the request and the
                            // save, so the spinner listener treats the cancelled status as
                            // current.
                            orderCurrentStatusToast = orderChangeStatus;
                            cancelOrder(userComment);
                            ((OrderDetailsActivity)getActivity()).persistChangesToDB(getActivity(), false, true);

                        } else {
                            Toast.makeText(getActivity(), getString(R.string.selectReasonForCancel), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialogCancelOrder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        setSpinnerCurrentItem(orderCurrentStatus);
                        dialogCancelOrder.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialogCancelOrder.setCanceledOnTouchOutside(true);
            dialogCancelOrder.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the cancellation as feedback. The comment gets ^*pharmacy id* appended, so reason with
     * id 12 becomes reason^*12*. It goes out as JSON with the store credentials, the order id and
     * rating 0. The gson field is replaced with an instance that has HTML escaping turned off, and
     * later uses of the field keep it.
     */
    private void cancelOrder(String comment) {
        try {
            comment = comment + "^*" + loginCredentials.getPharmacyId() + "*";
            gson = new GsonBuilder().disableHtmlEscaping().create();
            OrderEntity orderEntity = new OrderEntity();
            orderEntity.CustomerId = Integer.valueOf(loginCredentials.getPharmacyId());
            orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
            orderEntity.ActivityId = Integer.valueOf(activityEntity.OrderId);
            orderEntity.ActivityType = "Merchant";
            orderEntity.Comment = comment;
            orderEntity.Rating = 0;
            String json = gson.toJson(orderEntity);

            mainActivity.persistCancelOrderFeedback(getActivity(), json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the first cart line with the same product id and reports its index and the combined
     * quantity; a line of 2 plus 3 gives 5. With no match or no cart, the fresh entity is returned
     * as created.
     */
    private SearchMedicineEntity checkMedicineExistOrNot(int productId, int quantity) {
       SearchMedicineEntity medExist = new SearchMedicineEntity();
        try {
            if (medicinesCart != null) {
                for (int i = 0; i < medicinesCart.size(); i++) {
                    if (productId == medicinesCart.get(i).ProductId) {
                        medExist.TotalQuantity = medicinesCart.get(i).Quantity + quantity;
                        medExist.Position = i;
                        medExist.IsMedicineExist = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return medExist;
    }

    /**
     * Returns false only when the row at position already has this product id. Every other case,
     * including a missing cart, counts as changed.
     */
    private boolean isUpdateMedicineNameChanged(int productId, int position) {
        boolean isNameChanged = true;
        try {
            if (medicinesCart != null) {
                for (int i = 0; i < medicinesCart.size(); i++) {
                    if (i == position && productId == medicinesCart.get(i).ProductId) {
                        isNameChanged = false;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isNameChanged;
    }

    /**
     * Applies product-level coupons line by line. Only coupon types 2, 5 and 6 change lines; type
     * 1 and any other type do nothing. Each line that checkIfCouponIsApplied accepts gets a new
     * Discount, Price and Total, and updateTotal then recomputes and saves. A null coupon JSON
     * throws out of this method; the dialog handlers and onViewCreated call it inside a try.
     */
    private void reCalculateCouponCode() {
        CouponCodeEntity couponEntity = gson.fromJson(activityEntity.CouponDiscountDetails, CouponCodeEntity.class);
        String Discountdetails = couponEntity.DiscountDetails;
        String maximux_discountValue = "";
        String percentage = "0";
        double calculated_discountPrice = 0.0;

        if (couponEntity.IsApplied) {
            if (couponEntity.IsPercentage) {
                if (Discountdetails != null) {
                    // Percentage coupons use percentage^cap. Without ^ the percentage stays 0, so
                    // no line is discounted.
                    if (Discountdetails.contains("^")) {
                        String[] details = Discountdetails.split("\\^");
                        percentage = details[0];
                        maximux_discountValue = "0";
                        try {
                            maximux_discountValue = details[1];
                        } catch (Exception e) {
                        }
                    }
                }

                double discountValue = 0.0;
                if (maximux_discountValue != null && !maximux_discountValue.equalsIgnoreCase(""))
                    discountValue = Double.valueOf(maximux_discountValue);


                if (couponEntity.DiscountTypeId == 1) {
                } else if (couponEntity.DiscountTypeId == 5 || couponEntity.DiscountTypeId == 6 || couponEntity.DiscountTypeId == 2) {
                    for (int i = 0; i < medicinesCart.size(); i++) {

                        if (checkIfCouponIsApplied(couponEntity, medicinesCart.get(i))) {
                            int qty = medicinesCart.get(i).Quantity;

                            // MaximumDiscountedQuantity caps how many units get the discount: a
                            // limit of 3 with quantity 4 discounts 3 units, and a limit of 5 with
                            // quantity 4 discounts 4. Null or 0 means no limit.
                            if (couponEntity.MaximumDiscountedQuantity != null && !couponEntity.MaximumDiscountedQuantity.equalsIgnoreCase("0")) {
                                if (Double.valueOf(couponEntity.MaximumDiscountedQuantity) <= qty)
                                    qty = (int)(Math.round(Double.valueOf(couponEntity.MaximumDiscountedQuantity)));
                            }

                            // Percentage case, capped per line. Example: 10^500 with MRP 2000,
                            // quantity 4 and limit 3 gives 6000 × 10% = 600, capped to 500. Price
                            // and Total become 8000 - 500 = 7500, and Discount becomes 500.
                            Double Price =  medicinesCart.get(i).OriginalProductCost;
                            Double totalPrice =Price * qty;
                            double discount_for_each_product = totalPrice * Double.valueOf(percentage) / 100;
                            if (discountValue != 0.0 && discount_for_each_product > discountValue)
                                discount_for_each_product = discountValue;

                            calculated_discountPrice += discount_for_each_product;

                            int Discount = (int)(Math.round(discount_for_each_product));
                            medicinesCart.get(i).Price = (Price  * medicinesCart.get(i).Quantity)- Discount;
                            if (medicinesCart.get(i).Price < 0   )
                                medicinesCart.get(i).Price = 0;
                            medicinesCart.get(i).Total = medicinesCart.get(i).Price;
                            medicinesCart.get(i).Discount = Discount;
                            myOrdersListAdapter.notifyDataSetChanged();
                            ReformatData3Name(medicinesCart);
                        }
                    }

                    updateTotal();
                    // Percentage coupons hide both coupon rows after recomputing, because the
                    // discount is now inside each line's Price and Total.
                    couponDiscountYouSavedLayout.setVisibility(View.GONE);
                    couponDiscountLayout.setVisibility(View.GONE);

                }
            } else {
                // For flat coupons, DiscountDetails is an amount per discounted unit.
                maximux_discountValue = couponEntity.DiscountDetails;
                double discountValue = 0.0;
                if (maximux_discountValue != null && !maximux_discountValue.equalsIgnoreCase(""))
                    discountValue = Double.valueOf(maximux_discountValue);


                if (couponEntity.DiscountTypeId == 1) {
                } else if (couponEntity.DiscountTypeId == 6 || couponEntity.DiscountTypeId == 2 || couponEntity.DiscountTypeId == 5) {
                    for (int i = 0; i < medicinesCart.size(); i++) {

                        if (checkIfCouponIsApplied(couponEntity, medicinesCart.get(i))) {
                            int qty = medicinesCart.get(i).Quantity;

                            if (couponEntity.MaximumDiscountedQuantity != null && !couponEntity.MaximumDiscountedQuantity.equalsIgnoreCase("0")) {
                                if (Double.valueOf(couponEntity.MaximumDiscountedQuantity) <= qty)
                                    qty = (int)Math.round(Double.valueOf(couponEntity.MaximumDiscountedQuantity));
                            }

                            Double Price =  medicinesCart.get(i).OriginalProductCost;
                            Double totalPrice =Price * qty;
                            // The discount is units × amount, at most the full price of those
                            // units. Example: 300 per unit, quantity 4 and limit 3 give 900, so at
                            // MRP 2000 the Price is 8000 - 900 = 7100.
                            double discount_for_each_product = qty * discountValue;
                            if (discount_for_each_product > totalPrice)
                                discount_for_each_product = totalPrice;

                            calculated_discountPrice += discount_for_each_product;

                            int Discount = (int)(Math.round(discount_for_each_product));
                            medicinesCart.get(i).Price = (Price  * medicinesCart.get(i).Quantity)- Discount;
                            if (medicinesCart.get(i).Price < 0   )
                                medicinesCart.get(i).Price = 0;
                            medicinesCart.get(i).Total = medicinesCart.get(i).Price;
                            medicinesCart.get(i).Discount = Discount;
                            myOrdersListAdapter.notifyDataSetChanged();
                            ReformatData3Name(medicinesCart);
                        }
                    }

                    updateTotal();
                    // Shows the summed flat discount and stores it as OrderDiscount, after
                    // updateTotal has already run.
                    couponDiscount.setText(getResources().getString(R.string.indonesiaRupees) + String.valueOf(Math.round(calculated_discountPrice)));
                    updateOrderDiscount(String.valueOf(calculated_discountPrice));
                }
            }
        }
    }

    /**
     * Decides whether a line qualifies: a match on product id, on any category or on any
     * manufacturer is enough. A line with product id 0 never qualifies. The coupon's lists must be
     * non-null. The line's category and manufacturer lists must also be non-null whenever the
     * coupon's matching list is non-empty.
     */
    private boolean checkIfCouponIsApplied(CouponCodeEntity couponEntity, OrderItems orderItem) {
        boolean applyCoupon = false;

        if (orderItem.ProductId != 0) {

            ArrayList<OrderItems.CategoryId> CategoryList = orderItem.CategoryList;
            ArrayList<OrderItems.ManufactureId> ManufacturerList = orderItem.ManufacturerList;

            /*ProductId*/
            if (couponEntity.ProductList.size() > 0) {

                for (int i = 0; i < couponEntity.ProductList.size(); i++) {
                    CouponCodeEntity.ProductID productID = couponEntity.ProductList.get(i);
                    if (String.valueOf(orderItem.ProductId).equalsIgnoreCase(productID.ProductId)) {
                        applyCoupon = true;
                        break;
                    }
                }

            }

            /*CategoryId*/
            if (couponEntity.CategoryList.size() > 0) {

                for (int j = 0; j < CategoryList.size(); j++) {
                    for (int i = 0; i < couponEntity.CategoryList.size(); i++) {
                        CouponCodeEntity.CategoryID categoryID = couponEntity.CategoryList.get(i);
                        if (CategoryList.get(j).CategoryId != null && CategoryList.get(j).CategoryId.equalsIgnoreCase(categoryID.CategoryId)) {
                            applyCoupon = true;
                            break;
                        }
                    }
                }
            }


            /*ManufacturerList */
            if (couponEntity.ManufacturerList.size() > 0) {

                for (int j = 0; j < ManufacturerList.size(); j++) {
                    for (int i = 0; i < couponEntity.ManufacturerList.size(); i++) {
                        CouponCodeEntity.ManufactureId manufactureId = couponEntity.ManufacturerList.get(i);
                        if (ManufacturerList.get(j).ManufacturerId != null && ManufacturerList.get(j).ManufacturerId.equalsIgnoreCase(manufactureId.ManufacturerId)) {
                            applyCoupon = true;
                            break;
                        }
                    }
                }
            }
        }
        return applyCoupon;
    }

    /**
     * Delegates to the host activity's refreshScreen.
     */
    public void refresScreen() {
        ((OrderDetailsActivity) getActivity()).refreshScreen(getActivity());
    }

    /**
     * Shows an indefinite snackbar saying the activity was updated, with a Refresh action that
     * reloads through refresScreen. setDuration replaces the LENGTH_LONG given to make.
     * snackbar_text is the design library's id for the message view, which is recolored here.
     */
    public void ShowSnackbarForUpdate() {
        try {

            final String snackMsg = getActivity().getString(R.string.activityUpdated);

            Snackbar snackbar = Snackbar.make(snackbarLayout, snackMsg, Snackbar.LENGTH_LONG)
                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refresScreen();
                        }
                    });
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(getActivity().getResources().getColor(R.color.white));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(getActivity().getResources().getColor(R.color.white_75));
            snackbar.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
