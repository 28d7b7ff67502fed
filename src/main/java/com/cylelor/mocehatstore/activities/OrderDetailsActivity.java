/*
 * Shows one order in a two-page pager, with details on page 0 and chat on page 1, loads it from
 * the server when online and from the local database otherwise, and saves status changes when the
 * user leaves. onCreate sets up the helpers and toolbar, then getSelectedOrder reads the intent
 * extras and either starts the request in GatOrderDetailsLongOperation or goes straight to
 * fillOrderDetailsFromDB. Every path that builds the screen runs through fillOrderDetailsFromDB,
 * which calls setupViewPager and then changeTitle. Back navigation and both menu actions end in
 * persistChangesToDB, which reads the details page, rewrites the stored option flags, saves
 * locally, pushes to the backend and picks the home-screen tab to return to. The order id, the
 * pager, the tab layout and the current instance are kept in public static fields, so every method
 * here, and any other class, reaches the same values.
 */
package com.cylelor.mocehatstore.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatFragment1;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.Order;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.adapters.OrderDetailsViewPagerAdapter;
import com.cylelor.mocehatstore.fragments.OrderDetailsFragment;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.AttatchmentsEntity;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.cylelor.mocehatstore.webserviceHelpers.GetOrderDetailsHelperPost;
import com.cylelor.mocehatstore.webserviceHelpers.PersistBackendChanges;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the emoji grid and backspace listeners, so emoji panel events arrive at this
 * activity. It passes them on to the chat page only while that page is the current one.
 */
public class OrderDetailsActivity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Set to this instance in onCreate. It stays set after the activity is gone, because nothing
     * here clears it.
     */
    public static OrderDetailsActivity orderDetailsActivity = null;
    private Toolbar orderDetailsToolbar;
    /**
     * The pager and the tab layout are assigned in fillOrderDetailsFromDB and are null before
     * then. Any method below that touches them before that point throws, and its catch only prints
     * the stack trace.
     */
    public static ViewPager orderDetailsViewPager;
    public static TabLayout orderDetailsTabLayout;
    Intent intent;
    /**
     * Comes from the OrderId of the SelectedOrder JSON extra and is read again in onResume. It is
     * the key for the database lookups, and it is parsed as an integer when the request is built.
     */
    public static String orderId;
    /**
     * When this is null or blank, setupViewPager fills it from the database by orderId before
     * putting it in the fragment arguments.
     */
    public static String customerId;
    String TAG = "OrderDetailsActivity";
    LoginCredentials loginCredentials;
    Gson gson = null;
    private SwipeRefreshLayout swipeContainer;
    private static final String MyPREFERENCES = null;
    GetOrderDetailsHelperPost getOrderDetailsHelperPost;

    /**
     * Static and toggled only by onResume and onPause, so it shows whether an instance of this
     * screen is in the foreground.
     */
    public static boolean isScreenVisible = false;
    MenuItem btn_update;
    public Order selectedOrder;
    PersistBackendChanges persistBackendChanges;
    int pinCode = 0;
    MerchantDBHelper dbHelper;
    /**
     * Page the pager opens on, taken from the TabPosition extra. The default 0 is the details page
     * and 1 is the chat page.
     */
    int tabPosition = 0;
    /**
     * Copied into RemoveOrder on the stored entity each time persistChangesToDB runs.
     */
    public boolean isFromArchive;
    /**
     * Home-screen tab index handed back when leaving this screen. It starts from the
     * TabPositionHomeScreen extra and is overwritten with a value from 0 to 6 when
     * persistChangesToDB maps a status change.
     */
    int tabPositionHomeScreen = 0;
    String pharmacyName = null;
    BitmapDrawable homeIcon;
    ConnectivityHelper connectivityHelper;
    Spinner statusSpinner;
    RobotoTextView Refresh;
    OrderDetailsViewPagerAdapter adapter;
    /**
     * Created with new in onCreate rather than started as an activity, and used here only to call
     * its helper methods. Each of those calls passes a context explicitly.
     */
    MerchantMainActivity mainActivity;
    ActivityEntity activityEntity;
    AttatchmentsEntity attatchmentsEntity;
    private List<ChatMessageEntity> newchatMessages;
    /**
     * Raw JSON of the SelectedOrder extra. It is passed unchanged to both pages under the
     * ActivityJson key.
     */
    String activityJson = null;
    SharedPreferences app_preference = null;
    boolean isBackPress = false;
    /**
     * Set when a back press only closed the emoji panel. The next call to persistChangesToDB with
     * isRefresh false still saves locally, but skips the backend push and the navigation, and then
     * clears the flag.
     */
    boolean isEmoijisOpen=false;
    boolean isRefresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must exist before the calls below, because the attachment lookup and the
            // notification removal both go through it.
            mainActivity = new MerchantMainActivity();
            setContentView(R.layout.activity_order_details);
            gson = new Gson();
            orderDetailsActivity = this;
            loginCredentials = LoginCredentials.getInstance(this);
            dbHelper = new MerchantDBHelper(getApplicationContext(), null, null, 0);
            connectivityHelper = new ConnectivityHelper(this);
            activityEntity = new ActivityEntity();
            attatchmentsEntity = new AttatchmentsEntity();
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Replaces the empty AttatchmentsEntity made two lines above with the one returned for
            // the logged-in pharmacy id.
            attatchmentsEntity = mainActivity.getAttachementName(this, loginCredentials.getPharmacyId());

            pharmacyName = loginCredentials.getPharmacyName();
            orderDetailsToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(orderDetailsToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // getBooleanExtra defaults to false, so a missing DeleteNotification extra also
            // triggers the removal. Only an explicit true skips it.
            if (!getIntent().getBooleanExtra("DeleteNotification", false))
                mainActivity.removeNotification(null, null, OrderDetailsActivity.this);
            // An empty or missing pharmacy name leaves the toolbar title at its layout default.
            if (pharmacyName != null && !pharmacyName.equalsIgnoreCase(""))
                getSupportActionBar().setTitle(pharmacyName);
            // Runs last because it uses gson, connectivityHelper and dbHelper, all of which are
            // set above. Any exception anywhere in setup is caught and printed, and the screen
            // keeps whatever had been set up by then.
            getSelectedOrder();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        try {
             isBackPress = true;
             persistChangesToDB(OrderDetailsActivity.this, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the extras and chooses the data source. For example, IsFromViewPrescription=true fills
     * from the database with no network call. Otherwise a connected device fetches first, and an
     * offline one shows a toast and falls back to the database.
     */
    public void getSelectedOrder() {
        Intent intent = getIntent();
        try {
            boolean isFromViewPrescription = false;
            if (intent.hasExtra("SelectedOrder")) {

                activityJson = intent.getStringExtra("SelectedOrder");
                if (activityJson != null) {
                    // This local variable shadows the activityEntity field, so only the static
                    // orderId and customerId keep what is parsed here.
                    ActivityEntity activityEntity = gson.fromJson(activityJson, ActivityEntity.class);
                    orderId = activityEntity.OrderId;
                    customerId = activityEntity.CustomerId;
                }
            }
            if (intent.hasExtra("isFromArchive")) {
                isFromArchive = intent.getBooleanExtra("isFromArchive", false);
            }
            if (intent.hasExtra("TabPosition")) {
                tabPosition = intent.getIntExtra("TabPosition", 0);
            }
            if (intent.hasExtra("TabPositionHomeScreen")) {
                tabPositionHomeScreen = intent.getIntExtra("TabPositionHomeScreen", 0);
            }
            if (intent.hasExtra("IsFromViewPrescription")) {
                isFromViewPrescription = intent.getBooleanExtra("IsFromViewPrescription", false);
            }
            if (isFromViewPrescription) {
                fillOrderDetailsFromDB();
            } else {
                if (connectivityHelper.isConnected()) {
                    GatOrderDetailsLongOperation();
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    fillOrderDetailsFromDB();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the GetOrderItems request. The success, noConnectivity and connectionFailed callbacks
     * all end in fillOrderDetailsFromDB. The jsonParsingError and unpublished callbacks do
     * nothing, so in those cases the pager is never built.
     */
    public void GatOrderDetailsLongOperation() {
        getOrderDetailsHelperPost = new GetOrderDetailsHelperPost(new WebServiceResponseListener() {
            @Override
            public void preExecute() {

            }

            @Override
            public void positiveResponse() {
                try {
                    fillOrderDetailsFromDB();
                    if (swipeContainer != null)
                        swipeContainer.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void jsonParsingError() {

            }

            @Override
            public void noConnectivity() {
                fillOrderDetailsFromDB();
                Toast.makeText(OrderDetailsActivity.this, getString(R.string.noServerResponse), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void connectionFailed() {
                fillOrderDetailsFromDB();
                Toast.makeText(OrderDetailsActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unpublished() {

            }
        }, OrderDetailsActivity.this);
        String json = null;
        try {
            OrderEntity orderEntity = new OrderEntity();
            // Integer.valueOf throws on a non-numeric or null id. The catch below logs the error
            // and leaves json as null.
            orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
            orderEntity.OrderId = Integer.valueOf(orderId);
            orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
            orderEntity.APIFor = "GetOrderItems";

            // Disabling HTML escaping makes characters such as <, > and = go out as they are, not
            // as unicode escapes.
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(orderEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
            MyHelper.log(TAG, ex.getLocalizedMessage());
        }
        // Runs even when building the body failed. Results come back only through the listener
        // above.
        getOrderDetailsHelperPost.callHTTP(json);
    }

    public void fillOrderDetailsFromDB() {
        // Each call looks up the chat message notifications for this order, rebuilds the pager and
        // its tabs, and sets the chat badge from the size of that list.
        try {
            newchatMessages = dbHelper.GetChatActivityMessageNotification(orderId);
            orderDetailsViewPager = (ViewPager) findViewById(R.id.viewpager);
            orderDetailsTabLayout = (TabLayout) findViewById(R.id.tabs);

            setupViewPager(orderDetailsViewPager);

            // Must follow setupViewPager so the tab layout creates one tab per page. changeTitle
            // then relies on getTabAt(0) and getTabAt(1) existing.
            orderDetailsTabLayout.setupWithViewPager(orderDetailsViewPager);

            // Normal and selected text use the same white. The visible selection comes from the
            // custom tab views, which the listener below recolors.
            orderDetailsTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));

            changeTitle(getApplicationContext(), newchatMessages.size(), orderDetailsTabLayout, false);
            orderDetailsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // The details tab's custom view holds details_button, while the chat tab's
                    // holds a TextView with id tab. These match the two layouts inflated in
                    // changeTitle.
                    if (tab.getPosition() == 0) {
                        try {
                            RelativeLayout layout = (RelativeLayout) tab.getCustomView().findViewById(R.id.relative_change_bg);
                            layout.setBackgroundResource(R.drawable.white_border);
                            TextView details_button = (TextView) tab.getCustomView().findViewById(R.id.details_button);
                            details_button.setTextColor(getResources().getColor(R.color.AppthemeMixed));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            RelativeLayout layout = (RelativeLayout) tab.getCustomView().findViewById(R.id.relative_change_bg);
                            TextView tab_text = (TextView) tab.getCustomView().findViewById(R.id.tab);
                            layout.setBackgroundResource(R.drawable.white_border);
                            tab_text.setTextColor(getResources().getColor(R.color.AppthemeMixed));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Reverses the selected look by restoring the stroke border and white text on
                    // the tab being left.
                    if (tab.getPosition() == 0) {
                        try {
                            RelativeLayout layout = (RelativeLayout) tab.getCustomView().findViewById(R.id.relative_change_bg);
                            layout.setBackgroundResource(R.drawable.color_stroke_border);
                            TextView details_button = (TextView) tab.getCustomView().findViewById(R.id.details_button);
                            details_button.setTextColor(getResources().getColor(R.color.white));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {

                        try {
                            RelativeLayout layout = (RelativeLayout) tab.getCustomView().findViewById(R.id.relative_change_bg);
                            TextView tab_text = (TextView) tab.getCustomView().findViewById(R.id.tab);
                            layout.setBackgroundResource(R.drawable.color_stroke_border);
                            tab_text.setTextColor(getResources().getColor(R.color.white));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_order_details_activity, menu);
            btn_update = menu.findItem(R.id.update_details);
            // The update item is always hidden when the menu is built. Nothing shown here makes it
            // visible again.
            btn_update.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow and the update item both run onBackPressed, so they save and
            // navigate exactly as the hardware back button does.
            case android.R.id.home: {

                onBackPressed();
                return true;

            }
            case R.id.update_details: {
                onBackPressed();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * The order of addFragment matters. Other methods cast getItem(0) to the details fragment and
     * getItem(1) to the chat fragment. For example, a TabPosition extra of 1 opens the chat page
     * first.
     */
    public void setupViewPager(ViewPager viewPager) {
        try {
            adapter = new OrderDetailsViewPagerAdapter(getSupportFragmentManager());
            // A blank customerId is refilled from the database by orderId.
            if (customerId == null || StringUtils.isBlank(customerId)) {
                customerId = dbHelper.getCustomerId(orderId);
            }
            // Arguments shared by the details and chat fragments
            Bundle bundleorderDetails = new Bundle();
            bundleorderDetails.putString("OrderId", orderId);
            // The StoreId key carries customerId, not the pharmacy's store id.
            bundleorderDetails.putString("StoreId", customerId);
            bundleorderDetails.putString("ActivityJson", activityJson);

            OrderDetailsFragment orderDetails = new OrderDetailsFragment();
            orderDetails.setArguments(bundleorderDetails);

            ChatFragment1 chatDetails = new ChatFragment1();
            // Both pages get the same Bundle instance, so they read the same OrderId, StoreId and
            // ActivityJson values.
            chatDetails.setArguments(bundleorderDetails);

            adapter.addFragment(orderDetails, getString(R.string.details));
            // The chat title is empty because changeTitle replaces that tab with a custom view
            // that sets its own text.
            adapter.addFragment(chatDetails, "");
            // Uses the static tab layout, so fillOrderDetailsFromDB must assign it before calling
            // this.
            orderDetailsTabLayout.setTabMode(TabLayout.MODE_FIXED);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(tabPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both tab views are inflated on every call, but each is attached only if its tab has no
     * custom view yet. Repeated calls therefore keep the first views and only refresh the chat
     * text and badge.
     */
    public void changeTitle(Context context, int count, TabLayout orderDetailsTabLayout, boolean isfromChat) {


        try {
            View chatTab = LayoutInflater.from(this).inflate(R.layout.custom_tab_chat, null);
            if (orderDetailsTabLayout.getTabAt(1).getCustomView() == null) {
                orderDetailsTabLayout.getTabAt(1).setCustomView(chatTab);
            }

            View detailsTab = LayoutInflater.from(this).inflate(R.layout.custom_tab_order_detail, null);
            if (orderDetailsTabLayout.getTabAt(0).getCustomView() == null) {
                orderDetailsTabLayout.getTabAt(0).setCustomView(detailsTab);
            }


            TextView badge = (TextView) orderDetailsTabLayout.getTabAt(1).getCustomView().findViewById(R.id.badge);
            TextView tab = (TextView) orderDetailsTabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab);
            tab.setText(getString(R.string.chat));
            View badgeContainer = orderDetailsTabLayout.getTabAt(1).getCustomView().findViewById(R.id.badgeCotainer);
            // A positive count shows the badge with the number, so 3 gives "3". A count of 0 hides
            // the whole badge container.
            if (badgeContainer != null && count > 0) {
                badgeContainer.setVisibility(View.VISIBLE);
                if (badge != null)
                    badge.setText("" + count);
            } else {

                badgeContainer.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Decodes an image file at a reduced size and returns null when the file is missing. On
     * OutOfMemoryError it shows a toast and returns the bitmap as it stands; the bounds-only pass
     * never produces one.
     */
    public Bitmap decodeFile(String filePath) throws OutOfMemoryError {
        Bitmap bitmap = null;
        final int IMAGE_MAX_SIZE = 400;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode reads only outWidth and outHeight and
        // returns no pixels.
        options.inJustDecodeBounds = true;

        try {
            File file = new File(filePath);
            if (file.exists()) {

                bitmap = BitmapFactory.decodeFile(filePath, options);
                int width_tmp = options.outWidth, height_tmp = options.outHeight;
                int scale = 1;

                // The loop halves the dimensions while both halves stay at 400 or more, doubling
                // scale each time. For a 3000x2000 image it goes 1500x1000 (scale 2), then 750x500
                // (scale 4), and stops because 375 is under 400, giving a decode of about 750x500.
                while (width_tmp / 2 >= IMAGE_MAX_SIZE && height_tmp / 2 >= IMAGE_MAX_SIZE) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // decode with inSampleSize
                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                // scale is always a power of two, which is the form inSampleSize handles exactly.
                scaledOptions.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(filePath, scaledOptions);
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError memoryError) {
            Toast.makeText(this, getString(R.string.memory_low), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * X and Y are scaled on their own, so the aspect ratio is not kept. For example, 800x600 to
     * 400x400 uses ratioX 0.5 and ratioY 0.667.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the result when the bitmap is scaled while drawing.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * orientation is an EXIF orientation value. Only 90, 180 and 270 rotate; every other value,
     * mirrored ones included, gets an identity matrix. On failure the input bitmap is returned
     * unchanged.
     */
    private Bitmap rotateImage(int orientation,Bitmap bitmap){
        Bitmap bit = bitmap;

        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            // For 90 and 270 degrees the new bitmap has width and height swapped, so 400x300
            // becomes 300x400.
            bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {

        }
        return  bit;
    }

    /**
     * Acts on the static tab layout, so it only has an effect after fillOrderDetailsFromDB has
     * run. showTabView below has the same requirement.
     */
    public void hideTabView() {

        try {
            orderDetailsTabLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showTabView() {
        try {
            orderDetailsTabLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * While a fake drag is active, ViewPager ignores the user's swipe gestures, which is how
     * scrolling is blocked. beginFakeDrag returns false and does nothing if a real drag is under
     * way.
     */
    public void disableViewPagerScroll() {
        try {
            orderDetailsViewPager.beginFakeDrag();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void enableableViewPagerScroll() {
        try {
            // endFakeDrag settles the pager on the nearest page. It throws IllegalStateException
            // when no fake drag was started, and that exception is caught here.
            orderDetailsViewPager.endFakeDrag();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideSearchedMedListview() {
        try {
            // Position 0 is the details page in the order set up by setupViewPager.
            adapter = (OrderDetailsViewPagerAdapter) orderDetailsViewPager.getAdapter();
            Fragment fragment = adapter.getItem(0);
            if (fragment instanceof OrderDetailsFragment) {
                OrderDetailsFragment orderDetailsFrag = (OrderDetailsFragment) fragment;
                orderDetailsFrag.hideSearchedListview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        try {
            // The soft keyboard is kept hidden while the emoji panel handles input.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            int index = orderDetailsViewPager.getCurrentItem();
            adapter = (OrderDetailsViewPagerAdapter) orderDetailsViewPager.getAdapter();
            Fragment fragment = adapter.getItem(index);
            Fragment chatFrag = adapter.getItem(1);
            // The call is forwarded only when the current page is the chat page. In that case the
            // current index is 1, so chatFrag is the same fragment.
            if (fragment instanceof ChatFragment1) {
                ChatFragment1 chatWithFrag = (ChatFragment1) chatFrag;
                chatWithFrag.onEmojiconBackspaceClicked(v);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        try {
            int index = orderDetailsViewPager.getCurrentItem();
            adapter = (OrderDetailsViewPagerAdapter) orderDetailsViewPager.getAdapter();
            Fragment fragment = adapter.getItem(index);
            Fragment chatFrag = adapter.getItem(1);
            // Same rule as backspace: emoji taps reach the chat fragment only while the chat page
            // is current.
            if (fragment instanceof ChatFragment1) {
                ChatFragment1 chatWithFrag = (ChatFragment1) chatFrag;
                chatWithFrag.onEmojiconClicked(emojicon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the order's current state. It starts from the locally stored entity, takes the status
     * and total from the details page when that page is current, and can rewrite the option flags.
     * It then stores the entity and, unless isRefresh is true, pushes to the backend and chooses
     * where to go next.
     */
    public void persistChangesToDB(Context context, boolean isRefresh, boolean isStatusChange) {
        try {
            String totalPrice = null;
            String status="";
            ActivityEntity activityEntity = mainActivity.getOrderDetailsLocally(this, orderId);
            if (isFromArchive)
                activityEntity.RemoveOrder = true;
            else
                activityEntity.RemoveOrder = false;

            int index = orderDetailsViewPager.getCurrentItem();
            adapter = (OrderDetailsViewPagerAdapter) orderDetailsViewPager.getAdapter();
            Fragment fragment = adapter.getItem(index);
            Fragment orderdetFrag = adapter.getItem(0);
            Fragment chatFrag = adapter.getItem(1);
            // These casts rely on the page order from setupViewPager. A different order throws
            // ClassCastException, which the outer catch absorbs before anything is saved.
            OrderDetailsFragment detailsFragment = (OrderDetailsFragment) orderdetFrag;
            ChatFragment1 chatFragment = (ChatFragment1) chatFrag;
            if (fragment instanceof OrderDetailsFragment) {
                // A visible status_text counts as COMPLETE. Otherwise the spinner's selected text
                // is the status.
                if (detailsFragment.status_text.getVisibility() == View.VISIBLE) {
                    status = "COMPLETE";
                } else {
                    status = detailsFragment.statusSpinner.getSelectedItem().toString();
                }
                // All dots are removed from the displayed total, so "12.50" is stored as "1250".
                totalPrice = detailsFragment.totalPriceValueTextV.getText().toString().replace(".", "");
            } else if (fragment instanceof ChatFragment1) {
                FrameLayout iconLayout = ((ChatFragment1) fragment).emojiconslayout;
                // An open emoji panel is closed first instead of leaving the screen
                if (iconLayout.getVisibility() == View.VISIBLE || iconLayout.getVisibility() == View.INVISIBLE) {
                    iconLayout.setVisibility(View.GONE);
                    chatFragment.EmoteButton.setBackgroundResource(R.drawable.chat_smile);
                    isEmoijisOpen=true;
                    return;
                }
            }
                // Only status-change calls remap the flags. From onBackPressed this is false, so
                // tabPositionHomeScreen keeps the value from the intent.
                if (isStatusChange) {
                    if (!StringUtils.isBlank(status)) {
                        // Each status sets exactly one option to 1 and the rest to 0, marks all
                        // seven as updated and picks a home tab. The pairs are Pending→1/tab 0,
                        // Confirm→2/tab 1, Processing→3/tab 2, Dispatch→7/tab 3, Delivered→6/tab
                        // 4, Completed→4/tab 5 and Cancelled→5/tab 6. If the matching option is
                        // already 1, only the total changes and the tab index is left as it was.
                        if (status.equalsIgnoreCase(getResources().getString(R.string.PendingspinnerStaus))) {
                            if (activityEntity.Option1Value == 0) {
                                activityEntity.Option1Value = 1;
                                activityEntity.Option2Value = 0;
                                activityEntity.Option3Value = 0;
                                activityEntity.Option4Value = 0;
                                activityEntity.Option5Value = 0;
                                activityEntity.Option6Value = 0;
                                activityEntity.Option7Value = 0;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 0;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        } else if (status.equalsIgnoreCase(getResources().getString(R.string.ConfirmspinnerStaus))) {
                            if (activityEntity.Option2Value == 0) {
                                activityEntity.Option1Value = 0;
                                activityEntity.Option2Value = 1;
                                activityEntity.Option3Value = 0;
                                activityEntity.Option4Value = 0;
                                activityEntity.Option5Value = 0;
                                activityEntity.Option6Value = 0;
                                activityEntity.Option7Value = 0;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 1;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        } else if (status.equalsIgnoreCase(getResources().getString(R.string.ProcessingspinnerStaus))) {
                            if (activityEntity.Option3Value == 0) {
                                activityEntity.Option1Value = 0;
                                activityEntity.Option2Value = 0;
                                activityEntity.Option3Value = 1;
                                activityEntity.Option4Value = 0;
                                activityEntity.Option5Value = 0;
                                activityEntity.Option6Value = 0;
                                activityEntity.Option7Value = 0;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 2;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        } else if (status.equalsIgnoreCase(getResources().getString(R.string.DispatchspinnerStaus))) {
                            if (activityEntity.Option7Value == 0) {
                                activityEntity.Option1Value = 0;
                                activityEntity.Option2Value = 0;
                                activityEntity.Option3Value = 0;
                                activityEntity.Option4Value = 0;
                                activityEntity.Option5Value = 0;
                                activityEntity.Option6Value = 0;
                                activityEntity.Option7Value = 1;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 3;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        } else if (status.equalsIgnoreCase(getResources().getString(R.string.DeliveredspinnerStaus))) {
                            if (activityEntity.Option6Value == 0) {
                                activityEntity.Option1Value = 0;
                                activityEntity.Option2Value = 0;
                                activityEntity.Option3Value = 0;
                                activityEntity.Option4Value = 0;
                                activityEntity.Option5Value = 0;
                                activityEntity.Option6Value = 1;
                                activityEntity.Option7Value = 0;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 4;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        } else if (status.equalsIgnoreCase(getResources().getString(R.string.CompletedspinnerStaus))) {
                            if (activityEntity.Option4Value == 0) {
                                activityEntity.Option1Value = 0;
                                activityEntity.Option2Value = 0;
                                activityEntity.Option3Value = 0;
                                activityEntity.Option4Value = 1;
                                activityEntity.Option5Value = 0;
                                activityEntity.Option6Value = 0;
                                activityEntity.Option7Value = 0;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 5;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        } else if (status.equalsIgnoreCase(getResources().getString(R.string.CancelledspinnerStaus))) {
                            if (activityEntity.Option5Value == 0) {
                                activityEntity.Option1Value = 0;
                                activityEntity.Option2Value = 0;
                                activityEntity.Option3Value = 0;
                                activityEntity.Option4Value = 0;
                                activityEntity.Option5Value = 1;
                                activityEntity.Option6Value = 0;
                                activityEntity.Option7Value = 0;
                                activityEntity.IsOption1ValueUpdated = true;
                                activityEntity.IsOption2ValueUpdated = true;
                                activityEntity.IsOption3ValueUpdated = true;
                                activityEntity.IsOption4ValueUpdated = true;
                                activityEntity.IsOption5ValueUpdated = true;
                                activityEntity.IsOption6ValueUpdated = true;
                                activityEntity.IsOption7ValueUpdated = true;
                                activityEntity.IsActivityPersistanceRequired = true;
                                tabPositionHomeScreen = 6;
                            }
                            activityEntity.OrdeTotal = totalPrice;
                        }
                    } else {
                        // A blank status during a status change sends the user back to home tab 0.
                        tabPositionHomeScreen = 0;
                    }
                }

                // The home-screen values and the local database are updated on every call that
                // gets this far, including refreshes.
                mainActivity.UpdateHomescreenOptionValue(context, activityEntity);
                mainActivity.addUpdateActivityDetailsDB(context, activityEntity, false);
                if (!isRefresh) {
                    if(!isEmoijisOpen) {
                        // An empty status means the details page was not current. In that case the
                        // backend is updated and MyOrdersActivity starts on the chosen home tab.
                        // From the details page, the tab index is instead stored under tabPos and
                        // no activity is started here.
                        if (status.equalsIgnoreCase("")) {
                            mainActivity.PersistBackEndChanges(context, false);
                            Intent myOrdersIntent = new Intent(context, MyOrdersActivity.class);
                            myOrdersIntent.putExtra("TabPositionHomeScreen", tabPositionHomeScreen);
                            context.startActivity(myOrdersIntent);
                        } else {
                            SharedPreferences.Editor editor = app_preference.edit();
                            editor.putInt("tabPos", tabPositionHomeScreen);
                            // commit writes synchronously, so tabPos is already saved before the
                            // backend push starts.
                            editor.commit();
                            mainActivity.PersistBackEndChanges(context, false);
                        }
                    }
                    isEmoijisOpen=false;
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }


        /**
         * Asks the chat page, at position 1, to hide its message-entry layout.
         */
        public void disableChat(Context context){
            try{
                adapter = (OrderDetailsViewPagerAdapter) orderDetailsViewPager.getAdapter();
                Fragment currentFragment = adapter.getItem(1);
                if (currentFragment instanceof ChatFragment1) {
                    ChatFragment1 chatFragment = (ChatFragment1) currentFragment;
                    chatFragment.hideChatTypeLayout(this);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        public void refreshScreen(Activity activity){

            try{
                Intent intent = activity.getIntent();
                // The same intent is reused, so all its extras, SelectedOrder included, reload the
                // same order. overridePendingTransition(0, 0) after both finish and startActivity
                // suppresses the exit and enter animations.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        /**
         * Returns the details fragment at position 0. It returns null if the pager is not set up
         * yet, because the exception is caught.
         */
        public Fragment getOrderFragment(){
            Fragment orderFragment = null;
            try{

                adapter = (OrderDetailsViewPagerAdapter) orderDetailsViewPager.getAdapter();
                orderFragment = adapter.getItem(0);
            }catch(Exception ex){
                ex.printStackTrace();
            }
         return orderFragment;
        }
        @Override
        protected void onResume () {
            super.onResume();
            isScreenVisible = true;
            gson = new Gson();
            // Re-reading the extra on every resume resets the static orderId to this screen's
            // order, in case another instance changed it in the meantime. customerId is not reset
            // here.
            activityJson = getIntent().getStringExtra("SelectedOrder");
            if (activityJson != null) {
                ActivityEntity activityEntity = gson.fromJson(activityJson, ActivityEntity.class);
                orderId = activityEntity.OrderId;

            }
        }

        @Override
        protected void onPause () {
            super.onPause();
            isScreenVisible = false;
        }
    }
