/*
 * Shows a report of orders for a date range and option passed in by the launching intent. onCreate
 * reads the extras, sets up the views and the month and year spinners, then calls
 * FillReportAdapter. FillReportAdapter queries the orders and either shows the no-report message
 * or fills the list and calls calculateTotal for the order, completed and revenue totals. The Get
 * Report button clears the list and runs the same query again. Menu items save a language choice,
 * and refreshString relabels the screen in that language.
 */
package com.cylelor.mocehatstore.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.adapters.ReportDetailsAdapter;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.AttatchmentsEntity;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ReportDetailsActivity extends AppCompatActivity {
    RobotoTextView dateHeadingTV, ordersHeaderTV, completeHeaderTV, totalRevenueHeaderTV;
    ListView listView;
    private Toolbar reportDetailsToolbar;
    RelativeLayout reportLayout;
    String orderGuid, activityName = null;
    String pharmacyName = null;
    ArrayList<UserActivityEntity> ordersBydateList;
    ReportDetailsAdapter repoprtListAdapter;
    AttatchmentsEntity attatchmentsEntity;
    ConnectivityHelper connectivityHelper;
    /**
     * A plain instance used only as a holder of helper methods for the database queries, currency
     * formatting and language resources; every query method below depends on it, so onCreate must
     * set it first.
     */
    MerchantMainActivity mainActivity;
    /**
     * Index 0 holds today and index n holds the day n days earlier, all as dd-MMM-yyyy; the weekly
     * branch of onCreate fills it and getOrderByDateFromDB reads it.
     */
    String[] lastWeekdays = new String[7];
    /**
     * These flags select the report type in onCreate, getOrderByDateFromDB and refreshString; at
     * most one branch runs in each because they are tested with else-if.
     */
    boolean isDailyReport = false, isWeeklyReport = false, isMonthlyReport = false;
    LoginCredentials loginCredentials;
    ActivityEntity activityEntity;
    RobotoTextView noReportText, totalOrdersCountTv, totalCompleteCountTv, totalRevenueCountTv, totalOrderValueTV;
    int totalOrdersCount = 0, totalCompleteCount = 0;
    double totalRevenueCount = 0;
    LinearLayout totalCalculateLayout, monthSpinnerLayout;
    SharedPreferences app_preference = null;
    private static final String MyPREFERENCES = null;
    Spinner monthSpiiner, yearSpinner;
    ArrayAdapter<String> monthAdapter, yearAdapter;
    ArrayList<String> monthsArray, yearsArray;
    Button btnGetReport;
    /**
     * Intent extras read in onCreate; the first three are passed unchanged to both the order-list
     * query and the revenue query.
     */
    String StartDate, EndDate, OptionValue,Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Created before any view or query work because FillReportAdapter, calculateTotal and
            // the menu handlers all call through it.
            mainActivity = new MerchantMainActivity();
            setContentView(R.layout.activity_report_details);
            loginCredentials = LoginCredentials.getInstance(this);
            connectivityHelper = new ConnectivityHelper(this);
            activityEntity = new ActivityEntity();
            attatchmentsEntity = new AttatchmentsEntity();
            attatchmentsEntity = mainActivity.getAttachementName(this, loginCredentials.getPharmacyId());
            pharmacyName = loginCredentials.getPharmacyName();
            reportDetailsToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(reportDetailsToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            reportLayout = (RelativeLayout) findViewById(R.id.overallReportLayout);
            dateHeadingTV = (RobotoTextView) findViewById(R.id.dateHeading);
            ordersHeaderTV = (RobotoTextView) findViewById(R.id.orderHeading);
            completeHeaderTV = (RobotoTextView) findViewById(R.id.completeHeading);
            totalRevenueHeaderTV = (RobotoTextView) findViewById(R.id.revenueHeading);
            noReportText = (RobotoTextView) findViewById(R.id.no_report_TV);
            totalCalculateLayout = (LinearLayout) findViewById(R.id.totalCalculate_Layout);
            totalOrdersCountTv = (RobotoTextView) findViewById(R.id.totalOrderCount_TV);
            totalCompleteCountTv = (RobotoTextView) findViewById(R.id.totalCompleteCount_TV);
            totalRevenueCountTv = (RobotoTextView) findViewById(R.id.totalRevenue_TV);
            totalOrderValueTV = (RobotoTextView) findViewById(R.id.totalHeadingTV);
            monthSpinnerLayout = (LinearLayout) findViewById(R.id.month_SpinnerLayout);
            btnGetReport = (Button) findViewById(R.id.btn_get_reports);
            monthSpiiner = (Spinner) findViewById(R.id.month_Spinner);
            yearSpinner = (Spinner) findViewById(R.id.year_Spinner);
            listView = (ListView) findViewById(R.id.listview_order_report);
            // Any missing extra is null here, and the null is passed straight on to the queries.
            Intent intent = this.getIntent();
            StartDate = intent.getStringExtra("StartDate");
            EndDate = intent.getStringExtra("EndDate");
            OptionValue = intent.getStringExtra("OptionValue");
            Title = intent.getStringExtra("Title");


            monthsArray = new ArrayList<String>();
            monthsArray.add("Jan");
            monthsArray.add("Feb");
            monthsArray.add("Mar");
            monthsArray.add("Apr");
            monthsArray.add("May");
            monthsArray.add("Jun");
            monthsArray.add("Jul");
            monthsArray.add("Aug");
            monthsArray.add("Sep");
            monthsArray.add("Oct");
            monthsArray.add("Nov");
            monthsArray.add("Dec");

            yearsArray = new ArrayList<String>();
            yearsArray.add("2018");
            yearsArray.add("2017");
            yearsArray.add("2016");
            yearsArray.add("2015");

            monthAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, monthsArray);
            yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, yearsArray);

            monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            monthSpiiner.setAdapter(monthAdapter);
            yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            yearSpinner.setAdapter(yearAdapter);
            // Without a non-empty Title the toolbar keeps the title it already has.
            if (Title!=null&&!Title.equalsIgnoreCase("")) {
                getSupportActionBar().setTitle(Title);
            }
            if (isDailyReport) {
                dateHeadingTV.setText(getString(R.string.customerName));
                noReportText.setText(getString(R.string.reportDaily));
            } else if (isWeeklyReport) {
                dateHeadingTV.setText(getString(R.string.date));
                noReportText.setText(getString(R.string.reportWeekly));
                SimpleDateFormat dformat = new SimpleDateFormat("dd-MMM-yyyy");
                lastWeekdays[0] = dformat.format(Calendar.getInstance().getTime());
                // The loop runs i from -1 down to -6 and stores each day at index -i; for example,
                // i = -3 moves the calendar back three days and fills lastWeekdays[3].
                for (int i = -1; i >= -6; i--) {
                    Calendar calenderPast = Calendar.getInstance();
                    calenderPast.add(Calendar.DAY_OF_MONTH, i);
                    Date date = new Date();
                    date.setTime(calenderPast.getTimeInMillis());
                    lastWeekdays[-i] = new SimpleDateFormat("dd-MMM-yyyy").format(date);
                }
            } else if (isMonthlyReport) {
                SimpleDateFormat monthformat = new SimpleDateFormat("MMM");
                SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
                Calendar calendar = Calendar.getInstance();
                // The month uses the default locale's short name, so the spinner can only match it
                // when that name equals one of the English entries in monthsArray.
                String month = monthformat.format(calendar.getTime());
                String year = yearformat.format(calendar.getTime());
                // indexOf gives -1 when the formatted month or year is not in its list, for
                // example a year outside the four listed.
                monthSpiiner.setSelection(monthsArray.indexOf(month));
                yearSpinner.setSelection(yearsArray.indexOf(year));
                dateHeadingTV.setText(getString(R.string.customerName));
            }

            // Removing the adapter before clearing keeps the list from drawing rows that have just
            // been cleared. FillReportAdapter then builds a new list with the same StartDate,
            // EndDate and OptionValue, because the spinners are not read on this path.
            btnGetReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listView.setAdapter(null);
                        // If the first query failed and left the list null, this throws, and the
                        // catch below skips the refill.
                        ordersBydateList.clear();
                        FillReportAdapter();
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                }
            });
            // The first report fills as soon as the screen is built, without waiting for the
            // button.
            FillReportAdapter();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void FillReportAdapter() {
        try {
            // A null result makes size() throw, and the catch leaves the views as the layout
            // defined them.
            ordersBydateList = mainActivity.getTotalOrdersBetweenDates(getApplicationContext(), StartDate, EndDate, OptionValue);
            // An empty result hides the totals row and the list and replaces the hint text with
            // the no-report message.
            if (ordersBydateList.size() == 0) {
                noReportText.setVisibility(View.VISIBLE);
                totalCalculateLayout.setVisibility(View.GONE);
                noReportText.setText(getString(R.string.noReport));
                reportLayout.setVisibility(View.GONE);
            } else {
                totalCalculateLayout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.VISIBLE);
                // The revenue total is queried separately with the same range and option, rather
                // than summed from the list; the counts come from the list.
                calculateTotal();
                // A new adapter is built over the fresh list on every fill, so the rows never show
                // data from an earlier query.
                repoprtListAdapter = new ReportDetailsAdapter(ReportDetailsActivity.this, R.layout.activity_report_details_row, ordersBydateList);
                listView.setAdapter(repoprtListAdapter);
                repoprtListAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void calculateTotal() {
        try {
            totalRevenueCount = mainActivity.getTotalSumCompleted(ReportDetailsActivity.this, StartDate, EndDate, OptionValue);
            // The revenue is rounded to a whole number before currency formatting; for example,
            // 1234.5 becomes 1235.
            totalRevenueCountTv.setText(String.valueOf(mainActivity.getCurrency(Math.round(totalRevenueCount))));
            // The rows are the orders whose OptionValue column is 1, so all or none are complete.
            totalOrdersCount = ordersBydateList.size();
            // The completed count equals the order count only when OptionValue matches this
            // literal, ignoring case; any other value, including null, gives 0.
            totalCompleteCount = "Option4Value".equalsIgnoreCase(OptionValue) ? totalOrdersCount : 0;
            totalOrdersCountTv.setText(String.valueOf(totalOrdersCount));
            totalCompleteCountTv.setText(String.valueOf(totalCompleteCount));
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Returns the reports for the active flag, sorted by service charge. Daily asks for today's
     * dd-MMM-yyyy date, weekly passes the seven stored days, and monthly asks for the spinner
     * month and year. With no flag set, the source list stays null and the loop throws. In that
     * case the empty list created just before the loop is returned.
     */
    public ArrayList<UserActivityEntity> getOrderByDateFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderRerportList = null;
            SimpleDateFormat dformat = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar calendar = Calendar.getInstance();
            if (isDailyReport) {
                String formattedDate = dformat.format(calendar.getTime());
                // Daily and weekly reports hide the month and year pickers and keep the hint text
                // visible; monthly does the opposite.
                monthSpinnerLayout.setVisibility(View.GONE);
                noReportText.setVisibility(View.VISIBLE);
                orderRerportList = mainActivity.getDailyOrMonthlyOrderReports(ReportDetailsActivity.this, formattedDate);

            } else if (isWeeklyReport) {
                monthSpinnerLayout.setVisibility(View.GONE);
                noReportText.setVisibility(View.VISIBLE);
                orderRerportList = mainActivity.getWeeklyOrderReports(ReportDetailsActivity.this, lastWeekdays[0], lastWeekdays[1], lastWeekdays[2], lastWeekdays[3], lastWeekdays[4], lastWeekdays[5], lastWeekdays[6]);

            } else if (isMonthlyReport) {
                monthSpinnerLayout.setVisibility(View.VISIBLE);
                noReportText.setVisibility(View.GONE);
                // Builds a month key from the two spinners; for example, "Mar" and "2017" become
                // "Mar-2017".
                String monthFormat = monthSpiiner.getSelectedItem().toString() + "-" + yearSpinner.getSelectedItem().toString();
                orderRerportList = mainActivity.getDailyOrMonthlyOrderReports(ReportDetailsActivity.this, monthFormat);
            }
            // Copy the reports and sort them by service charge, descending
            finalList = new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderRerportList) {
                finalList.add(userEntity);
            }

            // Compares ServiceCharge as numbers, in reverse order. A null or non-numeric
            // ServiceCharge throws, and the copied list is then returned in its original order.
            Collections.sort(finalList, new Comparator<UserActivityEntity>() {
                @Override
                public int compare(UserActivityEntity a1, UserActivityEntity a2) {
                    // Putting a2 before a1 sorts the list in descending order; for example,
                    // charges "5" and "12.5" place the 12.5 row first.
                    return Double.compare(Double.parseDouble(a2.ServiceCharge), Double.parseDouble(a1.ServiceCharge));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        return finalList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_login, menu);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button. The two language items store the
        // choice, then relabel this screen in place without recreating it.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.chooseEnglish:
                mainActivity.saveLanguageToSharePref(ReportDetailsActivity.this, getString(R.string.english));
                refreshString();
                break;
            case R.id.chooseBahasa:
                mainActivity.saveLanguageToSharePref(ReportDetailsActivity.this, getString(R.string.bahasaIndonesia));
                refreshString();
                break;
            default:
// If we got here, the user's action was not recognized.
// Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Relabels the headers and the button in the newly saved language. updateResources runs first
     * so that each getString below reads the new strings.
     */
    public void refreshString() {
        try {
            mainActivity.updateResources(ReportDetailsActivity.this);
            btnGetReport.setText(getString(R.string.getReport));
            totalRevenueHeaderTV.setText(getString(R.string.revenue));
            ordersHeaderTV.setText(getString(R.string.order));
            completeHeaderTV.setText(getString(R.string.complete));
            totalOrderValueTV.setText(getString(R.string.totalText));
            if (isDailyReport) {
                dateHeadingTV.setText(getString(R.string.customerName));
                noReportText.setText(getString(R.string.reportDaily));
            } else if (isWeeklyReport) {
                dateHeadingTV.setText(getString(R.string.date));
                noReportText.setText(getString(R.string.reportWeekly));
            } else if (isMonthlyReport) {
                dateHeadingTV.setText(getString(R.string.customerName));
            }

            // The list is null until the first query has returned a result.
            if (ordersBydateList != null) {
                // This check runs after the per-type text above, so for an empty report the
                // no-report message is the one that stays.
                if (ordersBydateList.size() == 0) {
                    totalCalculateLayout.setVisibility(View.GONE);
                    noReportText.setText(getString(R.string.noReport));
                    reportLayout.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
