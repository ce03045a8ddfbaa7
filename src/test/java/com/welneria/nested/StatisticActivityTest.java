/*
 * Records visits on the stub server and checks that they reach both the statistics screen and the
 * statistics link request. The first test waits until the pie chart fills, then reads the pie, bar
 * and line values. The second test calls getdata() directly and compares its answer with the copy
 * kept in preferences.
 */
package com.welneria.nested;

import static com.welneria.nested.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.welneria.nested.net.getappstatistic;
import com.welneria.nested.testing.AppDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.WithStubServer;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest extends WithStubServer {
	/** Nothing is stored yet: the charts show the fresh state from the server when it arrives. */
	@Test
	public void chartsShowTheVisitsFromTheServer() throws Exception {
		// Three visits are recorded, two of them from one country. The pie should therefore get
		// two slices, the first worth 2.
		NestSite.signIn("demo"); // a site host name the hosts file maps
		NestSite.visit("Iran");
		NestSite.visit("Iran");
		NestSite.visit("Germany");
		AppDriver.standInDesk();
		StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
		final PieChart pie = (PieChart) activity.findViewById(R.id.piechart);
		// The server state arrives asynchronously, so the test waits until the pie holds both
		// country labels.
		waitFor(() -> pie.getData().getXVals().size() == 2);
		assertEquals(Arrays.asList("Iran", "Germany"), pie.getData().getXVals());
		assertEquals(2f, pie.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);
		LocalDate today = LocalDate.now();
		BarChart bar = (BarChart) activity.findViewById(R.id.barchart);
		// The bar chart holds one value per month, indexed from 0, so March is index 2. All three
		// visits happen today, so they fall in the current month.
		assertEquals(3f, bar.getData().getDataSets().get(0).getYVals().get(today.getMonthValue() - 1).getVal(), 0);
		LineChart line = (LineChart) activity.findViewById(R.id.linechart);
		// The line chart holds one value per day of the month, so day 15 is index 14, and it holds
		// all three visits.
		assertEquals(3f, line.getData().getDataSets().get(0).getYVals().get(today.getDayOfMonth() - 1).getVal(), 0);
	}

	/** The statistics link's request gives its answer (the recorded visits) to the caller, and stores it. */
	@Test
	public void statisticsLinkGivesTheVisits() throws Exception {
		NestSite.signIn("test");
		NestSite.visit("Chile");
		String visits = new getappstatistic(RuntimeEnvironment.getApplication(), "test", "Home", "test").getdata();
		// The visits string is passed as the assertion message, so a failure prints the whole
		// answer.
		assertTrue(visits, visits.endsWith("@1#Chile"));
		assertEquals(visits, AppDriver.preferences().getString("SYS18_statistic_link", ""));
	}
}
