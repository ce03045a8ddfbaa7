/*
 * Holds the data for one card on the desk grid and builds its Android view on demand. A caller
 * picks a card kind with one of the set methods, which records a type code and appends that kind's
 * strings to datas. GetView then switches on the type, inflates the matching layout and fills it
 * from datas, DeskActivity.instance and the days array. Each GetView_N leaves its result in the
 * shared convertView and lp fields, which GetView applies and returns. Chart cards build a white
 * line chart from days through setupChart and getData.
 */
package com.welneria.anna;

import android.graphics.Color;
import android.support.v4.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welneria.nested.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.List;

//class helping element list on desk
public class aCard {
    /**
     * Written by whichever GetView_N runs and read back by GetView, so they only hold a finished
     * view and its grid layout params between those two steps.
     */
    View convertView;
    StaggeredGridView.LayoutParams lp = null;

    /**
     * Stays -1 until a set method runs, and GetView's default branch then shows the
     * element_nothing layout.
     */
    public int type = -1;
    /**
     * Only ever appended to, so the index layout listed below holds only when a single set method
     * is called on a fresh card.
     */
    public List<String> datas = new ArrayList<>();
    // if type == 1 datas[0] = Title
    // if type == 2 datas[0] = image ; datas[1] = title ; datas[2] = desc
    // if type == 3 datas[0] = layout_res
    // if type == 4 datas[0] = text ; datas[1] = image
    // if type == 5 datas[0] = image ; datas[1] = title
    // if type == 6 datas[0] = image ; datas[1] = title
    // if type == 7 no items
    // if type == 8 datas[0] = "t" to animate, otherwise "f" ; datas[1] = chart data
    // if type == 9 datas[0] = name of app; datas[1] = desc of app
    // if type == 10 datas[0] = image ; datas[1] = text ; datas[2] = desc ; datas[3] = link ; datas[4] = tag
    // if type == 11 no items
    // if type == 12 no items
    int[] days;

    /**
     * Like every set method here, it stores the type code and its data, then returns this so
     * creation and setup can be chained in one expression.
     */
    public aCard setTitle(String Title) {
        this.type = 1;
        this.datas.add(Title);
        return this;
    }

    public aCard setListItem(String Picture, String Title, String Massege) {
        this.type = 2;
        this.datas.add(Picture);
        this.datas.add(Title);
        this.datas.add(Massege);
        return this;
    }

    public aCard setView(String Layout) {
        this.type = 3;
        this.datas.add(Layout);
        return this;
    }

    public aCard setButton(String Text, String Picture) {
        this.type = 4;
        this.datas.add(Text);
        this.datas.add(Picture);
        return this;
    }

    public aCard setListItem_mini(String Picture, String Title) {
        this.type = 5;
        this.datas.add(Picture);
        this.datas.add(Title);
        return this;
    }

    public aCard setListItem(String Picture, String Title) {
        this.type = 6;
        this.datas.add(Picture);
        this.datas.add(Title);
        return this;
    }

    public aCard setSpace() {
        this.type = 7;

        return this;
    }

    /**
     * The first-load flag is kept as the string "t" or "f" at datas[0] because datas holds only
     * strings; the days array is kept separately and later supplies the chart's points.
     */
    public aCard setChart(String Datas, boolean firstload, int[] days) {
        this.type = 8;
        if (firstload) {
            this.datas.add("t");
        } else {
            this.datas.add("f");
        }
        this.datas.add(Datas);
        this.days = days;
        return this;
    }

    public aCard setAnna(String Name , String desc) {
        this.type = 9;
        this.datas.add(Name);
        this.datas.add(desc);
        return this;
    }

    /**
     * Tag is turned into text, so 7 is stored as "7"; GetView_10 puts that string on the link view
     * as its tag.
     */
    public aCard setpreview(String picture, String text, String desc, String link , int Tag) {
        this.type = 10;
        this.datas.add(picture);
        this.datas.add(text);
        this.datas.add(desc);
        this.datas.add(link);
        this.datas.add(String.valueOf(Tag));
        return this;
    }
    /**
     * Copies mdata[0] to mdata[4] in the same order as the five-argument overload, so the array
     * must have at least five elements or an ArrayIndexOutOfBoundsException is thrown.
     */
    public aCard setpreview(String[] mdata) {
        this.type = 10;
        this.datas.add(mdata[0]);
        this.datas.add(mdata[1]);
        this.datas.add(mdata[2]);
        this.datas.add(mdata[3]);
        this.datas.add(mdata[4]);
        return this;
    }

    public aCard setline_black() {
        this.type = 11;
        return this;
    }

    public aCard setline_white() {
        this.type = 12;
        return this;
    }

    /**
     * Carries no datas entries; GetView_13 takes its title and description from string resources.
     */
    public aCard setApply() {
        this.type = 13;
        return this;
    }

    /**
     * Dispatches on type to the matching builder; unknown codes, including the initial -1, go to
     * the default builder.
     */
    public View GetView(LayoutInflater mInflater, ViewGroup parent, int CulumnCount) {
        switch (type) {
            case 1:
                GetView_1(mInflater,parent,CulumnCount);
                break;
            case 2:
                GetView_2(mInflater,parent,CulumnCount);
                break;
            case 3:
                GetView_3(mInflater,parent,CulumnCount);
                break;
            case 4:
                GetView_4(mInflater,parent,CulumnCount);
                break;
            case 5:
                GetView_5(mInflater,parent,CulumnCount);
                break;
            case 6:
                GetView_6(mInflater,parent,CulumnCount);
                break;
            case 7:
                GetView_7(mInflater,parent,CulumnCount);
                break;
            case 8:
                GetView_8(mInflater,parent,CulumnCount);
                break;
            case 9:
                GetView_9(mInflater,parent,CulumnCount);
                break;
            case 10:
                GetView_10(mInflater,parent, CulumnCount);
                break;
            case 11:
                GetView_11(mInflater,parent, CulumnCount);
                break;
            case 12:
                GetView_12(mInflater,parent, CulumnCount);
                break;
            case 13:
                GetView_13(mInflater,parent, CulumnCount);
                break;
            default:
                GetView_defualt(mInflater,parent,CulumnCount);
                break;
        }
        // Runs after the branch so the params a builder computed, including its span, reach the
        // grid together with the view.
        convertView.setLayoutParams(lp);
        return convertView;
    }

    public void GetView_defualt(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.element_nothing, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        // Unlike the other builders, which span CulumnCount columns, the placeholder gets a span
        // of 0.
        lp.span = 0;

        DeskActivity.nothingHolder holder = new DeskActivity.nothingHolder(convertView);
        onItemsClick(holder.layout);
    }
    public void GetView_6(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_item_one, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        // Spanning CulumnCount columns gives the card the full width of the grid as passed in by
        // the caller.
        lp.span = CulumnCount;

        DeskActivity.ElementListItem holder = new DeskActivity.ElementListItem(convertView);
        holder.image.setImageBitmap(DeskActivity.instance.getImageFromResource(datas.get(0)));
        holder.text.setText(datas.get(1));

    }
    public void GetView_1(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_title, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;

        DeskActivity.ElementTitle holder = new DeskActivity.ElementTitle(convertView);
        holder.text.setText(datas.get(0));
        // Any exception from reading or applying the theme color is swallowed, leaving the text
        // color set in the layout.
        try {holder.text.setTextColor(DeskActivity.instance.theme_color);} catch (Exception ex){}

    }
    public void GetView_2(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_item_two, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;

        DeskActivity.ElementListItem holder = new DeskActivity.ElementListItem(convertView);
        holder.image.setImageBitmap(DeskActivity.instance.getImageFromResource(datas.get(0)));
        holder.text.setText(datas.get(1));
        holder.desc.setText(datas.get(2));
        try {holder.text.setTextColor(DeskActivity.instance.theme_color);} catch (Exception ex){}

    }
    public void GetView_5(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_item_one, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;

        DeskActivity.ElementListItem holder = new DeskActivity.ElementListItem(convertView);
        holder.image.setImageBitmap(DeskActivity.instance.getImageFromResource(datas.get(0)));
        holder.text.setText(datas.get(1));
    }
    public void GetView_7(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_space, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;
    }
    public void GetView_3(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        // datas[0] is a layout resource name, resolved to an id at render time through
        // getIDfromResource with the "layout" type.
        convertView = mInflater.inflate(DeskActivity.instance.getIDfromResource(datas.get(0),"layout"),parent,false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;
    }
    public void GetView_4(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {

    }
    public void GetView_8(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_chart_lines, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;

        DeskActivity.ElementChart holder = new DeskActivity.ElementChart(convertView);
        // Only the exact string "t" animates, which setChart writes when firstload was true.
        boolean animate = datas.get(0).equals("t");
        // The point count comes from days, so an empty array gives a chart with no x labels and no
        // entries.
        LineData data = getData(days.length);

        setupChart(holder.chart, data, DeskActivity.instance.theme_color,animate);
    }
    public void GetView_9(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_anna, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;

        DeskActivity.ElementAnna holder = new DeskActivity.ElementAnna(convertView);
        holder.text.setText(datas.get(0));
        try {
            // On failure the layout keeps its own background, while the name and description are
            // still filled in.
            holder.layout.setBackgroundColor(DeskActivity.instance.theme_color);
        } catch (Exception e) {}
        holder.desc.setText(datas.get(1));
    }
    public void GetView_10(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_preview, parent, false);
        lp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
        lp.span = CulumnCount;
        DeskActivity.Elementpreview holder = new DeskActivity.Elementpreview(convertView);
        // A failed image lookup is ignored so the text fields below are still set.
        try {
            holder.image.setImageBitmap(DeskActivity.instance.getImageFromResource(datas.get(0)));
        } catch (Exception e) {}
        try {holder.text.setTextColor(DeskActivity.instance.theme_color);} catch (Exception ex){}
        try {holder.link.setTextColor(DeskActivity.instance.theme_color);} catch (Exception ex){}
        holder.text.setText(datas.get(1));
        holder.desc.setText(datas.get(2));
        holder.link.setText(datas.get(3));
        // The link view carries the tag string, for example "7", for whoever later reads its tag.
        holder.link.setTag(datas.get(4));
    }
    public void GetView_(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {

    }
    public void GetView_11(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_line, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;
    }
    public void GetView_12(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_line2, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;
        View lay = convertView.findViewById(R.id.adaptorlayout);
        // The adaptorlayout child takes the theme color, so a theme change shows on this line
        // after the card is rebuilt.
        lay.setBackgroundColor(DeskActivity.instance.theme_color);

    }
    public void GetView_13(LayoutInflater mInflater,ViewGroup parent,int CulumnCount) {
        convertView = mInflater.inflate(R.layout.anna_element_apply, parent, false);
        lp = new StaggeredGridView.LayoutParams(
                convertView.getLayoutParams());
        lp.span = CulumnCount;
        DeskActivity.ElementApply holder = new DeskActivity.ElementApply(convertView);
        holder.progress.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.ic_anna_web);
        holder.text.setText(DeskActivity.instance.getResources().getString(R.string.activity_desk_15));
        holder.progress.setVisibility(View.GONE);
        holder.desc.setText(DeskActivity.instance.getResources().getString(R.string.activity_desk_16));

        try {
            holder.text.setTextColor(DeskActivity.instance.theme_color);
        } catch (Exception ex) {}
        // Hands both the inflated view and its holder to the activity's syncer, which then owns
        // updating them.
        DeskActivity.instance.syncer.setview(convertView,holder);

    }

    /**
     * Applies fixed styling, then the data, legend and label colors, with an optional 2500 ms
     * animation along the x axis.
     */
    private void setupChart(LineChart chart, LineData data, int color, boolean animate) {
        chart.setStartAtZero(true);
        chart.setDrawYValues(false);
        chart.setDrawBorder(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("No data, please connecet to internet");
        chart.setDrawVerticalGrid(false);
        chart.setDrawGridBackground(false);
        // ARGB color int: alpha 0x70 over white, so the grid lines are partly transparent white.
        chart.setGridColor(0x70FFFFFF);
        chart.setGridWidth(1.25f);
        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable scaling and dragging
        chart.setDragScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        // If setting the color fails, the chart keeps its default background and setup continues.
        try {
            chart.setBackgroundColor(color);
        } catch (Exception ex) {
        }
        chart.setData(data);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(6f);
        l.setTextColor(Color.WHITE);

        YLabels yl = chart.getYLabels();
        yl.setTextColor(Color.WHITE);
        // Asks for four labels on the y axis, whatever the range of the values.
        yl.setLabelCount(4);

        XLabels xl = chart.getXLabels();
        xl.setTextColor(Color.WHITE);

        if (animate) {
            chart.animateX(2500);
        }
    }

    /**
     * Builds one data set of count points from the days field; count must not exceed days.length.
     * For days = {3, 5, 2}, x labels are "1", "2", "3" and entries are (3, 0), (5, 1), (2, 2).
     */
    private LineData getData(int count) {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            xVals.add((i) + "");
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            // Entry takes the value first and the x index second, so days[i] is drawn at label i +
            // 1.
            yVals.add(new Entry(days[i], i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "views in last month");
        // Line, circles and highlight are all white to stand out against the theme-colored
        // background set in setupChart.
        set1.setLineWidth(1.75f);
        set1.setCircleSize(3f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.WHITE);
        // create a data object with the datasets
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);

        LineData data = new LineData(xVals, dataSets);

        return data;
    }

    private void onItemsClick(View v) {

    }

}
