/*
 * Shows an order's prescription image beside its medicine cart and lets the user add, merge and
 * edit cart lines. onCreate loads the stored order through MerchantMainActivity helpers, builds
 * the cart from its JSON, selects a status and fills the fee and total labels. Typing a medicine
 * name starts a delayed search; picking a result fetches its price details, and the add button
 * merges by product id or appends. Every add or edit runs ReformatData3Name, then updateTotal,
 * then UpdateActivityDetailsTable, so the cart JSON, the item string and the total in the shared
 * activityEntity are rebuilt and stored. downloadFile and parseMedicinesFromString hold the
 * image-fetch and cart-parsing paths, and the scratch fields discDouble, discPriceTotal,
 * medDetails and timer are shared across the UI-thread listeners.
 */
package com.cylelor.mocehatstore.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.MedicinePriceDetails;
import com.cylelor.mocehatstore.Models.SearchMedicineEntity;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.NewUI.TouchImageView;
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
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Expects the intent extras "OrderId", "ActivityJson", "StoreId" and "FilePath"; the order id keys
 * the local order lookups and the JSON is passed back to OrderDetailsActivity when leaving.
 */
public class ViewPrescription extends AppCompatActivity {

    /**
     * Log tag passed to MyHelper.log by the text watcher and the download request builder.
     */
    String TAG = "OrderDetailsFragment";

    ImageView medicine_color;
    ListView searchedMedListview;
    EditText medicineNameET, quantityET, mrpET, discountET;
    /**
     * Scratch values shared by the add handler and the edit dialog; each resets them to 0 before
     * computing one line's discounted total.
     */
    double discDouble = 0, discPriceTotal = 0;
    private static final String MyPREFERENCES = null;
    MedicinePriceDetails medDetails;
    public RobotoTextView newProductId, tvcolorCode, colorNameText, prescriptionDetails;
    OrderCartListAdapter myOrdersListAdapter;
    public RobotoTextView prescriptionText;
    public TouchImageView prescriptionImage;
    /**
     * halfScreenRelaLayout and orderDetailsCard are swapped by the image display methods: one
     * shows when the other is hidden.
     */
    public RelativeLayout belowMedNameLayout, searchLayout, recentSearchLAyout, bottomLayoutRel, bottomLayoutRel1, overAllLayout, overAllPriceRelaLayout;
    public LinearLayout toplinearlayout, ll_presdetails, toplinearlayoutDetails, halfScreenRelaLayout;
    RobotoTextView subTotalRsTextV, serviceChargeRsTextV, miniOrderChargeRsTextV, packingChargeRsTextV, bottomSheetTotalPriceValueTextV, bottomSheetTotalPriceValueTextV1, totalRsText, bottomSheetTotalRsTextV, bottomSheetTotalRsTextV1;
    public RobotoTextView subTotalPriceValueTextV, serviceChargePriceValueTextV, miniOrderChargePriceValueTextV, packingChargePriceValueTextV, totalPriceValueTextV;
    public CardView orderDetailsCard;

    GetPrescriptionFile getPrescriptionFile;

    Button addButton, addMedBtn_BottomSheet;
    ListView medicinesCartLV;
    List<OrderItems> medicinesCart;
    LoginCredentials loginCredentials;
    /**
     * orderGuid is later turned into an int with Integer.valueOf for OrderItems.OrderId, so it
     * must hold digits; customerId feeds both StoreId and PictureId of the image request.
     */
    String orderGuid, customerId = "0";
    /**
     * Holds the Base64-decoded image bytes from the last download response; the same array is
     * decoded to a bitmap and then written to disk.
     */
    byte[] getByteArray = null;
    /**
     * availableStatus is indexed in a fixed order (0 Pending, 1 Confirm, 2 Processing, 3
     * Completed, 4 Cancelled) that the status spinner's enable rules depend on.
     */
    ArrayList<String> availableStatus, spinnerColorName;

    Spinner dottedSpinner;

    /**
     * Captured once in FillSpinnerItem from the spinner's selection; the cart row click handler
     * reads it to decide whether editing is allowed.
     */
    String orderCurrentStatus = null;
    public Spinner statusSpinner;
    String orderStatus = null;
    boolean isLive;
    ConnectivityHelper connectivityHelper;

    String countryName = null;
    String discountAmount = null;
    /**
     * subTotalPrice is recomputed from the cart in updateTotal, while serviceChargePrice and
     * minOrderChargePrice are read once from the stored order in onCreate; all four fees are
     * summed into overAllPrice.
     */
    private double subTotalPrice = 0, serviceChargePrice = 0, packingChargePrice = 0, minOrderChargePrice = 0, overAllPrice = 0;
    DecimalFormat twoDecPlace = null;
    /**
     * ordeTotalUpdated is the last non-zero formatted total with dots removed;
     * OrderItemStringPrevious is the item string baseline that UpdateActivityDetailsTable compares
     * against.
     */
    String ordeTotalUpdated = null, OrderItemStringPrevious = null, activityJson = null;
    SharedPreferences app_preference = null;
    Gson gson = null;
    ActivityEntity activityEntity;
    String filePath = null, serviceFeeUpdated = null, packingChargeUpdated = null, deliveryFeeUpdated = null;
    MerchantMainActivity mainActivity;
    AttatchmentsEntity attatchmentsEntity;
    String fileName = "";
    /**
     * Set when a search result is picked so the setText that follows does not start another
     * search; the text watcher clears it after one change.
     */
    boolean isSearchListMedClicked = false;
    String dotted = "";
    String colorname = "";
    /**
     * One-shot timer for the delayed search; each keystroke cancels the current one before a new
     * one is made in editboxTypeStopDetect.
     */
    private Timer timer;
    /**
     * Cart row count cached by the status spinner adapter each time it checks or draws an item.
     */
    int countListViewItems;
    int currentRotation = 0;
    FloatingActionButton rotateButton;

    /**
     * Binds all views, wires the search, add, edit and rotate listeners, then loads the stored
     * order into the cart, status spinner and price labels; the outer try means a failure part-way
     * leaves the later setup undone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Created with new rather than obtained from the running app, so it serves only as a
            // holder for helper methods such as getCurrency, getOrderDetailsLocally and
            // addUpdateActivityDetailsDB.
            mainActivity = new MerchantMainActivity();
            setContentView(R.layout.viewprescription);

            prescriptionImage = (TouchImageView) findViewById(R.id.imageview_halfscreen);
            halfScreenRelaLayout = (LinearLayout) findViewById(R.id.top_relative_layout_halfscreen);
            toplinearlayoutDetails = (LinearLayout) findViewById(R.id.top_linear_layout_inner);
            orderDetailsCard = (CardView) findViewById(R.id.orderDetailsCardLayout);
            prescriptionText = (RobotoTextView) findViewById(R.id.prescriptionText);
            prescriptionDetails = (RobotoTextView) findViewById(R.id.prescriptionDetails);
            subTotalRsTextV = (RobotoTextView) findViewById(R.id.subToalRupeesText);
            bottomSheetTotalRsTextV = (RobotoTextView) findViewById(R.id.bottomSheettotalRupeesText);
            bottomSheetTotalRsTextV1 = (RobotoTextView) findViewById(R.id.bottomSheettotalRupeesText1);
            bottomSheetTotalPriceValueTextV = (RobotoTextView) findViewById(R.id.bottomSheettotalRriceTV);
            bottomSheetTotalPriceValueTextV1 = (RobotoTextView) findViewById(R.id.bottomSheettotalRriceTV1);
            serviceChargeRsTextV = (RobotoTextView) findViewById(R.id.serviceChargeRupeesText);
            packingChargeRsTextV = (RobotoTextView) findViewById(R.id.packingChargeRupeesText);
            miniOrderChargeRsTextV = (RobotoTextView) findViewById(R.id.miniOrderChargeRupeesText);
            totalRsText = (RobotoTextView) findViewById(R.id.totalRupeesText);
            subTotalPriceValueTextV = (RobotoTextView) findViewById(R.id.subTotalprice);
            serviceChargePriceValueTextV = (RobotoTextView) findViewById(R.id.serviceChargetotalPrice);
            packingChargePriceValueTextV = (RobotoTextView) findViewById(R.id.packingChargetotalPrice);
            miniOrderChargePriceValueTextV = (RobotoTextView) findViewById(R.id.miniOrderChargetotalPrice);
            totalPriceValueTextV = (RobotoTextView) findViewById(R.id.totalPrice);
            statusSpinner = (Spinner) findViewById(R.id.spinner_myOrder_status);
            ll_presdetails = (LinearLayout) findViewById(R.id.ll_presdetails);
            rotateButton = (FloatingActionButton) findViewById(R.id.floatActionButton);
            // Spinner Drop down elements
            availableStatus = new ArrayList<String>();
            // The order of these five entries must match Option1Value to Option5Value, because the
            // status chosen below is looked up with indexOf.
            availableStatus.add(getString(R.string.PendingspinnerStaus));
            availableStatus.add(getString(R.string.ConfirmspinnerStaus));
            availableStatus.add(getString(R.string.ProcessingspinnerStaus));
            availableStatus.add(getString(R.string.CompletedspinnerStaus));
            availableStatus.add(getString(R.string.CancelledspinnerStaus));

            Intent intent = getIntent(); // gets the previously created intent
            // Extras are read without defaults, so any missing one is null; a null filePath skips
            // the Glide load at the end.
            orderGuid = intent.getStringExtra("OrderId");
            activityJson = intent.getStringExtra("ActivityJson");
            customerId = intent.getStringExtra("StoreId");
            filePath = intent.getStringExtra("FilePath");
            attatchmentsEntity = new AttatchmentsEntity();
            // Check Device Has Internet Connection or Not
            connectivityHelper = new ConnectivityHelper(this);
            // Connection state is sampled only once, at creation.
            isLive = connectivityHelper.isConnected();

            gson = new Gson();
            activityEntity = new ActivityEntity();
            // Private preferences from which the stored country name is read.
            app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            countryName = app_preference.getString("CountryName", null);

            // Pattern with two fixed decimals, so 1234.5 would be formatted as "1234.50".
            twoDecPlace = new DecimalFormat("####0.00");
            toplinearlayout = (LinearLayout) findViewById(R.id.top_linear_layout);
            overAllPriceRelaLayout = (RelativeLayout) findViewById(R.id.overAllPriceLayout);
            overAllLayout = (RelativeLayout) findViewById(R.id.overAllLayout);
            // Order Cart Layout
            bottomLayoutRel1 = (RelativeLayout) findViewById(R.id.AddMedTopLayout1);
            // The plain trigger bar stays hidden; bottomLayoutRel1 is the visible bar that opens
            // the add panel.
            bottomLayoutRel = (RelativeLayout) findViewById(R.id.AddMedTopLayout);
            bottomLayoutRel.setVisibility(View.GONE);
            medicinesCartLV = (ListView) findViewById(R.id.listview_orderno_medlist);
            loginCredentials = LoginCredentials.getInstance(this);

            addButton = (Button) findViewById(R.id.btn_additems);
            addMedBtn_BottomSheet = (Button) findViewById(R.id.dialogButtonOK);
            medicineNameET = (EditText) findViewById(R.id.et_medicine_name);
            quantityET = (EditText) findViewById(R.id.et_quantity);
            mrpET = (EditText) findViewById(R.id.et_mrp);
            discountET = (EditText) findViewById(R.id.et_discount);
            newProductId = (RobotoTextView) findViewById(R.id.productID);
            searchedMedListview = (ListView) findViewById(R.id.search_list_view_viewpres);
            searchLayout = (RelativeLayout) findViewById(R.id.recentSearchLAyout_viewPres);
            recentSearchLAyout = (RelativeLayout) findViewById(R.id.recentSearchLAyout);
            recentSearchLAyout.setVisibility(View.GONE);
            belowMedNameLayout = (RelativeLayout) findViewById(R.id.belowMedNameLayout);
            colorNameText = (RobotoTextView) findViewById(R.id.colorTextV);
            tvcolorCode = (RobotoTextView) findViewById(R.id.colorCode);
            medicine_color = (ImageView) findViewById(R.id.medicine_color);

            // Gives the hidden bar a 1-pixel top margin; its layout params are reused and set back
            // so the change takes effect.
            final RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) bottomLayoutRel.getLayoutParams();
            relativeParams.setMargins(0, 1, 0, 0);
            bottomLayoutRel.setLayoutParams(relativeParams);

            // The add panel starts closed with its trigger bar shown; showAddMedicineLayout swaps
            // the two.
            overAllLayout.setVisibility(View.GONE);
            bottomLayoutRel1.setVisibility(View.VISIBLE);

            dottedSpinner = (Spinner) findViewById(R.id.dottedTextspinner);
            // Spinner Drop down elements
            spinnerColorName = new ArrayList<String>();

            // Index 0 is a prompt entry, and the four colour names follow it.
            spinnerColorName.add(getString(R.string.selectDot));
            spinnerColorName.add(getString(R.string.noneText));
            spinnerColorName.add(getString(R.string.greenText));
            spinnerColorName.add(getString(R.string.blueText));
            spinnerColorName.add(getString(R.string.redText));

            // Creating adapter for the dotted spinner
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, spinnerColorName, true);

            // attaching data adapter to the dotted spinner
            dottedSpinner.setAdapter(adapter);

            // Drives the delayed medicine search from the name field.
            medicineNameET.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Cancelling the pending search means only the last pause in typing
                        // triggers a lookup: typing "pa" then "par" within 600 ms searches only
                        // "par".
                        if (timer != null) {
                            timer.cancel();
                        }
                        String searchText = medicineNameET.getText().toString();
                        // Text of 2 to 25 characters schedules a search 600 ms later; shorter or
                        // longer text, or text set by a list pick, clears the result list instead.
                        if (!isSearchListMedClicked && searchText.length() >= 2 && searchText.length() <= 25) {
                            editboxTypeStopDetect(searchText, 600);
                        } else {
                            searchedMedListview.setAdapter(null);
                            searchLayout.setVisibility(View.GONE);
                            belowMedNameLayout.setVisibility(View.VISIBLE);
                        }
                        // The pick flag suppresses exactly one change, the setText made by the
                        // list click.
                        isSearchListMedClicked = false;
                        MyHelper.log(TAG, "onTextChanged : " + searchText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                @SuppressLint("DefaultLocale")
                public void afterTextChanged(Editable editable) {
                    try {
                        // The trimmed text is only logged here; all search decisions are made in
                        // onTextChanged.
                        String searchText = editable.toString().trim();
                        MyHelper.log(TAG, "afterTextChanged : " + editable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Medicine Search Listview Functionality
            searchedMedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The row's hidden productID view carries the id that the price lookup and
                        // the cart merge need.
                        RelativeLayout Rlayout = (RelativeLayout) view.findViewById(R.id.relative_full);
                        RobotoTextView mednameTV = (RobotoTextView) Rlayout.findViewById(R.id.search_text);
                        TextView medicineTypeTV = (TextView) Rlayout.findViewById(R.id.MedicineType);
                        TextView newProductIdTV = (TextView) Rlayout.findViewById(R.id.productID);
                        String selectesMedicin = mednameTV.getText().toString();
                        String productID = newProductIdTV.getText().toString();
                        // Skips the placeholder row getItemList builds when nothing matched, which
                        // contains the "no medicine found" text.
                        if (selectesMedicin != null && !selectesMedicin.equalsIgnoreCase("") && !selectesMedicin.contains(getString(R.string.noMedicineFoundWith))) {
                            // The pending search is stopped and the flag set before setText, so
                            // filling the field with the picked name does not search again.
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

                            // Stores the id in a view so the add handler can read it back later.
                            newProductId.setText(productID);
                            GetMedicineDescription async = new GetMedicineDescription(ViewPrescription.this, productID);
                            // get() waits on the calling thread for the description task's result
                            // before the fields are filled.
                            medDetails = async.execute().get();
                            if (medDetails != null) {
                                // Cost and discount are rounded to whole numbers for display, so
                                // 12.6 shows as "13" and 12.4 as "12".
                                mrpET.setText("" + (int) Math.round(medDetails.OriginalProductCost));
                                discountET.setText("" + (int) Math.round(medDetails.Discount));
                                quantityET.setText("1");
                                // A blank colour code or "0" paints the swatch white and stores
                                // "#ffffff"; any other code is passed to Color.parseColor, which
                                // throws on an unparsable code and lands in the outer catch.
                                if (!StringUtils.isBlank(medDetails.ColorCode)) {
                                    if (!medDetails.ColorCode.equalsIgnoreCase("0")) {
                                        medicine_color.getBackground().setColorFilter(Color.parseColor(medDetails.ColorCode), PorterDuff.Mode.SRC_ATOP);
                                        tvcolorCode.setText(medDetails.ColorCode);
                                        colorNameText.setText(getColorName(medDetails.ColorCode));
                                    } else {
                                        tvcolorCode.setText("#ffffff");
                                        medicine_color.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                    }
                                } else {
                                    tvcolorCode.setText("#ffffff");
                                    medicine_color.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                        }

                        mainActivity.hideSoftKeyboard(ViewPrescription.this, view);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Builds a cart line from the add panel's fields, then merges it into an existing row
            // with the same product id or appends it.
            addMedBtn_BottomSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchMedicineEntity medExistOrNot = new SearchMedicineEntity();
                    try {
                        OrderItems newMedicine = new OrderItems();
                        String medName = medicineNameET.getText().toString();
                        String quantity = quantityET.getText().toString().trim();
                        String dotSpinnerText = colorNameText.getText().toString();
                        if (dotSpinnerText.contains(getString(R.string.dotted))) {
                            dotSpinnerText.replace(getString(R.string.dotted), "");
                        }
                        String productID = newProductId.getText().toString();
                        if (medName != null && !medName.trim().equalsIgnoreCase("") && medName.length() != 0) {
                            // Only the literal text "0" is refused with a toast; an empty quantity
                            // makes parseInt below throw, and the catch drops the add with nothing
                            // changed.
                            if (quantity.equalsIgnoreCase("0")) {
                                Toast.makeText(ViewPrescription.this, getString(R.string.quantityCountMessage), Toast.LENGTH_SHORT).show();
                            } else {
                                newMedicine.ProductName = medName;
                                newMedicine.Quantity = Integer.parseInt(quantityET.getText().toString());
                                // Discount is read as an int here, so a field holding "5.5" throws
                                // and the line is not added.
                                newMedicine.Discount = Integer.parseInt(discountET.getText().toString());
                                newMedicine.OriginalProductCost = Double.parseDouble(mrpET.getText().toString());


                                discDouble = 0;
                                discPriceTotal = 0;
                                // Discount is a flat amount off the whole line: cost 2000,
                                // quantity 3 and discount 500 give 6000 - 500 = 5500.
                                discDouble = Double.parseDouble(String.valueOf(newMedicine.Discount));
                                discPriceTotal = ((newMedicine.OriginalProductCost) * (newMedicine.Quantity)) - (discDouble);
                                newMedicine.Total = discPriceTotal;
                                if (discDouble > 0) {
                                    newMedicine.Discount = (int) Math.round(discDouble);
                                } else {
                                    newMedicine.Discount = 0.00;
                                }
                                // Price is clamped at zero while Total is not: cost 100, quantity
                                // 1 and discount 500 give Total -400 but Price 0.
                                double Totalprice = (newMedicine.OriginalProductCost * newMedicine.Quantity) - newMedicine.Discount;
                                if(Totalprice<0) Totalprice = 0;
                                newMedicine.Price = Totalprice;
                                // The discount is spread over the quantity before being subtracted
                                // from the cost: cost 2000, discount 500 and quantity 4 give 2000
                                // - 125 = 1875.
                                double unitPrice = newMedicine.OriginalProductCost - newMedicine.Discount / newMedicine.Quantity;
                                if(unitPrice<0) unitPrice = 0;
                                newMedicine.UnitPrice = unitPrice;

                                // medDetails comes from the last search-list pick; a name typed
                                // by hand has none.
                                if (medDetails != null) {
                                    newMedicine.ManufacturerList = medDetails.ManufacturerList;
                                    newMedicine.CategoryList = medDetails.CategoryList;
                                }
                                // Takes whatever code the colour label currently holds.
                                newMedicine.ColorCode = tvcolorCode.getText().toString();
                                // Only lines with a product id are checked for a match, so a name
                                // typed by hand is always appended as a new row.
                                if (productID != null && !productID.equalsIgnoreCase("")) {
                                    newMedicine.ProductId = Integer.valueOf(productID);
                                    medExistOrNot = checkMedicineExistOrNot(newMedicine.ProductId, newMedicine.Quantity);
                                }
                                // On a match the existing row gets the summed quantity and a new
                                // total, and newMedicine itself is not put in the cart.
                                if (medExistOrNot.IsMedicineExist) {
                                    OrderItems existMedicine = medicinesCart.get(medExistOrNot.Position);
                                    existMedicine.Quantity = medExistOrNot.TotalQuantity;
                                    // When an existing row is merged, discDouble is taken off the
                                    // merged amount as a flat amount. For example, cost 10000,
                                    // merged quantity 5 and discDouble 500 give 50000 - 500 =
                                    // 49500.
                                    discPriceTotal = (newMedicine.OriginalProductCost * existMedicine.Quantity) - (discDouble);
                                    existMedicine.Total = discPriceTotal;
                                    existMedicine.Price = (discPriceTotal);
                                } else {
                                    medicinesCart.add(newMedicine);
                                }
                                // When appended, newMedicine is already the object stored in the
                                // cart, so this id also appears on the stored row.
                                newMedicine.OrderId = Integer.valueOf(orderGuid);
                                // The order matters: the list redraws, the item string is rebuilt,
                                // then updateTotal recomputes the totals and saves the entity.
                                myOrdersListAdapter.notifyDataSetChanged();
                                ReformatData3Name(medicinesCart);
                                updateTotal();
                                showAddMedicineLayout();
                                // The discount field is not cleared here; showAddMedicineLayout
                                // refills it with the store discount on each toggle.
                                medicineNameET.setText("");
                                quantityET.setText("");
                                mrpET.setText("");
                                newProductId.setText("");
                                // Clearing the picked details keeps a later hand-typed name from
                                // taking on the previous pick's manufacturer and category lists.
                                medDetails = null;
                                Toast.makeText(ViewPrescription.this, medName + getString(R.string.medicineAdded), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Both trigger bars toggle the same add panel.
            bottomLayoutRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAddMedicineLayout();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            bottomLayoutRel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAddMedicineLayout();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Each tap turns the image a further quarter turn.
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        rotateImage(prescriptionImage);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // Opens an edit dialog for the tapped cart row unless the order is completed or
            // cancelled.
            medicinesCartLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    try {
                        // A completed or cancelled order shows the matching toast and opens no
                        // dialog.
                        if (orderCurrentStatus != "null" && orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus)) || orderCurrentStatus != "null" && orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))) {
                            if (orderCurrentStatus != "null" && orderCurrentStatus.equalsIgnoreCase(getString(R.string.CompletedspinnerStaus))) {
                                Toast.makeText(ViewPrescription.this, getString(R.string.complStatusNotChange), Toast.LENGTH_SHORT).show();
                            }
                            if (orderCurrentStatus != "null" && orderCurrentStatus.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))) {
                                Toast.makeText(ViewPrescription.this, getString(R.string.cancelStatusNotChange), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // The dialog's EditTexts are local and share names with the panel's
                            // fields, so edits here never touch the add panel.
                            final Dialog dialog = new Dialog(ViewPrescription.this);
                            dialog.setContentView(R.layout.customize_order_dialog);
                            // selectedMedicine is the object held in the cart list, so assigning
                            // its fields edits the cart in place.
                            final OrderItems selectedMedicine = medicinesCart.get(position);
                            dialog.setTitle(getString(R.string.updateMedDailogTitle));

                            final EditText medicineNameET = (EditText) dialog.findViewById(R.id.et_medicine_name);
                            medicineNameET.setText(selectedMedicine.ProductName);

                            final EditText quantityET = (EditText) dialog.findViewById(R.id.et_quantity);
                            quantityET.setText("" + selectedMedicine.Quantity);

                            final EditText mrpET = (EditText) dialog.findViewById(R.id.et_mrp);
                            mrpET.setText("" + selectedMedicine.OriginalProductCost);

                            final EditText discountET = (EditText) dialog.findViewById(R.id.et_discount);
                            discountET.setText("" + selectedMedicine.Discount);

                            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        selectedMedicine.ProductName = medicineNameET.getText().toString();
                                        selectedMedicine.Quantity = Integer.parseInt(quantityET.getText().toString());
                                        // Unlike the add path, the discount here is parsed as a
                                        // double, so "5.5" is accepted.
                                        selectedMedicine.Discount = Double.parseDouble(discountET.getText().toString());
                                        selectedMedicine.OriginalProductCost = Double.parseDouble(mrpET.getText().toString());

                                        discDouble = 0;
                                        discPriceTotal = 0;
                                        discDouble = Double.parseDouble(String.valueOf(selectedMedicine.Discount));
                                        // In the edit dialog, Discount is taken off the line as a
                                        // flat amount, as when adding. For example, cost 10000,
                                        // quantity 3 and discount 500 give 30000 - 500 = 29500.
                                        discPriceTotal = ((selectedMedicine.OriginalProductCost) * (selectedMedicine.Quantity)) - (discDouble);
                                        selectedMedicine.Total = (discPriceTotal);
                                        myOrdersListAdapter.notifyDataSetChanged();
                                        ReformatData3Name(medicinesCart);
                                        // The same rebuild, total and save order as the add
                                        // handler, then the dialog closes.
                                        updateTotal();
                                        dialog.dismiss();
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
            try {
                // setOrderDataLocally loads the entity and records an attachment row; the entity
                // is then loaded again below.
                setOrderDataLocally();
                medicinesCart = new ArrayList<>();
                List<OrderItems> medOrderItems = new ArrayList<>();
                activityEntity = mainActivity.getOrderDetailsLocally(this, orderGuid);
                // The store discount prefills the add panel, as in the order details' add dialog.
                discountAmount = loginCredentials.getDiscountAmount().replaceAll("\\D+", "");

                // The add panel trigger is enabled only while the order is at Option1 or Option2
                // (pending or confirmed).
                if(activityEntity.Option1Value == 1 || activityEntity.Option2Value == 1){
                    bottomLayoutRel1.setEnabled(true);
                }else {
                    bottomLayoutRel1.setEnabled(false);
                }
                // availableStatus follows Option1Value to Option5Value; FillSpinnerItem selects it.
                if (activityEntity.Option2Value == 1) {
                    orderStatus = getString(R.string.ConfirmspinnerStaus);
                } else if (activityEntity.Option3Value == 1) {
                    orderStatus = getString(R.string.ProcessingspinnerStaus);
                } else if (activityEntity.Option4Value == 1) {
                    orderStatus = getString(R.string.CompletedspinnerStaus);
                } else if (activityEntity.Option5Value == 1) {
                    orderStatus = getString(R.string.CancelledspinnerStaus);
                } else {
                    orderStatus = getString(R.string.PendingspinnerStaus);
                }


                TypeToken<List<OrderItems>> token = new TypeToken<List<OrderItems>>() {
                };
                // With no stored list the cart stays an empty list; otherwise overAllPrice starts
                // as the sum of stored Totals, for example 5500 + 2000 = 7500.
                if (activityEntity.OrderItemList != null) {
                    medicinesCart = gson.fromJson(activityEntity.OrderItemList, token.getType());
                    if (medicinesCart.size() > 0) {
                        for (int i = 0; i < medicinesCart.size(); i++) {
                            overAllPrice = overAllPrice + medicinesCart.get(i).Total;
                        }
                    }
                }
                // The adapter holds this same list object, so later adds and edits to
                // medicinesCart appear after notifyDataSetChanged.
                myOrdersListAdapter = new OrderCartListAdapter(this, R.layout.order_cart_row_item, medicinesCart);
                medicinesCartLV.setAdapter(myOrdersListAdapter);
                // Runs after the adapter is set because the spinner's enable rules read the cart
                // adapter's count.
                FillSpinnerItem();

                if (activityEntity.ServiceCharge != null && !activityEntity.ServiceCharge.equalsIgnoreCase("")) {
                    // A stored service charge of "2500" is parsed to 2500.0, kept for updateTotal
                    // and shown rounded through getCurrency.
                    double serviceChargeDouble = Double.parseDouble(activityEntity.ServiceCharge);
                    this.serviceChargePrice = serviceChargeDouble;
                    serviceChargePriceValueTextV.setText("" + mainActivity.getCurrency(Math.round(serviceChargeDouble)));
                } else {
                    serviceChargePriceValueTextV.setText("0");
                }

                // Only digits and dots are kept, so "12.50 fee" becomes "12.50" and is used as
                // 12.5; blank or "0.00" leaves the charge at 0 and its label unchanged.
                String DeliveryFee = activityEntity.DeliveryFee.replaceAll("[^\\d.]", "");
                if (!StringUtils.isBlank(DeliveryFee) && !DeliveryFee.equalsIgnoreCase(getResources().getString(R.string.free)) && !DeliveryFee.equalsIgnoreCase("0.00") ) {
                    minOrderChargePrice = Double.parseDouble(DeliveryFee);
                    miniOrderChargePriceValueTextV.setText("" + mainActivity.getCurrency(Math.round(minOrderChargePrice)));
                }

                // The subtotal is shown as stored, while the total is parsed from OrdeTotal,
                // rounded and formatted before being shown.
                subTotalPriceValueTextV.setText(activityEntity.OrderSubTotal);
                setCurrencyBasedOnCountry(mainActivity.getCurrency(Math.round(Double.parseDouble(activityEntity.OrdeTotal))));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(filePath != null) {
                // Shows a loading animation until the prescription image at the passed path loads,
                // caching it on disk.
                Glide.with(getApplicationContext())
                        .load(filePath)
                        .placeholder(R.raw.loading_gif)
                        .thumbnail(Glide.with(getApplicationContext()).load(R.raw.loading_gif))
                        .centerCrop()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(prescriptionImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the status spinner; while the cart is empty, Confirm, Processing and Completed cannot
     * be picked and are drawn in grey.
     */
    private void FillSpinnerItem() {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, availableStatus) {
                @Override
                public boolean isEnabled(int position) {
                    // The count is read on every check, so the disabled entries become enabled as
                    // soon as the cart gains a row.
                    countListViewItems = myOrdersListAdapter.getCount();
                    if (countListViewItems == 0 && position > 0 && position <= 3) {
                        // Disable items 1 to 3 while the cart is empty
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    // Each time the Confirm entry's drop-down view is drawn with an empty cart, a
                    // toast is shown.
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    countListViewItems = myOrdersListAdapter.getCount();
                    if (countListViewItems == 0) {
                        if (position == 1) {
                            Toast.makeText(ViewPrescription.this, getString(R.string.presDecodToast), Toast.LENGTH_SHORT).show();
                        }
                        if (position > 0 && position <= 3) {
                            // Set the disable item text color
                            tv.setTextColor(Color.GRAY);
                        } else {
                            tv.setTextColor(Color.BLACK);
                        }
                    }
                    else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Set the ArrayAdapter (dataAdapter) data on the Spinner which binds data to Spinner
            statusSpinner.setAdapter(dataAdapter);
            // Selects the status that onCreate derived from the Option values.
            statusSpinner.setSelection(availableStatus.indexOf(orderStatus));

            // The status at creation time is the one the edit lock uses; later spinner changes do
            // not update it.
            orderCurrentStatus = statusSpinner.getSelectedItem().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ReformatData3Name(List<OrderItems> medCart) {
        StringBuilder data3NameBuilder = new StringBuilder();
        String temp = null;
        MedicinePriceDetails medPriDetails = new MedicinePriceDetails();
        try {
            for (int i = 0; i < medCart.size(); i++) {
                medPriDetails.Name = medCart.get(i).ProductName;
                // Only the first entry has no separator before it, so n entries carry n - 1
                // separators.
                if (i == 0) {
                    temp = "";
                } else {
                    temp = "\u2660";
                }
                String individualmed = medPriDetails.Name.replace(" ", "%20") + ":" + medCart.get(i).Quantity + ":" + medCart.get(i).OriginalProductCost + ":" + medCart.get(i).Flag;
                data3NameBuilder.append(temp);
                data3NameBuilder.append(individualmed);
            }
            // UpdateActivityDetailsTable compares this value with OrderItemStringPrevious to
            // decide whether the string changed.
            activityEntity.OrderItemString = data3NameBuilder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes the subtotal from row Totals, adds the fees, updates the labels and saves; for
     * example Totals 5500 and 2000 with service 2500 and delivery 1000 give 11000.
     */
    private void updateTotal() {
        try {
            subTotalPrice = 0.00;
            for (int i = 0; i < medicinesCart.size(); i++) {
                subTotalPrice = subTotalPrice + medicinesCart.get(i).Total;
            }
            overAllPrice = subTotalPrice + serviceChargePrice + packingChargePrice + minOrderChargePrice;
            overAllPriceRelaLayout.setVisibility(View.VISIBLE);
            int i = (int) overAllPrice;
            // Both figures are rounded to whole units before formatting, so 7499.6 becomes 7500.
            Long sumTotal = Math.round(overAllPrice);
            Long subTotal = Math.round(subTotalPrice);
            String combinedTotalPrice = String.valueOf(mainActivity.getCurrency(sumTotal));
            String subtotal = String.valueOf(mainActivity.getCurrency(subTotal));
            activityEntity.OrderSubTotal = subtotal;
            subTotalPriceValueTextV.setText(subtotal);
            if (subtotal != null && !subtotal.equalsIgnoreCase("0.00") && subtotal.equalsIgnoreCase("0")) {
            }
            // Both branches update the labels, but only a non-zero total is kept in
            // ordeTotalUpdated, so an empty cart leaves any earlier total in place for saving.
            if (combinedTotalPrice != null && (combinedTotalPrice.equalsIgnoreCase("0.00") || combinedTotalPrice.equalsIgnoreCase("0"))) {
                setCurrencyBasedOnCountry(combinedTotalPrice);
            } else {
                setCurrencyBasedOnCountry(combinedTotalPrice);
                ordeTotalUpdated = combinedTotalPrice;
                // Dots are removed from the formatted total, so if getCurrency gives "11.000" the
                // stored value is "11000".
                ordeTotalUpdated = ordeTotalUpdated.replace(".", "");
            }
            // Saving comes last so the entity holds the new subtotal, item string and total.
            UpdateActivityDetailsTable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the same currency label from resources on every price row and writes the given total
     * text into the three total fields.
     */
    private void setCurrencyBasedOnCountry(String overAllPrice)  {
        try {
            // Update Indonesia Currency
            subTotalRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            serviceChargeRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            packingChargeRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            totalRsText.setText(getResources().getString(R.string.indonesiaRupees));
            bottomSheetTotalRsTextV.setText(getResources().getString(R.string.indonesiaRupees));
            bottomSheetTotalPriceValueTextV.setText(overAllPrice);
            bottomSheetTotalRsTextV1.setText(getResources().getString(R.string.indonesiaRupees));
            bottomSheetTotalPriceValueTextV1.setText(overAllPrice);
            totalPriceValueTextV.setText(overAllPrice);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks which parts of the order changed and saves the entity; each flag is set when a value
     * differs from its baseline, stays set if it was already set, and is otherwise cleared.
     */
    private void UpdateActivityDetailsTable() {
        try {
            // The whole cart is serialised, so any field change on any row counts as a change of
            // the list.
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
                    } else {
                        activityEntity.IsOrderItemListUpdated = false;
                    }
                }
            }
            // With no baseline from parseMedicinesFromString, any item string counts as changed.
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
                    } else {
                        activityEntity.IsOrderItemStringUpdated = false;
                    }
                }
            }
            // Order Totals
            if (ordeTotalUpdated != null) {
                if (activityEntity.OrdeTotal == null) {
                    activityEntity.IsOrdeTotalUpdated = true;
                    // IsActivityPersistanceRequired is only ever set to true in this method, never
                    // cleared.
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
                    } else {
                        activityEntity.IsOrdeTotalUpdated = false;
                    }
                }
            }
            // Stores the entity through the helper with its last argument false.
            mainActivity.addUpdateActivityDetailsDB(this, activityEntity, false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the prescription image from disk if the file exists; otherwise requests it as Base64
     * from GetPrescriptionFile, decodes, saves and then shows it in the response callback.
     */
    private void downloadFile(String filepath) {
        File fileAfterDowload = new File(filepath);
        // Text after the last slash, so "/a/b/rx.jpg" gives "rx.jpg"; the callback uses it for the
        // extension check and the saved file name.
        fileName = filepath.substring(filepath.lastIndexOf("/") + 1);
        Bitmap bitmap;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        if (fileAfterDowload.exists()) {
            try {
                // Both exceptions and out-of-memory errors from decoding are caught, leaving the
                // current image unchanged.
                bitmap = mainActivity.decodeFile(this, filepath);
                showDownloadedImageFile(fileAfterDowload, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        // if the file is not stored locally, fetch it from the web service
        else {

            getPrescriptionFile = new GetPrescriptionFile(new WebServiceResponseListener() {

                @Override
                public void preExecute() {
                }

                @Override
                public void positiveResponse() {
                    Bitmap final_bitmap = null;
                    try {
                        // Only names ending in ".jpg" or ".png" (case-sensitive) are decoded; any
                        // other leaves final_bitmap null and nothing is saved or shown.
                        if ((fileName.endsWith(".jpg") || fileName.endsWith(".png")) && getPrescriptionFile.resp != null) {

                            // Strips one leading and one trailing double quote, as a JSON string
                            // body arrives wrapped in quotes.
                            String stringNoQuotes = getPrescriptionFile.resp.replaceAll("^\"|\"$", "");
                            getByteArray = Base64.decode(stringNoQuotes,Base64.DEFAULT);
                            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                            sizeOptions.inJustDecodeBounds = true;
                            // This first pass reads only the image size without allocating pixels.
                            BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, sizeOptions);
                            // Calculate inSampleSize from the width
                            float widthSampling = sizeOptions.outWidth / 640;
                            // Decode bitmap with inSampleSize set
                            sizeOptions.inJustDecodeBounds = false;
                            // The width divided by 640 in integer arithmetic sets the sampling:
                            // width 2000 gives 3, which the decoder rounds down to the power of
                            // two 2; widths under 1280 give 0 or 1, meaning full size.
                            sizeOptions.inSampleSize = (int) widthSampling;
                            final_bitmap = BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, sizeOptions);
                        }

                        if (final_bitmap != null) {
                            // The raw downloaded bytes are written, not the scaled bitmap.
                            SaveImageoDirectory(getByteArray,fileName);
                            prescriptionText.setText(fileName);
                            // Rebuilds the path in the folder SaveImageoDirectory writes to, so
                            // the attachment row points at the saved copy.
                            String fPathAfterDownload = Environment.getExternalStorageDirectory().toString()
                                    + "/McPharmacy/McPharmacy Images/" + fileName;
                            File fileAfterDowload = new File(fPathAfterDownload);
                            // The attachment is recorded and the image shown only if the save
                            // produced the file.
                            if (fileAfterDowload.exists()) {
                                fileAfterDowload.getParentFile().mkdirs();
                                AttatchmentsEntity attatchment = new AttatchmentsEntity();
                                attatchment.OrderId = activityEntity.OrderId;
                                attatchment.FilePath = fPathAfterDownload;
                                mainActivity.addAttatchmentsToDB(ViewPrescription.this, attatchment);

                                showDownloadedImageFile(fileAfterDowload, final_bitmap);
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
                public void connectionFailed() {
                    // Only a failed connection shows feedback; the other listener callbacks do
                    // nothing.
                    Toast.makeText(ViewPrescription.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void jsonParsingError() {
                }

                @Override
                public void unpublished() {
                }
            }, this);

            // The request body carries the store id, the login salt and the same id again as
            // PictureId.
            ChatMessageEntity pictureEntity = new ChatMessageEntity();
            String json = null;
            try {
                pictureEntity.StoreId = customerId;
                pictureEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // A non-numeric customerId throws here; the catch logs it and callHTTP is then
                // given a null body.
                pictureEntity.PictureId = Integer.valueOf(customerId);
                // HTML escaping is off so characters such as "=" and "<" stay literal in the JSON.
                json = new GsonBuilder().disableHtmlEscaping().create().toJson(pictureEntity);
            } catch (Exception e) {
                MyHelper.log(TAG, e.getLocalizedMessage());
            }
            getPrescriptionFile.callHTTP(json, true);
        }
    }

    //Saving file to Directory
    public void SaveImageoDirectory(byte[] getByteArray,String fName) {
        // Writes the bytes under the given name in an image folder inside external storage,
        // creating the folders first.
        try {
            Random generator = new Random();
            String root = Environment.getExternalStorageDirectory().toString();
            File directory = new File(root + "/McPharmacy");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File parent = directory.getParentFile();
            File galleryDirectory = new File(directory + "/McPharmacy Images");
            if (!galleryDirectory.exists()) {
                galleryDirectory.mkdirs();
            }
            int index = 10000;
            int randomNumber = generator.nextInt(index);
            String filename = randomNumber + ".jpg";

            File file = new File(galleryDirectory, fName);
            String s = galleryDirectory + "/" + filename;
            // An existing file of the same name is removed first, so a repeated download replaces
            // the earlier copy.
            if (file.exists()) {
                file.delete();
            }
            // With null bytes the folders are still created but no file is written.
            if (getByteArray != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(getByteArray);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the order card for the half-screen image view and shows the bitmap; running out of
     * memory falls back to an external viewer.
     */
    protected void showDownloadedImageFile(File getImageFilePath, Bitmap bitmap) {
        try {
            // Clears the previous bitmap before the new one is set.
            prescriptionImage.setImageBitmap(null);
            orderDetailsCard.setVisibility(View.GONE);
            halfScreenRelaLayout.setVisibility(View.VISIBLE);
            prescriptionImage.setImageBitmap(bitmap);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.imageReaderApp), Toast.LENGTH_LONG).show();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // Fall back to an external viewer
            showDownloadedImageFileException(getImageFilePath);
        }
    }

    /**
     * Restores the order card and asks another app to open the file, with a MIME type from the
     * extension.
     */
    protected void showDownloadedImageFileException(File getImageFilePath) {
        try {
            prescriptionImage.setImageBitmap(null);
            orderDetailsCard.setVisibility(View.VISIBLE);
            halfScreenRelaLayout.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is taken after the first dot, so "rx.scan.jpg" gives "scan.jpg", which
            // has no MIME mapping and leaves the type null.
            String ext = getImageFilePath.getName().substring(getImageFilePath.getName().indexOf(".") + 1).toLowerCase();
            String type = mime.getMimeTypeFromExtension(ext);
            intent.setDataAndType(Uri.fromFile(getImageFilePath), type);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to view the file, a toast is shown.
            Toast.makeText(this, getString(R.string.imageReaderApp), Toast.LENGTH_LONG).show();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the order entity and records an attachment row for it with an empty file path.
     */
    public void setOrderDataLocally() {
        try {
            activityEntity = mainActivity.getOrderDetailsLocally(this, orderGuid);

            TextView orderNoTV = (TextView) findViewById(R.id.tv_myOrder_orderNo);

            TextView custNameTV = (TextView) findViewById(R.id.tv_myOrder_custName);
            TextView phoneNumberTV = (TextView) findViewById(R.id.tv_myOrder_phoneNumber);
            TextView addressTV = (TextView) findViewById(R.id.et_myOrder_address);
            TextView timeTV = (TextView) findViewById(R.id.tv_myOrder_time);
            TextView doctNameTV = (TextView) findViewById(R.id.tv_myOrder_doctName);
            TextView patientNameTV = (TextView) findViewById(R.id.tv_myOrder_patientName);
            AttatchmentsEntity attatchment = new AttatchmentsEntity();
            attatchment.PictureId = activityEntity.PictureId;
            attatchment.OrderId = activityEntity.OrderId;
            attatchment.FilePath = "";
            // Records the attachment with the order's PictureId and OrderId.
            mainActivity.addAttatchmentsToDB(this, attatchment);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds cart rows either from a JSON item array or, when that is null or "null", from a
     * delimited item string; it also writes the result into activityEntity.OrderItemList and sets
     * the item string baseline.
     */
    public List<OrderItems> parseMedicinesFromString(String medicineListArray,String medicineListString)
    {
        List<OrderItems> myCartArrayList = new ArrayList<>();
        List<OrderItems> medDetailList = new ArrayList<>();
        StringBuilder data3NameBuilder = new StringBuilder();
        String temp = null;
        try {
            // Parsing Discount From String

            discountAmount = loginCredentials.getDiscountAmount();
            // Keeps only digits of the store discount, the fallback for rows without their own
            // discount.
            discountAmount = discountAmount.replaceAll("\\D+", "");
            if (medicineListArray != null && !medicineListArray.equals("null")) {
                TypeToken<List<OrderItems>> token = new TypeToken<List<OrderItems>>() {
                };
                List<OrderItems> OrderItemList = gson.fromJson(medicineListArray, token.getType());
                if (OrderItemList != null) {
                    for (int i = 0; i < OrderItemList.size(); i++) {
                        OrderItems medDetails = OrderItemList.get(i);
                        String discount = String.valueOf(medDetails.Discount);
                        String category = medDetails.Flag;
                        OrderItems medDetail = new OrderItems();
                        try {
                            // Names are URL-decoded, so "Para%20Tab" and "Para+Tab" both become
                            // "Para Tab"; the replacement character left by bad encoding is then
                            // removed.
                            medDetail.ProductName = URLDecoder.decode(medDetails.ProductName, "UTF-8");
                            if (medDetail.ProductName.contains("\uFFFD")) {
                                medDetail.ProductName = medDetail.ProductName.replace("\uFFFD", "");
                            }
                            medDetail.Quantity = medDetails.Quantity;
                            medDetail.ProductId = medDetails.ProductId;
                            medDetail.OrderItemId = medDetails.OrderItemId;
                            if (discount != null && !discount.equalsIgnoreCase("")) {
                                // getIntValue converts the row's own discount text into the
                                // whole-number discount.
                                medDetail.Discount = mainActivity.getIntValue(discount);
                            } else {
                                if (discountAmount != null && !discountAmount.equalsIgnoreCase("")) {
                                    medDetail.Discount = mainActivity.getIntValue(discountAmount);
                                } else {
                                    medDetail.Discount = 0.00;
                                }
                            }
                            if (category != null && !category.equalsIgnoreCase("")) {
                                medDetail.Flag = category;
                            } else {
                                // A row without a flag gets "2".
                                medDetail.Flag = "2";
                            }
                            medDetail.OriginalProductCost = medDetails.OriginalProductCost;

                            double discDouble = Double.parseDouble(String.valueOf(medDetail.Discount));
                            // Discount is a flat amount: cost 300, quantity 4 and discount 100
                            // give 1200 - 100 = 1100.
                            double discPriceTotal = ((medDetail.OriginalProductCost) * (medDetail.Quantity)) - (discDouble);
                            medDetail.Total = (discPriceTotal);
                            medDetailList.add(medDetail);
                            // Rebuilds the item string in ReformatData3Name's format as rows are
                            // read.
                            if (i == 0) {
                                temp = "";
                            } else {
                                temp = "\u2660";
                            }
                            String individualmed = medDetail.ProductName.replace(" ", "%20") + ":" + medDetail.Quantity + ":" + medDetail.OriginalProductCost + ":" + medDetail.Flag;
                            data3NameBuilder.append(temp);
                            data3NameBuilder.append(individualmed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The string built here becomes both the entity's item string and the baseline, so
                // UpdateActivityDetailsTable sees no string change until the cart is edited.
                activityEntity.OrderItemList = gson.toJson(medDetailList);
                OrderItemStringPrevious = data3NameBuilder.toString();
                activityEntity.OrderItemString = data3NameBuilder.toString();
            } else {

                // One of the entry separators tried when splitting the item string.
                String specialChar = "\u00c3\u0192\u00c2\u00a2\u00c3\u00a2\u00e2\u20ac\u017e\u00c2\u00a2\u00c3\u201a\u00c2\u00a0";
                if(medicineListString != null) {
                    String[] medicineObjArray;
                    if (medicineListString.contains("\u2660"))
                        medicineObjArray = medicineListString.split("\u2660");
                    else if (medicineListString.contains("?"))
                        medicineObjArray = medicineListString.split("\\?");
                    else if (medicineListString.contains("\u00e2\u2122"))
                        medicineObjArray = medicineListString.split("\u00e2\u2122");
                    else if (medicineListString.contains("^"))
                        medicineObjArray = medicineListString.split("\\^");
                    else if (medicineListString.contains(specialChar))
                        medicineObjArray = medicineListString.split(specialChar);
                    else {
                        // With no known separator the whole string is one entry.
                        medicineObjArray = new String[1];
                        medicineObjArray[0] = medicineListString;
                    }
                    // Every row parsed from the string gets the same store discount.
                    int disCount = 0;
                    if (discountAmount != null && !discountAmount.equalsIgnoreCase("")) {
                        disCount = mainActivity.getIntValue(discountAmount);
                    }
                    for(String medicineObj : medicineObjArray) {
                        // An entry with fewer than three fields throws on tempArray[2]. The catch
                        // below skips that entry only. For example, "Para%20Tab:2:Rs.5000:1" gives
                        // name "Para Tab", quantity 2, cost 5000 and flag "1". With disCount 1000,
                        // taken off as an amount, Total is 10000 - 1000 = 9000.
                        String[] tempArray = medicineObj.split(":");
                        OrderItems medDetail = new OrderItems();
                        try {
                            String mrp;
                            // The first prefix found in the entry is removed from the cost field;
                            // "Rs." is tried before "Rs", so "Rs.50" becomes "50" rather than
                            // ".50".
                            if (medicineObj.contains("Rs.")) {
                                mrp = tempArray[2].replace("Rs.", "");
                            } else if (medicineObj.contains("RS")) {
                                mrp = tempArray[2].replace("RS", "");
                            } else if (medicineObj.contains("Rs")) {
                                mrp = tempArray[2].replace("Rs", "");
                            } else if (medicineObj.contains("$")) {
                                mrp = tempArray[2].replace("$", "");
                            } else if (medicineObj.contains("RM")) {
                                mrp = tempArray[2].replace("RM", "");
                            } else if (medicineObj.contains("Rp")) {
                                mrp = tempArray[2].replace("Rp", "");
                            } else if (medicineObj.contains("RP")) {
                                mrp = tempArray[2].replace("RP", "");
                            } else {
                                mrp = tempArray[2];
                            }
                            // A fourth field is the flag; entries with three fields get "2".
                            if (tempArray.length == 4) {
                                medDetail.Flag = tempArray[3];
                            } else {
                                medDetail.Flag = "2";
                            }
                            // Quantity goes through getIntValue, while the cost is parsed as a
                            // double below.
                            medDetail.ProductName = URLDecoder.decode(tempArray[0], "UTF-8");
                            medDetail.Quantity = mainActivity.getIntValue(tempArray[1]);
                            medDetail.Discount = disCount;

                            if (mrp != null) {
                                medDetail.OriginalProductCost = Double.parseDouble(mrp);
                            } else {
                                medDetail.OriginalProductCost = 0.00;
                            }
                            double discDouble = Double.parseDouble(String.valueOf(medDetail.Discount));
                            double discPriceTotal = ((medDetail.OriginalProductCost) * (medDetail.Quantity)) - (discDouble);
                            medDetail.Total = (discPriceTotal);
                            medDetailList.add(medDetail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The parsed rows replace the stored list and are marked changed, and the raw
                // input string becomes the baseline for the item string check.
                activityEntity.OrderItemList = gson.toJson(medDetailList);
                activityEntity.IsOrderItemListUpdated = true;
                OrderItemStringPrevious = medicineListString;
                activityEntity.IsActivityPersistanceRequired = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return medDetailList;
    }

    private String getQuantity(int i, String medicineListString) {
        String entry = null;
        String Quantity = null;
        try {
            if (medicineListString.contains("\u2660")) {
                entry = medicineListString.split("\u2660")[i];
            } else if (medicineListString.contains("?")) {
                entry = medicineListString.split("\\?")[i];
            } else {
                entry = medicineListString;
            }
            Quantity = entry.split(":")[1];
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Quantity;
    }

    /**
     * Spinner selection callbacks with empty bodies; the class does not implement the listener
     * interface, so nothing calls them.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Inflates the order menu with its update item hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.menu_order_details_activity, menu);
            menu.findItem(R.id.update_details).setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * The home button takes the same path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the add panel is open, back closes it; otherwise OrderDetailsActivity is started with the
     * original order JSON on tab 0, without calling super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        try {
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            if (overAllLayout.getVisibility() == View.VISIBLE) {
                overAllLayout.startAnimation(slideDown);
                overAllLayout.setVisibility(View.GONE);
                bottomLayoutRel1.setVisibility(View.VISIBLE);
                // Also shows the image area and hides any search results left open.
                halfScreenRelaLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                intent.putExtra("SelectedOrder", activityJson);
                intent.putExtra("IsFromViewPrescription", true);
                intent.putExtra("TabPosition", 0);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the helper act on a status change for the current selection, then returns to the order
     * details screen the same way back does.
     */
    public void viewPrescriptionClicked() {
        try {
            String status = statusSpinner.getSelectedItem().toString();
            mainActivity.checkForStatusChange(this, activityEntity, status);
            Intent intent = new Intent(this, OrderDetailsActivity.class);
            intent.putExtra("SelectedOrder", activityJson);
            intent.putExtra("IsFromViewPrescription", true);
            intent.putExtra("TabPosition", 0);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the add panel with a slide animation and swaps it with its trigger bar; the discount
     * field is refilled with the store discount on every toggle.
     */
    public void showAddMedicineLayout() {
        try {
            discountET.setText(discountAmount);
            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            if (overAllLayout.getVisibility() == View.GONE) {
                overAllLayout.startAnimation(slideUp);
                bottomLayoutRel1.setVisibility(View.GONE);
                overAllLayout.setVisibility(View.VISIBLE);
            } else if (overAllLayout.getVisibility() == View.VISIBLE) {
                overAllLayout.startAnimation(slideDown);
                bottomLayoutRel1.setVisibility(View.VISIBLE);
                overAllLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fetches names matching the text and shows them, or a single "no medicine found" row when the
     * service returns an empty or null list.
     */
    private void getItemList(final String searchedText) {
        try {
            // Repeats the 2 to 25 character check because the timer can fire with any text it was
            // given.
            if (searchedText.length() >= 2 && searchedText.length() <= 25) {
                long startTime = System.currentTimeMillis();
                GetSearchedMedicinesName async = new GetSearchedMedicinesName(this, searchedText);
                if (mainActivity.isInternetConnected(this)) {
                    // get() makes the UI thread wait for the search task, as this runs inside
                    // runOnUiThread.
                    ArrayList<SearchMedicineEntity> wordList = async.execute(Constants.SITE_PROD).get();
                    if (wordList != null) {
                        if (wordList.size() > 0) {
                            belowMedNameLayout.setVisibility(View.VISIBLE);
                            searchedMedListview.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.VISIBLE);
                            searchedMedListview.setAdapter(new SearchAdapter(ViewPrescription.this, wordList, true, null, true));
                            long endTime = System.currentTimeMillis();
                            long duration = (endTime - startTime);
                        } else {
                            ArrayList<SearchMedicineEntity> wordList1 = new ArrayList<>();
                            SearchMedicineEntity subcategory = new SearchMedicineEntity();
                            subcategory.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
                            wordList1.add(subcategory);
                            SearchAdapter searchAdapter = new SearchAdapter(ViewPrescription.this, wordList1, false, null, true);
                            searchedMedListview.setAdapter(searchAdapter);
                            searchLayout.setVisibility(View.VISIBLE);
                            searchedMedListview.setVisibility(View.VISIBLE);
                            // With only the placeholder row shown, the fields below the name are
                            // made invisible but keep their space.
                            belowMedNameLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ArrayList<SearchMedicineEntity> wordList1 = new ArrayList<>();
                        SearchMedicineEntity subcategory = new SearchMedicineEntity();
                        subcategory.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
                        wordList1.add(subcategory);
                        SearchAdapter searchAdapter = new SearchAdapter(ViewPrescription.this, wordList1, false, null, true);
                        searchedMedListview.setAdapter(searchAdapter);
                        searchLayout.setVisibility(View.VISIBLE);
                        searchedMedListview.setVisibility(View.VISIBLE);
                        belowMedNameLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Without a connection only a toast is shown, and any earlier results stay
                    // visible.
                    Toast.makeText(ViewPrescription.this, getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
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
     * Schedules getItemList on the UI thread after the delay; the caller cancels the previous
     * timer before this replaces the reference.
     */
    public void editboxTypeStopDetect(final String searchText, long timeMilliSecond) {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ViewPrescription.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getItemList(searchText);
                        }
                    });
                }
            }, timeMilliSecond /** Delay time in milliseconds before task is to be executed. **/);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears and hides the search results and shows the fields below the name again.
     */
    public void hideSearchedListview() {

        try {
            searchedMedListview.setAdapter(null);
            searchLayout.setVisibility(View.GONE);
            belowMedNameLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the first cart row with the same product id and returns its position and the summed
     * quantity; for example a row with 2 plus 3 more gives TotalQuantity 5.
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
                        return medExist;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // With no match, or with no cart, the new entity is returned with its default fields.
        return medExist;
    }

    /**
     * Adds 90 degrees to the view's current rotation, so taps give 90, 180, 270 and then 360.
     */
    private void rotateImage(ImageView prescriptionImage)
    {
        try {
            prescriptionImage.setRotation(prescriptionImage.getRotation() + 90F);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a colour code to its colour name by comparing it, ignoring case, with the green, blue
     * and red code resources; any other code gives the "none" text.
     */
    private String getColorName(String colorCode) {
        String colorName = getResources().getString(R.string.noneText);
        if(colorCode.equalsIgnoreCase(getString(R.string.colorCodeGreen))) {
            colorName = getString(R.string.greenText);
        }
        else if(colorCode.equalsIgnoreCase(getString(R.string.colorCodeBlue))) {
            colorName = getString(R.string.blueText);
        }
        else if(colorCode.equalsIgnoreCase(getString(R.string.colorCodeRed))) {
            colorName = getString(R.string.redText);
        }
        return colorName;
    }
}
