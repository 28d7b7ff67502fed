/*
 * Shows the store's suggested products, read and stored through MerchantMainActivity's
 * getSuggestedProducts and addSuggestedProduct, and lets the user add new ones. On create,
 * populatedata first draws what is already stored. GetAllSuggestedProduct then posts the store id
 * and salt to the getsuggestedproducts endpoint, stores each product it gets back and redraws. The
 * add button opens a dialog; a named, priced entry is stored and shown at once, and SuggestProduct
 * sends it to addsuggestedproduct without reading the reply.
 */
package com.cylelor.mocehatstore.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.SearchMedicineEntity;
import com.cylelor.mocehatstore.NewUI.FontelloIconTextView;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.OrderItems;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedProductActivity extends AppCompatActivity {
    /**
     * Built with new, not taken from a running screen; here it is used only for
     * addSuggestedProduct and getSuggestedProducts, each given this activity as the context.
     */
    MerchantMainActivity mainActivity;
    /**
     * Replaced by populatedata on every redraw, so it always holds the last list read from
     * storage.
     */
    ArrayList<OrderItems> productList;
    ListView suggestedProductlistView;
    FloatingActionButton fab_add;
    RobotoTextView noProduct;
    CardView card_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_product);
        // The toolbar field is declared further down the class.
        suggestedProductToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(suggestedProductToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.suggestedProduct));
        mainActivity = new MerchantMainActivity();
        productList = new ArrayList<OrderItems>();
        noProduct = (RobotoTextView) findViewById(R.id.noProduct);
        suggestedProductlistView = (ListView) findViewById(R.id.listView);
        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        card_view = (CardView) findViewById(R.id.card_view);

        // Stored items show at once; the network task below redraws again only if its reply holds
        // a suggestProductList.
        populatedata();
        new GetAllSuggestedProduct().execute();
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(SuggestedProductActivity.this);
                dialog.setContentView(R.layout.suggest_product_dialog);
                dialog.setTitle(getString(R.string.addMedDailogTitle));
                LinearLayout belwPriceLayout = (LinearLayout) dialog.findViewById(R.id.belwPriceLayout);
                // Only the name and price inputs are read from this dialog layout, so the
                // below-price section is hidden.
                belwPriceLayout.setVisibility(View.GONE);
                final EditText medicineNameET = (EditText) dialog.findViewById(R.id.et_medicine_name);
                final EditText mrpET = (EditText) dialog.findViewById(R.id.et_mrp);

                final RobotoTextView newProductId = (RobotoTextView)dialog.findViewById(R.id.productID);

                final Button addButtonDialog = (Button) dialog.findViewById(R.id.dialogButtonOK);
                addButtonDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchMedicineEntity item = new SearchMedicineEntity();
                        try {
                            OrderItems newMedicine = new OrderItems();
                            String medName = medicineNameET.getText().toString();
                            String price = mrpET.getText().toString();
                            String productId = newProductId.getText().toString();


                            // A blank or whitespace-only name does nothing: no message, and the
                            // dialog stays open.
                            if (!(medName.trim().equalsIgnoreCase("")) && (medName.length() != 0)) {
                                // A blank price shows a message and leaves the dialog open for
                                // another try.
                                if (StringUtils.isBlank(price)) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.enterPrice), Toast.LENGTH_SHORT).show();
                                } else {
                                    newMedicine.ProductName = medName;
                                    // Input like "12a" makes parseDouble throw, and the outer
                                    // catch swallows it, so nothing is stored and the dialog stays
                                    // open.
                                    newMedicine.Price= Double.parseDouble(mrpET.getText().toString());
                                    try {
                                        newMedicine.ProductType ="SuggestedProduct";
                                        // The random Id is local only, since SuggestProduct does
                                        // not put Id in the request body.
                                        newMedicine.Id = String.valueOf(UUID.randomUUID());
                                        // Stored before the request is sent, so the item stays
                                        // listed even if the post fails.
                                        mainActivity.addSuggestedProduct(SuggestedProductActivity.this,newMedicine);

                                       // Runs in the background; its reply is not read, so
                                       // failures show nothing to the user.
                                       new SuggestProduct(newMedicine).execute();


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Dismiss and redraw also run when storing or starting the
                                    // task threw, since that error is caught just above.
                                    dialog.dismiss();
                                    populatedata();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });

    }
    /**
     * Builds a fresh adapter on each call; with an empty list it shows the no-product text and
     * hides the card, and leaves the old adapter in place.
     */
    private void populatedata(){
        productList = mainActivity.getSuggestedProducts(this);
        if(productList.size() > 0) {
            SuggestedProductAdapter suggestedProductAdapter = new SuggestedProductAdapter(this, productList);
            suggestedProductlistView.setAdapter(suggestedProductAdapter);
            noProduct.setVisibility(View.GONE);
            card_view.setVisibility(View.VISIBLE);
        }else {
            noProduct.setVisibility(View.VISIBLE);
            card_view.setVisibility(View.GONE);
        }
    }
    /**
     * Binds each OrderItems to a search_med_item_list_view row showing id, name and price.
     */
    private class SuggestedProductAdapter extends BaseAdapter {
        ArrayList<OrderItems> productList;
        public LayoutInflater inflater;
        /**
         * Shared across rows and overwritten at the start of each getView call.
         */
        OrderItems currentItem;

        public SuggestedProductAdapter(Context context, ArrayList<OrderItems> productList) {
            this.productList = productList;
            this.inflater = LayoutInflater.from(context);
            currentItem = new OrderItems();
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the product's ProductId.
            return productList.get(position).ProductId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            currentItem = productList.get(position);
            if (convertView == null) {
                // A layout is inflated only when no recycled row is given; with a null parent, the
                // root's layout params from the XML are not applied.
                convertView = inflater.inflate(R.layout.search_med_item_list_view, null);
            }

            RobotoTextView medName = (RobotoTextView)convertView.findViewById(R.id.search_text);
            TextView medicineType = (TextView)convertView.findViewById(R.id.MedicineType);
            TextView productId = (TextView)convertView.findViewById(R.id.productID);
            ImageView searchImage = (ImageView)convertView.findViewById(R.id.search_image);
            RobotoTextView price = (RobotoTextView)convertView.findViewById(R.id.price);
            FontelloIconTextView search_icon = (FontelloIconTextView) convertView.findViewById(R.id.search_icon);
            FontelloIconTextView cancel_icon = (FontelloIconTextView) convertView.findViewById(R.id.cancel_icon);
            // Both icons are hidden on every bind, so recycled rows never show them.
            search_icon.setVisibility(View.GONE);
            cancel_icon.setVisibility(View.GONE);


            // A ProductId of 0 shows as empty text, not "0"; the text must be reset because rows
            // are reused.
            if(currentItem.ProductId != 0){
                productId.setText(String.valueOf(currentItem.ProductId));
            } else {
                productId.setText("");
            }
            medName.setText(currentItem.ProductName);
            // String.valueOf on the double shows 12 as "12.0" and 12.5 as "12.5".
            price.setText(String.valueOf(currentItem.Price));

            return convertView;
        }
    }
    private Toolbar suggestedProductToolbar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the default back handling, and the toolbar's up button routes here too.
        finish();
    }
    /**
     * Fetches this store's suggested products from the server and merges them into local storage.
     */
    private class GetAllSuggestedProduct extends AsyncTask<String, String, String> {
        String json;
        OrderItems item;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and builds a body like {"StoreId":…,"PasswordSalt":…}; with
            // HTML escaping off, characters such as = or < in the salt are written as is.
            LoginCredentials loginCredentials = LoginCredentials.getInstance(SuggestedProductActivity.this);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            HashMap map = new HashMap();
            map.put("StoreId", loginCredentials.getPharmacyId());
            map.put("PasswordSalt", loginCredentials.getPasswordSalt());
            json = gson.toJson(map);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";

            try {
                URL url = new URL(Constants.WEB_API_URL + "api/getsuggestedproducts");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 15 seconds, ending in the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                // Any non-200 status leaves an empty result, which onPostExecute treats like a
                // failed parse.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    String output;
                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    while ((output = br.readLine()) != null) {
                        result += output;
                    }

                } else {
                    result = "";
                }


            } catch (Exception e) {
                // Errors are only logged, so the task still returns the result built so far, often
                // empty.
                MyHelper.log("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Gson gson = new Gson();
            try {
                // An empty or non-JSON result throws JSONException here, which is caught, leaving
                // the list as it was.
                JSONObject obj = new JSONObject(result);
                if (obj.has("suggestProductList")) {
                    // The whole reply is mapped onto OrderItems so that its suggestProductList
                    // field holds the products.
                    OrderItems orderItems = gson.fromJson(result, OrderItems.class);
                    ArrayList<OrderItems> Products = new ArrayList<>();
                    for (OrderItems product : orderItems.suggestProductList) {
                        product.ProductType ="SuggestedProduct";
                        // Each fetch gives fresh random Ids, so one server product gets a
                        // different Id each time this screen opens.
                        product.Id = String.valueOf(UUID.randomUUID());
                        mainActivity.addSuggestedProduct(SuggestedProductActivity.this, product);
                    }
                    // Redraws once after all products are stored, not after each one.
                    populatedata();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts one new suggested product to the server; the item is given in the constructor and must
     * be set before execute.
     */
    private class SuggestProduct extends AsyncTask<String, String, String> {
        String json;
        OrderItems item;

        public SuggestProduct(OrderItems newMedicine) {
            this.item = newMedicine;
        }

        @Override
        protected void onPreExecute() {
            // Same store id and salt as the fetch, plus the product's name and its price as a JSON
            // number.
            LoginCredentials loginCredentials = LoginCredentials.getInstance(SuggestedProductActivity.this);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            HashMap map = new HashMap();
            map.put("StoreId", loginCredentials.getPharmacyId());
            map.put("PasswordSalt", loginCredentials.getPasswordSalt());
            map.put("ProductName",item.ProductName);
            map.put("Price", item.Price);
            // ColorCode is left out of the body when it is null, empty or whitespace.
            if(!StringUtils.isBlank(item.ColorCode)) {
                map.put("ColorCode", item.ColorCode);
            }
            json = gson.toJson(map);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";

            try {
                URL url = new URL(Constants.WEB_API_URL + "api/addsuggestedproduct");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Same 15-second connect and read limits as the fetch task.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    String output;
                    while ((output = br.readLine()) != null) {
                        result += output;
                    }

                } else {
                    result = "";
                }


            } catch (Exception e) {
                // Errors share the fetch task's log tag and are otherwise ignored.
                MyHelper.log("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The server's reply is read but not used; the list is not refreshed after the post.
            super.onPostExecute(result);
        }
    }
}
