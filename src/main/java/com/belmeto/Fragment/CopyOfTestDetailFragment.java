/*
 * Turns the results array into MPAndroidChart line data. Each distinct test name gets an x index
 * by order of first appearance, and each point's y is a percentage. Points are grouped into named
 * data sets before the chart is drawn and then shown or hidden.
 */
package com.belmeto.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmeto.R;
import com.belmeto.utils.AppUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Charts a subject's test results (second page of PerformanceTabActivity): one point per test, its
 * "MarksObtained" as a percentage of "MaxMarks", at its "TestName" on the x axis. The results come
 * as in TestSubjectDetailFragment; with none, "No test found." shows instead of the chart.
 */
public class CopyOfTestDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_chart, container, false);
        LineChart chart = view.findViewById(R.id.chart_results);
        TextView txtEmpty = view.findViewById(R.id.txt_no_results);

        String text = getArguments().getString(AppUtils.EXTRA_RESULTS);
        // Missing or empty text gives an empty array, so the loop is skipped and only the empty
        // message shows.
        JsonArray results = TextUtils.isEmpty(text) ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();

        // Test names in first-seen order give each result its x; one line per student for a class
        // (rows carry "StudentName"), else one line labelled with the subject.
        List<String> testNames = new ArrayList<>();
        Map<String, List<Entry>> lines = new LinkedHashMap<>();
        for (int i = 0; i < results.size(); i++) {
            JsonObject item = results.get(i).getAsJsonObject();
            String testName = item.get("TestName").getAsString();
            if (!testNames.contains(testName)) {
                testNames.add(testName);
            }
            // Without a "StudentName", every row falls into one line keyed by the subject
            // argument.
            String line = item.has("StudentName") ? item.get("StudentName").getAsString() : getArguments().getString("belmeto.intent.extra.SUBJECT");
            if (!lines.containsKey(line)) {
                lines.put(line, new ArrayList<Entry>());
            }
            // x is the test's index, e.g. the second distinct name gives 1; y for 18 of 25 marks
            // is 100 × 18 / 25 = 72.
            lines.get(line).add(new Entry(testNames.indexOf(testName), 100f * item.get("MarksObtained").getAsFloat() / item.get("MaxMarks").getAsFloat()));
        }
        // Built even when there are no results, so the chart always gets data before it is hidden.
        LineData data = new LineData();
        for (Map.Entry<String, List<Entry>> line : lines.entrySet()) {
            data.addDataSet(new LineDataSet(line.getValue(), line.getKey()));
        }
        chart.setData(data);
        // Maps each x index back to its test name for the axis labels.
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(testNames));
        chart.invalidate();
        // Exactly one of the chart and the empty message is visible, decided by the result count.
        chart.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
