/*
 * Shows the site statistics screen as three charts from MPAndroidChart. Monthly values become a
 * bar chart, per-country counts a pie chart and daily values a line chart. onCreate first draws
 * the last state that SiteState stored. A StateListener redraws all three charts whenever a new
 * State arrives. Each generateData method builds the chart data, and the matching *_initial method
 * styles its chart view and casts the data back to its concrete type. Theme values sit in one
 * delimited string in the database under "SYS18_Theme", which SaveTheme and GetTheme edit and
 * read.
 */
package com.welneria.nested;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.net.SiteState;
import com.welneria.nested.net.State;
import com.welneria.nested.net.StateListener;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.Legend.LegendPosition;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StatisticActivity extends ActionBarActivity {

	State state;

	Toolbar toolbar;
	private ActionBarDrawerToggle toggle;

	/**
	 * Must run after setContentView, because it looks up the toolbar and drawer views. It also
	 * creates toggle, which onPostCreate dereferences. The toolbar colour comes from
	 * DeskActivity.instance, so that activity must already have been created.
	 */
	public void toolbarInitialize() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(DeskActivity.instance.theme_color);
		DrawerLayout drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerlayout, toolbar,
				R.string.open_desk, R.string.close_desk);
		toggle.setDrawerIndicatorEnabled(true);

		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		drawerlayout.setDrawerListener(toggle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator once the activity state is restored; toggle is non-null only
		// because onCreate called toolbarInitialize.
		toggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.navigation, menu);
		return true;
	}

	/**
	 * Passes the clicked view to slidinghelper and then closes this screen.
	 */
	public void onclick_nav(View view) {
		new slidinghelper(this, view);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any failure leaves the menu background unchanged and is ignored. This includes a missing
		// view and an empty or unparseable "theme_color" that Color.parseColor rejects.
		try {
			View view = this.findViewById(R.id.menu);
			view.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
		} catch (Exception e) {

		}
	}

	/**
	 * Entries are stored as "##^##key##@##value", one after another. For example,
	 * "##^##theme_color##@###ff0000" with key "theme_color" and t "#00ff00" has that entry
	 * rewritten to "##^##theme_color##@###00ff00". A key that is not found is appended with the
	 * same prefix. After saving, the key "SYS18_Theme" is marked as updated.
	 */
	public void SaveTheme(String key, String t) {
		boolean founded = false;
		String seprator1 = "##^##";
		String seprator2 = "##@##";
		String datas = "";
		try {
			datas = getThemefromDB();
		} catch (Exception e) {

		}
		// Splitting on the quoted outer separator gives one element per entry; the text before the
		// first "##^##" becomes a leading element that matches no key.
		String[] ss = datas.split(Pattern.quote(seprator1));

		for (String s : ss) {
			if (s.startsWith(key + seprator2)) {
				datas = datas.replace(seprator1 + s, seprator1 + key + seprator2
						+ t);
				founded = true;
				break;
			}
		}
		if (!founded) {
			datas = datas + seprator1 + key + seprator2 + t;
		}

		saveThemetoDB(datas);

		setupdated("SYS18_Theme");
	}

	/**
	 * Scans every entry and keeps the value of the last one whose text starts with key followed by
	 * "##@##". For "theme_color##@###ff0000", lastIndexOf gives 11, and 11 + 5 = 16 yields
	 * "#ff0000". It returns "" when nothing matches or when any exception occurs.
	 */
	public String GetTheme(String key) {

		try{
		String tt;
		String seprator1 = "##^##";
		String seprator2 = "##@##";

		String datas = getThemefromDB();
		String[] ss = datas.split(Pattern.quote(seprator1));

		tt = "";
		for (String s : ss) {
			if (s.startsWith(key + seprator2)) {
				// value follows the 5-character separator
				tt = s.substring(s.lastIndexOf(seprator2) + 5);

			}
		}
		return tt;
		}catch (Exception e){
			return "";
		}
	}

	/**
	 * Keeps a "##@##"-joined list of names in shared preferences and appends Url only if no
	 * trimmed element equals it. Starting from an empty preference, a first call with
	 * "SYS18_Theme" stores "##@##SYS18_Theme". Repeat calls leave the list unchanged.
	 */
	public void setupdated(String Url) {
		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		String seprator1 = "##@##";
		String url = shared_preferences.getString("sharing_url_update_text", "");
		String[] urls = url.split(seprator1);
		boolean ifhave = false;
		for (String s : urls) {
			if (s != null && !s.trim().equals("")
					&& s.trim().equals(Url)) {
				ifhave = true;
			}
		}
		String resurl = url;
		if (!ifhave) {
			resurl = resurl + seprator1 + Url;
		}

		shared_preferences.edit().putString("sharing_url_update_text", resurl)
				.commit();
	}

	/**
	 * Writes the whole delimited theme string back; any exception from opening or writing is
	 * dropped, so a failed save is silent.
	 */
	public void saveThemetoDB(String code) {
		try {
			DatabaseHandler data = new DatabaseHandler(this);
			data.open();
			data.changeContant("SYS18_Theme", code);
		} catch (Exception e) {
		}
	}

	/**
	 * An exception from open is swallowed and getContant is still called on the handler.
	 */
	public String getThemefromDB() {
		DatabaseHandler data = new DatabaseHandler(this);
		try {
			data = new DatabaseHandler(getApplicationContext());
			data.open();
		} catch (Exception e) {
		}

		return data.getContant("SYS18_Theme");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new setstatuscolor(this,
				DeskActivity.instance.theme_color);
		// The layout must be set before toolbarInitialize and the chart lookups, since they all
		// use findViewById.
		setContentView(R.layout.activity_statistic);
		toolbarInitialize();

		SiteState sitestate = new SiteState(getApplicationContext());
		// The charts first show the last stored state, then the fresh one from the server.
		state = sitestate.getlaststate();

		// Each update redraws all three charts from the State that was passed in, while the field
		// state keeps the snapshot read above.
		sitestate.setonStateChanged(new StateListener() {
			@Override
			public void onStateChange(State state) {
				barchart_initial(generateDataBar(state.getmonths()));
				piechart_initial(generateDataPie(state.getcountry_count(), state.getcountry_name()));
				linechart_initial(generateDataLine(state.getdays()));
			}
		});

		getSharedPreferences("shared_preferences_test",
				MODE_PRIVATE).getString("SYS18_statistic_link", "");

		this.barchart_initial(this.generateDataBar(state.getmonths()));
		this.piechart_initial(this.generateDataPie(state.getcountry_count(),
				state.getcountry_name()));
		this.linechart_initial(this.generateDataLine(state.getdays()));

	}

	/**
	 * Shows a long toast at the top, stretched to full width. It inflates toast_layout and hides
	 * the image so that only Massage is shown.
	 */
	public void Toaster(String Massage) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View toastView = layoutInflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView img = (ImageView) toastView.findViewById(R.id.image);
		img.setVisibility(View.GONE);
		TextView txt = (TextView) toastView.findViewById(R.id.text);
		txt.setText(Massage);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.show();

	}

	/**
	 * cd must be a BarData, such as the result of generateDataBar, or the cast below throws
	 * ClassCastException. Labels are centred under the bars, the Y axis gets five labels and the
	 * bars grow in over 700 ms.
	 */
	public void barchart_initial(ChartData cd) {
		BarChart chart = (BarChart) findViewById(R.id.barchart);
		chart.setDescription("");

		chart.setDrawVerticalGrid(false);

		chart.setDrawGridBackground(false);

		chart.setDrawBarShadow(false);

		XLabels xl = chart.getXLabels();
		xl.setCenterXLabelText(true);
		xl.setPosition(XLabelPosition.BOTTOM);
		YLabels yl = chart.getYLabels();
		yl.setLabelCount(5);

		chart.setData((BarData) cd);
		chart.animateY(700);

	}

	/**
	 * cd must be a PieData. Slices show percentages of the total rather than raw counts, the X
	 * labels are hidden and the legend sits to the right.
	 */
	public void piechart_initial(ChartData cd) {
		PieChart chart = (PieChart) findViewById(R.id.piechart);
		chart.setDescription("");

		chart.setHoleRadius(60f);
		chart.setTransparentCircleRadius(65f);
		chart.setCenterText("Countries");
		chart.setCenterTextSize(18);

		chart.setDrawXValues(false);
		chart.setUsePercentValues(true);

		chart.setBackgroundColor(Color.parseColor("#dddddd"));

		chart.setData((PieData) cd);
		Legend l = chart.getLegend();
		l.setPosition(LegendPosition.RIGHT_OF_CHART);
		chart.animateXY(900,900);

	}
	
	/**
	 * cd must be a LineData. Point values are hidden, and the line draws in over 1000 ms along X.
	 */
	public void linechart_initial(ChartData cd){
		LineChart chart = (LineChart) findViewById(R.id.linechart);
		
		chart.setDrawYValues(false);

		chart.setDescription("");

		chart.setDrawVerticalGrid(false);

		chart.setDrawGridBackground(false);

		XLabels xl = chart.getXLabels();
		xl.setCenterXLabelText(true);
		xl.setPosition(XLabelPosition.BOTTOM);
		YLabels yl = chart.getYLabels();
		yl.setLabelCount(5);

		chart.setData((LineData) cd);
		chart.animateX(1000);
	}

	/**
	 * generates a LineData object with one DataSet of daily values
	 */
	private ChartData generateDataLine(int[] days) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();

		// Array position i becomes x index i, so days[0] is plotted at the label "1" from getDays.
		for (int i = 0; i < days.length; i++) {
			e1.add(new Entry(days[i], i));
		}

		LineDataSet d1 = new LineDataSet(e1, "Days ");
		d1.setLineWidth(3f);
		d1.setCircleSize(5f);
		d1.setCircleColor(Color.parseColor("#3f51b5"));
		d1.setColor(Color.parseColor("#3f51b5"));

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);

		LineData cd = new LineData(getDays(), sets);
		return cd;
	}

	private ChartData generateDataBar(int[] months) {

		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

		// Array position i becomes x index i, so months[0] is placed under "Jan" and months[11]
		// under "Dec".
		for (int i = 0; i < months.length; i++) {
			entries.add(new BarEntry(months[i], i));
		}

		BarDataSet d = new BarDataSet(entries, "Months");
		d.setBarSpacePercent(20f);
		d.setColors(ColorTemplate.VORDIPLOM_COLORS, getApplicationContext());
		d.setHighLightAlpha(255);

		BarData cd = new BarData(getMonths(), d);
		return cd;
	}

	/**
	 * countryname must really be an ArrayList for the cast below, and its names pair with
	 * countrycount by index. For example, counts {5, 3} with names ["A", "B"] give slices of 62.5%
	 * and 37.5% under setUsePercentValues.
	 */
	private ChartData generateDataPie(int[] countrycount, List<String> countryname) {

		ArrayList<Entry> entries = new ArrayList<Entry>();

		for (int i = 0; i < countrycount.length; i++) {
			entries.add(new Entry(countrycount[i], i));
		}

		PieDataSet d = new PieDataSet(entries, "");

		// space between slices
		d.setSliceSpace(5f);
		d.setColors(ColorTemplate.VORDIPLOM_COLORS, getApplicationContext());

		PieData cd = new PieData((ArrayList<String>) countryname, d);
		return cd;
	}

	private ArrayList<String> getQuarters() {

		ArrayList<String> q = new ArrayList<String>();
		q.add("1st-USA");
		q.add("2nd-Germany");
		q.add("3rd-England");
		q.add("4th-CHina");
		return q;
	}

	/**
	 * Returns 31 labels, "1" to "31", used as the x values of the line chart.
	 */
	private ArrayList<String> getDays() {

		ArrayList<String> m = new ArrayList<String>();
		for (int i = 1; i < 32; i++){
			m.add(String.valueOf(i));
		}
		
		return m;

	}
	
	private ArrayList<String> getMonths() {

		ArrayList<String> m = new ArrayList<String>();
		m.add("Jan");
		m.add("Feb");
		m.add("Mar");
		m.add("Apr");
		m.add("May");
		m.add("Jun");
		m.add("Jul");
		m.add("Aug");
		m.add("Sep");
		m.add("Okt");
		m.add("Nov");
		m.add("Dec");
		return m;

	}

}
